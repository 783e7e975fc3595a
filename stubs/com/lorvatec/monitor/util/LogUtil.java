// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.util;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
