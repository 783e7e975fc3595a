package com.priravan.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Reads the state of the device's networks: whether Wi-Fi or mobile data is up, and which kind
 * of mobile network (the carriers' WAP and NET access points) is in use.
 */
public class Connectivity {

    /**
     * The kind of network; reports send {@code ordinal() - 1}, so NONE stays first (-1).
     */
    public enum NetType {
        NONE, WIFI, CMWAP, CMNET, UNIWAP, UNINET, CTWAP, CTNET, OTHER
    }

    private static Connectivity sInstance;

    private Context mContext;

    protected Connectivity(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Connectivity getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Connectivity(context);
        }
        return sInstance;
    }

    private ConnectivityManager getManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo getActiveInfo() {
        try {
            ConnectivityManager cm = getManager();
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo getInfo(int type) {
        try {
            ConnectivityManager cm = getManager();
            return cm == null ? null : cm.getNetworkInfo(type);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Wi-Fi is the network in use and it is connected. */
    public boolean isWifiConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Mobile data is the network in use and it is connected. */
    public boolean isMobileConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** A Wi-Fi network can be used now. */
    public boolean isWifiAvailable() {
        NetworkInfo info = getInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isAvailable() && info.isConnected();
    }

    /** A mobile data network can be used now. */
    public boolean isMobileAvailable() {
        NetworkInfo info = getInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isAvailable() && info.isConnected();
    }

    public NetType getCurrentNetType() {
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetType.OTHER;
        }
        String apn = getApnName(info);
        if (apn == null) {
            return NetType.OTHER;
        }
        if (apn.contains("cmwap")) {
            return NetType.CMWAP;
        } else if (apn.contains("cmnet")) {
            return NetType.CMNET;
        } else if (apn.contains("uniwap") || apn.contains("3gwap")) {
            return NetType.UNIWAP;
        } else if (apn.contains("uninet") || apn.contains("3gnet")) {
            return NetType.UNINET;
        } else if (apn.contains("ctwap")) {
            return NetType.CTWAP;
        } else if (apn.contains("ctnet")) {
            return NetType.CTNET;
        }
        return NetType.OTHER;
    }

    /** The APN of the mobile network in use, "wifi" on Wi-Fi, "" without a network. */
    public String getCurrentNetTypeName() {
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = getApnName(info);
        return apn != null ? apn : info.getTypeName().toLowerCase(Locale.US);
    }

    /** The network kind as reported to the server: {@code getCurrentNetType().ordinal() - 1}. */
    public int getNetWorkType() {
        return getCurrentNetType().ordinal() - 1;
    }

    /**
     * The network in use with the proxy the system sets for it, or an ApnInfo of kind NONE when
     * there is no network.
     */
    public ApnInfo getCurrentApnInfo() {
        NetType type = getCurrentNetType();
        NetworkInfo info = getActiveInfo();
        String apn = info != null && type != NetType.WIFI ? getApnName(info) : null;
        String proxy = null;
        int port = -1;
        if (type != NetType.WIFI && type != NetType.NONE) {
            proxy = System.getProperty("http.proxyHost");
            if (proxy != null && proxy.length() == 0) {
                proxy = null;
            }
            try {
                port = Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
            } catch (NumberFormatException e) {
                port = -1;
            }
            if (proxy != null && port <= 0) {
                port = 80;
            }
        }
        return new ApnInfo(type, apn, proxy, port);
    }

    @SuppressWarnings("deprecation")
    private static String getApnName(NetworkInfo info) {
        String extra = info.getExtraInfo();
        return extra == null ? null : extra.toLowerCase(Locale.US);
    }
}
