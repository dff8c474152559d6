// Stand-in for the Yandex Mobile Ads SDK init callback, used by PhotoToPixelsApplication.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
