/*
 * A lazily made, process-wide singleton that keeps the application context and passes each cancel
 * on to the DownloadManager for that context.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.DownloadManager;

/** Cancels the pending install of a soft, through the app's DownloadManager. */
public class DownloadController {
    private static DownloadController instance;
    private final Context context;

    private DownloadController(Context context) {
        // Keeping the application context rather than the caller's context keeps the long-lived
        // singleton from holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that threads racing here share one instance. The first caller's context is
     * the one kept; later context arguments are ignored.
     */
    public static synchronized DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController(context);
        }
        return instance;
    }

    public void cancel(int softId) {
        DownloadManager.getInstance(context).cancelInstall(softId);
    }
}
