/*
 * Builds the ignored-updates page content. It creates a list view with the activity's header and
 * fills it with the app manager's ignored updates. The list, the items and the adapter are each
 * stored back on the activity.
 */
package unnamed;

import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.UpdateIgnoredActivity;
import com.priravan.market.ui.widget.MarketListView;

/** The ignored-updates page: the header above the list of updates the user chose to ignore. */
public class IgnoredUpdateView extends PageView {

    private final UpdateIgnoredActivity activity;

    public IgnoredUpdateView(UpdateIgnoredActivity activity, PageHost host) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View createContent() {
        MarketListView list = new MarketListView(activity);
        UpdateIgnoredActivity.setListView(activity, list);
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView(UpdateIgnoredActivity.getHeaderView(activity));
        java.util.List items = AppManager.getInstance(activity).getIgnoredUpdateList();
        // The activity and the adapter get the same list object.
        UpdateIgnoredActivity.setItems(activity, items);
        IgnoredUpdateAdapter adapter = new IgnoredUpdateAdapter(activity, items);
        UpdateIgnoredActivity.setAdapter(activity, adapter);
        list.setAdapter(adapter);
        return list;
    }
}
