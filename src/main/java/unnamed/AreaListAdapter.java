/*
 * Places AreaListDynamicGroup's area list adapter in this package under its own name. Construction
 * hands the activity, items, list view, more-type and app straight to that adapter.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.AreaListDynamicGroup;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/** AreaListActivity's rows: the area list adapter of the app's related-content page. */
public class AreaListAdapter extends AreaListDynamicGroup.AreaListAdapter {

    public AreaListAdapter(MarketBaseActivity activity, MarketBaseActivity screen, List<? extends AreaItemInfo> items,
            ListView listView, int moreType, AppInfo appInfo) {
        super(activity, items, listView, moreType, appInfo);
    }
}
