/*
 * Handles start commands by reading OPT_TYPE from the intent and running the matching
 * TaskCenterManager heartbeat call on CommonTaskExecutor, then stopping the service for that start
 * id. Binding returns null, so the service is used only through start commands.
 */
package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.TaskCenterManager;

/**
 * Runs the task-centre heartbeat ("OPT_TYPE" 1, also fired by its repeating alarm) or stops it
 * (OPT_TYPE 2), off the main thread.
 */
public class TaskResultService extends Service {
    public static final int OPT_START = 1;
    public static final int OPT_STOP = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra gives 0, which matches neither option, so the task only
        // stops the service.
        final int opt = intent == null ? 0 : intent.getIntExtra("OPT_TYPE", 0);
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskCenterManager manager = TaskCenterManager.getInstance(getApplicationContext());
                if (opt == OPT_START) {
                    manager.startHeartbeatRequest();
                } else if (opt == OPT_STOP) {
                    manager.stopHeartbeatRequest();
                }
                // stopSelf(startId) stops the service only if no later start has arrived since, so
                // a later command's task is not cut off.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
