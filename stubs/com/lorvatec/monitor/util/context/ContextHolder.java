// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.util.context;

import android.content.Context;

public class ContextHolder {
    public static Context getContext(Context context) {
        return context == null ? null : context.getApplicationContext();
    }
}
