package unnamed;

import android.app.Activity;

/** Closes the screen once its result has been shown. */
public class FinishTask implements Runnable {
    private final Activity activity;

    public FinishTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
