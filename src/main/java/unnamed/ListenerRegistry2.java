/*
 * Keeps two static, process-wide lists of marker-interface listeners, each guarded by its own
 * lock, so adding to one list never waits on the other. Nothing here reads or removes entries once
 * added.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

/** Keeps registered listeners. */
public class ListenerRegistry2 {
    private static final List<ItemListener> firstListeners = new LinkedList<>();
    private static final List<ItemObserver> secondListeners = new LinkedList<>();
    private static final Object firstLock = new Object();
    private static final Object secondLock = new Object();

    public interface ItemListener {
    }

    public interface ItemObserver {
    }

    public static void addFirstListener(ItemListener l) {
        synchronized (firstLock) {
            firstListeners.add(l);
        }
    }

    public static void addSecondListener(ItemObserver l) {
        synchronized (secondLock) {
            secondListeners.add(l);
        }
    }
}
