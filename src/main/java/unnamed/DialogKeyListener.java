package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralrenex.market.gui.GoMessageDetailActivity;

/** Back on the thread's progress dialog closes the dialog. */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final GoMessageDetailActivity activity;

    public DialogKeyListener(GoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        activity.removeDialog(BaseSearchActivity.DIALOG_PROGRESS);
        return true;
    }
}
