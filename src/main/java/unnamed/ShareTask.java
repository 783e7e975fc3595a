package unnamed;

import com.priravan.market.ui.WeiboShareActivity;

/** Posts the Weibo share screen's text off the UI thread. */
public class ShareTask implements Runnable {
    private final WeiboShareActivity activity;

    public ShareTask(WeiboShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WeiboShareActivity.invokePostShare(activity);
    }
}
