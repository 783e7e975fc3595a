package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The open screens registered with the application, so that they can all be closed together. */
public class ActivityRegistry {

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public synchronized void register(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    /** Closes every registered screen still open. */
    public synchronized void finishAll() {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
            Activity a = it.next().get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
            it.remove();
        }
    }
}
