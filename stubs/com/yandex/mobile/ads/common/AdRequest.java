// Stand-in for the Yandex Mobile Ads SDK ad request, used by HomeFragment and MoreFrag.
// Carries nothing: the offline stand-in has no targeting to pass.
package com.yandex.mobile.ads.common;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
