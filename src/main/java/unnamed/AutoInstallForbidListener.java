package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** Auto install is refused after its warning: the setting goes off again. */
public class AutoInstallForbidListener implements DialogInterface.OnClickListener {
    private final GoSoftSettingsActivity activity;

    public AutoInstallForbidListener(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoSoftSettingsActivity.getAutoInstallPreference(activity).setChecked(false);
    }
}
