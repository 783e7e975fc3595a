package unnamed;

import com.priravan.market.R;
import com.priravan.market.ui.UpdateIgnoredActivity;

/** Tells the user, on the UI thread, that a screen's request failed (error other than 0). */
public class ErrorTask implements Runnable {

    private final UpdateIgnoredActivity activity;
    private final int error;

    public ErrorTask(UpdateIgnoredActivity activity, int error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        if (error != 0) {
            activity.showToastSafe(R.string.network_error, 0);
        }
    }
}
