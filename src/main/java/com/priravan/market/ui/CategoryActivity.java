package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.BannerSection;
import unnamed.CategoryListAdapter;
import unnamed.CategoryListProtocol;
import unnamed.DynamicTabPager;
import unnamed.FloatingBannerView;
import unnamed.ItemList;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;

/**
 * Category list screen. The category type chooses between two stats node sets and view modes.
 */
public class CategoryActivity extends ActionBarActivity{

    private NavigationTitleBar actionBar;
    private String title;
    private MarketListView listView;
    private ItemList firstCategory = null;
    private CategoryListAdapter adapter;
    private BannerSection headerView;
    private int categoryType = 1;
    private List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
    private List<ItemList> categoryTags = new ArrayList<ItemList>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives type 0. The field's default of 1 applies only when there is no
            // intent at all.
            categoryType = intent.getIntExtra("CATEGORYTYPE", 0);
            title = intent.getStringExtra("TITLE");
        }

        // Type 1 uses one node family and every other type uses the second. onDestroy must exit
        // the same node.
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
        actionBar.addMenuItem(-4, 0);
        actionBar.addMenuItem(-1, 0);
        if (StringUtils.isEmpty((CharSequence) title)) {
            actionBar.setTitle(getString(R.string.common_category));
        } else {
            actionBar.setTitle(title);
        }

        return actionBar;
    }

    protected View createListView() {
        FloatingBannerView containerView = new FloatingBannerView(this);
        listView = new MarketListView(this) {
            @Override
            public void initScroller() {

            }
        };
        adapter = new CategoryListAdapter(this, categories, null, listView, categoryTags, 2);

        adapter.setContainerView(containerView);
        int viewMode = getViewMode();
        headerView = new BannerSection(this, listView, firstCategory, null, viewMode, adapter, null) {
            @Override
            public int getUiNode() {
                // Header UI node follows the same type split as the root node.
                return categoryType == 1 ? 4325378 : 3276802;
            }
        };

        adapter.setHeaderSection(headerView);
        listView.addHeaderView(headerView.getContainer(), null, true);
        listView.setAdapter(adapter);
        containerView.setContentView(listView);

        // 设置gif
        GifImageView gifView = new GifImageView(this);
        addIgnoredView(gifView);
        containerView.attachGifView(
                gifView,
                getDimensionById(R.dimen.ranking_navaition_gif_btn_size),
                getViewMode());

        // showPopBanner
        DynamicTabPager.showPopBanner(this, viewMode, -1);
        DynamicTabPager.dismissPopBanner(this, viewMode, -1);

        return containerView;
    }

    private boolean loadCategories(int categoryType) {
        CategoryLoadCallback callback = new CategoryLoadCallback();
        CategoryListProtocol protocol = new CategoryListProtocol(this);
        protocol.setCallback(callback);
        protocol.setPath(StatsReporter.getPath());
        List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
        List<ItemList> categoryTags = new ArrayList<ItemList>();
        List<ItemList> newTags = new ArrayList<ItemList>();

        // 首次进入加载相应的分类
        int status = protocol.setInput(categoryType).setOutput(categories, categoryTags, newTags).send();
        // Success also requires the network to be enabled. With the network disabled this returns
        // false so the load can be retried.
        if (200 == status && !MarketApplication.isNetworkDisabled()) {
            if (!this.categories.isEmpty()) {
                this.categories.clear();
            }
            if (newTags.size() > 0) {
                this.firstCategory = newTags.get(0);
            }
            this.categories.addAll(categories);
            // categoryTags is appended without being cleared, unlike categories.
            this.categoryTags.addAll(categoryTags);
            return true;
        } else if (!MarketApplication.isNetworkDisabled()) {
            // Only a retryable status reports failure.
            return !ProtocolRequest.isRetryableStatus(status);
        } else {
            return false;
        }

    }

    /**
     * Applies later protocol results to the live adapter and refreshes the header on the UI
     * thread.
     */
    class CategoryLoadCallback implements ProtocolRequest.ProtocolCallback {
        @Override
        public void onPrepare() {

        }

        @Override
        public void onResult(int responseCode, Object... result) {
            MarketBaseActivity activity = CategoryActivity.this;
            if (result == null || activity == null) {
                return;
            }

            if (responseCode == 200 && adapter != null) {
                // Result slot 1 holds tags, slot 0 holds categories, and an optional slot 2 holds
                // new tags; the first new tag becomes the header.
                adapter.updateItems((List) result[1]);
                adapter.replaceItems((List) result[0]);
                firstCategory = null;
                if (result.length >= 3 && result[2] instanceof List<?>) {
                    List<?> newTags = (List<?>) result[2];
                    if (newTags.size() > 0) {
                        firstCategory = (ItemList) newTags.get(0);
                    }
                }

                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (headerView != null) {
                            headerView.refresh(firstCategory, null);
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

    private int getViewMode() {
        // Type 0 maps to mode 128. Every other type, including 1, maps to 4096.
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
