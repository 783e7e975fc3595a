package unnamed;

import com.priravan.market.ui.widget.WeiboDialogActivity;

/** With a Weibo account bound, fetches the dialog's picture of it. */
public class LoginStateTask implements Runnable {
    private final WeiboDialogActivity activity;

    public LoginStateTask(WeiboDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WeiboDialogActivity.accessFetchBackgroundImage(activity);
    }
}
