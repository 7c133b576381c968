/*
 * Sends error and debug messages to Android's Log, turning each into text with String.valueOf, so
 * a null message logs as "null".
 */
package com.telraria.magicbox.common.util;

import android.util.Log;

/**
 * The app's log calls.
 */
public class AppLogs {

    public static final String TAG = "MagicBox";

    /**
     * The one-argument form always logs under TAG; the others take the caller's tag.
     */
    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
