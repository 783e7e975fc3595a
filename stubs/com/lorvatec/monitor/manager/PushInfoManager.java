// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.manager;

import android.content.Context;

import java.util.List;

public class PushInfoManager {
    public static List<String> pushIds;
    private static PushInfoManager instance;
    public Context context;

    public interface PushListener {
    }

    public static synchronized PushInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushInfoManager();
            instance.context = context;
        }
        return instance;
    }

    public static void loadPushIds() {
    }
}
