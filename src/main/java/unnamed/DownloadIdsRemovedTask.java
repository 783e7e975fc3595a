package unnamed;

import com.priravan.market.ui.ActionManagerActivity;

/** On the UI thread: tells the event page its apps' downloads were deleted. */
public class DownloadIdsRemovedTask implements Runnable {

    private final ActionManagerActivity activity;
    private final long[] appIds;

    public DownloadIdsRemovedTask(ActionManagerActivity activity, long[] appIds) {
        this.activity = activity;
        this.appIds = appIds;
    }

    @Override
    public void run() {
        for (long id : appIds) {
            ActionPageNotifier.notify(activity, id, "onDownloadDeleted");
        }
    }
}
