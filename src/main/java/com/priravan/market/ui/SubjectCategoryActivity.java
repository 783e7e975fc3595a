/*
 * Lists the subjects of one category, loading the first 20 through SubjectInfoNewProtocol inside a
 * LoadingFrame. Category "1", which is also used when EXTRA_CATID is empty, requests subjects,
 * category banners and a multi-label header, and builds a list with a banner header inside
 * AbsoluteBannerLayout. Any other id requests only that category's subjects and shows a plain
 * list. DataListener applies later cache refreshes to the adapter, and onActivityResult patches
 * one item from a detail page's result. One stat runs from onCreate to onDestroy, and its path,
 * saved in cachePath, is passed to the requests and the adapters.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.holder.BannerMultipleLabelHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.ui.adapter.SubjectNewListAdapter;
import com.priravan.market.net.protocol.SubjectInfoNewProtocol;

public class SubjectCategoryActivity extends ActionBarActivity
        implements NavigationTitleBar.OnNavigationListener {

    /**
     * Shared with the adapter through its constructor; hasContent tests whether it is empty.
     */
    private List<SubjectInfoNew> subjects;
    private MarketListView featuredListView;
    private MarketListView categoryListView;
    private String categoryId;
    private SubjectNewListAdapter listAdapter;
    private LoadingFrame stateLayout;
    private NavigationTitleBar navigationBar;
    private BannerMultipleLabelInfo headerInfo = null;
    private BannerMultipleLabelHolder headerView = null;

    /**
     * Filled with category banners by the category-"1" request.
     */
    private List<BannerInfo> categoryItems = new ArrayList<BannerInfo>(20);

    private String cachePath;

    public SubjectCategoryActivity() {
        subjects = new ArrayList<SubjectInfoNew>(20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The path is captured right after the stat starts and is reused for requests and
        // adapters.
        StatsReporter.startStat(29360128L);
        cachePath = StatsReporter.getPath();
        categoryId = getIntent().getStringExtra("EXTRA_CATID");
        final String title = getIntent().getStringExtra(
                "EXTRA_TITLE");
        // setParams receives the raw id, before the empty-to-"1" default below.
        setParams(new Object[]{title, categoryId});
        if (StringUtils.isEmpty((CharSequence) categoryId)) {
            categoryId = "1";
        }
        super.onCreate(savedInstanceState);
        // The title falls back to the subchannel string when EXTRA_TITLE is empty.
        if (!StringUtils.isEmpty((CharSequence) title)) {
            navigationBar.setTitle(title);
        } else {
            navigationBar.setTitle(getStringById(R.string.subchannel));
        }
    }

    @Override
    public ActionBar createActionBar() {
        navigationBar = new NavigationTitleBar(this);
        navigationBar.setOnNavigationListener(this);
        return navigationBar;
    }

    @Override
    protected void onDestroy() {
        // The stat opened in onCreate is closed, then the header's observers are unregistered and
        // the reference is dropped.
        StatsReporter.endStat(29360128L, true);
        StatsReporter.upload();
        StatsReporter.reset();
        if (listAdapter != null) {
            notifyAdapterChanged(listAdapter);
        }
        if (headerView != null) {
            headerView.onUnRegisterAllObserver();
            headerView = null;
        }
        super.onDestroy();
    }

    @Override
    public View createContentView3() {
        // The frame runs initViews as its load step, counts content by the subjects size, and
        // builds the list view with createContentView.
        stateLayout = new LoadingFrame(this) {

            @Override
            public boolean load(View contentView) {
                return initViews();
            }

            @Override
            public View createLoadedView() {
                return SubjectCategoryActivity.this.createContentView();
            }

            @Override
            public boolean hasContent() {
                return subjects.size() > 0;
            }

        };
        stateLayout.show();
        return stateLayout;
    }

    /**
     * Returns false when there is no intent or the code is a server error, and true otherwise. A
     * 200 appends the data; other codes return true with subjects possibly empty, so hasContent
     * decides what the frame shows.
     */
    private boolean initViews() {
        Intent it = getIntent();
        if (it == null) {
            return false;
        }
        if (categoryId.equals("1")) {
            SubjectInfoNewProtocol discovery = new SubjectInfoNewProtocol(
                    this);
            DataListener listener = new DataListener();
            ArrayList<SubjectInfoNew> data = new ArrayList<SubjectInfoNew>(20);
            discovery.setOnCacheRefreshListener(listener);
            discovery.setPath(cachePath);
            // Receives the header entries; only the first one becomes headerInfo.
            List<BannerMultipleLabelInfo> list = new ArrayList<BannerMultipleLabelInfo>();
            // The request fills data, categoryItems and list; the result code is read after it.
            discovery.setInput(0, 20)
                    .setOutput(data, categoryItems, list).request();
            int statusCode = discovery.getResultCode();
            if (200 == statusCode) {
                subjects.addAll((Collection<? extends SubjectInfoNew>) data);
                if (list.size() > 0) {
                    headerInfo = list.get(0);
                }
                return true;
            } else if (JSONProtocol.isServerError(statusCode)) {
                return false;
            }
            return true;

        } else {
            SubjectInfoNewProtocol discovery = new SubjectInfoNewProtocol(
                    this);
            DataListener listener = new DataListener();
            ArrayList<SubjectInfoNew> data = new ArrayList<SubjectInfoNew>(20);
            discovery.setOnCacheRefreshListener(listener);
            // The category id is the third input, and only the subject list is requested.
            discovery.setInput(0, 20, categoryId).setOutput(data).request();
            discovery.setPath(cachePath);
            int statusCode = discovery.getResultCode();
            if (200 == statusCode) {
                subjects.addAll((Collection<? extends SubjectInfoNew>) data);
                return true;
            } else if (JSONProtocol.isServerError(statusCode)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Category "1" builds the header first: it is positioned at 0 when visible, set up, registered
     * with the adapter and added as the first list header before the adapter is set. Other ids get
     * a plain list.
     */
    private View createContentView() {
        if (categoryId.equals("1")) {
            AbsoluteBannerLayout bannerLayout = new AbsoluteBannerLayout(this);
            featuredListView = new MarketListView(this);
            listAdapter = new SubjectNewListAdapter(this, subjects, featuredListView, cachePath, 1);
            listAdapter.setHeaderEnabled(true);
            // The banner layout receives the adapter's scroll fling and idle events.
            listAdapter.setOnScrollFlingAndIdleListener(bannerLayout);
            headerView = new BannerMultipleLabelHolder(this, featuredListView, headerInfo,
                    listAdapter, true, true) {
                @Override
                public int getMultipleLableNode() {
                    return 42139651;
                }
            };
            if (headerView.isVisible()) {
                headerView.setPosition(0);
            }
            headerView.setupHolder();
            listAdapter.setListHeader(headerView);
            featuredListView.addHeaderView(headerView.getRootView(), null, true);
            MarketBaseActivity.createListHeader(this, featuredListView, 262144);
            featuredListView.setAdapter(listAdapter);
            bannerLayout.addContentView(featuredListView);

            return bannerLayout;
        } else {
            categoryListView = new MarketListView(this);
            listAdapter = new SubjectNewListAdapter(this, subjects, categoryListView, cachePath, 0, categoryId);
            categoryListView.setAdapter(listAdapter);
        }
        return categoryListView;
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected void onResume() {
        // Redraws rows on return, for example after onActivityResult changed an item.
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("onActivityResult --- requestCode=" + requestCode);
        // Only RESULT_OK with request code 2302738 is handled.
        if ((resultCode != RESULT_OK) || (requestCode != 2302738)) {
            return;
        }
        if (data != null) {
            // A missing position gives -1 and skips the update.
            int position = data.getIntExtra("SUBJECT_LIST_POSITION", -1);
            if (listAdapter != null && position > -1) {
                Object item = listAdapter.getItem(position);
                if (item instanceof SubjectInfoNew) {
                    SubjectInfoNew info = (SubjectInfoNew) item;
                    Logger.e("position=" + position + ",name=" + info.getTitle11());
                    if (data.getBooleanExtra("RESULT_DATA_ISHIGHOPINION", false)) {
                        // The high-opinion flag marks the item as featured and raises endTime by
                        // 1.
                        info.setFeatured(true);
                        info.setEndTime(info.getEndTime() + 1L);
                    }
                    // The read total is stored through setLink, and only when it is not empty.
                    if (data.getBooleanExtra("RESULT_DATA_ISREAD", false)) {

                        String strReadCont = data.getStringExtra("SUBJECT_ITEM_READTOTAL");
                        if (!StringUtils.isEmpty((CharSequence) strReadCont)) {
                            info.setLink(strReadCont);
                        }
                    }
                    if (data.getBooleanExtra("RESULT_DATA_ISCOMMENT", false)) {
                        // A comment count of -1 means the extra was absent, so the count is kept.
                        int comment = data.getIntExtra("EXTRA_SUBJECT_ITEM_COMMENT", -1);
                        if (comment != -1) {
                            info.setCount(comment);
                        }
                    }
                    notifyAdapterChanged(listAdapter);
                }
            }
        }
    }

    class DataListener implements
            JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheExpired() {
        }

        @Override
        public void onCacheRefreshed(int statusCode, Object[] results) {
            // Refreshes are ignored until the adapter exists. A single result is one category's
            // subject list; two or more carry subjects and banners, and a third list, if present,
            // carries the header.
            if (SubjectCategoryActivity.this.listAdapter == null ||
                    results == null) {
                return;
            }
            if (200 == statusCode) {
                // For example, results of [subjects] call setData with one list, while [subjects,
                // banners, [h]] set headerInfo to h and pass both lists.
                if (results.length == 1){
                    listAdapter.setData((List<SubjectInfoNew>) results[0]);
                } else if (results.length >= 2) {
                    List<BannerInfo> _category = (List<BannerInfo>) results[1];
                    if (results.length >= 3 && results[2] instanceof List) {
                        List<BannerMultipleLabelInfo> _datas = (List<BannerMultipleLabelInfo>) results[2];
                        if (_datas.size() > 0) {
                            SubjectCategoryActivity.this.headerInfo = _datas.get(0);
                        }
                    }
                    listAdapter.setData((List<SubjectInfoNew>) results[0], _category);
                    // The header update is posted so the holder changes on the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (headerView != null) {
                                headerView.setData(headerInfo);
                                if (headerView.isVisible()) {
                                    headerView.setPosition(0);
                                }
                                headerView.setupHolder();
                            }
                        }
                    });
                }

            }
        }

    }
}
