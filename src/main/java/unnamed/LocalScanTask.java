/*
 * Runs on its own thread: asks the page's APK manager to scan for local APKs with the given
 * request, puts the result into the page's local list, has the manager adopt and save that list,
 * and then tells the page's UI handler that the local list changed.
 */
package unnamed;

import java.util.List;

import cn.ralrenex.market.gui.GoManageActivity;

/** Scans the SD card for APKs off the main thread; the manage page's local list takes them. */
public class LocalScanTask extends Thread {
    private final GoManageActivity activity;
    private final HistoryRequest request;

    public LocalScanTask(GoManageActivity activity, HistoryRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        ApkManager apks = GoManageActivity.getApkManager(activity);
        List found = apks.scanLocal(activity, request);
        List local = GoManageActivity.getLocalItems(activity);
        // When the page already has a list, it is refilled in place so anything holding that same
        // list object sees the new items; only when there is none does the scan result itself
        // become the page's list.
        if (local != null) {
            local.clear();
            local.addAll(found);
        } else {
            GoManageActivity.setLocalItems(activity, found);
        }
        // The page's list is read back here rather than using found, so the manager gets whichever
        // object the page now holds.
        apks.setItems(GoManageActivity.getLocalItems(activity));
        apks.save();
        GoManageActivity.getUiHandler(activity).sendEmptyMessage(UiHandler.MSG_LOCAL_CHANGED);
    }
}
