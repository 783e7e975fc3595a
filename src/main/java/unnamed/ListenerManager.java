/*
 * A process-wide singleton over the application context that forwards package observer
 * registration and removal to the market's AppManager, holding no observers of its own.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;

/** Hands the market's app install and removal events to the views registered with it. */
public class ListenerManager {

    private static ListenerManager sInstance;

    private final Context context;

    private ListenerManager(Context context) {
        this.context = context;
    }

    public static synchronized ListenerManager get(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the first caller's activity is not held.
            sInstance = new ListenerManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void register(AppManager.PackageObserver observer) {
        AppManager.getInstance(context).registerPackageObserver(observer);
    }

    public void unregister(AppManager.PackageObserver observer) {
        AppManager.getInstance(context).unregisterPackageObserver(observer);
    }
}
