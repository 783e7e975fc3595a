// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    public static long endTime;
    private static SessionManager instance;
    public final Map<String, Object> sessionData = new HashMap<String, Object>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
        }
    };
    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }
}
