/*
 * Writes plug-in framework errors to the Android error log under one tag; String.valueOf turns a
 * null message into the text null.
 */
package com.priravan.plugin.util;

import android.util.Log;

/**
 * Error log of the plug-in framework.
 */
public class LogPluginUtils {
    private static final String TAG = "Plugin";

    private LogPluginUtils() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
