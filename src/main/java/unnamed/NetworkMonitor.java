package unnamed;

import android.content.Context;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;

/**
 * Other name of {@link Connectivity}; the renamed members delegate to it, and the network in use
 * is handed out as a {@link LabelItem} (title the APN, subtitle the proxy host, count its port).
 */
public class NetworkMonitor extends Connectivity {

    private static NetworkMonitor sInstance;

    private NetworkMonitor(Context context) {
        super(context);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkMonitor(context);
        }
        return sInstance;
    }

    public NetType getNetType() {
        return getCurrentNetType();
    }

    public NetType getNetworkType() {
        return getCurrentNetType();
    }

    public String getWapParam() {
        return getCurrentNetTypeName();
    }

    public String getFingerprint() {
        return getCurrentNetTypeName();
    }

    public LabelItem getCurrentNetwork() {
        ApnInfo info = getCurrentApnInfo();
        LabelItem item = new LabelItem();
        item.setType(info.getNetType());
        item.setTitle(info.getApn());
        item.setSubtitle(info.getProxy());
        item.setCount(info.getPort());
        return item;
    }

    public LabelItem getCurrentNetInfo() {
        return getCurrentNetwork();
    }

    public LabelItem getApnInfo() {
        return getCurrentNetwork();
    }

    public LabelItem getNetworkInfo() {
        return getCurrentNetwork();
    }

    /** Whether the mobile network in use goes through a proxy. */
    public boolean hasApn() {
        return getCurrentApnInfo().getProxy() != null;
    }

    public boolean isConnected() {
        return getCurrentNetType() != NetType.NONE;
    }

    public boolean isAvailable() {
        return isConnected();
    }

    public boolean isEnabled() {
        return isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isWifi() {
        return isWifiConnected();
    }

    /** Full-size images are loaded on Wi-Fi only. */
    public boolean isFullImageAllowed() {
        return isWifiAvailable();
    }

    public boolean isThumbnailOnly() {
        return !isWifiAvailable();
    }

    public boolean isThumbnailPreferred() {
        return isMobileAvailable();
    }

    // Members the older Go layer calls under this name.

    private final Context context;

    private android.content.BroadcastReceiver connectivityReceiver;

    /** From now on the listeners and the current Go page (MarketPage) hear when the network comes and goes. */
    public synchronized void start() {
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                boolean lost = intent.getBooleanExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                for (NetworkListener listener : listeners()) {
                    if (lost) {
                        listener.onError(null, 0);
                    } else {
                        listener.onConnected();
                    }
                }
                MarketPage page = MarketPage.getCurrent();
                if (page == null) {
                    return;
                }
                if (lost) {
                    page.onNetworkDisconnected();
                } else {
                    page.onNetworkConnected();
                }
            }
        };
        context.registerReceiver(connectivityReceiver,
                new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private final java.util.List<NetworkListener> networkListeners = new java.util.ArrayList<NetworkListener>();

    /** The listener hears when the network comes back or is lost (once start() ran). */
    public void addListener(NetworkListener listener) {
        synchronized (networkListeners) {
            if (!networkListeners.contains(listener)) {
                networkListeners.add(listener);
            }
        }
    }

    public void removeListener(NetworkListener listener) {
        synchronized (networkListeners) {
            networkListeners.remove(listener);
        }
    }

    private java.util.List<NetworkListener> listeners() {
        synchronized (networkListeners) {
            return new java.util.ArrayList<NetworkListener>(networkListeners);
        }
    }

    /** Takes an uninstalled package out of the Go soft list; answers its soft id, or -1. */
    public int uninstallSoft(String packageName) {
        return SoftManager.getInstance(context).removeSoft(packageName);
    }
}
