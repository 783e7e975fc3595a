/*
 * Builds a titled screen whose body is a StatefulFrameLayout that runs the first page request and
 * shows the app list only when that request has filled appInfos. initViews fills appInfos and
 * extraItems in place, and createListView hands those same two lists to PrivilegeAdapter. Further
 * pages come from the adapter's getNextPageData, and cache refreshes reach the adapter through
 * PrivilegeListener. Rows are PrivilegeHolder views that run countdowns; a holder can ask the
 * adapter to drop its item, and onDestroy stops the countdowns still on screen. The stats path
 * read in onCreate is the path of every request this screen makes.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.PrivilegeEnvelopProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.PrivilegeHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class PrivilegeEnvelopActivity extends ActionBarActivity implements
        NavigationTitleBar.OnNavigationListener {

    private PrivilegeEnvelopProtocol request;
    private StatefulFrameLayout stateView;
    private MarketListView listView;
    private PrivilegeAdapter adapter;
    private String path;

    private List<AppInfo> appInfos = new ArrayList<AppInfo>(20);
    private List<BannerInfo> extraItems = new ArrayList<BannerInfo>(20);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.enter(42532864L);
        // Read once and reused: it is the path of the first request in initViews and the base path
        // the adapter extends for later pages.
        path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar bar = new NavigationTitleBar(this);
        bar.setItemVisibility(-4, View.VISIBLE);
        bar.setItemVisibility(-1, View.VISIBLE);
        bar.setOnNavigationListener(this);
        bar.setTitle("特权红包");
        return bar;
    }

    @Override
    public View createContentView3() {
        // Wires the three state hooks: createContentView builds the list, loadContent runs the
        // first request, and shouldShowContent decides whether the list or another state is shown.
        stateView = new StatefulFrameLayout(this) {

            @Override
            public View createContentView() {
                return createListView();
            }

            @Override
            public boolean loadContent(View contentView) {
                return initViews();
            }

            @Override
            public boolean shouldShowContent() {
                return hasData();
            }
        };
        // listView and adapter stay null until the layout calls createContentView, which is why
        // later lifecycle methods check them for null.
        stateView.load();

        return stateView;
    }


    /**
     * Runs the request synchronously and reads its status code. A code of 200 returns true, any
     * code that isServerError accepts returns false, and every other code still returns true, so
     * whether content shows then depends on hasData.
     */
    protected boolean initViews() {
        request = new PrivilegeEnvelopProtocol(this);
        PrivilegeListener listener = new PrivilegeListener();
        // The listener checks for a null adapter, so it can be registered here even though the
        // list may not be built yet.
        request.setOnCacheRefreshListener(listener);
        request.setPath(path);
        // Starts at position 0 with 20 as the second input; the results are written into appInfos
        // and extraItems, the lists the adapter is later built on.
        request.setInput(0, 20).setOutput(appInfos, extraItems);
        int statusCode = request.request();
        if(200 == statusCode) {
            return true;
        } else {
            return !ProtocolRequest.isServerError(statusCode);
        }
    }

    protected boolean hasData() {
        return appInfos.size() > 0;
    }

    /**
     * The adapter shares appInfos and extraItems with initViews, so whatever the first request put
     * there is what the list shows.
     */
    protected View createListView() {
        listView = new MarketListView(this);
        adapter = new PrivilegeAdapter(this, appInfos, extraItems, listView, path);
        listView.setAdapter(adapter);
        adapter.startObserveAppState();
        adapter.setActive(true);
        return listView;
    }

    @Override
    protected void onResume() {
        // The null check covers the time before the layout has built the list; observation started
        // here is stopped again in onStop.
        if (adapter != null) {
            adapter.startObserveAppState();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (adapter != null) {
            adapter.stopObserveAppState();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatsReporter.exit(42532864L, true);
        StatsReporter.commit();
        StatsReporter.clear();

        // Skipped when the list was never built or has no items.
        if (null != listView && null != adapter && adapter.getCount() > 0) {
            // Only child views currently attached to the list are reached, and each countdown is
            // found through the PrivilegeHolder stored as the view's tag.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);
                if (null != view && view.getTag() instanceof PrivilegeHolder) {
                    PrivilegeHolder item = (PrivilegeHolder) view.getTag();
                    item.clearCountDown();
                }
            }
        }

    }

    @Override
    public void onNavigate() {
        finish();
    }

    class PrivilegeListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {

        }

        /**
         * Null results, or no adapter yet, are ignored. With two or more results the first two are
         * the app and extra lists and are passed with the request; with exactly one, only the app
         * list is replaced.
         */
        @Override
        public void onCacheRefreshed(int i, Object... results) {
            if(null == results || adapter == null) {
                return;
            }
            if(results.length >= 2) {
                adapter.setData((List)results[0], (List)results[1], request);
            } else if(results.length >= 1) {
                adapter.setData((List) results[0]);
            }
        }

    }

    /**
     * refreshPending marks that the next page request follows a refresh click, so that request
     * alone gets an extra node on its path.
     */
    class PrivilegeAdapter extends AppInfoListAdapter implements PrivilegeHolder.DataInvalide {

        private boolean refreshPending;
        private String basePath;

        public PrivilegeAdapter(MarketBaseActivity context, List<? extends AppInfo> items,
                                List<BannerInfo> extraItems, ListView listView, String path) {
            super(context, items, extraItems, listView, null, request);
            this.refreshPending = false;
            this.basePath = path;
        }

        @Override
        protected CharSequence getCenterInfoText(int index, AppInfo itemData) {
            return AppManager.getDownloadSizeText(getActivity(), itemData.getAppSize(), itemData.getAid(),
                    itemData.getPackageName(), itemData.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int index, AppInfo itemData) {
            return itemData.getDownloadCount() + getActivity().getThemeString(R.string.default_download_unit);
        }

        /**
         * Returns null for an index outside the items or an item that is not an AppInfo. A
         * recycled PrivilegeHolder is rebound to the new item; any other convertView is discarded,
         * and a new holder is made with this adapter as its click listener.
         */
        @Override
        protected ImageItem getItemHolder(int index, ImageItem convertView) {
            if (index < 0 || index >= getItemCount()) {
                return null;
            }
            Object obj = getItem(index);

            if (!(obj instanceof AppInfo)) {
                return null;
            }

            AppInfo itemData = (AppInfo) obj;

            PrivilegeHolder appItem = null;
            if (convertView instanceof PrivilegeHolder) {
                appItem = (PrivilegeHolder) convertView;
                appItem.setData(itemData);
            } else {
                appItem = new PrivilegeHolder(getActivity(), this, itemData);
                appItem.setOnOperationClickListener(this);
            }
            // Set on both the reuse and the new path, before setupItemHolder runs.
            appItem.setPosition(index);

            this.setupItemHolder(index, appItem, itemData);
            return appItem;
        }

        @Override
        protected void setupItemHolder(int index, AppInfoHolder appItem, AppInfo itemData) {
            super.setupItemHolder(index, appItem, itemData);

            if (appItem instanceof PrivilegeHolder) {
                PrivilegeHolder privilegeItem = (PrivilegeHolder) appItem;
                privilegeItem.setPrivilegeBottomDescript(itemData.getBriefDescription());
                privilegeItem.setDatacallback((PrivilegeHolder.DataInvalide) this);
                privilegeItem.setupCountDown();
            }
        }

        @Override
        public void purgeInvalideData(AppInfo appInfo) {
            this.getData().remove(appInfo);
            notifyDataSetChanged();
        }

        @Override
        protected int getOperatorClickNode(int pos) {
            switch (pos) {
                case 0:
                    return 42532866;

                case 5:
                    return 42532867;

                case 8:
                    return 42532868;
            }
            return 0;
        }

        @Override
        protected int getOnItemClickNode() {
            return 42532865;
        }

        @Override
        protected void clickRefresh() {
            // Set before delegating, so the next getNextPageData call sees it.
            this.refreshPending = true;
            super.clickRefresh();
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> items,
                                           List<BannerInfo> extraItems, int position, int dir) {
            // Each page uses a new protocol object. After a refresh click, a basePath of "P"
            // becomes "P,42532869" for that one request; the flag is then cleared, so later pages
            // use "P" again.
            PrivilegeEnvelopProtocol privilegeRequest = new PrivilegeEnvelopProtocol(
                    this.getActivity());
            if (this.refreshPending) {
                privilegeRequest.setPath(basePath + ",42532869");
                this.refreshPending = false;
            } else {
                privilegeRequest.setPath(basePath);
            }

            return privilegeRequest.setInput(position, dir)
                    .setOutput(items, extraItems);
        }

    }

}
