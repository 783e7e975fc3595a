/*
 * Shows a category list for one category type, with a header banner and a floating gif view. The
 * stateful frame calls loadCategories, which fills the categories and categoryTags fields and
 * takes the first new tag as the header's banner. createListView then builds the list, adapter and
 * header from those fields. When the protocol later delivers refreshed cache data,
 * CategoryLoadCallback pushes it into the adapter and refreshes the header on the UI thread. The
 * stats node entered in onCreate is exited in onDestroy, and categoryType chooses both.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.net.protocol.CategoryGroupTagProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.CategoryInfoAdapter;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class CategoryActivity extends ActionBarActivity{

    private NavigationTitleBar actionBar;
    private String title;
    private MarketListView listView;
    private BannerMultipleLabelInfo firstCategory = null;
    private CategoryInfoAdapter adapter;
    private CommonHeaderHolder headerView;
    /**
     * Read from the CATEGORYTYPE extra, 0 when absent. A value of 1 selects one set of stats
     * nodes; any other value selects the other set.
     */
    private int categoryType = 1;
    /**
     * Filled by loadCategories and passed by reference to the adapter.
     */
    private List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
    private List<BannerMultipleLabelInfo> categoryTags = new ArrayList<BannerMultipleLabelInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            categoryType = intent.getIntExtra("CATEGORYTYPE", 0);
            title = intent.getStringExtra("TITLE");
        }

        StatsReporter
                .startNode(categoryType == 1 ? 4325376L : 3276800L);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView3() {
        StatefulFrameLayout stateView = new StatefulFrameLayout(this) {

            @Override
            public boolean loadContent(View contentView) {
                return loadCategories(categoryType);
            }

            @Override
            public boolean shouldShowContent() {
                return categories != null && categories.size() > 0;
            }

            @Override
            public View createContentView() {
                return createListView();
            }

        };
        stateView.load();
        return stateView;
    }

    @Override
    public ActionBar createActionBar() {
        actionBar = new NavigationTitleBar(this);
        actionBar.setItemVisibility(-4, View.VISIBLE);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        if (StringUtils.isEmpty((CharSequence) title)) {
            actionBar.setTitle(getString(R.string.common_category));
        } else {
            actionBar.setTitle(title);
        }

        return actionBar;
    }

    protected View createListView() {
        AbsoluteBannerLayout containerView = new AbsoluteBannerLayout(this);
        // initScroller is overridden with an empty body, so the base scroller setup does not run.
        listView = new MarketListView(this) {
            @Override
            public void initScroller() {

            }
        };
        adapter = new CategoryInfoAdapter(this, categories, null, listView, categoryTags, 2);

        adapter.setOnScrollFlingAndIdleListener(containerView);
        int viewMode = getViewMode();
        // The header's multi-label node follows categoryType in the same way as the activity's
        // stats nodes.
        headerView = new CommonHeaderHolder(this, listView, firstCategory, null, viewMode, adapter, null) {
            @Override
            public int getMultiLableNode() {
                return categoryType == 1 ? 4325378 : 3276802;
            }
        };

        adapter.setListHeader(headerView);
        listView.addHeaderView(headerView.getRootView(), null, true);
        listView.setAdapter(adapter);
        containerView.addContentView(listView);

        // 设置gif
        GifImageView gifView = new GifImageView(this);
        addIgnoredView(gifView);
        containerView.addBannerView(
                gifView,
                getDimensionById(R.dimen.ranking_navaition_gif_btn_size),
                getViewMode());

        // showPopBanner
        MainGroup.showPopBanner(this, viewMode, -1);
        MainGroup.checkSpaceInsufficient(this, viewMode, -1);

        return containerView;
    }

    /**
     * On 200 with the network enabled, it replaces the categories, adds the labels and takes the
     * first new tag as firstCategory. With the network enabled, any other status fails only if it
     * is a server error; with the network disabled, every status fails.
     */
    private boolean loadCategories(int categoryType) {
        CategoryLoadCallback callback = new CategoryLoadCallback();
        CategoryGroupTagProtocol protocol = new CategoryGroupTagProtocol(this);
        protocol.setOnCacheRefreshListener(callback);
        protocol.setPath(StatsReporter.getPath());
        List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
        List<BannerMultipleLabelInfo> categoryTags = new ArrayList<BannerMultipleLabelInfo>();
        List<BannerMultipleLabelInfo> newTags = new ArrayList<BannerMultipleLabelInfo>();

        // 首次进入加载相应的分类
        int status = protocol.setInput(categoryType).setOutput(categories, categoryTags, newTags).request();
        if (200 == status && !MarketApplication.isNetworkDisabled()) {
            if (!this.categories.isEmpty()) {
                this.categories.clear();
            }
            if (newTags.size() > 0) {
                this.firstCategory = newTags.get(0);
            }
            this.categories.addAll(categories);
            this.categoryTags.addAll(categoryTags);
            return true;
        } else if (!MarketApplication.isNetworkDisabled()) {
            return !JSONProtocol.isServerError(status);
        } else {
            return false;
        }

    }

    class CategoryLoadCallback implements JSONProtocol.OnCacheRefreshListener {
        @Override
        public void onCacheExpired() {

        }

        @Override
        public void onCacheRefreshed(int responseCode, Object... result) {
            MarketBaseActivity activity = CategoryActivity.this;
            if (result == null || activity == null) {
                return;
            }

            if (responseCode == 200 && adapter != null) {
                adapter.setLables((List) result[1]);
                adapter.setData((List) result[0]);
                firstCategory = null;
                if (result.length >= 3 && result[2] instanceof List<?>) {
                    List<?> newTags = (List<?>) result[2];
                    if (newTags.size() > 0) {
                        firstCategory = (BannerMultipleLabelInfo) newTags.get(0);
                    }
                }

                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (headerView != null) {
                            headerView.refreshBanner(firstCategory, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        StatsReporter
                .exitNode(categoryType == 1 ? 4325376L : 3276800L,
                        true);
        StatsReporter.flush();
        StatsReporter.clear();
        super.onDestroy();
    }

    /**
     * Type 0 gives view mode 128; type 1 and every other type give 4096.
     */
    private int getViewMode() {
        switch (categoryType) {
            case 0:
                return 128;
            case 1:
                return 4096;
            default:
                return 4096;
        }

    }

}
