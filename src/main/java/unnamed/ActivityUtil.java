/*
 * Reports whether an Activity can still be used: it must be non-null, not destroyed and not
 * finishing; isActivityDead is simply the negation.
 */
package unnamed;

import android.app.Activity;

public class ActivityUtil {

    public static boolean isActivityDead(Activity context) {
        return !isActivityAlive(context);
    }

    public static boolean isActivityAlive(Activity context) {
        if (context == null) {
            return false;
        }

        return !context.isDestroyed() && !context.isFinishing();
    }
}
