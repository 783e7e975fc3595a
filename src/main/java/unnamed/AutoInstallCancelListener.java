package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** The auto-install warning is cancelled: the setting goes off again, as when refused. */
public class AutoInstallCancelListener implements DialogInterface.OnCancelListener {
    private final GoSoftSettingsActivity activity;

    public AutoInstallCancelListener(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        GoSoftSettingsActivity.getAutoInstallPreference(activity).setChecked(false);
    }
}
