/*
 * Starts an app's launcher activity in a new task.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** Opens an installed app by its launcher entry. */
public class AppLauncher {

    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null for a package with no launcher entry, and then
        // nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
