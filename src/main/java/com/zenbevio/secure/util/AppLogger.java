/*
 * Sends an error message with its exception to the Android error log.
 */
package com.zenbevio.secure.util;

import android.util.Log;

/**
 * The app's log.
 */
public class AppLogger {

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
