/*
 * Static holder for the app context, app id and app key, plus two network checks. The context
 * keeps the first non-null value set. The id keeps the first non-empty value set, while the key is
 * overwritten on every call. Both network checks return false on a null context, a missing service
 * or any exception.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class SdkContext {

    private static Context appContext;
    private static String appId = "";
    /**
     * Unlike the id and context, this is replaced on every setAppKey or initIds call.
     */
    private static String appKey;

    public static void initIds(String appId, String key) {
        setAppId(appId);
        setAppKey(key);
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * A non-null context is kept for good; later calls, even with another context, are ignored.
     */
    public static void setAppContext(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only set while the current id is empty or null: setAppId("a") then setAppId("b") leaves "a".
     */
    public static void setAppId(String appId) {
        if (TextUtils.isEmpty(SdkContext.appId)) SdkContext.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    return manager.getActiveNetworkInfo() != null
                            && manager.getActiveNetworkInfo().isAvailable();
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks only the Wi-Fi network and requires the CONNECTED state; connecting or disconnected
     * gives false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo == null) {
                return false;
            }
            NetworkInfo.State state = networkInfo.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
