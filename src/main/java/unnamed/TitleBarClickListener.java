package unnamed;

import com.priravan.market.ui.widget.WeiboDialogActivity;

/** The Weibo login dialog's buttons: the left one closes it, the right one logs in. */
public class TitleBarClickListener implements TitleBar.OnTitleBarClickListener {
    private final WeiboDialogActivity activity;

    public TitleBarClickListener(WeiboDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
        activity.finish();
    }

    @Override
    public void onRightClick() {
        WeiboDialogActivity.accessValidateAndLogin(activity);
    }
}
