// Stand-in for the ByteDance TTVideoEngine SDK (com.ss.ttvideoengine), which no registry serves.
package com.ss.ttvideoengine.utils;

import android.util.Log;

/** The engine's log; the stand-in writes to logcat. */
public final class TTVideoEngineLog {
    private TTVideoEngineLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
