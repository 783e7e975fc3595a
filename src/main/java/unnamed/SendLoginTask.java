package unnamed;

import com.priravan.market.R;
import com.priravan.market.ui.LoginActivity;

/**
 * Signs the account in with its password at the user centre; on success the login screen closes
 * with RESULT_OK, else it shows the server's reason and stays.
 */
public class SendLoginTask implements Runnable {

    private final LoginActivity activity;
    private final String account;
    private final String password;

    public SendLoginTask(LoginActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        final PendingTask task = LoginActivity.setPendingTask(activity, new PendingTask());
        final String[] result = AccountManager2.loginByCredentials(activity, account, password,
                StatsReporter.getPath());
        if (task.isCancelled()) {
            return;
        }
        activity.post(new Runnable() {
            @Override
            public void run() {
                activity.setState(0);
                if ("200".equals(result[0])) {
                    LoginActivity.finishWithResult(activity);
                } else if (result.length > 1 && result[1] != null && result[1].length() > 0) {
                    activity.showMessage(result[1]);
                } else {
                    activity.showMessage(R.string.login_error, 0);
                }
            }
        });
    }
}
