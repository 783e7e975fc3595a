package unnamed;

import com.priravan.market.R;
import com.priravan.market.ui.widget.WeiboDialogActivity;

/** After a login that could not be read or sent: says so in the dialog and lets the user type again. */
public class ErrorToastTask implements Runnable {
    private final WeiboDialogActivity activity;

    public ErrorToastTask(WeiboDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WeiboDialogActivity.accessTitleBar(activity).showMessage(activity.getString(R.string.network_error));
        WeiboDialogActivity.accessUserNameInput(activity).setEnabled(true);
        WeiboDialogActivity.accessPasswordInput(activity).setEnabled(true);
    }
}
