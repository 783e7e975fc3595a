/*
 * Passes the cloud-push switch and its sound switch on to AppSettings for the stored context. Each
 * getInstance call builds a new wrapper, so no instance is shared between callers.
 */
package unnamed;

import android.content.Context;

/** The user's push settings: the cloud push and its sound. */
public class PushManager {

    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public void setPushCloud(boolean enabled) {
        AppSettings.getInstance(context).setPushCloud(enabled);
    }

    public void setPushCloudSound(boolean enabled) {
        AppSettings.getInstance(context).setPushCloudSound(enabled);
    }
}
