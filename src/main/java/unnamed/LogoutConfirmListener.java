/*
 * Signs out through whichever screen built the listener; the constructor chosen fixes which of the
 * two activities is set.
 */
package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

import com.priravan.market.ui.UserCenterActivity;

/** The sign-out is confirmed (Go settings screen or user centre): the account signs out. */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Exactly one of these two fields is non-null, depending on the constructor used.
     */
    private final GoSoftSettingsActivity settingsActivity;
    private final UserCenterActivity activity;

    public LogoutConfirmListener(GoSoftSettingsActivity activity) {
        this.settingsActivity = activity;
        this.activity = null;
    }

    public LogoutConfirmListener(UserCenterActivity activity) {
        this.settingsActivity = null;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any dialog button wired to this listener signs
        // out.
        if (settingsActivity != null) {
            GoSoftSettingsActivity.logout(settingsActivity);
        } else {
            UserCenterActivity.logout(activity);
        }
    }
}
