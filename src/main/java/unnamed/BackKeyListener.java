/*
 * Lets the back key close a dialog shown over the search page while that page is still alive.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralrenex.market.gui.GoMarketSearchActivity;

/** Back on a dialog of the search page closes the dialog. */
public class BackKeyListener implements DialogInterface.OnKeyListener {
    private final GoMarketSearchActivity activity;

    public BackKeyListener(GoMarketSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // While the page is finishing, returning false leaves the back key to the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !activity.isFinishing()) {
            dialog.dismiss();
            // Returning true consumes the key.
            return true;
        }
        return false;
    }
}
