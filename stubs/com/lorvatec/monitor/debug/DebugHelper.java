// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.debug;

import android.content.Context;

public class DebugHelper {
    public static void init(Context context) {
    }

    public static void onDebugEnabled() {
    }

    public static void onDebugDisabled() {
    }
}
