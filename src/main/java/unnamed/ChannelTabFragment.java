/*
 * Builds a channel tab panel in which each tab is a pull-to-refresh grid of posts, and the first
 * tab also carries an ad carousel and a row of column labels. On first setup a placeholder loads
 * the column list into channelSource and then swaps itself for the real panel. Each page's list is
 * fetched with blocking requests into cachedItems, and each page's adapter is kept in adapters.
 * ResultHandler callbacks later push fresh data into those adapters. Per-page state lives in
 * SparseArrays keyed by toPageKey(page), not by the raw page index. Tab switches are reported to
 * StatsReporter and TableAnalysisDao.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.zhiyoo.VoteRefreshActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTabFragment extends ChannelPanel implements ChannelPanel.DataSource, PagerTabBar3.OnCurrentTabClickListener, VoteRefreshActivity.VoteAdapterProvider {
    private View coverView;

    private List<AppDownloadInfo> adItems;
    private View adView;
    private LinearLayout tabContainer;
    private BannerHeader adHolder;
    private HomeCarouselAdapter adAdapter;
    private List<String> columnNames;
    private int alertOp = 0;
    private int lastPage = -1;
    private int expectColumnId = -1;
    /**
     * Page views, empty-tip views, pending-blink flags, cached lists and adapters are all keyed by
     * toPageKey(page), so a page and its data stay matched even if page indexes shift.
     */
    private SparseArray<PullRefreshLayout2> refreshViews = new SparseArray<>(20);
    private SparseArray<View> emptyViews = new SparseArray<>(20);
    /**
     * Filled by the list request through setOutput; a true entry makes switchToTab blink that
     * page's tip view once, then reset it to false.
     */
    private SparseArray<Boolean> refreshPending = new SparseArray<>(20);
    private SparseArray<List<ViewTypeInfo>> cachedItems = new SparseArray<>(20);
    private SparseArray<PostGridAdapter> adapters = new SparseArray<>(20);
    private StatefulFrameLayout placeholderView;
    private List<TitleIndex> channelSource;
    private List<String> tabLabels;
    private int refreshCount;

    /**
     * An empty View is set as the top view. The panel registers itself as its own data source, so
     * the page callbacks below are called on this object.
     */
    public ChannelTabFragment(MainActivity activity) {
        super(activity);
        View topView = new View(activity);
        setTopView(topView);
        setDataSource(this);
        channelSource = new ArrayList<>();
        AppManager.getInstance((Context) activity).addListener(activity, this);
    }

    @Override
    protected void setup() {
        // Stands in for the panel until the column list arrives; createContentView then removes it
        // and builds the real tabs.
        placeholderView = new StatefulFrameLayout(activity) {
            private List<ChannelItem> channelItems;

            @Override
            public boolean loadContent(View convertView) {
                // 在开始请求协议时记录快照
                channelItems = ChannelTabFragment.this.getChannelItemList();
                // The column list is written into channelSource. Only a server error counts as
                // failure, so a successful but empty reply still returns true.
                int actionStatus = new ColumnListProtocol(ChannelTabFragment.this.activity).setOutput(channelSource).request();
                return !ProtocolRequest.isServerError(actionStatus);
            }

            @Override
            public View createContentView() {
                // The placeholder removes itself and clears the field first, so onStart no longer
                // takes its placeholder branch. The real setup then runs, and the old snapshot is
                // synced against the freshly loaded channel list.
                ChannelTabFragment.this.removeView(this);
                placeholderView = null;
                ChannelTabFragment.super.setup();
                ChannelTabFragment.this.onStart();
                syncChannels(channelItems, ChannelTabFragment.this.getChannelItemList(), false);
                return null;
            }

            @Override
            public boolean shouldShowContent() {
                // Locks on the activity while reading channelSource; content is shown only once at
                // least one column is loaded.
                synchronized (ChannelTabFragment.this.activity) {
                    return channelSource != null && channelSource.size() > 0;
                }
            }
        };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(placeholderView, params);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        if (adHolder != null) {
            // Carousel autoplay is turned off here and turned back on in refresh, so the carousel
            // only plays after a refresh.
            adHolder.setAutoPlayEnabled(false);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (adHolder != null) {
            adHolder.setAutoPlayEnabled(true);
        }
        // Only the selected page's adapter is redrawn; other pages keep their views until they are
        // shown.
        int key = toPageKey(getSelection());
        PostGridAdapter adapter = adapters.get(key);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Stops the counter from overflowing: when it reaches Integer.MAX_VALUE it is set to 1,
        // and the increment below then makes it 2.
        if (refreshCount >= Integer.MAX_VALUE) {
            refreshCount = 1;
        }
        refreshCount++;
    }

    @Override
    public long getItemId2(int index) {
        // Returns the stats node last stored by animateDragRange, whatever index is passed.
        return alertOp;
    }

    @Override
    public void scrollToTop(int page) {
        scrollPageToTop(page);
    }

    @Override
    public boolean isPageReady(int page) {
        List<ViewTypeInfo> data = cachedItems.get(toPageKey(page));
        // Page 0 is ready only when it has ads as well as list items. For example, 0 ads and 5
        // items returns false for page 0, but true for page 3 with the same 5 items.
        boolean result = page == 0 && adItems.size() > 0 || page > 0;
        return result && data != null && data.size() > 0;
    }

    /**
     * Joins the selected channel ids with a comma after each one, trailing comma included: ids 3
     * and 5 give "3,5,".
     */
    private String getAllColumnId() {
        List<ChannelItem> selectedList = getSelectedList();
        StringBuilder buf = new StringBuilder();
        for (ChannelItem item : selectedList) {
            buf.append(item.getChannelId());
            buf.append(",");
        }
        return buf.toString();
    }

    /**
     * Updates the row of column labels that the page-0 adapter shows as a header. It returns early
     * when the labels are unchanged, or when both the old and new lists are empty.
     */
    private synchronized void applyChannelList(List<String> newLabels) {
        if (MarketUtils.listEquals(tabLabels, newLabels)) {
            return;
        }
        if (tabLabels == null) {
            tabLabels = new ArrayList<String>();
        }

        if (tabLabels.size() == 0 && newLabels.size() == 0) {
            return;
        }
        tabLabels.clear();
        tabLabels.addAll(newLabels);
        PostGridAdapter adapter = adapters.get(toPageKey(0));
        // The header container is created once, when labels first appear, and removed when the
        // label list becomes empty. Both branches use the page-0 adapter, so page 0 must already
        // have been created.
        if (tabLabels.size() > 0 && tabContainer == null) {
            tabContainer = new LinearLayout(getActivity());
            int height = getActivity().getResources().getDimensionPixelSize(R.dimen.column_panel_height);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            tabContainer.setLayoutParams(params);
            adapter.addHeader(tabContainer);
        } else if (tabContainer != null && tabLabels.size() == 0) {
            adapter.removeHeader(tabContainer);
            tabContainer = null;
        }
        if (tabContainer == null) {
            return;
        }
        // The row is rebuilt from scratch on every change. Each label gets weight 1 and width 0,
        // so they share the width equally: three labels take one third each.
        tabContainer.removeAllViews();
        tabContainer.setBackgroundResource(R.drawable.tab_back);
        int padding = activity.getDimenPixelSize(R.dimen.column_padding);
        tabContainer.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < tabLabels.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            params.topMargin = activity.dpToPx(2.0F);
            OperationViewFactory factory = OperationViewFactory.getInstance();
            View tabLabel = factory.createView(getActivity(), tabLabels.get(i), tabContainer, new OperationViewFactory.PositionClickListener(0, i, activity));
            tabContainer.addView(tabLabel, params);
        }
    }

    /**
     * Adds the ad view as a header of the page-0 adapter only when there is at least one ad, then
     * refreshes that header.
     */
    private synchronized void isEditPanelShowing() {
        PostGridAdapter adapter = adapters.get(toPageKey(0));
        synchronized (adItems) {
            if (adItems.size() > 0) {
                adapter.addHeader(adView);
                adapters.get(toPageKey(0)).refresh(adView);
            }
        }
    }

    /**
     * Creates the carousel holder, binds it to this panel and the page's RecyclerView, and gives
     * it an adapter over the shared adItems list (the 8 matches the capacity adItems gets in
     * loadChannelPage). The holder is kept in adHolder for the autoplay toggles.
     */
    private View createAdHeader(final RecyclerView recyclerView) {
        adHolder = new BannerHeader(new RelativeLayout(getActivity()), getActivity());
        adHolder.attachPager(this, recyclerView);
        synchronized (adItems) {
            adAdapter = new HomeCarouselAdapter(getActivity(), adItems, adHolder.getBanner(), 8, 0);
        }
        adHolder.setAdapter(adAdapter);
        return adHolder.itemView;
    }

    @Override
    public boolean handlePageTouch(final int page, final View view) {
        return loadChannelPage(page, view, true);
    }

    /**
     * 加载某个频道的列表
     *
     * @param page 列表的第几页
     */
    private boolean loadChannelPage(int page, final View view, boolean autoFresh) {
        final int columnId = getCurrentColumnId();
        int key = toPageKey(page);
        if (page == 0) {
            RecommendImageProtocol helper = new RecommendImageProtocol(getActivity());
            // A new list object is made on each page-0 load, so the synchronized blocks elsewhere
            // lock whichever list is current at that moment.
            adItems = new ArrayList<AppDownloadInfo>(8);
            // The callback is attached before request() so results delivered during the request
            // are handled too.
            helper.setCallback(new ResultHandler(4, 0));
            helper.setOutput(adItems).request();
            columnNames = new ArrayList<String>();
        }
        final RecommendThreadListTask helper = new RecommendThreadListTask(getActivity());
        helper.setPath(StatsReporter.getPath());
        // Requests 20 items for the current column. The last flag is the inverse of autoFresh, so
        // a pull refresh passes true and a touch-triggered load passes false.
        helper.setInput(0, 20, columnId, !autoFresh);
        List<ViewTypeInfo> items = new ArrayList<ViewTypeInfo>();
        helper.setCallback(new ResultHandler(2, page));
        int actionStatus = helper.setOutput(
                items,
                page == 0 ? columnNames : null,
                refreshPending).request();
        // The returned items are copied before caching, so the adapter-facing list is separate
        // from the buffer the request wrote into.
        List<ViewTypeInfo> list = new ArrayList<ViewTypeInfo>(items);
        cachedItems.put(key, list);
        // Only the list request decides the result; a failed ad request alone does not fail the
        // page.
        boolean result = !ProtocolRequest.isServerError(actionStatus);
        return result;
    }

    @Override
    public synchronized View createPageView(final int page) {
        if (getActivity() == null) {
            return null;
        }
        final int key = toPageKey(page);
        MarketRecyclerView listView = new MarketRecyclerView(getActivity());
        listView.setVerticalScrollBarEnabled(false);
        List<ViewTypeInfo> items = cachedItems.get(key);

        final PostGridAdapter adapter = new PostGridAdapter(getActivity(), items, (GridLayoutManager) listView.getLayoutManager());
        adapter.setListener(this);
        adapter.setColumnId(getCurrentColumnId());
        // The adapter is registered before any header work, because isEditPanelShowing and
        // applyChannelList look up the page-0 adapter in adapters.
        adapters.put(key, adapter);

        if (page == 0) {
            // The ad header is built only once; recreating page 0 reuses the existing adView
            // rather than making a second carousel.
            if (adView == null) {
                adView = createAdHeader(listView);
                isEditPanelShowing();
            }
            applyChannelList(columnNames);
        }

        listView.setAdapter(adapter);
        listView.addItemDecoration(adapter.new GridDecoration());
        listView.setBackgroundColor(activity.getThemeColor(android.R.color.transparent));
        final PullRefreshLayout2 refreshLayout = new PullRefreshLayout2(getActivity(), listView, 0);
        refreshLayout.setPullToRefreshMode(PullRefreshLayout2.Mode.BOTH);
        refreshLayout.initLayout();
        refreshViews.put(key, refreshLayout);
        // A pull reloads the page on a background thread, then returns to the UI thread to end the
        // spinner, push the cached data into the adapter and play any pending blink. The UI step
        // is skipped when the activity is gone or finishing.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout2.OnRefreshListener() {
            @Override
            public void onPullRefresh(final PullRefreshLayout2 pullRefreshLayout) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadChannelPage(page, null, false);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().post2(new Runnable() {
                                @Override
                                public void run() {
                                    pullRefreshLayout.onRefreshComplete(true);
                                    animateShowItem(page);
                                    switchToTab(key);
                                }
                            });
                        }
                    }
                });
            }
        });
        refreshLayout.setBackgroundColor(Color.WHITE);
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The tip view is stored per page so switchToTab can blink it. It is laid over the top of
        // the list with the theme height fake_adv_extra.
        View emptyView = rebuildChannelList();
        emptyViews.put(key, emptyView);
        int height = getActivity().getThemeDimenPixelSize(R.dimen.fake_adv_extra);
        layout.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        // On newer API levels, attaching the page to a window plays any blink that is still
        // pending, for a page shown after its data came in.
        if (DeviceUtils.isHighApiLevel()) {
            View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    switchToTab(key);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            };
            refreshLayout.addOnAttachStateChangeListener(listener);
        }
        return layout;
    }

    /**
     * Pushes the cached list into the page's adapter only when both exist and the list is
     * non-empty, so an empty reload leaves the old rows on screen.
     */
    private void animateShowItem(int page) {
        int key = toPageKey(page);
        PostGridAdapter adapter = adapters.get(key);
        List<ViewTypeInfo> data = cachedItems.get(key);
        if (adapter != null && data != null && data.size() > 0) {
            adapter.refreshData(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<ChannelItem> getChannelItemList() {
        List<ChannelItem> result;
        // Loaded columns take priority; the list is copied first so the loop reads a fixed
        // snapshot. Without loaded columns, the list stored in ColumnDao is used instead.
        if (channelSource != null && channelSource.size() > 0) {
            List<TitleIndex> temp = new ArrayList<TitleIndex>(channelSource);
            result = new ArrayList<ChannelItem>(temp.size());
            for (int i = 0; i < temp.size(); i++) {
                TitleIndex info = temp.get(i);
                ChannelItem item = new ChannelItem();
                item.setChannelId(info.getIndex());
                item.setChannelName(info.getTitle());
                item.setEditable(info.isChecked());
                result.add(item);
            }
        } else {
            result = ColumnDao.getInstance(getContext()).findAll();
        }
        return result;
    }

    /**
     * Replaces the whole stored column list on a background thread: everything is deleted, then
     * the new list is inserted.
     */
    @Override
    public void setChannelItemList(final List<ChannelItem> list) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ColumnDao.getInstance(getContext()).deleteAll();
                ColumnDao.getInstance(getContext()).insertAll(list);
            }
        });
    }

    /**
     * 设置遮罩视图
     */
    public void setCoverView(View coverView) {
        // Must be called before the panel collapses or expands, since those handlers use coverView
        // without a null check. The cover starts invisible and collapses the edit panel when
        // tapped.
        this.coverView = coverView;
        this.coverView.setVisibility(View.INVISIBLE);
        this.coverView.setBackgroundResource(R.color.category_item_press);
        this.coverView.setOnClickListener(this);
    }

    @Override
    protected void onCollapsed() {
        super.onCollapsed();
        // Leaving the edit panel also records the panel's stats node in the stats path.
        coverView.startAnimation(fadeOutAnim);
        StatsReporter.appendNode(getPanelUiNode(), true);
    }

    @Override
    protected void onExpanded() {
        super.onExpanded();
        coverView.setVisibility(View.VISIBLE);
        coverView.startAnimation(fadeInAnim);
    }

    @Override
    protected void onTabAnimationEnd(int currentPage) {
        super.onTabAnimationEnd(currentPage);
        // The cover is hidden after a tab animation, except on page 0.
        if (currentPage != 0) {
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == coverView) {
            collapseEditPanel();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onTabSelected(int page) {
        // Each of the three switch hooks passes its own stats node before calling the parent, so
        // the switch is recorded before the parent reacts.
        animateDragRange(1342767110, page);
        super.onTabSelected(page);
    }

    @Override
    public void onPageSelected(int page) {
        animateDragRange(1342767109, page);
        super.onPageSelected(page);
    }

    @Override
    protected void onPreTabSwitch(int page) {
        animateDragRange(1342767108, page);
        super.onPreTabSwitch(page);
    }

    /**
     * Records a switch only when the page key differs from the last one recorded, so the select,
     * page and pre-switch hooks log a single change once. lastPage holds a key, not a page index.
     */
    private void animateDragRange(int alertOpNode, int page) {
        int columnId = toPageKey(page);
        Logger.debug("alertOpNode:" + alertOpNode + "," + columnId + "," + lastPage);
        if (columnId != lastPage) {
            alertOp = alertOpNode;
            lastPage = columnId;
            animateSwap(alertOpNode, page);
        }
    }

    @Override
    public void scrollPageToTop(int page) {
        animateHideItem(page);
    }

    /**
     * Jumps the list back to its first row, but not while a refresh is running.
     */
    private void animateHideItem(int page) {
        final PullRefreshLayout2 pageView = refreshViews.get(toPageKey(page));
        if (pageView != null && !pageView.isRefreshing()) {
            if (pageView.getRefreshableView() != null) {
                pageView.getRefreshableView().getLayoutManager().scrollToPosition(0);
            }
        }
    }

    @Override
    public ListItemCallback getVoteAdapter() {
        return adapters.get(toPageKey(getSelection()));
    }

    /**
     * Receives protocol results. type 2 is a page list, type 4 is the ad list and type 3 reloads
     * the channels; replies whose status is not 200 are dropped.
     */
    class ResultHandler implements ProtocolRequest.ProtocolCallback {
        private int type;
        private int page;
        private int cachedColumnId = -1;

        public ResultHandler(int type, int page) {
            this.type = type;
            this.page = page;
            // A list handler records its page key when it is built, so a late reply updates the
            // page that asked for it even if the selection has changed since.
            if (type == 2) {
                this.cachedColumnId = toPageKey(page);
            }
        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onResult(int status, final Object... args) {
            if (status != 200) {
                return;
            }
            switch (type) {
                case 2:
                    // The work is handed to post so that adapters and views are touched outside
                    // the callback. Nothing happens if that page's adapter does not exist yet.
                    ChannelTabFragment.this.post(new Runnable() {
                        @Override
                        public void run() {
                            PostGridAdapter adapter = adapters.get(cachedColumnId);
                            if (adapter != null && args != null) {
                                // args[0] must be the list of items. It replaces the cached list
                                // and the adapter data, and page 0 also reapplies the column
                                // labels that the same request filled.
                                List<ViewTypeInfo> cached = (List<ViewTypeInfo>) args[0];
                                cachedItems.put(cachedColumnId, cached);
                                adapter.refreshData(cached);
                                if (page == 0) {
                                    applyChannelList(columnNames);
                                }
                                switchToTab(cachedColumnId);
                                Logger.debug("featured refresh cache!");
                            }
                        }
                    });
                    break;
                case 3:
                    if (200 == status) {
                        loadChannels();
                    }
                    break;
                case 4:
                    // Ad replies reach the carousel only when it and the page-0 adapter already
                    // exist. Unchanged ads are skipped, so the carousel and header are not reset
                    // for nothing.
                    ChannelTabFragment.this.post(new Runnable() {
                        @Override
                        public void run() {
                            PostGridAdapter adapter = adapters.get(toPageKey(0));
                            if (adapter == null || adAdapter == null) {
                                return;
                            }
                            synchronized (adItems) {
                                if (!MarketUtils.listEquals(adAdapter.getItems(), adItems)) {
                                    adAdapter.setItems(adItems);
                                    adHolder.refresh();
                                    Logger.debug("ads refresh cache!");
                                    isEditPanelShowing();
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the stats node, reads the path accumulated so far, resets the path to the panel root,
     * then stores the page key as {"ID": key} against the old path.
     */
    private void animateSwap(int uiNode, int to) {
        int key = toPageKey(to);
        StatsReporter.setCurrentNode(uiNode);
        String path = StatsReporter.getPath();
        StatsReporter.resetPath(getRootUiNode(), false);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ID", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("pathAnalysisChannel:" + path + "," + jsonObj.toString());
        TableAnalysisDao.getInstance().recordAnalysis(path, jsonObj.toString());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    @Override
    public void onStart() {
        // When the tab bar exists and this is the active panel, it starts normally and listens for
        // taps on the current tab. Otherwise, while the placeholder is still present and not in
        // state 1, it shows the panel and restarts the placeholder's load.
        if (getTabBar() != null && ((MainActivity) activity).getCurrentPanel() == this) {
            super.onStart();
            getTabBar().setCurrentTabClickListener(this);
        } else if (placeholderView != null && placeholderView.getState() != 1) {
            setVisibility(View.VISIBLE);
            placeholderView.resetState();
            placeholderView.startLoading();
        }
    }

    @Override
    public ActionBar createHeaderView() {
        return null;
    }

    @Override
    protected boolean isHeaderPinned() {
        return true;
    }

    @Override
    protected int getPanelUiNode() {
        return 1048576;
    }

    @Override
    public long getRootUiNode() {
        return 1342767104L;
    }

    @Override
    public void setTabSelected(int page, boolean animate) {
    }

    @Override
    protected int getTopChangeHintText() {
        return R.string.channel_header_change_hint;
    }

    @Override
    protected int getTopHintText() {
        return R.string.channel_default_hint;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void loadPage(int pos) {
    }

    @Override
    public long getPageId(int page) {
        return 0;
    }

    /**
     * Handles a tap on an item tied to a column: it finds that column's tab and, when one exists,
     * passes its index to checkUninstallTip; an unknown column does nothing.
     */
    public class ChannelClickListener implements View.OnClickListener {
        private CommonInfo info;

        public ChannelClickListener(CommonInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            CommonInfo info = this.info;
            int index = indexOfChannelId(info.getColumnId());
            if (index >= 0) {
                checkUninstallTip(index);
            }
        }
    }

    @Override
    protected boolean isEditMode() {
        return true;
    }

    /**
     * A requested column is used once: it is cleared even when not found. For example, after
     * setExpectColumnId(7), with column 7 at tab 2, this returns 2; the next call returns the
     * current selection.
     */
    @Override
    public int getDefaultPage() {
        if (expectColumnId >= 0) {
            int defaultPage = indexOfChannelId(expectColumnId);
            expectColumnId = -1;
            if (defaultPage >= 0) {
                return defaultPage;
            }
        }
        return getSelection();
    }

    /**
     * Builds the tip shown over a page. It starts GONE, and switchToTab's blink is what brings it
     * into view.
     */
    private View rebuildChannelList() {
        TextView hiddenTip = new TextView(activity);
        hiddenTip.setText(R.string.hidden_channel_tip);
        hiddenTip.setGravity(Gravity.CENTER);
        hiddenTip.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimenPixelSize(R.dimen.hidden_channel_tip_font_size));
        hiddenTip.setBackgroundResource(R.color.hidden_channel_panel);
        hiddenTip.setTextColor(getActivity().getThemeColor(R.color.hidden_channel_txt_color));
        hiddenTip.setVisibility(View.GONE);
        return hiddenTip;
    }

    /**
     * Plays the blink on the page's tip at most once per pending flag, clearing the flag first so
     * repeated calls do nothing.
     */
    private synchronized void switchToTab(int key) {
        Boolean pending = refreshPending.get(key);
        if (pending != null && pending) {
            refreshPending.put(key, false);
            View emptyView = emptyViews.get(key);
            MarketUtils.playBlinkAnimation(emptyView);
        }
    }

    public void setExpectColumnId(int columnId) {
        expectColumnId = columnId;
    }

    @Override
    public void setTopViewHeight(int topViewHeight) {
        // The parent always gets a height of 0, whatever value is passed in.
        super.setTopViewHeight(0);
    }
}
