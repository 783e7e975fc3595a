package unnamed;

import android.content.Intent;

import cn.ralrenex.market.gui.GoMainActivity;

/** Hands an intent to the main screen once it runs. */
public class PendingIntentTask implements Runnable {
    private final Intent intent;

    public PendingIntentTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void run() {
        GoMainActivity main = GoMainActivity.getInstance();
        if (main != null) {
            GoMainActivity.forwardIntent(main, intent);
        }
    }
}
