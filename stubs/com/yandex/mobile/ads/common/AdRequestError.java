// Stand-in for the Yandex Mobile Ads SDK load error, used by HomeFragment and MoreFrag listeners.
// Never created: the offline stand-in does not fail to load.
package com.yandex.mobile.ads.common;

public final class AdRequestError {

    private AdRequestError() {
    }
}
