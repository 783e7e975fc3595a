/*
 * Handles only the back key: it dismisses the activity's current dialog, not necessarily the one
 * that raised the event, and consumes the key even when no dialog is set.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralrenex.market.gui.GoSoftProblemsActivity;

/** Back on the loading dialog closes the dialog. */
public class LoadingDialogKeyListener implements DialogInterface.OnKeyListener {
    private final GoSoftProblemsActivity activity;

    public LoadingDialogKeyListener(GoSoftProblemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Other keys return false, so the dialog handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        Dialog dialog = GoSoftProblemsActivity.getDialog(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
        return true;
    }
}
