/*
 * Shows a paged list of apps for one banner, alongside banner entries, using the ids passed in the
 * launching intent. LoadingFrame drives loading: load calls requestData for the first 20 entries,
 * createLoadedView builds the list, and hasContent checks that apps arrived. Later pages come from
 * the inner adapter's getNextPageData. A cache refresh pushes new data into the adapter through
 * ResultCallback. fromType chooses between two sets of stats node numbers throughout, and the
 * stats page is entered in onCreate and left in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.BannerAppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;

public class BannerThemeActivity extends ActionBarActivity implements
        NavigationTitleBar.NavigationListener {

    private String bannerId;

    private AppListAdapter appListAdapter;

    private MarketListView listView;

    private List<AppInfo> apps = new ArrayList<AppInfo>(20);

    /**
     * Stays -1 when the intent has no "SRC" extra.
     */
    private int source = -1;

    private List<BannerInfo> itemInfos = new ArrayList<BannerInfo>();

    private String title;

    private String serverId;

    private BannerAppListProtocol dataRequest;

    /**
     * Defaults to 1; a value of 1 picks the first number of each pair below and any other value
     * picks the second.
     */
    private int fromType;

    private String cachePath;

    private LoadingFrame pageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.enterPage(25165824L);
        Intent intent = getIntent();
        if (intent != null) {
            bannerId = intent.getStringExtra("BANNER_ID");
            source = intent.getIntExtra("SRC", -1);
            title = intent.getStringExtra("TITLE");
            serverId = intent.getStringExtra("SERVER_ID");
            fromType = intent.getIntExtra("KEY_FROM", 1);
        }
        StatsReporter
                .enterPage(fromType != 1 ? 28311552L : 25165824L);
        // Captured after enterPage and before super.onCreate; it becomes the path of the
        // first-page request.
        cachePath = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar mNavigationTitleBar = new NavigationTitleBar(this);
        mNavigationTitleBar.setOnNavigationListener(this);
        mNavigationTitleBar.setTitle(title);
        mNavigationTitleBar.setItemVisibility(-4,
                View.VISIBLE);
        mNavigationTitleBar.setItemVisibility(-1,
                View.VISIBLE);
        return mNavigationTitleBar;
    }

    @Override
    protected void onDestroy() {
        StatsReporter
                .leavePage(fromType == 1 ? 25165824L : 28311552L, true);
        StatsReporter.flush();
        StatsReporter.popPath();
        super.onDestroy();
    }

    @Override
    public View createContentView3() {
        // A later call reuses the frame and resets it instead of building a new one.
        if (pageView == null) {
            pageView = new LoadingFrame(this) {
                @Override
                public boolean load(View loadView) {
                    return requestData(loadView);
                }

                @Override
                public View createLoadedView() {
                    return initViews();
                }

                @Override
                public boolean hasContent() {
                    return apps != null && apps.size() > 0;
                }
            };
        } else {
            pageView.reset();
        }
        pageView.show();
        return pageView;
    }

    protected boolean requestData(View loadView) {
        // Both lists are cleared before the first-page request. setOutput makes the protocol write
        // into these same lists, which the adapter later shows.
        apps.clear();
        itemInfos.clear();
        ResultCallback callback = new ResultCallback();
        dataRequest = new BannerAppListProtocol(BannerThemeActivity.this);
        dataRequest.setOnCacheRefreshListener(callback);
        dataRequest.setPath(cachePath);
        dataRequest.setInput(0, 20, bannerId, source,
                serverId);
        dataRequest.setOutput(apps, itemInfos);
        int statusCode = dataRequest.request();
        // Any status other than a server error counts as success, so load returns false only on a
        // server error.
        if (statusCode == 200) {
            return true;
        } else {
            return !ProtocolRequest.isServerError(statusCode);
        }
    }

    protected View initViews() {
        FrameLayout layout = new FrameLayout(BannerThemeActivity.this);
        listView = new MarketListView(BannerThemeActivity.this);
        appListAdapter = new AppListAdapter(BannerThemeActivity.this, apps,
                itemInfos, listView, StatsReporter.getPath());
        appListAdapter.setLoadMoreEnabled(true);
        listView.setAdapter(appListAdapter);
        // Observing app state starts here and again in each onResume, and it stops in onPause.
        appListAdapter.startObserveAppState();
        listView.setFadingEdgeLength(0);
        layout.setBackgroundDrawable(getThemeDrawable(R.drawable.page_bg));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.addView(listView, params);
        return layout;
    }

    class ResultCallback implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {
        }

        @Override
        public void onCacheRefreshed(int statusCode, Object... objects) {
            // Refreshes are ignored until initViews has built the adapter. With two or more
            // values, the first is the app list and the second is the banner list, passed along
            // with the current protocol. With one value only the apps are replaced.
            if (objects != null && appListAdapter != null) {
                if (objects.length >= 2) {
                    appListAdapter.setData((List<? extends AppInfo>)objects[0],
                            (List<BannerInfo>)objects[1],
                            (BannerAppListProtocol)dataRequest);
                } else if (objects.length >= 1) {
                    appListAdapter.setData((List<? extends AppInfo>)objects[0]);
                }
            }
        }
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appListAdapter != null) {
            appListAdapter.startObserveAppState();
            notifyAdapterChanged(appListAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appListAdapter != null) {
            appListAdapter.stopObserveAppState();
        }
    }

    class AppListAdapter extends AppInfoListAdapter {
        private String requestTag;

        /**
         * Set by a refresh click and consumed by the next page request.
         */
        private boolean reloading = false;

        public AppListAdapter(MarketBaseActivity context,
                List<? extends AppInfo> support, List<BannerInfo> strategys,
                ListView listView, String requestTag) {
            super(context, support, strategys, listView, null, dataRequest);
            this.requestTag = requestTag;
        }

        @Override
        protected void clickRefresh() {
            reloading = true;
            super.clickRefresh();
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> outSupport,
                List<BannerInfo> outStrategys, int from, int size) {
            // Each page gets a fresh protocol with the same banner, source and server ids; from
            // and size select the page.
            BannerAppListProtocol dataRequest = new BannerAppListProtocol(
                    getActivity());
            dataRequest.setInput(from, size, bannerId, source, serverId);
            dataRequest.setOutput(outSupport, outStrategys);

            // After a refresh click, the next request's path gets one extra node after a comma,
            // e.g. requestTag + ",25165829" when fromType is 1. Later pages use requestTag alone.
            if (reloading) {
                dataRequest
                        .setPath(requestTag
                                + ","
                                + (fromType == 1 ? 25165829 : 28311557));
                reloading = false;
            } else {
                dataRequest.setPath(requestTag);
            }
            return dataRequest;
        }

        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo support) {
            return AppManager.getDownloadSizeText(getActivity(), support.getAppSize(),
                    support.getAid(), support.getPackageName(),
                    support.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int position,
                AppInfo support) {
            // Shows the download count followed by the localized total-downloads suffix.
            return support.getDownloadCount() + getActivity().getResString(R.string.total_download_times);
        }

        @Override
        public int getBannerClickNode(int from, int section_ID) {
            // Sections 0 to 4 each map to their own node for the current fromType; any other
            // section falls back to the base rule.
            switch (section_ID) {
                case 0:
                    return fromType == 1 ? 25165830 : 28311558;
                case 1:
                    return fromType == 1 ? 25165831 : 28311559;
                case 2:
                    return fromType == 1 ? 25165832 : 28311560;
                case 3:
                    return fromType == 1 ? 25165833 : 28311561;
                case 4:
                    return fromType == 1 ? 25165834 : 28311562;
                    
                default:
                    return super.getBannerClickNode(from, section_ID);
            }
        }

        @Override
        protected int getOperatorClickNode(int from) {
            // Only from values 0, 5 and 8 get a node; any other value gives 0.
            switch (from) {
                case 0:
                    return fromType == 1 ? 25165826 : 28311554;
                case 5:
                    return fromType == 1 ? 25165827 : 28311555;
                case 8:
                    return fromType == 1 ? 25165828 : 28311556;
                default:
                    return 0;
            }
        }

        @Override
        protected int getOnItemClickNode() {
            return fromType == 1 ? 25165825 : 28311553;
        }
    }
}
