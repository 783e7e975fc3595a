// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.util;

import android.content.Context;

public class DebugSettings {
    public static void init(Context context) {
    }

    public static void setDebug(boolean debug) {
    }
}
