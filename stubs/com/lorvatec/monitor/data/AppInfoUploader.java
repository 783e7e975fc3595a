// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.data;

import android.content.Context;

public class AppInfoUploader {
    private static AppInfoUploader instance;

    public static synchronized AppInfoUploader getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new AppInfoUploader();
        }
        return instance;
    }

    public void upload(boolean force) {
    }
}
