/*
 * Holds an account and password until run, which first checks the activity's network helper and
 * then either reports the lack of a network or passes both to the activity's login helper.
 */
package unnamed;

import com.priravan.market.R;
import com.priravan.market.ui.LoginActivity;

/** The login page's request: without a network it stops at once, else the account signs in. */
public class LoginTask implements Runnable {

    private final LoginActivity activity;
    private final String account;
    private final String password;

    public LoginTask(LoginActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        if (!LoginActivity.getNetworkHelper(activity).isConnected()) {
            // The state reset and message are posted through the activity rather than run directly
            // on the thread executing this task.
            activity.post(new Runnable() {
                @Override
                public void run() {
                    // State 0 is the idle state: LoginTimeoutTask returns early when it finds
                    // state 0, so a later timeout shows no second message.
                    activity.setState(0);
                    activity.showMessage(R.string.network_not_available, 0);
                }
            });
            // Returning here means no login request is sent without a network.
            return;
        }
        LoginActivity.sendLoginFromHelper(activity, account, password);
    }
}
