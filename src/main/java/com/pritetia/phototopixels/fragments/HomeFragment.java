/*
 * Builds the editor screen. A toolbar manager wires up its sections, and a saved-palettes adapter
 * is created and kept in static fields that SavedFrag and MoreFrag reuse. A banner ad is shown
 * unless the removeAds preference is true. It also owns an app-private temp directory and hands
 * out numbered file URIs inside it. On resume it records itself as the current screen in
 * MainActivity and asks the activity to rebuild its options menu.
 */
package com.pritetia.phototopixels.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.EditActivity;
import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.SecondToolbarManager;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.io.File;

public class HomeFragment extends Fragment {
    //just RecyclerView things
    public static RecyclerView mRecyclerView;
    /**
     * Created only in onCreateView here, yet SavedFrag binds it and calls it in its onResume, so
     * this view must be built before that screen resumes.
     */
    public static PalettesSavedRecyclerAdapter mAdapter;
    /**
     * Reassigned together with mRecyclerView by the list screens, so it follows whichever list was
     * bound last.
     */
    public static LinearLayoutManager mLayoutManager;

    public static int resolution;

    //yandex ads
    private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";


    /**
     * Set by initTempPath; createFileName(String) reads it, so that call must come first.
     */
    static File tempPath;
    /**
     * Counter used in generated names; it is static and never reset here, so it only grows across
     * calls.
     */
    static int fileNum;

    /**
     * Gets the app-private "temp" directory, creating it if absent, and deletes each file directly
     * inside it, so earlier temp images are dropped. A subdirectory that still holds files is not
     * removed, because File.delete fails on it.
     */
    static void initTempPath(Context context) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        tempPath = contextWrapper.getDir("temp", Context.MODE_PRIVATE);
        if(!tempPath.exists()) {
            tempPath.mkdir();
        }
        else if(tempPath.isDirectory()){
            String[] children = tempPath.list();
            if (children != null) {
                for (String child : children)
                    new File(tempPath, child).delete();
            }
        }
    }
    /**
     * Clears the temp directory first, so the first name tried is normally free.
     */
    public static Uri createFileName(String extension, Context context){
        initTempPath(context);
        return createFileName(extension);
    }
    /**
     * Tries img<fileNum>.<extension> and recurses with the counter raised until the name is
     * unused. Example: fileNum 2 with "png" and img2.png present gives fileNum 3 and returns
     * img3.png if absent. No file is created, so two calls made before either file is written
     * return the same URI.
     */
    static Uri createFileName(String extension){
        String file = "img"+ fileNum +"."+extension;
        if(!tempPath.exists()) {
            tempPath.mkdir();
        }
        File mypath=new File(tempPath, file);
        if(!mypath.exists())
            return Uri.fromFile(mypath);
        else{
            fileNum++;
            return createFileName(extension);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_editor, container, false);
        // Each Setup call wires one section of the second toolbar inside this fragment's layout.
        SecondToolbarManager stm=new SecondToolbarManager((MainActivity)getActivity(), root);
        stm.SetupSTMain();
        stm.SetupBlockSize((EditActivity) getActivity());
        stm.SetupPalettes((EditActivity) getActivity());
        stm.SetupRGBCustomization((EditActivity) getActivity());





        mAdapter = new PalettesSavedRecyclerAdapter(getContext());

        // removeAds defaults to false, so the banner loads until the preference is set to true.
        SharedPreferences pref = getContext().getSharedPreferences("com.pritetia.phototopixels_preferences", Context.MODE_PRIVATE);
        boolean removeAds=pref.getBoolean("removeAds", false);
        if(!removeAds) {
            BannerAdView adView=root.findViewById(R.id.yandex_ads_context);
            adView.setVisibility(View.VISIBLE);
            adView.setAdUnitId(AD_UNIT_ID);
            adView.setAdSize(AdSize.BANNER_320x50);
            // Every callback is empty, so a failed load leaves the banner view visible with
            // nothing in it.
            adView.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onLeftApplication() {

                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {

                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
// Загрузка объявления
            adView.loadAd(adRequest);

        }
        else{
            root.findViewById(R.id.yandex_ads_context).setVisibility(View.VISIBLE);//so we add
            //padding at the bottom of scroll view so you can scroll fab somewhere
        }



        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.fragmentNow = MainActivity.FragmentNow.HomeFragment;
        getActivity().invalidateOptionsMenu();
        // Points the shared adapter back at this fragment's context, since SavedFrag also sets it
        // to its own.
        mAdapter.setContext(getContext());


        SharedPreferences pref = getContext().getSharedPreferences("com.pritetia.phototopixels_preferences", Context.MODE_PRIVATE);
        pref.getBoolean("removeAds", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
