package unnamed;

import android.content.DialogInterface;

import com.priravan.market.ui.UserCenterActivity;

/** The logout confirmation's OK: the user is signed out. */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {

    private final UserCenterActivity activity;

    public LogoutConfirmListener(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserCenterActivity.logout(activity);
    }
}
