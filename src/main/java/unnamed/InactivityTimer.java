/*
 * Finishes the activity on the main thread five minutes after the last onActivity call. Each call
 * restarts the countdown, and onPause, cancel and shutdown drop the pending finish.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the QR screen after five minutes without a scan. */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onActivity() {
        // Removing the pending finish first keeps only one queued and counts the delay from this
        // call.
        cancel();
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        cancel();
    }

    public void cancel() {
        handler.removeCallbacks(finisher);
    }

    public void shutdown() {
        cancel();
    }
}
