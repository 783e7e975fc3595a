package unnamed;

import com.priravan.market.ui.UserCenterActivity;

/** A value of the user changed: the user centre shows the user's data again. */
public class TaskResultRunnable implements Runnable {

    private final UserCenterActivity activity;
    private final String key;
    private final Object newValue;

    public TaskResultRunnable(UserCenterActivity activity, String key, Object newValue) {
        this.activity = activity;
        this.key = key;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        UserCenterActivity.refreshUserInfo(activity);
    }
}
