package unnamed;

import com.priravan.market.ui.ActionManagerActivity;

/** On the UI thread: tells the event page a download of one of its apps was created. */
public class DownloadEventTask implements Runnable {

    private final ActionManagerActivity activity;
    private final DownloadEvent event;

    public DownloadEventTask(ActionManagerActivity activity, DownloadEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        ActionPageNotifier.notify(activity, event.getAppId(), "onDownloadCreated");
    }
}
