/*
 * Single shared entry point for registering package listeners. It keeps no listeners of its own
 * and passes each add and remove to InstalledApps, which holds them.
 */
package unnamed;

import android.content.Context;

/** Hands the market's app install and removal events to the screens that listen. */
public class PackageMonitor {

    private static PackageMonitor sInstance;

    private final Context context;

    private PackageMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PackageMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PackageMonitor(context);
        }
        return sInstance;
    }

    public void addListener(PackageListener listener) {
        InstalledApps.getInstance(context).addListener(listener);
    }

    public void removeListener(PackageListener listener) {
        InstalledApps.getInstance(context).removeListener(listener);
    }
}
