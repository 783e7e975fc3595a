/*
 * Process-wide singleton, built lazily when HubHolder first loads, that keeps a list of
 * ReloadCallbacks and calls each one on notifyListeners. Every method synchronizes on the hub.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ReloadCallbackHub {
    private List<ReloadCallback> listeners = new ArrayList<>();

    private ReloadCallbackHub() {
    }

    public static ReloadCallbackHub getInstance() {
        return HubHolder.instance;
    }

    /**
     * notify all registered listeners
     */
    public synchronized void notifyListeners() {
        // Iterating a copy lets a callback add or remove listeners on this thread, re-entering the
        // lock, without breaking the loop. Callbacks run while the lock is held.
        for (ReloadCallback listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onReload();
            }
        }
    }

    public synchronized void addListener(ReloadCallback listener) {
        // Null and already-registered listeners are ignored, so each callback appears once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ReloadCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    static final class HubHolder {
        private static final ReloadCallbackHub instance = new ReloadCallbackHub();
    }

    public interface ReloadCallback {
        void onReload();
    }
}
