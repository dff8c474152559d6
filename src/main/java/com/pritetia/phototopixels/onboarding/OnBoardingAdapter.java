/*
 * Supplies the onboarding ViewPager with three pages, each built from parallel arrays of images,
 * titles and descriptions indexed by page position. Titles and descriptions are read from string
 * resources once in the constructor. Pages are inflated when the pager asks for them and removed
 * when it discards them.
 */
package com.pritetia.phototopixels.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pritetia.phototopixels.R;

public class OnBoardingAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;

    //Images
    public int[] slideImages = {
            R.drawable.slide_0,
            R.drawable.slide_1,
            R.drawable.slide_2
    };

    //Titles
    public String[] slideTitles;

    //Descriptions
    public String[] slideDescriptions;

    public OnBoardingAdapter(Context context){
        this.context = context;
        // All three arrays must keep the same length and order, because getCount uses the title
        // count and instantiateItem indexes all three by the same position.
        slideTitles = new String[]{
                context.getString(R.string.welcome),
                context.getString(R.string.use_palettes),
                context.getString(R.string.be_creative)
        };

        slideDescriptions = new String[]{
                context.getString(R.string.welcome_desc),
                context.getString(R.string.use_palettes_desc),
                context.getString(R.string.be_creative_desc)
        };
    }

    @Override
    public int getCount() {
        return slideTitles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the inflated view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The view is inflated with attachToRoot false and then added by hand, because a
        // PagerAdapter has to add its own page to the container.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.slide_item, container, false);

        ImageView slideImageView = view.findViewById(R.id.slide_image_view);
        TextView slideTitle = view.findViewById(R.id.slide_title);
        TextView slideDescription = view.findViewById(R.id.slide_description);

        slideImageView.setImageResource(slideImages[position]);
        slideTitle.setText(slideTitles[position]);
        slideDescription.setText(slideDescriptions[position]);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it can be cast and detached
        // directly.
        container.removeView((View) object);
    }

}
