package unnamed;

import com.priravan.market.ui.ActionManagerActivity;

/** On the UI thread: tells the event page the new state of its apps' downloads. */
public class DownloadIdsTask implements Runnable {

    private final ActionManagerActivity activity;
    private final long[] appIds;
    private final int state;

    public DownloadIdsTask(ActionManagerActivity activity, long[] appIds, int state) {
        this.activity = activity;
        this.appIds = appIds;
        this.state = state;
    }

    @Override
    public void run() {
        for (long id : appIds) {
            ActionPageNotifier.notify(activity, id, "onDownloadStateChanged", state);
        }
    }
}
