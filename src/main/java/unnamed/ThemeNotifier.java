/*
 * Keeps a single, process-wide list of theme listeners, bound to the application context. Each
 * register call adds the listener once and queues a background job. The job has AppManager check
 * the theme list, reads the installed themes, and hands that list to every listener registered at
 * that moment. The callbacks run on the executor's thread, so listeners must move any UI work to
 * the main thread themselves.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the skin list from the server again and tells each registered listener which of its skins
 * are on the device.
 */
public class ThemeNotifier {
    private static ThemeNotifier instance;
    private final Context context;
    private final List<ThemeListener> listeners = new ArrayList<ThemeListener>();

    private ThemeNotifier(Context context) {
        this.context = context;
    }

    public static synchronized ThemeNotifier getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the activity
            // that first asked.
            instance = new ThemeNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public void register(ThemeListener listener) {
        synchronized (listeners) {
            // A listener registered twice is stored once, so it is called once per load.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Every register call starts a fresh load, even when the listener was already present.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).checkThemeList();
                List themes = InstalledApps.getInstance(context).getInstalledThemes();
                List<ThemeListener> copy;
                synchronized (listeners) {
                    // A copy is taken under the lock so callbacks run without holding it, and a
                    // listener may unregister during a callback without disturbing the loop.
                    copy = new ArrayList<ThemeListener>(listeners);
                }
                for (ThemeListener l : copy) {
                    l.onThemesLoaded(themes);
                }
            }
        });
    }

    public void unregister(ThemeListener listener) {
        synchronized (listeners) {
            // A load whose copy was already taken can still call the removed listener once.
            listeners.remove(listener);
        }
    }
}
