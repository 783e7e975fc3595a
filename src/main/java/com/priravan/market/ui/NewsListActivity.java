/*
 * Shows news items for a search key taken from the intent. loadData fetches the first 20 through
 * NewsListProtocol into temporaries, copying them into newsList and appInfoMap only on 200.
 * createListView wraps newsList in NewsListAdapter, which pulls later pages with the same key into
 * the same app map. Each news item is matched to an app by its source app id, used as a string
 * key. The content view is shown only when both the news list and the app map are non-empty.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.NewsItemInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.NewsListProtocol;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.NewsItemInfoHolder;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionBar;
import unnamed.AppPrefs;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class NewsListActivity extends ActionBarActivity {
    private List<NewsItemInfo> newsList;
    private MarketListView listView;
    /**
     * Used for the fallback title, setParams, and every page request.
     */
    private String searchKey;
    private String title;
    /**
     * Keys are source app ids as strings; getAppInfo looks them up with String.valueOf.
     */
    private Map<String, AppInfo> appInfoMap;

    /**
     * Title bar that always reports a left arrow.
     */
    class BackArrowTitleBar extends NavigationTitleBar {
        BackArrowTitleBar(MarketBaseActivity context) {
            super(context);
        }

        @Override
        public boolean isLeftArrow() {
            return true;
        }
    }

    class FinishOnNavigateListener implements NavigationTitleBar.OnNavigationListener {
        FinishOnNavigateListener() {
        }

        @Override
        public void onNavigate() {
            NewsListActivity.this.finish();
        }
    }

    class ContentLayout extends StatefulFrameLayout {
        ContentLayout(Context context) {
            super(context);
        }

        @Override
        public boolean loadContent(View contentView) {
            return NewsListActivity.this.loadData();
        }

        @Override
        public View createContentView() {
            return NewsListActivity.this.createListView();
        }

        @Override
        public boolean shouldShowContent() {
            // initViews builds nothing; it only reports whether both news and apps were loaded.
            return NewsListActivity.this.initViews();
        }
    }

    class NewsListAdapter extends MarketBaseListAdapter<NewsItemInfo> {

        public NewsListAdapter(MarketBaseActivity activity, List<? extends NewsItemInfo> items, ListView lv) {
            super(activity, items, lv);
            // Load-more is enabled here and again in createListView.
            setLoadMoreEnabled(true);
        }

        @Override
        public int getMoreData(List<NewsItemInfo> output, List<BannerInfo> output1, int offset, int count) {
            NewsListProtocol request = new NewsListProtocol(mActivity);
            request.setPath(StatsReporter.getPath());
            return request.setInput(Integer.valueOf(offset), Integer.valueOf(count), NewsListActivity.this.searchKey)
                    .setOutput(output, NewsListActivity.this.appInfoMap).request();
        }

        @Override
        public ImageItem getHolder(int position, ImageItem convertView) {
            // A non-news item gets no holder. A convertView is reused only when it is a
            // NewsItemInfoHolder; otherwise a new one is made. Position and setup are applied
            // either way.
            Object item = getItem(position);
            if (!(item instanceof NewsItemInfo)) {
                return null;
            }
            NewsItemInfo mBanner = (NewsItemInfo) item;
            NewsItemInfoHolder apv;
            if (convertView == null || !(convertView instanceof NewsItemInfoHolder)) {
                apv = new NewsItemInfoHolder(this.mActivity, mBanner, NewsListActivity.this.getAppInfo(mBanner), this, 0);
            } else {
                apv = (NewsItemInfoHolder) convertView;
                apv.setData(mBanner, NewsListActivity.this.getAppInfo(mBanner));
            }
            apv.setPosition(position);
            apv.setupHolder();
            return apv;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object itemObject = getItem(position);
            // Null items are ignored. Otherwise this starts a stats node, reports the click to
            // AdsAnalyze, and opens AreaListWebPageActivity with the URL, title, share data and
            // type 3.
            if (itemObject != null) {
                NewsItemInfo banner = (NewsItemInfo) itemObject;
                StatsReporter.start(6553601L);
                AdsAnalyze.getInstance().clicked(banner);
                Intent intent = new Intent(NewsListActivity.this, AreaListWebPageActivity.class);
                intent.putExtra("EXTRA_URL", banner.getNewsDetailUrl());
                intent.putExtra("EXTRA_TITLE", banner.getNewsTitle());
                // The matched app info is attached only when the cooperate-web flag is set in
                // AppPrefs.
                if (AppPrefs.getInstance(NewsListActivity.this).isCooperateWebFlag()) {
                    intent.putExtra("EXTRA_DATA", NewsListActivity.this.getAppInfo(banner));
                }
                intent.putExtra("EXTRA_SHARE", banner.getNewsShare());
                intent.putExtra("EXTRA_TYPE", 3);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.searchKey = getIntent().getStringExtra("EXTRA_SEARCH_KEY");
        this.title = getIntent().getStringExtra("EXTRA_ACTIONBAR_TITLE");
        // Without a title extra, the title is built from the search key, cut to 5 characters plus
        // an ellipsis when longer; for example, "weather app" becomes "weath…".
        if (this.title == null) {
            this.title = getThemeString(2131559255, new Object[]{this.searchKey.length() > 5 ? this.searchKey.substring(0, 5) + "\u2026" : this.searchKey});
        }
        setParams(new Object[]{this.searchKey});
        // The stats node starts before super.onCreate and is ended in onDestroy.
        StatsReporter.start(6553600L);
        super.onCreate(savedInstanceState);
    }

    public AppInfo getAppInfo(NewsItemInfo banner) {
        // Returns null for a null item, a missing map, or an id with no entry.
        if (banner == null || this.appInfoMap == null) {
            return null;
        }
        return this.appInfoMap.get(String.valueOf(banner.getSourceAppId()));
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar actionBar = new BackArrowTitleBar(this);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        actionBar.setTitle(this.title);
        actionBar.setOnNavigationListener(new FinishOnNavigateListener());
        return actionBar;
    }

    @Override
    public View createContentView3() {
        StatefulFrameLayout frameLayout = new ContentLayout(this);
        frameLayout.load();
        return frameLayout;
    }

    public boolean initViews() {
        if (this.newsList != null && this.appInfoMap != null) {
            // True only when both are non-empty; news with zero matched apps gives false and the
            // no-content view.
            return this.newsList.size() > 0 && this.appInfoMap.size() > 0;
        } else {
            return false;
        }
    }

    public boolean loadData() {
        // Both containers are made on first use and cleared on every load, so a reload drops old
        // items.
        if (this.newsList == null) {
            this.newsList = new ArrayList();
        }
        this.newsList.clear();
        if (this.appInfoMap == null) {
            this.appInfoMap = new HashMap();
        }
        this.appInfoMap.clear();
        // The request writes into temporaries, so a failed request leaves the fields empty.
        List<NewsItemInfo> tmpList = new ArrayList();
        Map<String, AppInfo> tmpMap = new HashMap();
        NewsListProtocol request = new NewsListProtocol(this);
        request.setPath(StatsReporter.getPath());
        request.setInput(Integer.valueOf(0), Integer.valueOf(20), this.searchKey);
        int statusCode = request.setOutput(tmpList, tmpMap).request();
        // On 200 the results are copied in. A server error returns false. Other codes return true
        // with empty data, which initViews then reports as no content.
        if (statusCode == 200) {
            this.newsList.addAll(tmpList);
            this.appInfoMap.putAll(tmpMap);
        } else if (JSONProtocol.isServerError(statusCode)) {
            return false;
        }
        return true;
    }

    public View createListView() {
        this.listView = new MarketListView(this);
        // Transparent cache hint and no fading edge.
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setFadingEdgeLength(0);
        // The adapter shares newsList by reference with the fields that loadData fills.
        NewsListAdapter adapter = new NewsListAdapter(this, this.newsList, this.listView);
        adapter.setLoadMoreEnabled(true);
        this.listView.setAdapter(adapter);
        return this.listView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatsReporter.end(6553600L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }
}
