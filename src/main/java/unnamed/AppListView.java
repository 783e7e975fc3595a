package unnamed;

import android.content.Context;

/** The app list of the older Go pages. */
public class AppListView extends ListView2 {
    public AppListView(Context context) {
        super(context);
    }
}
