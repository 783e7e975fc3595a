package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.PushManager;

/**
 * Fetches pushes for the requested levels ("EXTRA_OPT_TYPE" 1 with the level bits in
 * "EXTRA_PUSH_LEVEL"); started by the splash, on network changes and by the push alarm.
 */
public class PushService extends Service {
    public static final int OPT_REQUEST_PUSH = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || intent.getIntExtra("EXTRA_OPT_TYPE", 0) != OPT_REQUEST_PUSH) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final int level = intent.getIntExtra("EXTRA_PUSH_LEVEL", 0);
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (level > 0) {
                    PushManager.getInstance(getApplicationContext()).start(PushManager.KEY_AD_PUSH, level);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
