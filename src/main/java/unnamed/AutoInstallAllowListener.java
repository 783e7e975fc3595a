package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** Auto install is allowed after its warning: the setting stays on. */
public class AutoInstallAllowListener implements DialogInterface.OnClickListener {
    private final GoSoftSettingsActivity activity;

    public AutoInstallAllowListener(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoSoftSettingsActivity.getAutoInstallPreference(activity).setChecked(true);
    }
}
