/*
 * Gives AreaListActivity a content view whose loading is wired to the activity: a load asks the
 * activity for its list, and the list view comes from the activity too.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.priravan.market.ui.AreaListActivity;

/** AreaListActivity's body: loads the screen's list (loadAppList), then shows createListView. */
public class AreaContentView extends ContentView {

    public AreaContentView(Context context, final AreaListActivity activity) {
        super(context);
        setLoadCallback(new LoadCallback() {
            @Override
            public int load(LoadTask task) {
                // A successful load maps to 1 and a failed one to 0.
                return activity.loadAppList() ? 1 : 0;
            }

            @Override
            public View createListView() {
                return AreaListActivity.createListView(activity);
            }

            @Override
            public void refreshList() {
            }
        });
    }
}
