package unnamed;

import android.content.Context;

/** The user's push settings: a the cloud push, c its sound. */
public class PushManager {

    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager a(Context context) {
        return new PushManager(context);
    }

    public void a(boolean enabled) {
        AppSettings.getInstance(context).setPushCloud(enabled);
    }

    public void c(boolean enabled) {
        AppSettings.getInstance(context).setPushCloudSound(enabled);
    }
}
