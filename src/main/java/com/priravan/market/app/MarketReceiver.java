package com.priravan.market.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priravan.market.util.CommonUtils;

/**
 * Hands package, storage, locale and notification-delete broadcasts to MarketService (option 2),
 * which handles them off the main thread. DaemonService registers one in code for the package
 * broadcasts; while that one is registered the instance from the manifest leaves those to it.
 */
public class MarketReceiver extends BroadcastReceiver {
    private static volatile boolean sDynamicRegistered;

    private final boolean mDynamic;

    public MarketReceiver() {
        this(false);
    }

    public MarketReceiver(boolean dynamic) {
        mDynamic = dynamic;
        if (dynamic) {
            sDynamicRegistered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        boolean packageEvent = Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action);
        if (packageEvent && !mDynamic && sDynamicRegistered) {
            return;
        }
        Intent service = new Intent(context, MarketService.class);
        service.putExtra("EXTRA_OPT_TYPE", 2);
        service.putExtra("EXTRA_INTENT", intent);
        CommonUtils.startService(service, context);
    }
}
