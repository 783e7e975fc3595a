/*
 * Shows a list of groups loaded by ChinesizationGroupProtocol, with a header built from a top
 * banner and a multi-label banner. The LoadingFrame made in createContentView3 calls initViews to
 * fetch data, checks hasContent, then calls createListView to build the list. All three share
 * necessaryGroups, necessaryGroupList and headerItems. Later cache refreshes arrive through
 * ResultListener, which replaces the adapter data and rebuilds headerItems. onDestroy reports
 * leaving the page before releasing the header holder.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.util.TopBannerUtils;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.ChinesizationGroupProtocol;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.ui.widget.SectionBannerHolder;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.adapter.ChinesizationForDiscoverAdapter;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.ui.adapter.SubjectNewListAdapter;

public class ChinesizationListActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    //一键汉化列表
    private List<BannerInfo> necessaryGroupList = new ArrayList<BannerInfo>(20);
    /**
     * Grows only in initViews when the request returns HTTP 200; hasContent tests its size, and
     * listController is built on this same list instance.
     */
    private List<NecessaryGroupInfo> necessaryGroups = new ArrayList<NecessaryGroupInfo>(20);

    private SectionBannerHolder listAdapter = null;
    private ChinesizationForDiscoverAdapter listController = null;
    /**
     * Holds the top banner first, then the first multi-label banner. The second entry is null when
     * the protocol returned no multi-label banners.
     */
    private List<BannerInfo> headerItems = new ArrayList<BannerInfo>();

    private LoadingFrame stateView;
    private MarketListView listView;
    private SubjectNewListAdapter pendingTask;
    private NavigationTitleBar titleBar;

    /**
     * Read right after enterPage, so it is the stats path of this page; it is passed to both the
     * protocol and the list adapter.
     */
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	StatsReporter.enterPage(42074112L);
	    this.path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("EXTRA_TITLE");
        // titleBar is assigned only in createActionBar, so that must already have run here; an
        // empty or missing EXTRA_TITLE falls back to the theme string.
        if(!StringUtils.isEmpty((CharSequence)title)) {
        	titleBar.setTitle(title);
        } else {
        	titleBar.setTitle(this.getThemeString(2131558589));
        }
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    @Override
    public View createContentView3() {
        // The frame drives loading: load runs initViews, and createLoadedView builds the list from
        // the data initViews stored in the shared fields.
        stateView = new LoadingFrame(this) {
            @Override
            public boolean load(View contentView) {
                return initViews();
            }

            @Override
            public View createLoadedView() {
                return createListView();
            }

            @Override
            public boolean hasContent() {
                // The loaded view counts as having content only when at least one group was
                // fetched.
                return necessaryGroups.size() > 0 ? true : false;
            }
        };
        stateView.show();
        return stateView;
    }


    /**
     * Makes a blocking request and fills the output lists given to setOutput. For example, status
     * 200 copies the groups into necessaryGroups and adds two header entries, then returns true.
     * Any other status returns true unless JSONProtocol.isServerError reports a server error, and
     * it leaves all shared lists unchanged.
     */
    private boolean initViews() {
        boolean ret = false;
        ChinesizationGroupProtocol protocol = new ChinesizationGroupProtocol(this);
        // Registers for cache refreshes so newer data replaces this first result through
        // ResultListener.
        protocol.setOnCacheRefreshListener(new ResultListener());

        List<NecessaryGroupInfo> groups = new ArrayList<NecessaryGroupInfo>(20);
        protocol.setPath(this.path);

        List<BannerMultipleLabelInfo> banners = new ArrayList<BannerMultipleLabelInfo>();
        protocol.setInput(0,10).setOutput(groups,necessaryGroupList,banners);
        int statusCode = protocol.request();
        if(HttpURLConnection.HTTP_OK == statusCode) {
        	necessaryGroups.addAll(groups);
            BannerInfo header = TopBannerUtils.getTopBanner(necessaryGroupList);
            headerItems.add(header);
            BannerMultipleLabelInfo banner = banners.size() > 0 ? banners.get(0) : null;
            headerItems.add(banner);
        	ret = true;
        } else {
            ret = !JSONProtocol.isServerError(statusCode);
        }
        return ret;
    }

    private View createListView() {
        AbsoluteBannerLayout contentView = new AbsoluteBannerLayout(this);
        listView = new MarketListView(this);
        // The adapter gets the same necessaryGroups list that initViews filled, not a copy made
        // here.
        listController = new ChinesizationForDiscoverAdapter(this, necessaryGroups,listView,null,path);
        listController.setBannerData(necessaryGroupList);
        listController.setLoadMoreEnabled(true);
        listController.setOnScrollFlingAndIdleListener(contentView);

        // The header holder maps sections to fixed stats node ids. Sections 0 to 4 get consecutive
        // ids, and any other section gets 0.
        listAdapter = new SectionBannerHolder(this, listView, null, headerItems, listController) {
            @Override
            protected int getMultipleLableNode() {
                return 42074124;
            }

            @Override
            protected int getSingleBannerNode(int section) {
                switch (section) {
                    case 0:
                        return 42074118;
                    case 1:
                        return 42074119;
                    case 2:
                        return 42074120;
                    case 3:
                        return 42074121;
                    case 4:
                        return 42074122;
                }
                return 0;
            }

            @Override
            public long getBannerFourIconClickNode() {
                return 42074123L;
            }
        };

        // The header holder and the adapter are linked both ways before the list is shown.
        listController.setListHeader(listAdapter);

        View headerView = listAdapter.getRootView();
        // The header view is added before setAdapter, because a ListView needs its headers before
        // an adapter is set.
        listView.addHeaderView(headerView, null, true);
        MarketBaseActivity.createListHeader(this, listView, 131072);
        listView.setAdapter(listController);
        // Starts app state observation once the adapter is attached to the list.
        listController.startObserveAppState();

        contentView.addContentView(listView);

        return contentView;
    }

    /**
     * Applies refreshed cache data. result[0] holds groups, result[1] holds banners and an
     * optional result[2] holds multi-label banners.
     */
    class ResultListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {
        }

        @Override
        public void onCacheRefreshed(int statusCode, Object[] result) {
            // Refreshes that arrive before createListView built listController, or that are null
            // or non-200, are dropped.
            if (listController == null || result == null||statusCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            // With two or more entries, the header is rebuilt. With exactly two, headerItems ends
            // up holding only the top banner. With a single entry, only the groups are replaced
            // and the header stays as it was.
            if (result.length >= 2) {
                if (headerItems != null) {
                    headerItems.clear();
                }

                List<BannerInfo> versionUpdates = (List<BannerInfo>) result[1];
                BannerInfo header = TopBannerUtils.getTopBanner(versionUpdates);
                headerItems.add(header);
                if (result.length >= 3 && result[2] instanceof List) {
                    List<BannerMultipleLabelInfo> banners = (List<BannerMultipleLabelInfo>) result[2];
                    BannerMultipleLabelInfo banner = banners.size() > 0 ? banners.get(0) : null;
                    headerItems.add(banner);
                }
                listController.setData((List<NecessaryGroupInfo>) result[0],versionUpdates);
                // The adapter data is set on the callback's thread, while the header holder update
                // is posted to the UI thread.
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setBannerData(headerItems);
                    }
                });
            } else if (result.length >= 1) {
                listController.setData((List<NecessaryGroupInfo>) result[0]);
            }
        }
    }

    @Override
    public ActionBar createActionBar() {
        titleBar = new NavigationTitleBar(this);
        titleBar.setOnNavigationListener(this);
        return titleBar;
    }

    @Override
    protected void onDestroy() {
        StatsReporter.exitPage(42074112L, true);
    	StatsReporter.commit();
    	StatsReporter.flush();
        if (pendingTask != null) {
            notifyAdapterChanged(pendingTask);
        }
        // listAdapter stays null if the loaded view was never created, for example when loading
        // found no content.
        if (listAdapter != null) {
            listAdapter.onActivityDestroy();
        }
        super.onDestroy();
    }
}
