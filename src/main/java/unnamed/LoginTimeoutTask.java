package unnamed;

import com.priravan.market.R;
import com.priravan.market.ui.LoginActivity;

/**
 * Armed for 30 seconds before each request of the login screen: when it fires while a request's
 * loading dialog still shows, the request is cancelled, the dialog closed and the user told.
 */
public class LoginTimeoutTask implements Runnable {

    private final LoginActivity activity;

    public LoginTimeoutTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (LoginActivity.getState(activity) == 0) {
            return;
        }
        PendingTask task = LoginActivity.getPendingTask(activity);
        if (task != null) {
            task.cancel();
        }
        activity.setState(0);
        activity.showMessage(R.string.login_connection_timeout, 0);
    }
}
