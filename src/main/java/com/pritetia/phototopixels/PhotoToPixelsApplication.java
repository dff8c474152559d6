/*
 * Runs app-wide setup once, when the process starts: it starts the metrics SDK, enables vector
 * drawables from resources, applies the light or dark theme from the saved preference, and starts
 * the mobile ads SDK, whose completion is only logged.
 */
package com.pritetia.phototopixels;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.pritetia.phototopixels.helpers.ThemeHelper;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

public class PhotoToPixelsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the rest of the setup; any failure inside it is caught so startup continues.
        activateAppMetrica();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //region dark mode
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Read from the default preferences, not from the SHARED_PREFS file used for palettes; it
        // is false when no value has been saved.
        boolean darkMode = prefs.getBoolean(MainActivity.THEME_MODE_DARK, false);

        ThemeHelper.applyTheme(darkMode);
        //endregion

        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("YandexMobileAds", "SDK initialized");
            }
        });
    }

    private void activateAppMetrica() {
        try {
            // Creating an extended library configuration.
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                    .withLocationTracking(false).withStatisticsSending(false).build();
            // Initializing the AppMetrica SDK.
            YandexMetrica.activate(getApplicationContext(), config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
