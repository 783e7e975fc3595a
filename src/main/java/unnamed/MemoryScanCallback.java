/*
 * Forwards the scan manager's progress and size reports to the deep-clean activity's helpers, and
 * turns the final list of found items into groups that are sent to the activity's handler.
 */
package unnamed;

import android.os.Message;

import com.priravan.market.ui.CleanTmsActivity;

import java.util.ArrayList;
import java.util.List;

/** The deep-clean page's ear on the memory scan ({@link ScanManager}): sizes as message 5, the apps found as message 1. */
public class MemoryScanCallback implements ScanManager.Listener {
    private final CleanTmsActivity activity;

    public MemoryScanCallback(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent, String message) {
        // The percent and text are passed on with a leading 0 as the activity's helper expects.
        CleanTmsActivity.createPackageCache(activity, 0, percent, message);
    }

    @Override
    public void onSize(long size) {
        CleanTmsActivity.buildList(activity, 0, size);
    }

    @Override
    public void onResult(List<CleanItem> data) {
        // Each CleanItem becomes one JunkGroup, in the same order; an empty result still sends
        // message 1 with an empty list.
        List groups = new ArrayList();
        for (CleanItem item : data) {
            groups.add(JunkGroup.of(item));
        }
        // The groups go through the handler, so the activity receives them on the handler's
        // thread.
        Message message = new Message();
        message.what = 1;
        message.obj = groups;
        CleanTmsActivity.getHandler(activity).sendMessage(message);
    }
}
