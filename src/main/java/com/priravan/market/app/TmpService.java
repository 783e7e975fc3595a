package com.priravan.market.app;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Helper for keeping a service in the foreground without a visible notification on Android 4.3 to
 * 7.0: the caller goes foreground with notification id 2147473647 and starts this service, which
 * goes foreground with the same id and leaves again, taking the shared notification with it.
 */
public class TmpService extends Service {
    private static final int NOTIFICATION_ID = 2147473647;

    public static Notification createNotification(Context context) {
        return new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(NOTIFICATION_ID, createNotification(this));
            stopForeground(true);
        } catch (RuntimeException e) {
            // Going foreground can be refused; the caller's notification then simply stays.
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
