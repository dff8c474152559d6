/*
 * Shows the list of palettes offered online. With a connection it binds that list to the shared
 * HomeFragment RecyclerView fields, starts PaletteManager.loadWebPalettes and shows a spinner.
 * downloadHandler later replaces the spinner with the list, or with an error and a retry button;
 * retry repeats the same steps. A rewarded ad is loaded with the view, and when the user earns the
 * reward, the palette in downloadedPaletteId is downloaded. Each resume refreshes the adapter and
 * replays a fade-in from the top.
 */
package com.pritetia.phototopixels.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.recyclerview.PalettesMoreRecyclerAdapter;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

public class MoreFrag extends Fragment {
    private static final String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Public and static; a new instance replaces it each time onCreateView runs.
     */
    public static RewardedAd mRewardedAd;
    /**
     * Starts at -1; here it is read only in onRewarded.
     */
    public static int downloadedPaletteId=-1;

    View root;
    CircularProgressIndicator progressCircle;
    TextView tvFailedToLoadPalettesMore;
    Button btnRetry;
    PalettesMoreRecyclerAdapter moreRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_more, container, false);
        progressCircle = root.findViewById(R.id.progress_circle_in_more_frag);
        tvFailedToLoadPalettesMore = root.findViewById(R.id.tv_failed_to_load_palettes_more);
        btnRetry = root.findViewById(R.id.btn_retry);
        // This one adapter instance is used by the first load, by retry and by downloadHandler.
        moreRecyclerAdapter = new PalettesMoreRecyclerAdapter(getContext(), getActivity());


        //COPY AND PASTE FUNCTIONS IN BTN_RETRY
        root.findViewById(R.id.recycler_view_in_palettes_more).setVisibility(View.GONE);
        // The list stays hidden until downloadHandler reports data; offline, only the error text
        // and the retry button show.
        if (isConnected()) {
            // Writes the shared static fields, so onResume and any other code using
            // HomeFragment.mRecyclerView acts on this list.
            HomeFragment.mRecyclerView = root.findViewById(R.id.recycler_view_in_palettes_more);
            HomeFragment.mRecyclerView.setAdapter(moreRecyclerAdapter);
            HomeFragment.mRecyclerView.setHasFixedSize(true);

            HomeFragment.mLayoutManager = new LinearLayoutManager(getContext());
            HomeFragment.mRecyclerView.setLayoutManager(HomeFragment.mLayoutManager);
            HomeFragment.mLayoutManager.scrollToPosition(0);
            // The outcome is reported to downloadHandler, so the spinner shown below stays until
            // that message is handled.
            PaletteManager.loadWebPalettes(downloadHandler);

            progressCircle.setVisibility(View.VISIBLE);
            tvFailedToLoadPalettesMore.setVisibility(View.GONE);
            btnRetry.setVisibility(View.GONE);
        } else {
            progressCircle.setVisibility(View.GONE);
            tvFailedToLoadPalettesMore.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.VISIBLE);
        }

        // Same steps as the first attempt, plus a toast when still offline.
        btnRetry.setOnClickListener(e->{
            //COPY AND PASTE FUNCTIONS FROM UP THERE
            root.findViewById(R.id.recycler_view_in_palettes_more).setVisibility(View.GONE);
            if (isConnected()) {
                HomeFragment.mRecyclerView = root.findViewById(R.id.recycler_view_in_palettes_more);
                HomeFragment.mRecyclerView.setAdapter(moreRecyclerAdapter);
                HomeFragment.mRecyclerView.setHasFixedSize(true);

                HomeFragment.mLayoutManager = new LinearLayoutManager(getContext());
                HomeFragment.mRecyclerView.setLayoutManager(HomeFragment.mLayoutManager);
                HomeFragment.mLayoutManager.scrollToPosition(0);
                PaletteManager.loadWebPalettes(downloadHandler);


                progressCircle.setVisibility(View.VISIBLE);
                tvFailedToLoadPalettesMore.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
            } else {
                Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                progressCircle.setVisibility(View.GONE);
                tvFailedToLoadPalettesMore.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.VISIBLE);
            }
        });

        // A rewarded ad is created and loaded when the view is made, and again after each one is
        // dismissed. Its onRewarded callback is the only path here that downloads a palette.
        mRewardedAd = new RewardedAd(getContext());
        mRewardedAd.setAdUnitId(AD_UNIT_ID);

// Создание рекламного запроса
        final AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad has been successfully loaded.
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                // Called when an ad failed to load.
            }

            @Override
            public void onAdShown() {
                // Called when the ad is shown.
            }

            // Loads a fresh ad once the shown one is closed, so another can be offered for the
            // next download.
            @Override
            public void onAdDismissed() {
                // Called when the user has returned from the advertisement.
                mRewardedAd.loadAd(adRequest);
            }

            @Override
            public void onRewarded(Reward reward) {
                // Passes whatever downloadedPaletteId holds at reward time, including -1 if it was
                // never changed.
                PaletteManager.downloadWebPalette(getContext(), downloadedPaletteId);
                Toast.makeText(getContext(), getString(R.string.downloaded), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
                // Called when an impression has been tracked.
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }

            @Override
            public void onLeftApplication() {
                // Called when the user taps on an ad and the application goes to background.
            }

            @Override
            public void onReturnedToApplication() {
                // Called if it has returned toApplication after a click.
            }
        });

        // First load; the ad cannot be shown until it completes.
        mRewardedAd.loadAd(adRequest);
        return root;
    }

    /**
     * Asks for the mobile network first, then Wi-Fi, and returns true if either is CONNECTED. No
     * other transport is queried, so a device online only through another one counts as offline.
     */
    boolean isConnected() {
        ConnectivityManager conn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void onResume() {

        // The adapter is refreshed before super.onResume; then the shared list fades in and jumps
        // back to the top.
        moreRecyclerAdapter.myNotifyDataSetChanged();

        super.onResume();
        Animation anim= AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        HomeFragment.mRecyclerView.startAnimation(anim);
        HomeFragment.mLayoutManager.scrollToPosition(0);
    }
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment. Only what == 0 is acted on; any other code is ignored.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0) {
                // A finished load that left palettesWebAll empty is treated as a failure, so the
                // error text and retry button come back.
                if (PaletteManager.palettesWebAll.size() > 0) {
                    progressCircle.setVisibility(View.GONE);
                    tvFailedToLoadPalettesMore.setVisibility(View.GONE);
                    btnRetry.setVisibility(View.GONE);
                    root.findViewById(R.id.recycler_view_in_palettes_more).setVisibility(View.VISIBLE);
                    moreRecyclerAdapter.myNotifyDataSetChanged();
                } else {
                    progressCircle.setVisibility(View.GONE);
                    tvFailedToLoadPalettesMore.setVisibility(View.VISIBLE);
                    btnRetry.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
