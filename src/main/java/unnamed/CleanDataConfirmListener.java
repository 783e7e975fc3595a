/*
 * Positive button of the clear-data confirmation: it calls GoSoftSettingsActivity.clearAllData,
 * without consulting the dialog or the button index.
 */
package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** Clearing the data is confirmed: it is cleared. */
public class CleanDataConfirmListener implements DialogInterface.OnClickListener {
    private final GoSoftSettingsActivity activity;

    public CleanDataConfirmListener(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoSoftSettingsActivity.clearAllData(activity);
    }
}
