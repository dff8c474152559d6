/*
 * Runs a three-slide introduction: a ViewPager fed by OnBoardingAdapter shows the slides, a row of
 * dot TextViews marks the current one, and Next and Back buttons move between pages. Only the
 * page-change listener updates currentSlide, the dots and the button labels, so button clicks just
 * request a page and let the listener react. Pausing the screen resets a flag in MainActivity's
 * shared preferences.
 */
package com.pritetia.phototopixels.onboarding;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.R;

public class OnBoarding extends AppCompatActivity {

    private ViewPager mSlideViewPager;
    private LinearLayout mDotLayout;

    private TextView[] mDots;

    private Button nextBtn;
    private Button backBtn;

    private int currentSlide;

    private OnBoardingAdapter onBoardingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_on_boarding);

        mSlideViewPager = findViewById(R.id.view_pager_in_on_boarding);
        mDotLayout = findViewById(R.id.dot_layout);
        nextBtn = findViewById(R.id.btn_next_slide);
        backBtn = findViewById(R.id.btn_back_slide);

        // The screen starts on the first slide, where there is nothing to go back to.
        backBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.VISIBLE);

        onBoardingAdapter = new OnBoardingAdapter(this);

        mSlideViewPager.setAdapter(onBoardingAdapter);

        // Draws the dots for slide 0 now, because the listener added next only reacts to later
        // page changes.
        addDotsIndicator(0);

        mSlideViewPager.addOnPageChangeListener(viewListener);

        nextBtn.setOnClickListener(v -> {
            // On the last slide (index 2, since mDots holds three dots) Next closes the screen
            // instead of paging.
            if(currentSlide == mDots.length - 1){
                finish();
            }else {
                mSlideViewPager.setCurrentItem(currentSlide+1, true);
            }
        });

        // Back is hidden on slide 0, so currentSlide - 1 is at least 0 whenever this runs.
        backBtn.setOnClickListener(v -> mSlideViewPager.setCurrentItem(currentSlide-1, true));
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Rebuilds every dot each time, so only the newly selected one ends up highlighted.
            addDotsIndicator(position);

            currentSlide = position;

            // The first slide shows Next without Back, the last shows Ready with Back, and the
            // middle ones show Next with Back.
            if(position == 0){
                backBtn.setVisibility(View.GONE);
                nextBtn.setText(getString(R.string.next));
            }else if(position == mDots.length - 1){
                backBtn.setVisibility(View.VISIBLE);
                nextBtn.setText(getString(R.string.ready));
            }else {
                backBtn.setVisibility(View.VISIBLE);
                nextBtn.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onPause() {
        // onPause also runs after finish(), so the flag is written as false every time the
        // onboarding screen is left.
        getSharedPreferences(MainActivity.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(MainActivity.TINT_100_SHOWED, false).apply();

        super.onPause();
    }

    /**
     * Recreates three dim dots and gives the one at position the normal color, so position must be
     * 0, 1 or 2. The count is fixed at three to match the three slides in OnBoardingAdapter.
     */
    public void addDotsIndicator(int position){
        mDots = new TextView[3];

        mDotLayout.removeAllViews();

        for(int i = 0; i < mDots.length; i++){
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml(" &#8226; "));
            mDots[i].setTextSize(36);
            mDots[i].setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white20));

            mDotLayout.addView(mDots[i]);
        }

        if(mDots.length > 0){
            mDots[position].setTextColor(ContextCompat.getColor(getBaseContext(), R.color.normal));
        }
    }



}
