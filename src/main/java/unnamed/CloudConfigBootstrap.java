/*
 * Sets up the SDK's shared state (app context, host-info provider, app id and key), then keeps the
 * cloud configuration fresh. It does this by calling checkCloudConfig once at start-up and again
 * on every screen-on or connectivity-change broadcast. A check acts only when 30 minutes have
 * passed since the timestamp stored in OnlineNumUtil under a per-app-id key. When it acts, the
 * timestamp is written and ConfigStore.reload is queued through ThreadPoolManager.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.TimeUnit;

public class CloudConfigBootstrap {
    public static void init() {
        SdkContext.setAppContext(SdkConfig.getContext());
        HostInfoRegistry.setProvider(new DefaultHostInfo());
        SdkContext.initIds(SdkConfig.getAppId(), "minigamesdk");
        // The hub's state is checked before the first checkCloudConfig, which asks it whether a
        // connection exists.
        ConnectivityHub.getInstance().checkState();

        checkCloudConfig();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both actions lead to the same check, so the 30-minute gate in isReloadDue decides
        // whether anything happens.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    checkCloudConfig();
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    checkCloudConfig();
                }
            }
        };
        SdkConfig.getContext().registerReceiver(receiver, filter);
    }

    private static void checkCloudConfig() {
        // When 30 minutes or more have passed, the reload timestamp is updated and the reload task
        // runs, once a connected network is reported; before that, nothing is done.
        if (isReloadDue()) {
            // The listener stays registered after firing, so each later connected report also
            // rewrites the timestamp and queues another reload.
            final ConnectivityListener listener = new ConnectivityListener() {
                @Override
                public boolean onConnectivityChanged(int networkType, boolean state) {
                    // Only a positive network type together with a true state counts as connected.
                    if (networkType > 0 && state) {
                        OnlineNumUtil.putLong(getReloadTimeKey(), System.currentTimeMillis());
                        submitReloadTask();
                    }
                    return true;
                }
            };
            ConnectivityHub.getInstance().addListener(listener);
            // With no connection the listener is removed straight away, so no timestamp is
            // written and nothing reloads.
            if (!ConnectivityHub.getInstance().isConnected()) {
                ConnectivityHub.getInstance().removeListener(listener);
            }
        }
    }

    /**
     * A missing timestamp reads as 0, so the first check is always due. The interval is 1,800,000
     * ms, so a reload 1,799,999 ms ago is not yet due. A stored time later than now gives a
     * negative difference, which is never due.
     */
    private static boolean isReloadDue() {
        long lastReloadTime = OnlineNumUtil.getLong(getReloadTimeKey(), 0L);

        return System.currentTimeMillis() - lastReloadTime >= getReloadIntervalMillis();
    }

    private static long getReloadIntervalMillis() {
        return TimeUnit.MINUTES.toMillis(30);
    }

    /**
     * Colons are removed from the app id, so an id "a:b" gives the key "cloudcfg_time_ab".
     */
    private static String getReloadTimeKey() {
        return "cloudcfg_time_" + SdkConfig.getAppId().replace(":", "");
    }

    private static void submitReloadTask() {
        // The task is named "reloadcloudcfg" and calls ConfigStore.reload when ThreadPoolManager
        // runs it.
        ThreadPoolManager.schedule3(new ThreadPoolManager.NamedRunnable() {
            @Override
            public void run() {
                ConfigStore.getInstance().reload();
            }

            @Override
            public String getName() {
                return "reloadcloudcfg";
            }
        });
    }
}
