/*
 * Frees memory unless it is already freed, and always reports message 10. It then groups every
 * checked junk item of the scan results by trash type and hands that map to ScanHandle.clean. The
 * callback moves the progress bar with each cleaned item and sends message 8 when all is done.
 */
package unnamed;

import com.priravan.market.ui.CleanTmsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The deep-clean page's clean: frees the memory ({@link MemoryScanner}, message 10), then deletes
 * the checked files of the scan results through a {@link ScanHandle} (message 8 when done).
 */
public class CleanTask implements Runnable {
    private final CleanTmsActivity activity;

    public CleanTask(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Message 10 is sent even when this clean is skipped, so the handler's memory-cleaned flag
        // is still set.
        if (!CleanTmsActivity.isMemoryCleaned(activity)) {
            CleanTmsActivity.getMemoryScanner(activity).clean();
        }
        CleanTmsActivity.getHandler(activity).sendEmptyMessage(10);
        Map<TrashType, List<TrashItem>> map = new HashMap<TrashType, List<TrashItem>>();
        // The scan results must hold JunkGroup objects whose children are JunkItem, or the casts
        // fail. Unchecked items are left out of the map.
        for (Object result : CleanTmsActivity.getScanResults(activity)) {
            for (Object child : ((JunkGroup) result).getChildren()) {
                JunkItem item = (JunkItem) child;
                if (item.isChecked()) {
                    // Items are grouped by type: three checked items of two types give two lists.
                    List<TrashItem> list = map.get(item.getTrash().type);
                    if (list == null) {
                        list = new ArrayList<TrashItem>();
                        map.put(item.getTrash().type, list);
                    }
                    list.add(item.getTrash());
                }
            }
        }
        new ScanHandle().clean(map, new CleanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onTypeStart(TrashType type) {
            }

            @Override
            public void onTypeFinish(TrashType type) {
            }

            @Override
            public void onCleaned(int percent, TrashItem item) {
                // The percentage comes straight from the cleaner's callback.
                CleanTmsActivity.getProgressBar(activity).updateProgress(percent);
            }

            @Override
            public void onFinish() {
                CleanTmsActivity.getHandler(activity).sendEmptyMessage(8);
            }
        }, false);
    }
}
