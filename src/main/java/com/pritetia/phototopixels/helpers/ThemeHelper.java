/*
 * Sets the app-wide default night mode through AppCompatDelegate, forcing dark when the flag is
 * true and light otherwise.
 */
package com.pritetia.phototopixels.helpers;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {

    public static void applyTheme(boolean isNight){
        if(isNight){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

}
