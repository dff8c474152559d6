// Stand-in for the Yandex Mobile Ads SDK reward, passed to MoreFrag's onRewarded.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
