/*
 * Closes a settings-screen dialog when Back is pressed, unless the owning activity is already
 * finishing; any other key is left to the dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** Back on a dialog of the settings screen closes the dialog. */
public class SettingsDialogKeyListener implements DialogInterface.OnKeyListener {
    private final GoSoftSettingsActivity activity;

    public SettingsDialogKeyListener(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the dialog's default Back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && !activity.isFinishing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
