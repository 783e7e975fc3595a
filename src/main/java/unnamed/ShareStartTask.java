package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Goes on to the share screen with the same extras once the login is through, and closes the dialog. */
public class ShareStartTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    public ShareStartTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
        activity.finish();
    }
}
