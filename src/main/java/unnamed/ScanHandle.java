/*
 * Flags shared between a clean running on a ThreadUtils worker and the code watching it; both are
 * volatile because one thread writes them and another reads them. cancel only sets a flag, which
 * the loop checks before each type and each item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A running or ended {@link TrashScanner} scan: cancel it, or delete what it found. */
public class ScanHandle {

    private volatile boolean running;
    private volatile boolean cancelled;

    void setRunning(boolean running) {
        this.running = running;
    }

    boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Deletes the given trash kind by kind on a worker thread, reporting each deleted item. */
    public void clean(final Map<TrashType, List<TrashItem>> map, final CleanCallback callback,
            boolean keepRunning) {
        cancelled = false;
        // Both flags are set before the worker starts, so isRunning is already true when clean
        // returns.
        running = true;
        ThreadUtils.execute(new Runnable() {
            @Override public void run() {
                callback.onStart();
                // The percent covers every type at once. Example: 3 items and 1 item give 25, 50,
                // 75, 100.
                int total = 0;
                for (List<TrashItem> items : map.values()) {
                    total += items.size();
                }
                int done = 0;
                for (Map.Entry<TrashType, List<TrashItem>> entry : map.entrySet()) {
                    if (cancelled) {
                        break;
                    }
                    callback.onTypeStart(entry.getKey());
                    // The list is copied, so a callback that changes the original list does not
                    // disturb this loop.
                    for (TrashItem item : new ArrayList<TrashItem>(entry.getValue())) {
                        if (cancelled) {
                            break;
                        }
                        item.delete();
                        done++;
                        // The division only runs for an existing item, so total is at least 1 here
                        // and an empty map never divides by zero.
                        callback.onCleaned(done * 100 / total, item);
                    }
                    callback.onTypeFinish(entry.getKey());
                }
                // Reached after a cancel too. onTypeFinish also runs for the type that was
                // interrupted.
                running = false;
                callback.onFinish();
            }
        });
    }
}
