/*
 * Looks up the silent download for the app id in the start intent through SilentDownloadManager,
 * builds a download task for it with the manager as callback, and runs it on the silent-download
 * executor, off the main thread. Each start command handles a single id.
 */
package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.SilentDownloadControlTaskExecutor;
import com.priravan.market.control.MutiThreadDownloadTask;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.DownloadInfo;

/**
 * Runs one silent (background) download, named by "EXTRA_DOWNLOAD_APP_ID", on the silent-download
 * executor; SilentDownloadManager follows it through the download callback.
 */
public class SilentDaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and a missing extra both give -1, which ends the command without starting
        // anything.
        long aid = intent == null ? -1 : intent.getLongExtra("EXTRA_DOWNLOAD_APP_ID", -1);
        if (aid == -1) {
            return START_NOT_STICKY;
        }
        SilentDownloadManager manager = SilentDownloadManager.getInstance(this);
        DownloadInfo info = manager.getDownloadInfo(aid);
        // An id the manager does not know is logged and dropped.
        if (info == null) {
            LogUtils.w("Silent download " + aid + " not found");
            return START_NOT_STICKY;
        }
        final MutiThreadDownloadTask task = new MutiThreadDownloadTask(this, info, true);
        task.setDownloadCallback(manager);
        SilentDownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, aid);
        return START_NOT_STICKY;
    }
}
