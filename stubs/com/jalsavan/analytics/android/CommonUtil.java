// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class CommonUtil {
    public static JSONObject getCommonInfo(Context context) {
        return new JSONObject();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** Sending is off: the stand-in has no server. */
    public static boolean isSendEnabled(Context context) {
        return false;
    }

    public static void printLog(String tag, String message) {
        if (SdkConfig.debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void setExceptionController(Context context, String[] controller, String from) {
    }

    public static void setInterval(Context context, int interval, String from) {
    }
}
