/*
 * Starts the wake SDK once per process, after checking the calling process, the manifest app key
 * and the daemon-service setup. Only after all checks pass does init run the start-up calls in a
 * fixed order and set isInit. setDebugModel, crash-handler start and crash-handler stop all route
 * through init, and the debug flag decides whether a badly declared service throws or only stops
 * start-up.
 */
package cn.jiguang.wakesdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.wakesdk.a.a_2;
import cn.jiguang.wakesdk.b.b;
import cn.jiguang.wakesdk.b_2;
import cn.jiguang.wakesdk.c.d;
import cn.jiguang.wakesdk.e.a;
import cn.jiguang.wakesdk.h.i;
import cn.jpush.android.service.DaemonService;

import java.util.List;

public class JWakeIntenface {

    private static final String TAG = "JWakeIntenface";
    /**
     * Set only at the end of a fully successful init, so any early return leaves it false and the
     * next call repeats every check.
     */
    private static boolean isInit = false;

    /**
     * Treats an empty stored key, the literal string "null", or a key that differs
     * case-insensitively from the manifest key as changed, and then calls b.P() before
     * i.a(context).
     */
    private static void checkAppkeyChanged(Context context) {
        String registerAppKey = b.y();
        String appKey = cn.jiguang.wakesdk.j.b.a(context);
        if (TextUtils.isEmpty(registerAppKey) || "null".equals(registerAppKey) || !registerAppKey.equalsIgnoreCase(appKey)) {
            a.a(TAG, "We found the appKey is changed or register appkey is empty. Will re-register.");
            b.P();
            i.a(context);
        }
    }

    /**
     * Requires each loadable service in this package that answers the daemon action to extend
     * DaemonService. Classes that cannot be loaded are skipped, and finding no such service counts
     * as success.
     */
    private static boolean checkServiceSetup(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intet = new Intent();
        intet.setPackage(context.getPackageName());
        intet.setAction("cn.jpush.android.intent.DaemonService");
        List<ResolveInfo> list = pm.queryIntentServices(intet, 0);
        ServiceInfo serviceInfo = null;
        if (list != null && list.isEmpty() == false) {
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo != null && (serviceInfo = resolveInfo.serviceInfo) != null) {
                    String serviceName = serviceInfo.name;
                    if (TextUtils.isEmpty(serviceName) == false) {
                        try {
                            Class<?> daemonService = Class.forName(serviceName);
                            if (daemonService != null) {
                                if (DaemonService.class.isAssignableFrom(daemonService)) {
                                    continue;
                                }
                                String msg = "please make sure " + serviceName + " extend from: " + DaemonService.class.getName();
                                // A wrong superclass throws only when j(context) is true and debug
                                // mode was set through setDebugModel; otherwise init just stops.
                                if (cn.jiguang.wakesdk.j.b.j(context) && b_2.a) {
                                    throw new IllegalStateException(msg);
                                }

                                a.d(TAG, msg);
                                return false;
                            }
                        } catch (ClassNotFoundException e) {
                            continue;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void init(Context context) {
        // These two assignments run on every call, repeated or failing, so b_2.c keeps the value
        // b_2.d had before this call.
        b_2.c = b_2.d;
        b_2.d = true;
        if (isInit) {
            return;
        }
        if (context == null) {
            a.d(TAG, "init failed ,context is null");
            return;
        }
        a.a(TAG, "init sdk version:1.0.0,build:113");
        String pName = cn.jiguang.wakesdk.j.b.k(context);
        // An empty process name is treated as the main process; any other name that differs from
        // the package name skips start-up.
        if (!TextUtils.isEmpty(pName) && !context.getPackageName().equals(pName)) {
            a.a(TAG, "need not init in other process:" + pName);
            return;
        }

        Context appContext = context.getApplicationContext();
        String appKey = cn.jiguang.wakesdk.j.b.a(appContext);
        if (TextUtils.isEmpty(appKey)) {
            a.d(TAG, "errorcode:" + 10001 + ",metadata:  appKey - not defined in manifest");
            d.a(appContext, 10001, false);
            return;
        }
        // The key must be exactly 24 characters; a 23- or 25-character key is refused with error
        // 1008.
        if (appKey.length() != 24) {
            a.d(TAG, "errorcode:" + 1008 + ",Invalid appKey : " + appKey + ", Please get your Appkey from JIGUANG web console!");
            d.a(appContext, 1008, false);
            return;
        }

        if (!checkServiceSetup(appContext)) {
            return;
        }
        b.a(appContext);
        checkAppkeyChanged(appContext);
        a_2.a(appContext);
        cn.jiguang.wakesdk.d.a.a().a(appContext);
        cn.jiguang.wakesdk.a.b.a.a().a(appContext.getApplicationContext());
        cn.jiguang.wakesdk.c.b.a().a(appContext);
        isInit = true;
    }

    public static void setDebugModel(boolean debug) {
        b_2.a = debug;
    }

    /**
     * b(context) runs even when init stops early, because nothing here checks isInit.
     */
    public static void initCrashHandler(Context context) {
        init(context);
        cn.jiguang.wakesdk.a.b.a.a().b(context);
    }

    public static void stopCrashHandler(Context context) {
        init(context);
        cn.jiguang.wakesdk.a.b.a.a().c(context);
    }
}
