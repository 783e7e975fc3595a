package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.AdapterItemFactory;
import unnamed.AppBaseInfo2;
import unnamed.ChinesizationListProtocol;
import unnamed.FloatingBannerView;
import unnamed.ItemList;
import unnamed.MultiTypeCardHolder;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.adapter.ChinesizationForDiscoverAdapter;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.SubjectListAdapter;

/**
 * Screen listing groups of apps for one-tap Chinese localization; data comes from
 * ChinesizationListProtocol, first page loaded synchronously by the stateful frame.
 */
public class ChinesizationListActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    //一键汉化列表
    private List<AppBaseInfo2> necessaryGroupList = new ArrayList<AppBaseInfo2>(20);
    /**
     * Content is shown only when this list is non-empty; it is filled only after an HTTP 200 from
     * the first request.
     */
    private List<NecessaryGroupInfo> necessaryGroups = new ArrayList<NecessaryGroupInfo>(20);

    private MultiTypeCardHolder listAdapter = null;
    private ChinesizationForDiscoverAdapter listController = null;
    /**
     * Holds at most two entries in order: the first unready app taken from the app list, then the
     * first banner or null. Both may be null.
     */
    private List<AppBaseInfo2> headerItems = new ArrayList<AppBaseInfo2>();

    private StatefulFrameLayout stateView;
    private MarketListView listView;
    private SubjectListAdapter pendingTask;
    private NavigationTitleBar titleBar;

    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The page is entered and the path captured before super.onCreate, so the path passed to
    	// the protocol and adapter matches this page.
    	StatsReporter.enterPage(42074112L);
	    this.path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("EXTRA_TITLE");
        if(!StringUtils.isEmpty((CharSequence)title)) {
        	// titleBar is created in createActionBar, which has to run during super.onCreate;
        	// otherwise this line throws.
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
        stateView = new StatefulFrameLayout(this) {
            @Override
            public boolean loadContent(View contentView) {
                return initViews();
            }

            @Override
            public View createContentView() {
                return createListView();
            }

            @Override
            public boolean shouldShowContent() {
                // An empty group list after a successful load still counts as no content.
                return necessaryGroups.size() > 0 ? true : false;
            }
        };
        stateView.load();
        return stateView;
    }


    /**
     * Runs the first request (offset 0, count 10) synchronously. The return value tells the frame
     * the load is finished, so a non-retryable error also returns true and the frame does not
     * retry.
     */
    private boolean initViews() {
        boolean ret = false;
        ChinesizationListProtocol protocol = new ChinesizationListProtocol(this);
        protocol.setCallback(new ResultListener());

        List<NecessaryGroupInfo> groups = new ArrayList<NecessaryGroupInfo>(20);
        protocol.setPath(this.path);

        List<ItemList> banners = new ArrayList<ItemList>();
        protocol.setInput(0,10).setOutput(groups,necessaryGroupList,banners);
        int statusCode = protocol.send();
        if(HttpURLConnection.HTTP_OK == statusCode) {
        	necessaryGroups.addAll(groups);
            // pollFirstUnready takes the header out of necessaryGroupList, so that app is not
            // shown again in the list below.
            AppBaseInfo2 header = AdapterItemFactory.pollFirstUnready(necessaryGroupList);
            headerItems.add(header);
            ItemList banner = banners.size() > 0 ? banners.get(0) : null;
            // A null is added when there are no banners, so the banner slot stays second in the
            // list.
            headerItems.add(banner);
        	ret = true;
        } else {
            ret = !ProtocolRequest.isRetryableStatus(statusCode);
        }
        return ret;
    }

    private View createListView() {
        FloatingBannerView contentView = new FloatingBannerView(this);
        listView = new MarketListView(this);
        // The adapter is built over the same necessaryGroups and necessaryGroupList lists that
        // initViews filled, not over copies.
        listController = new ChinesizationForDiscoverAdapter(this, necessaryGroups,listView,null,path);
        listController.setAppList(necessaryGroupList);
        listController.setToEndEnabled(true);
        listController.setFloatingBannerView(contentView);

        listAdapter = new MultiTypeCardHolder(this, listView, null, headerItems, listController) {
            @Override
            protected int getHeaderCount() {
                return 42074124;
            }

            @Override
            protected int getItemCountAt(int section) {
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
            public long getStartTime() {
                return 42074123L;
            }
        };

        listController.setCardHolder(listAdapter);

        View headerView = listAdapter.getRootLayout();
        // The header view is added before setAdapter so the list sees the header from its first
        // layout.
        listView.addHeaderView(headerView, null, true);
        MarketBaseActivity.createListHeader(this, listView, 131072);
        listView.setAdapter(listController);
        listController.onAdapterAttached();

        contentView.setContentView(listView);

        return contentView;
    }

    class ResultListener implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onPrepare() {
        }

        @Override
        public void onResult(int statusCode, Object... result) {
            if (listController == null || result == null||statusCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            if (result.length >= 2) {
                if (headerItems != null) {
                    // headerItems is rebuilt in place, the same way initViews builds it: header
                    // first, then banner.
                    headerItems.clear();
                }

                List<AppBaseInfo2> versionUpdates = (List<AppBaseInfo2>) result[1];
                AppBaseInfo2 header = AdapterItemFactory.pollFirstUnready(versionUpdates);
                headerItems.add(header);
                if (result.length >= 3 && result[2] instanceof List) {
                    List<ItemList> banners = (List<ItemList>) result[2];
                    ItemList banner = banners.size() > 0 ? banners.get(0) : null;
                    headerItems.add(banner);
                }
                listController.setData((List<NecessaryGroupInfo>) result[0],versionUpdates);
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The card holder is updated on the UI thread because this callback may
                        // run on another thread.
                        listAdapter.setItems(headerItems);
                    }
                });
            } else if (result.length >= 1) {
                listController.appendData((List<NecessaryGroupInfo>) result[0]);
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
        // The page exit is committed and flushed before teardown so the stats for this page are
        // written out.
        StatsReporter.exitPage(42074112L, true);
    	StatsReporter.commit();
    	StatsReporter.flush();
        if (pendingTask != null) {
            releaseAdapter(pendingTask);
        }
        if (listAdapter != null) {
            listAdapter.refreshBanner();
        }
        super.onDestroy();
    }
}
