/*
 * Starts or stops a game-push heartbeat on request. The start intent's OPT_TYPE extra selects the
 * action: 1 starts the heartbeat off the main thread, 2 stops it and the service. Other values, a
 * null intent or a missing manager do nothing.
 */
package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DrawableUtils;
import com.priravan.market.control.GamePushManager;
import unnamed.TaskExecutor2;

public class GamePushService extends Service {

    private GamePushManager gamePusher;

    @Override
    public void onCreate() {
        super.onCreate();
        gamePusher = GamePushManager.getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, final int startId) {
        DrawableUtils.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
        if (intent == null || gamePusher == null) return;

        int optType = intent.getIntExtra("OPT_TYPE", -1);
        if (optType == 1) {
            TaskExecutor2.execute(new Runnable() {

                @Override
                public void run() {
                    // A false result from startHeartbeatRequest stops the service only if startId
                    // is still the latest start request.
                    if (!gamePusher.startHeartbeatRequest()) {
                        stopSelf(startId);
                    }
                }
            });
        } else if (optType == 2) {
            gamePusher.stopHeartbeatRequest();
            // Stops the service regardless of any later start ids.
            stopSelf();
        }
    }
}
