/*
 * Holds a user name and password until run, which passes them to the Weibo dialog activity's login
 * request; the thread it runs on is set by whoever executes it.
 */
package unnamed;

import com.priravan.market.ui.widget.WeiboDialogActivity;

/** Sends the Weibo login off the UI thread. */
public class LoginRequestTask implements Runnable {
    private final WeiboDialogActivity activity;
    private final String userName;
    private final String password;

    public LoginRequestTask(WeiboDialogActivity activity, String userName, String password) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void run() {
        WeiboDialogActivity.accessRequestLogin(activity, userName, password);
    }
}
