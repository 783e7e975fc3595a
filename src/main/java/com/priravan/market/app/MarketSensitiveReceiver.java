package com.priravan.market.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.priravan.market.util.CommonUtils;

/**
 * Hands connectivity changes to MarketService (option 1). DaemonService registers one in code;
 * while that one is registered the instance from the manifest leaves the broadcasts to it.
 */
public class MarketSensitiveReceiver extends BroadcastReceiver {
    private static volatile boolean sDynamicRegistered;

    private final boolean mDynamic;

    public MarketSensitiveReceiver() {
        this(false);
    }

    public MarketSensitiveReceiver(boolean dynamic) {
        mDynamic = dynamic;
        if (dynamic) {
            sDynamicRegistered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (!mDynamic && sDynamicRegistered) {
            return;
        }
        Intent service = new Intent(context, MarketService.class);
        service.putExtra("EXTRA_OPT_TYPE", 1);
        service.putExtra("EXTRA_INTENT", intent);
        CommonUtils.startService(service, context);
    }
}
