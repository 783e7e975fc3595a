package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide listener list, built lazily by the holder idiom. Null and duplicate listeners are
 * ignored.
 */
public class ListenerRegistry {
    private List<Listener> listeners = new ArrayList();

    public interface Listener {
        void onChanged(int i);
    }

    static final class Holder {
        private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    }

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs while holding the lock and iterates over a snapshot, so a listener may add or remove
     * listeners during onChanged without disturbing the iteration.
     */
    public synchronized void dispatch(int availableTime) {
        for (Listener l : new ArrayList<Listener>(this.listeners)) {
            if (l != null) {
                l.onChanged(availableTime);
            }
        }
    }

    public synchronized void addListener(Listener l) {
        if (!(l == null || this.listeners.contains(l))) {
            this.listeners.add(l);
        }
    }

    public synchronized void removeListener(Listener l) {
        if (l != null) {
            this.listeners.remove(l);
        }
    }
}
