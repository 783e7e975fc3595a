package com.priravan.market.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.DataPref;

import java.io.IOException;

/**
 * Opens the uninstall-feedback page (DataPref.getUninstallNotiUrl, set by the server config) in a
 * browser once the app has been uninstalled. A shell process forked from the app polls the app's
 * data directory and starts the page when the directory is gone; before Android 5.0 such a process
 * outlives the app, which is why callers start it only there.
 */
public class UninstallWatch {
    private static final int POLL_SECONDS = 3;

    private static UninstallWatch sInstance;

    private final Context mContext;
    private Process mWatcher;

    public static synchronized UninstallWatch getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UninstallWatch(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private UninstallWatch(Context context) {
        mContext = context;
    }

    /**
     * (Re)starts the watcher with the current page address; nothing runs without one.
     */
    public synchronized void startWatch() {
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        String url = DataPref.getInstance(mContext).getUninstallNotiUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mWatcher != null) {
            mWatcher.destroy();
            mWatcher = null;
        }
        String dataDir = mContext.getApplicationInfo().dataDir;
        String user = Build.VERSION.SDK_INT >= 17 ? " --user 0" : "";
        String script = "while [ -d '" + quote(dataDir) + "' ]; do sleep " + POLL_SECONDS + "; done; "
                + "am start" + user + " -a android.intent.action.VIEW -d '" + quote(url) + "'";
        try {
            mWatcher = new ProcessBuilder("/system/bin/sh", "-c", script).start();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    private static String quote(String s) {
        return s.replace("'", "'\\''");
    }
}
