// Stand-in for the Yandex Mobile Ads SDK rewarded ad, used by MoreFrag and PalettesMoreRecyclerAdapter.
// Offline: loads at once; show() reports shown, rewarded and dismissed, and uses up the load.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;

public class RewardedAd {

    private RewardedAdEventListener listener;
    private boolean loaded;

    public RewardedAd(Context context) {
    }

    /** Accepted for compatibility; there is no ad server to send it to. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdShown();
            listener.onRewarded(new Reward() {
            });
            listener.onAdDismissed();
        }
    }
}
