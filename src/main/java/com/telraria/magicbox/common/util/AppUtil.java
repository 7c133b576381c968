package com.telraria.magicbox.common.util;

import com.telraria.magicbox.application.MagicBoxApp;

/**
 * Helpers shared across the app's screens.
 */
public class AppUtil {

    /** The text of the string resource id in the app's current language. */
    public static String getStringResourceByName(int stringId) {
        return MagicBoxApp.appContext.getResources().getString(stringId);
    }
}
