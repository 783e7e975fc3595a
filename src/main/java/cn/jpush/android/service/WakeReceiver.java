/*
 * Reacts to package installs and removals, network connections and device unlocks by calling into
 * the wake SDK. Package events run c on a new thread. Connectivity and unlock events fall through
 * to the same call that JWakeIntenface.init makes last, unless b.m() returns true.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jiguang.wakesdk.a.a.c;
import cn.jiguang.wakesdk.b.b;

public class WakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every Throwable is swallowed, including the NullPointerException from an intent with no
        // action.
        try {
            String action = intent.getAction();
            if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REMOVED")) {
                new Thread(new c(context)).start();
                return;
            }
            if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Goes on only for a connected network that is neither MMS nor SUPL and has no
                // noConnectivity flag; a missing networkInfo extra ends handling.
                NetworkInfo info = intent.getParcelableExtra("networkInfo");
                if (info == null) {
                    return;
                }
                if (ConnectivityManager.TYPE_MOBILE_MMS == info.getType()) {
                    return;
                }
                if (ConnectivityManager.TYPE_MOBILE_SUPL == info.getType()) {
                    return;
                }
                if (intent.getBooleanExtra("noConnectivity", false)) {
                    return;
                }
                if (NetworkInfo.State.CONNECTED != info.getState()) {
                    return;
                }
                if (b.m()) {
                    return;
                }
            } else if (action.equals("android.intent.action.USER_PRESENT")) {
                if (b.m()) {
                    return;
                }
            } else {
                return;
            }
            cn.jiguang.wakesdk.c.b.a().a(context);
        } catch (Throwable e) {
        }
    }
}
