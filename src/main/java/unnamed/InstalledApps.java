/*
 * Keeps one instance over the application context and does two jobs: it filters the market's skin
 * list down to skins found on the device, and it wraps package and update listeners in the
 * market's own observer types. Each wrapper is remembered in a map keyed by its listener, so a
 * later removeListener can find and unregister the very observer made for it.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

/** The skins of the market's skin list whose files are on the device (the built-in default excluded). */
public class InstalledApps {
    /**
     * Made on the first getInstance call; every later call returns it, whatever context is passed.
     */
    private static InstalledApps instance;
    private final Context context;

    private InstalledApps(Context context) {
        this.context = context;
    }

    public static synchronized InstalledApps getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // it was first asked from.
            instance = new InstalledApps(context.getApplicationContext());
        }
        return instance;
    }

    public List<ThemeInfo> getInstalledThemes() {
        AppManager am = AppManager.getInstance(context);
        List<ThemeInfo> installed = new ArrayList<ThemeInfo>();
        for (ThemeInfo theme : am.getThemeList()) {
            // A theme with aid 0 is skipped, and any other theme also needs its skin files
            // present; the theme object itself is then marked as existing.
            if (theme.getAid() != 0 && am.isSkinExists(theme)) {
                theme.setExists(true);
                installed.add(theme);
            }
        }
        return installed;
    }

    /**
     * Maps each listener to the observer made for it; both kinds of addListener and removeListener
     * share this one map.
     */
    private final java.util.Map<Object, Object> observers = new java.util.HashMap<Object, Object>();

    /** The listener hears of each app the market sees installed or removed. */
    public synchronized void addListener(final PackageListener listener) {
        AppManager.PackageObserver observer = new AppManager.PackageObserver() {
            @Override
            public void onPackageAdded(android.content.pm.PackageInfo info, boolean replacing) {
                // An install is reported twice: first as a general change with true, then with the
                // replacing flag.
                listener.onPackageChanged(info, true);
                listener.onPackageAdded(info, replacing);
            }

            @Override
            public void onPackageRemoved(String packageName, boolean replacing) {
                listener.onNameChanged(packageName, false);
                listener.onPackageRemoved(packageName, replacing);
            }
        };
        observers.put(listener, observer);
        AppManager.getInstance(context).registerPackageObserver(observer);
    }

    /** The listener hears each update check's result and each change of the update count. */
    public synchronized void addListener(final UpdateListener listener) {
        AppManager.AppUpdateObserver observer = new AppManager.AppUpdateObserver() {
            @Override
            public void onAppUpdateChecked(int updateCount, int ignoredCount, String message, boolean success) {
                // Success maps to status 200 and code 0, failure to status 0 and code 1; a failed
                // check with message m gives onStatusChanged(0, 1, m), then the count.
                listener.onStatusChanged(success ? 200 : 0, success ? 0 : 1, message);
                listener.onCountChanged(updateCount);
            }

            @Override
            public void onInformingUpdateCountChanged(int count) {
                listener.onCountChanged(count);
            }
        };
        observers.put(listener, observer);
        AppManager.getInstance(context).registerAppUpdateObserver(observer);
    }

    public synchronized void removeListener(PackageListener listener) {
        // A listener never added, or already removed, gives null and nothing is unregistered.
        Object observer = observers.remove(listener);
        if (observer != null) {
            AppManager.getInstance(context).unregisterPackageObserver((AppManager.PackageObserver) observer);
        }
    }

    public synchronized void removeListener(UpdateListener listener) {
        Object observer = observers.remove(listener);
        if (observer != null) {
            AppManager.getInstance(context).unregisterAppUpdateObserver((AppManager.AppUpdateObserver) observer);
        }
    }
}
