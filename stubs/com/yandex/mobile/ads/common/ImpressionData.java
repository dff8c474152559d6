// Stand-in for the Yandex Mobile Ads SDK impression data, used by HomeFragment and MoreFrag listeners.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
