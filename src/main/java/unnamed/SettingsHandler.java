/*
 * Main-thread handler for the settings screen: on MSG_DONE it dismisses the progress dialog
 * through the activity's static helper and, if arg1 is non-zero, toasts arg1 as a string resource
 * id; other message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** The settings screen's main-thread messages: MSG_DONE (arg1 a text to show) ends a spinner. */
public class SettingsHandler extends Handler {
    public static final int MSG_DONE = 1;
    private final GoSoftSettingsActivity activity;

    public SettingsHandler(GoSoftSettingsActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_DONE) {
            return;
        }
        GoSoftSettingsActivity.dismissProgressDialog(activity);
        // Zero means no text, so a sender that only wants the spinner gone leaves arg1 at 0.
        if (msg.arg1 != 0) {
            Toast.makeText(activity, msg.arg1, Toast.LENGTH_SHORT).show();
        }
    }
}
