package unnamed;

import com.priravan.market.R;
import com.priravan.market.ui.WeiboShareActivity;

/** After a failed share (no network, no endpoint) tells the user in the status line to send again. */
public class ErrorRetryTask implements Runnable {
    private final WeiboShareActivity activity;

    public ErrorRetryTask(WeiboShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WeiboShareActivity.getStatusView(activity).setText(R.string.network_retry);
    }
}
