/*
 * Builds a game detail screen: a tab bar above a pager whose pages are lists built by
 * createStrategyPage, createGiftPage and createActionPage, plus a web container laid over
 * everything for showing one item's page. getPageCount, getPageTitle, createPage, loadPageContent,
 * getItemId2 and getPageId all switch on pageType and position, so they must stay in step:
 * pageType 1, 2 and 4 give one page, 3, 5 and 6 give two, and 7 gives three. PageAdapter builds
 * one StateLayout per position on first request and caches it in pageViews, and that StateLayout
 * routes loadContent and createLoadedView back to loadPageContent and createPage. onPageDocked and
 * onStart call load() on these cached views. onPageDocked also rebuilds the StatsReporter path and
 * keeps it in currentPath, which every data request carries.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.priravan.market.app.RecentGameService;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks that do work are onPageDocked, onStart and onDestroy2; onStop, onScrollStarted,
 * onScrollFinished, onCurrentTabClicked, onTabSelected, setTabSelected, refresh, onReload,
 * scrollToTop and onPageScrollStateChanged have empty bodies.
 */
public class GameDetailLayout extends RelativeLayout implements
        TabBar.OnCurrentTabClickListener,
        TabBar.OnTabSelectListener,
        PagerView.OnPageChangeListener,
        PageController {

    /**
     * Held for the list adapters built in createStrategyPage, createGiftPage and createActionPage;
     * the constructor also uses its application context as this view's context.
     */
    private RecentGameService service;

    /**
     * Told by setSecondContainerVisible, with the new visibility, whenever the web container is
     * shown or hidden.
     */
    public interface DetailsChangeListener
    {
        public void onVisibilityChanged(boolean visible);
    }


    private MarketViewPager viewPager;
    private TabBar tabBar;
    /**
     * One slot per page, sized once by getPageCount in initView; a slot stays null until
     * PageAdapter.getView is asked for that position, and onPageDocked and onStart call load() on
     * these cached views.
     */
    private StateLayout[] pageViews;

    private PageAdapter pageAdapter;
    private TabAdapter tabAdapter;

    private StrategyListAdapter strategyAdapter;
    private GiftListAdapter5 giftAdapter;
    private ActionListAdapter actionAdapter;

    /**
     * Each list is replaced with a fresh empty list by loadPageContent, which passes it as the
     * request output; the same field is what the matching create...Page method hands to its
     * adapter.
     */
    private List<AreaItemInfo> strategyItems;
    private List<GiftInfo> giftItems;
    private List<ActionInfo> actionItems;

    /**
     * Both are in pixels, computed through toDp in initView.
     */
    private int tabHeight;
    private int tabTotalWidth;

    private int pageType;

    private String gameId;
    /**
     * Stats path captured in onPageDocked after the item id is appended but before the page id is,
     * and set as the path of each request sent by loadPageContent.
     */
    private String currentPath;

    /**
     * Set by the first dock that passes onPageDocked's checks; until then onStart selects tab 0
     * instead of reloading the current page.
     */
    private boolean pageLoaded = false;

    private DetailsChangeListener detailsListener;
    /**
     * Web container drawn over the tab bar and pager; it starts INVISIBLE and is toggled by
     * setSecondContainerVisible.
     */
    private WebContainerLayout errorView;

    /**
     * The view's context comes from the service's application context, and pageType and gameId are
     * set before initView runs because getPageCount sizes pageViews and the tab width from
     * pageType.
     */
    public GameDetailLayout(RecentGameService service, String gameId, int pageType) {
        super(service.getApplicationContext());
        this.service = service;
        this.pageType = pageType;
        this.gameId = gameId;
        initView();
    }

    /**
     * Takes a length in dp and returns pixels: it multiplies by the display density and adds 0.5
     * before truncating, so toDp(38) at density 1.5 gives (int)(57 + 0.5) = 57, and at density 2
     * gives 76.
     */
    private int toDp(int pixel) {
        float scale = getContext().getResources().getDisplayMetrics().density;
		return (int)(pixel*scale + 0.5f);
    }

    public void setDetailsChangeListener(DetailsChangeListener listener) {
        detailsListener = listener;
    }
    /**
     * The pager and its adapter exist before the tab bar so setViewPager can bind them;
     * layoutChildren runs last because it adds the already configured views.
     */
    private void initView() {
        viewPager = new MarketViewPager(getContext());

         // PageAdapter indexes this array by position, so its length must equal the adapter count
         // from getPageCount.
         pageViews = new StateLayout[getPageCount()];
        pageAdapter = new PageAdapter();

        viewPager.setRepeatable(false);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);

        tabAdapter = new TabAdapter();
        tabBar = new TabBar(getContext());
        tabBar.setSoundEnbaled(true);
        // A fixed id is needed so the pager's RelativeLayout.BELOW rule in layoutChildren can
        // refer to the tab bar.
        tabBar.setId(10);
        tabBar.setCurrentTabClickListener(this);
        tabBar.setFocusable(true);
        tabBar.setAdapter(tabAdapter);
        tabBar.setSkipScrollingTab(true);
        tabBar.setViewPager(viewPager);
        tabBar.setOnTabSelectListener(this);

        // For pageType 7 at density 2 this is 3 * toDp(70) = 3 * 140 = 420 pixels.
        tabTotalWidth = getPageCount() * getTabItemWidth();
        tabHeight = toDp(38);

        layoutChildren();
    }

    protected int getTabItemWidth() {
        return toDp(70);
    }

    /**
     * Children are added in the order tab bar, pager, web container, and a ViewGroup draws later
     * children on top, so the web container covers both when shown.
     */
    private void layoutChildren() {
    	tabBar.setShowingTabCount(-1);
        tabBar.setVerticalOffsets(0, toDp(8));

        tabBar.setSelector(getContext().getResources().getDrawable(R.drawable.selector_transparent));
        tabBar.setBackgroundDrawable(DrawableUtils2.wrap(getContext().getResources().getDrawable(R.drawable.detail_tab)));
        // The tab bar spans the full width at tabHeight pixels and, having no position rule, sits
        // at the top.
        RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
        addView(tabBar, tabLayoutParams);

        LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager fills whatever space remains below the tab bar.
        viewLayoutParams.addRule(RelativeLayout.BELOW, tabBar.getId());
        addView(viewPager, viewLayoutParams);


        // Added with no rules, so it covers the whole layout including the tab bar.
        errorView = new WebContainerLayout(getContext());
        viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(errorView, viewLayoutParams);
        // INVISIBLE still takes layout space but is not drawn, and isSecondContainerVisible
        // reports it as hidden.
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the web container or hides it with GONE, then reports the new state to the listener if
     * one is set; it loads nothing itself, so StrategyListAdapter.onItemClick pairs it with
     * showSecondContainer.
     */
    public void setSecondContainerVisible(boolean visible) {
        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (detailsListener != null) {
            detailsListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Only VISIBLE counts, so both the initial INVISIBLE state and GONE return false.
     */
    public boolean isSecondContainerVisible() {
        return errorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets the container and loads the URL on the calling thread, then sends a
     * WebLoadCompleteRequest from TaskExecutor2 carrying the given stats path, the URL and
     * whatever error code errorView reports at the moment the task runs.
     */
    public void showSecondContainer(final String url, final String path) {
        errorView.resetState();
        errorView.loadUrl(url);

        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                WebLoadCompleteRequest request = new WebLoadCompleteRequest(getContext());
                request.setPath(path);
                request.setParams(url, errorView.getErrorCode()).send();
            }
        });
    }

    /**
     * Acts only while this layout is VISIBLE, for docks not caused by a drag, and for a position
     * inside pageViews. It resets the stats path to the root node, appends the item id, saves the
     * path as currentPath, loads the page, and only then appends the page id. Any exception is
     * logged, and pageLoaded stays true because it is set first.
     */
    @Override
    public void onPageDocked(int position, boolean fromDrag) {
        if (getVisibility() == View.VISIBLE) {
            if (!fromDrag && position >= 0) {
				try {
				if (position < pageViews.length) {
					pageLoaded = true;

                    StatsReporter.resetPath(getRootUiNode(), false);
					final long systemChildNodeId = getItemId2(position);

					StatsReporter.appendPath(systemChildNodeId);
                    // Captured before the page id is appended; for pageType 5 at position 1 the
                    // path holds the root and then 51380227, and 51576832 is appended only after
                    // load().
                    currentPath = StatsReporter.getPath();

					pageViews[position].load();

					StatsReporter.appendPath(getPageId(position));
				}

				} catch (Exception e) {
					Logger.error(e);
				}

			}
		}
	}

    /**
     * Appends the root node and makes the layout visible, which onPageDocked requires. On first
     * start it selects tab 0 without animation; once a page has docked it instead reloads the
     * selected tab's page, but only when the pager is neither being dragged nor settling.
     */
    @Override
    public void onStart() {
        StatsReporter.appendPath(getRootUiNode());
        setVisibility(View.VISIBLE);
        if (viewPager == null) return;
        if (!pageLoaded) {
            selectTab(0,false);
        } else {
            if (viewPager != null && !viewPager.isDragging() && !viewPager.isSettling()) {
                int position = tabBar.getSelection();
                if (position >= 0 && position < pageViews.length) {
                    pageViews[position].load();
                }
            }
        }
    }

    /**
     * Positions outside the tab bar's tab count are ignored, so selecting tab 0 with no tabs does
     * nothing.
     */
    private void selectTab(int position, boolean smooth) {
        if (tabBar != null) {
            if (position >= 0 && position < tabBar.getTotalTabCount()){
                tabBar.setCurrentTab(position, smooth);
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy2() {
        setVisibility(View.GONE);
    }

    @Override
    public int getSelection() {
        return 0;
    }

    /**
     * Maps pageType and position to the node id appended after the root in onPageDocked; each kind
     * of page keeps one id at any position: 51380225 for pages from createStrategyPage, 51380226
     * for createGiftPage, 51380227 for createActionPage. Any unmatched pair gives 0, e.g. pageType
     * 6 at position 2.
     */
    @Override
    public long getItemId2(int position) {
        long id = 0;
        switch (pageType){
            case 1:
                id = 51380225L;
                break;
            case 2:
                id = 51380226L;
                break;
            case 3:
                if (position == 0) {
                    id = 51380225L;
                } else if (position == 1){
                    id = 51380226L;
                }
                break;
            case 4:
                id = 51380227L;
                break;
            case 5:
                if (position == 0) {
                    id = 51380225L;
                } else if (position == 1){
                    id = 51380227L;
                }
                break;
            case 6:
                if (position == 0) {
                    id = 51380226L;
                } else if (position == 1) {
                    id = 51380227L;
                }
                break;
            case 7:
                if (position == 0) {
                    id = 51380225L;
                } else if (position == 1) {
                    id = 51380226L;
                } else if (position == 2) {
                    id = 51380227L;
                }
                break;
        }
        return id;
    }

    /**
     * Same mapping as getItemId2 but for the id appended after load(): 51445760 for strategy
     * pages, 51511296 for gift pages, 51576832 for action pages, and 0 for any unmatched pair.
     */
    @Override
    public long getPageId(int position) {
        long id = 0;
        switch (pageType){
            case 1:
                id = 51445760L;
                break;
            case 2:
                id = 51511296L;
                break;
            case 3:
                if (position == 0) {
                    id = 51445760L;
                } else if (position == 1){
                    id = 51511296L;
                }
                break;
            case 4:
                id = 51576832L;
                break;
            case 5:
                if (position == 0) {
                    id = 51445760L;
                } else if (position == 1){
                    id = 51576832L;
                }
                break;
            case 6:
                if (position == 0) {
                    id = 51511296L;
                } else if (position == 1) {
                    id = 51576832L;
                }
                break;
            case 7:
                if (position == 0) {
                    id = 51445760L;
                } else if (position == 1) {
                    id = 51511296L;
                } else if (position == 2) {
                    id = 51576832L;
                }
                break;
        }
        return id;
    }

    /**
     * Root of every stats path this layout builds; onStart appends it and onPageDocked resets to
     * it.
     */
    @Override
    public long getRootUiNode() {
        return 51380224L;
    }

    /**
     * Returns one of three fixed titles, one per kind of page, in the same position order as
     * createPage, so each tab shows the title of the page built at that position; unmatched pairs
     * give null.
     */
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (pageType){
            case 1:
                title = "攻略";
                break;
            case 2:
                title = "礼包";
                break;
            case 3:
                if (position == 0) {
                    title = "攻略";
                } else if (position == 1) {
                    title = "礼包";
                }
                break;
            case 4:
                title = "活动";
                break;
            case 5:
                if (position == 0) {
                    title = "攻略";
                } else if(position == 1) {
                    title = "活动";
                }
                break;
            case 6:
                if (position == 0) {
                    title = "礼包";
                } else if(position == 1) {
                    title = "活动";
                }
                break;
            case 7:
                if (position == 0) {
                    title = "攻略";
                } else if (position == 1) {
                    title = "礼包";
                } else if (position == 2) {
                    title = "活动";
                }
                break;
        }
        return title;
    }

    /**
     * Starts the request for the page at this position, writing into a freshly assigned list field
     * and tagging it with currentPath; pageView is ignored and the result is always true. Each
     * request kind passes gameId and the same arguments in every pageType branch, so adding a
     * pageType only needs the position-to-kind choice.
     */
    public boolean loadPageContent(int position, View pageView) {
        switch (pageType){
            case 1:
                strategyItems = new ArrayList<AreaItemInfo>();
                AreaListProtocol areaListTask = new AreaListProtocol(getContext());
                areaListTask.setPath(currentPath);
                areaListTask.setParams(null, gameId, 1).setOutput(strategyItems).send();
                break;
            case 2:
                giftItems = new ArrayList<GiftInfo>();
                GiftsMoreRequest giftListTask = new GiftsMoreRequest(getContext());
                giftListTask.setPath(currentPath);
                giftListTask.setParams(gameId, 0, 20).setOutput(giftItems).send();
                break;
            case 3:
                if (position == 0) {
                    strategyItems = new ArrayList<AreaItemInfo>();
                    AreaListProtocol areaListTask1 = new AreaListProtocol(getContext());
                    areaListTask1.setPath(currentPath);
                    areaListTask1.setParams(null, gameId, 1).setOutput(strategyItems).send();
                } else if (position == 1) {
                    giftItems = new ArrayList<GiftInfo>();
                    GiftsMoreRequest giftListTask1 = new GiftsMoreRequest(getContext());
                    giftListTask1.setPath(currentPath);
                    giftListTask1.setParams(gameId, 0, 20).setOutput(giftItems).send();
                }
                break;
            case 4:
                actionItems = new ArrayList<ActionInfo>();
                SoftActivityDataListTask softActionListTask = new SoftActivityDataListTask(getContext());
                softActionListTask.setPath(currentPath);
                softActionListTask.setParams(0, 20, null, gameId).setOutput(actionItems).send();
                break;
            case 5:
                if (position == 0) {
                    strategyItems = new ArrayList<AreaItemInfo>();
                    AreaListProtocol areaListTask1 = new AreaListProtocol(getContext());
                    areaListTask1.setPath(currentPath);
                    areaListTask1.setParams(null, gameId, 1).setOutput(strategyItems).send();
                } else if (position == 1) {
                    actionItems = new ArrayList<ActionInfo>();
                    SoftActivityDataListTask softActionListTask1 = new SoftActivityDataListTask(getContext());
                    softActionListTask1.setPath(currentPath);
                    softActionListTask1.setParams(0, 20, null, gameId).setOutput(actionItems).send();
                }
                break;
            case 6:
                if (position == 0) {
                    giftItems = new ArrayList<GiftInfo>();
                    GiftsMoreRequest giftListTask1 = new GiftsMoreRequest(getContext());
                    giftListTask1.setPath(currentPath);
                    giftListTask1.setParams(gameId, 0, 20).setOutput(giftItems).send();
                } else if (position == 1) {
                    actionItems = new ArrayList<ActionInfo>();
                    SoftActivityDataListTask softActionListTask1 = new SoftActivityDataListTask(getContext());
                    softActionListTask1.setPath(currentPath);
                    softActionListTask1.setParams(0, 20, null, gameId).setOutput(actionItems).send();
                }
                break;
            case 7:
                if (position == 0) {
                    strategyItems = new ArrayList<AreaItemInfo>();
                    AreaListProtocol areaListTask1 = new AreaListProtocol(getContext());
                    areaListTask1.setPath(currentPath);
                    areaListTask1.setParams(null, gameId, 1).setOutput(strategyItems).send();
                } else if (position == 1) {
                    giftItems = new ArrayList<GiftInfo>();
                    GiftsMoreRequest giftListTask1 = new GiftsMoreRequest(getContext());
                    giftListTask1.setPath(currentPath);
                    giftListTask1.setParams(gameId, 0, 20).setOutput(giftItems).send();
                } else if (position == 2) {
                    actionItems = new ArrayList<ActionInfo>();
                    SoftActivityDataListTask softActionListTask1 = new SoftActivityDataListTask(getContext());
                    softActionListTask1.setPath(currentPath);
                    softActionListTask1.setParams(0, 20, null, gameId).setOutput(actionItems).send();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds the list for the position in the same kind order as getPageTitle; the one-page types
     * 1, 2 and 4 also hide the tab bar, since there is nothing to switch between. Unmatched pairs
     * return null.
     */
    public View createPage(int position) {
        View pageView = null;

        switch (pageType){
            case 1:
                tabBar.setVisibility(View.GONE);
                pageView = createStrategyPage();
                break;
            case 2:
                tabBar.setVisibility(View.GONE);
                pageView = createGiftPage();
                break;
            case 3:
                if (position == 0) {
                    pageView = createStrategyPage();
                } else if (position == 1) {
                    pageView = createGiftPage();
                }
                break;
            case 4:
                tabBar.setVisibility(View.GONE);
                pageView = createActionPage();
                break;
            case 5:
                if (position == 0) {
                    pageView = createStrategyPage();
                } else if (position == 1) {
                    pageView = createActionPage();
                }
                break;
            case 6:
                if (position == 0) {
                    pageView = createGiftPage();
                } else if (position == 1) {
                    pageView = createActionPage();
                }
                break;
            case 7:
                if (position == 0) {
                    pageView = createStrategyPage();
                } else if (position == 1) {
                    pageView = createGiftPage();
                } else if (position == 2) {
                    pageView = createActionPage();
                }
                break;
        }

        return pageView;
    }

    /**
     * This count sizes pageViews and is the item count of both PageAdapter and TabAdapter; a
     * pageType outside 1 to 7 falls to three.
     */
    public int getPageCount() {
        int pageCount = 0;
        switch (pageType){
            case 1:
            case 2:
            case 4:
                pageCount = 1;
                break;
            case 3:
            case 5:
            case 6:
                pageCount = 2;
                break;
            case 7:
                pageCount = 3;
                break;
            default:
                pageCount = 3;
                break;
        }
        return pageCount;
    }

    @Override
    public View getTabBar() {
        return tabBar;
    }

    /**
     * Shared styling for all three list pages: gray background with the matching cache color hint,
     * no vertical scroll bar, and the common selector, divider and divider height resources.
     */
    private PinnedHeaderListView createListView() {
        PinnedHeaderListView listView = new PinnedHeaderListView(getContext());
        listView.setCacheColorHint(getContext().getResources().getColor(R.color.gray_bg_color));
        listView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_bg_color));
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(getContext().getResources().getDrawable(R.drawable.selector_share));
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.app_home_item_divider));
        listView.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.list_divider_height));
        return listView;
    }

    /**
     * Replaces any earlier strategyAdapter and passes this layout so the adapter can open the web
     * container when an item is clicked.
     */
    private PinnedHeaderListView createStrategyPage() {
        PinnedHeaderListView listView = createListView();
        strategyAdapter =  new StrategyListAdapter(this, getContext(), strategyItems, listView, service, gameId);
        listView.setAdapter(strategyAdapter);
        strategyAdapter.setAutoLoad(true);
        return listView;
    }
    /**
     * Replaces any earlier giftAdapter; unlike the strategy adapter it gets no reference to this
     * layout.
     */
    private PinnedHeaderListView createGiftPage() {
        PinnedHeaderListView listView = createListView();
        giftAdapter = new GiftListAdapter5(getContext(), giftItems, listView, service, gameId);
        listView.setAdapter(giftAdapter);
        giftAdapter.setAutoLoad(true);
        return listView;
    }
    /**
     * Replaces any earlier actionAdapter, built from the actionItems list assigned by
     * loadPageContent.
     */
    private PinnedHeaderListView createActionPage() {
        PinnedHeaderListView listView = createListView();
        actionAdapter = new ActionListAdapter(getContext(), actionItems, listView, service, gameId);
        listView.setAdapter(actionAdapter);
        actionAdapter.setAutoLoad(true);
        return listView;
    }


    @Override
    public void onScrollStarted() {

    }

    @Override
    public void onScrollFinished() {

    }

    @Override
    public void onCurrentTabClicked(int position) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void setTabSelected(int position, boolean animate) {

    }

    @Override
    public void refresh() {
    }

    @Override
    public void onReload() {
    }

    @Override
    public void scrollToTop(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Serves one StateLayout per page, built on first request and cached in pageViews so the pager
     * always gets the same instance; convertView is ignored. The count comes from getPageCount,
     * observers are not kept, and ids equal positions and are declared stable.
     */
    public class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return pageViews[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StateLayout view = pageViews[position];
            if (view == null) {
                // The anonymous StateLayout captures position, so each cached layout always loads
                // and creates the page for the slot it was built for.
                view = new StateLayout(getContext()) {
                    @Override
                    public boolean loadContent(View pageView) {
                        return loadPageContent(position, pageView);
                    }

                    @Override
                    public View createLoadedView() {
                        // Gives no view when the StateLayout has no context.
                        if (getContext() == null){
                            return null;
                        }else {
                            return createPage(position);
                        }
                    }
                };

                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                pageViews[position] = view;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() <= 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Builds one BubbleTagView per tab showing the title from getPageTitle; getItem gives null
     * because a tab needs only its position.
     */
    public class TabAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            BubbleTagView v = null;
            // A recycled BubbleTagView is reused; otherwise one is created with the press override
            // and the 11 dp bubble sizing, which happens only once per view.
            if (convertView instanceof BubbleTagView) {
                v = (BubbleTagView) convertView;
            } else {
                v = new BubbleTagView(getContext(), 0, false) {
                    @Override
                    public void setPressed(boolean pressed) {
                        // ignore the press state passed down from a pressed parent
                        if (pressed
                                && getParent() instanceof View
                                && ((View) getParent()).isPressed()) {
                            return;
                        }
                        super.setPressed(pressed);
                    }
                };
                v.setBubbleTextSizeWithUnit(0, toDp(11));
                v.getBubbleView().setMinWidth(toDp(11));
                v.setBubbleHeight(toDp(11));
            }

            // Colors, text, text size and the hidden bubble are set on every call, so a reused
            // view always shows this position's title.
            v.setTagTextColor(getContext().getResources().getColorStateList(R.color.detail_textcolor));
            v.setBubbleTextColor(getContext().getResources().getColor(R.color.holo_red));
            v.setBubbleBackground(getContext().getResources().getDrawable(R.drawable.point_red));
            v.setTagText(getPageTitle(position));
            v.setTagTextSizeWithUnit(0, toDp(14));
            v.setBubbleVisible(false);
            return v;
        }
    }
}
