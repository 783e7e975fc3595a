package unnamed;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** Applies the number of downloads that may run at once, off the main thread. */
public class MaxDownloadCountThread extends Thread {
    private final GoSoftSettingsActivity activity;
    private final int count;

    public MaxDownloadCountThread(GoSoftSettingsActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        GoSoftSettingsActivity.getTaskManager(activity).setMaxDownloadCount(count);
    }
}
