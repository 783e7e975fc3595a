package cn.ralrenex.market;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The user service handed to the push SDK at initialisation; the SDK keeps its connection alive in
 * this process. It has no binding of its own.
 */
public class DemoPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
