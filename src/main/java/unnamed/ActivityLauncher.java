package unnamed;

import android.content.Context;
import android.content.Intent;

/** Starts a screen from the older clean pages. */
public class ActivityLauncher {

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
