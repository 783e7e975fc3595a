/*
 * run blocks while it works. It stores a fresh PendingTask on the login screen and sends the
 * account data and screen size through RegisterProtocol. If the task was cancelled, it stops
 * there. On success it hands the account and password to the login helper; otherwise it posts an
 * error back to the screen.
 */
package unnamed;

import android.util.DisplayMetrics;

import com.priravan.market.R;
import com.priravan.market.net.protocol.RegisterProtocol;
import com.priravan.market.ui.LoginActivity;

/**
 * The register page's request: registers the account with its password and e-mail, then signs it
 * in; a refusal shows the server's reason.
 */
public class RegisterTask implements Runnable {

    private final LoginActivity activity;
    private final String account;
    private final String password;
    private final String email;

    public RegisterTask(LoginActivity activity, String account, String password, String email) {
        this.activity = activity;
        this.account = account;
        this.password = password;
        this.email = email;
    }

    @Override
    public void run() {
        // A cancel during the request marks this stored task, and the check after the request
        // drops the result.
        final PendingTask task = LoginActivity.setPendingTask(activity, new PendingTask());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        final StringBuilder reason = new StringBuilder();
        // The screen size is sent as width*height, for example 1080*1920. Any refusal text from
        // the server is appended to reason.
        final int code = new RegisterProtocol(activity)
                .setInput(password, account, email, dm.widthPixels + "*" + dm.heightPixels, null, null)
                .setOutput(reason).request();
        if (task.isCancelled()) {
            return;
        }
        // On success no UI work happens here; the login that follows handles the screen.
        if (code == 200) {
            LoginActivity.sendLoginFromHelper(activity, account, password);
            return;
        }
        // Screen updates go through post. The state resets to 0, and a generic server error is
        // shown when the reply carried no text.
        activity.post(new Runnable() {
            @Override
            public void run() {
                activity.setState(0);
                if (reason.length() > 0) {
                    activity.showMessage(reason.toString());
                } else {
                    activity.showMessage(R.string.network_server_error, 0);
                }
            }
        });
    }
}
