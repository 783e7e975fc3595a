package unnamed;

import android.widget.Toast;

import cn.ralrenex.market.gui.GoMainActivity;

import com.priravan.market.R;
import com.priravan.market.ui.UpdateIgnoredActivity;

/**
 * A screen's request failed: the user is told, on the UI thread. Two screens use this name: the Go main screen
 * (its pages failed to load) and the ignored-updates screen (error other than 0).
 */
public class ErrorTask implements Runnable {
    private final GoMainActivity main;
    private final UpdateIgnoredActivity activity;
    private final int error;

    public ErrorTask(GoMainActivity main) {
        this.main = main;
        this.activity = null;
        this.error = 0;
    }

    public ErrorTask(UpdateIgnoredActivity activity, int error) {
        this.main = null;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        if (main != null) {
            Toast.makeText(main, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else if (error != 0) {
            activity.showToastSafe(R.string.network_error, Toast.LENGTH_SHORT);
        }
    }
}
