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
     * Runs while holding the lock, so a listener that adds or removes listeners during onChanged
     * would change the list while it is being iterated.
     */
    public synchronized void dispatch(int availableTime) {
        for (Listener l : this.listeners) {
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
