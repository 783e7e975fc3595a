package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** The sign-out is confirmed: the account signs out. */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    private final GoSoftSettingsActivity activity;

    public LogoutConfirmListener(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoSoftSettingsActivity.logout(activity);
    }
}
