package unnamed;

import com.priravan.market.ui.ActionManagerActivity;

/** On the UI thread: tells the event page how far a download of one of its apps is. */
public class DownloadProgressTask implements Runnable {

    private final ActionManagerActivity activity;
    private final long appId;
    private final long downloaded;
    private final long total;

    public DownloadProgressTask(ActionManagerActivity activity, long appId, long downloaded, long total) {
        this.activity = activity;
        this.appId = appId;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public void run() {
        ActionPageNotifier.notify(activity, appId, "onDownloadProgressed", downloaded, total);
    }
}
