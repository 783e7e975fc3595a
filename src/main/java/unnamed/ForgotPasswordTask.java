/*
 * Sends the password-recovery request and hands the outcome back through activity.post. A
 * PendingTask is registered with the activity before the request, and its cancelled flag is
 * checked after the blocking call, so a cancel during the request drops the result.
 */
package unnamed;

import com.priravan.market.R;
import com.priravan.market.net.protocol.RecoverPasswordProtocol;
import com.priravan.market.ui.LoginActivity;

/**
 * The forgot-password page's request: asks the server to mail the account's password to the
 * given address; on success the login page shows again.
 */
public class ForgotPasswordTask implements Runnable {

    private final LoginActivity activity;
    private final String account;
    private final String email;

    public ForgotPasswordTask(LoginActivity activity, String account, String email) {
        this.activity = activity;
        this.account = account;
        this.email = email;
    }

    @Override
    public void run() {
        final PendingTask task = LoginActivity.setPendingTask(activity, new PendingTask());
        final StringBuilder message = new StringBuilder();
        // Blocks until the server answers; any message the server sends is appended to the
        // builder.
        final int code = new RecoverPasswordProtocol(activity).setInput(account, email)
                .setOutput(message).request();
        if (task.isCancelled()) {
            return;
        }
        activity.post(new Runnable() {
            @Override
            public void run() {
                activity.setState(0);
                // A server message is shown in place of the generic error text. With code 200 and
                // no message, nothing is shown before the login page returns.
                if (message.length() > 0) {
                    activity.showMessage(message.toString());
                } else if (code != 200) {
                    activity.showMessage(R.string.network_server_error, 0);
                }
                if (code == 200) {
                    LoginActivity.showPageFromHelper(activity, LoginPage.LOGIN);
                }
            }
        });
    }
}
