/*
 * Hosts a set of pages in a MarketViewPager inside a RelativeLayout, with an optional tab strip
 * that is either a TabBar or a PagerTabBar3, as usesPagerTabBar decides. The constructors run the
 * onInitWithInfo and onInit hooks and then createViews, which sizes the per-page arrays from
 * getInnerCount. createViews also wires a PageAdapter that builds one StatefulFrameLayout per
 * position on demand, and that adapter sends content creation, loading and state questions back to
 * the subclass's abstract and overridable methods. Tab selection goes through selectTab to the
 * active bar, which drives the pager. When the pager settles on a page, onPageDocked records stats
 * nodes, sets child creation on the sibling pages, loads the page and dispatches launch
 * parameters.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketViewPager;

/**
 * Base class for pages
 */
@SuppressLint("NewApi")
public abstract class BaseFramePage extends RelativeLayout
        implements TabBar.OnCurrentTabClickListener, TabBar.OnTabSelectListener,
        PagerBase.OnPageChangeListener, PagerTabBar3.OnCurrentTabClickListener,
        PagerTabBar3.OnTabSelectListener, PageController, ScrollHelper.ScrollGuard {
    /**
     * One slot per page, sized in createViews. onInterceptTouchEvent checks only the slot of the
     * current selection, so a shown GIF view there can take whole gestures.
     */
    public GifImageView[] gifImageViews;

    /**
     * Used only when usesPagerTabBar() returns true; otherwise simpleTabBar is used. Both stay
     * null in single-page mode.
     */
    private PagerTabBar3 pagerTabBar;
    protected TabBar simpleTabBar;
    protected MarketViewPager viewPager;

    /**
     * Filled on demand by PageAdapter.getView and indexed by page position. The length is fixed at
     * getInnerCount() when createViews runs.
     */
    private StatefulFrameLayout[] pageViews;
    // 各页面无内容时显示的布局
    private RelativeLayout[] pageLayouts;
    /**
     * Together with densityDpi above 160, this selects the bottom-aligned, fixed-width tab bar
     * layout in applyTabBarStyle.
     */
    protected boolean landscapeStyle = false;
    /**
     * Tab count times tab item width, computed once in createViews and used only for the landscape
     * tab layout. For example, 4 tabs of 90 px give 360 px.
     */
    private int tabBarWidth;
    protected int tabHeight;
    /**
     * Captured once in createViews, so a later density change is not seen by applyTabBarStyle.
     */
    private int densityDpi;

    private boolean tabRepeat = false;
	/**
	 * Holds the stats path captured on the last accepted onPageDocked, unless it is replaced
	 * through setPath.
	 */
	private String path;
    /**
     * Stays false until the first onPageDocked that passes its checks. onShow2 uses it to choose
     * between selecting the default tab and reloading the current page.
     */
    private boolean docked = false;
    /**
     * Opaque storage that is only read and written through getRpParams and setRpParams.
     */
    private Object[] rpParams;
    /**
     * These three fields are overwritten each time getPageLayout builds a new position, so they
     * refer only to the most recently built empty-state layout.
     */
    private RelativeLayout alternateLayout = null;
    private RelativeLayout contentLayout = null;
    private RelativeLayout.LayoutParams centerLayoutParams = null;
    /**
     * Nulled by destroy. The PageAdapter content callbacks check it before creating views.
     */
    protected MarketBaseActivity activity;

    /**
     * Set only by the first constructor; every other constructor leaves it at 0.
     */
    private int tabType;
    /**
     * Read by the pager through needCreateChildOnLayout. onPageDocked rewrites it on every
     * BaseFramePage tab of MainActivity.
     */
    private boolean createChildOnLayout = true;
    private TabAdapter tabAdapter;
    private PageAdapter pageAdapter;
    /**
     * Passed to ActionDispatcher on every accepted dock. It is never cleared and is null until
     * setLaunchedParams runs.
     */
    protected Object[] launchedParams = null;
    /**
     * Read during construction to size the arrays and to decide whether any tab bar is built. A
     * later setSinglePage changes getInnerCount but not views that already exist.
     */
    protected boolean singlePage;
    /**
     * Shared by the retry buttons of every empty-state layout. A click returns to the main
     * activity instead of reloading the page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MarketBaseActivity.returnToMain(activity);
        }
    };
    /**
     * 新建主页面。
     */
    public BaseFramePage(MarketBaseActivity activity, boolean landscapeStyle,
                         int tabType) {
        // This is the only constructor that sets tabType. singlePage stays false, so a tab bar is
        // built.
        super(activity);
        this.activity = activity;
        this.landscapeStyle = landscapeStyle;
        this.tabType = tabType;
        init();
    }


    /**
     * 新建主页面。
     */
    public BaseFramePage(MarketBaseActivity activity, boolean landscapeStyle,
                         boolean singlePage) {
        // init runs inside this constructor, so subclass overrides such as onInit or getPageCount
        // run before the subclass's own field initializers.
        super(activity);
        this.activity = activity;
        this.landscapeStyle = landscapeStyle;
        this.singlePage = singlePage;
        init();
    }

    public BaseFramePage(MarketBaseActivity activity, boolean landscapeStyle,
                         boolean singlePage, AppInfo info, boolean navigation) {
        // info and navigation go only to the onInitWithInfo hook, which runs before onInit and
        // createViews.
        super(activity);
        this.activity = activity;
        this.landscapeStyle = landscapeStyle;
        this.singlePage = singlePage;
        initWithInfo(activity, info, navigation);
    }


    /**
     * 新建主页面。
     */
    public BaseFramePage(final MarketBaseActivity activity,
                         boolean landscapeStyle) {
        // Delegates with singlePage set to false, which gives a tabbed page and leaves tabType at
        // 0.
        this(activity, landscapeStyle, false);
    }


    /**
     * Returns null when the host is any other activity. onPageDocked checks for that before
     * touching the tab list.
     */
    public MainActivity getMainActivity() {
        if (this.activity instanceof MainActivity) {
            return (MainActivity) this.activity;
        }
        return null;
    }


    public MarketBaseActivity getActivity() {
        return this.activity;
    }


    /**
     * Returns MainActivity's own navigation bar, not this page's tab strip, and null for other
     * hosts.
     */
    public View getNaviBar() {
        if (this.activity instanceof MainActivity) {
            return ((MainActivity) this.activity).getTabBarView();
        }
        return null;
    }


    @Override
    public View getTabBar() {
        // Returns null in single-page mode because neither bar is created there.
        if (usesPagerTabBar()) {
            return this.pagerTabBar;
        }
        return this.simpleTabBar;
    }


    public MarketViewPager getViewPager() {
        return this.viewPager;
    }


    /**
     * Does nothing when the active bar is null, as in single-page mode.
     */
    public void setTabBarVisibility(int visibility) {
        if (this.usesPagerTabBar()) {
            if (this.pagerTabBar != null) {
                this.pagerTabBar.setVisibility(visibility);
            }
        } else if (this.simpleTabBar != null) {
            this.simpleTabBar.setVisibility(visibility);
        }
    }

    public String getPath() {
        return path;
    }
    public TabAdapter getTabAdapter() {
        return tabAdapter;
    }

    public PageAdapter getPageAdapter() {
        return pageAdapter;
    }

    /**
     * Returns null for a negative or out-of-range index, before createViews, or for a slot the
     * adapter has not built yet.
     */
    protected View getLoadedPageView(int pageIndex) {
        if (pageIndex >= 0 && this.pageViews != null && this.pageViews.length > pageIndex && this.pageViews[pageIndex] != null) {
            return pageViews[pageIndex].getLoadedView();
        }

        return null;
    }

    /**
     * Range-checked like getLoadedPageView, but it can still return null for a slot that has not
     * been built.
     */
    public StatefulFrameLayout getPageView(int pageIndex) {
        if (pageIndex >= 0 && this.pageViews != null && this.pageViews.length > pageIndex) {
            return this.pageViews[pageIndex];
        }
        return null;
    }

    /**
     * getSelection yields 0 when no tab bar exists, so in single-page mode this returns slot 0.
     */
    public StatefulFrameLayout getCurrentPageView() {
        int selection = getSelection();
        if (selection >= 0 && this.pageViews != null && this.pageViews.length > selection) {
            return this.pageViews[selection];
        }
        return null;
    }
    public int getTabType() {
        return this.tabType;
    }


    public TabBar getTab2() {
        return simpleTabBar;
    }


    public int getTabHeight() {
        return tabHeight;
    }


    public MarketViewPager getPager() {
        return viewPager;
    }


    public Object[] getRpParams() {
        return rpParams;
    }


    /**
     * Registers the view with the pager's interceptor list. Does nothing before createViews or
     * after destroy.
     */
    public void addHeaderView2(View view) {
        if (this.viewPager == null) {
            return;
        }

        this.viewPager.addInterceptorView(view);
    }


    /**
     * Removes the view from the pager's interceptor list; the call is the reverse of
     * addHeaderView2.
     */
    public void addFooterView(View view) {
        if (viewPager == null) {
            return;
        }

        this.viewPager.removeInterceptorView(view);
    }


    public boolean hasPagerTouchDispatcher() {
        if (viewPager != null) {
            return viewPager.getTouchDispatcher() != null;
        }
        return false;
    }


    public void setPagerTouchDispatcher(MarketViewPager.TouchDispatcher touchDispatcher) {
        if (viewPager == null) {
            return;
        }

        this.viewPager.setTouchDispatcher(touchDispatcher);
    }


    public void setPath(String path) {
        this.path = path;
    }


    public void setSinglePage(boolean singlePage) {
        this.singlePage = singlePage;
    }


    /**
     * 设置参数
     */
    public void setRpParams(Object[] params) {
        this.rpParams = params;
    }


    /**
     * onPageDocked also sets this on every BaseFramePage tab of MainActivity, so a value set here
     * can be overwritten on the next dock.
     */
    public void setOnlayoutNeedCreatChild(boolean onlayoutNeedCreatChild) {
        this.createChildOnLayout = onlayoutNeedCreatChild;
    }


    /**
     * The onInit hook runs before createViews so that subclass state, such as the page count, is
     * ready when the arrays are sized.
     */
    protected void init() {
        onInit();
        createViews();
    }


    /**
     * The resulting order is onInitWithInfo, then onInit, then createViews.
     */
    protected void initWithInfo(final MarketBaseActivity activity,
                                AppInfo info, boolean navigation) {
        onInitWithInfo(activity, info, navigation);
        init();
    }


    protected void onInit() {

    }


    protected void onInitWithInfo(final MarketBaseActivity activity,
                                  AppInfo info, boolean navigation) {

    }


    /**
     * The pager asks for this through its needCreateChildOnLayout override, so a change takes
     * effect on later layout passes.
     */
    protected boolean shouldCreateChild() {
        return createChildOnLayout;
    }


    protected void createViews() {
        // The anonymous pager sends its paging-disable and child-creation decisions back to
        // isSwipeBlocked and shouldCreateChild on this page. Fling is fixed on and overscroll is
        // fixed off.
        viewPager = new MarketViewPager(activity) {
            @Override
            protected boolean isPagingDisabled() {
                return isSwipeBlocked();
            }


            @Override
            protected boolean needCreateChildOnLayout() {
                return shouldCreateChild();
            }


            @Override
            protected boolean isFlingEnabled() {
                return true;
            }


            @Override
            protected boolean isOverScrollEnabled() {
                return false;
            }
        };
        // Lets code that holds only the pager reach its owning page through getTag.
        viewPager.setTag(this);

        if (viewPager == null) {
            return;
        }
        viewPager.setId(R.id.page);
        // All three arrays use the same count, and nothing resizes them later, so getPageCount
        // must give the same answer for the life of the page.
        gifImageViews = new GifImageView[getInnerCount()];
        pageViews = new StatefulFrameLayout[getInnerCount()];
        pageLayouts = new RelativeLayout[getInnerCount()];
        viewPager.setRepeatable(false);
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);

        // In tabbed mode exactly one bar type is created and linked to the pager with the shared
        // tabAdapter. applyTabBarStyle then lays the bar and the pager out.
        if (!singlePage) {
            tabAdapter = new TabAdapter();
            if (usesPagerTabBar()) {
                pagerTabBar = new PagerTabBar3(activity);

                pagerTabBar.setSoundEnbaled(true);
                pagerTabBar.setId(R.id.page_tab);
                pagerTabBar.setFocusable(true);
                pagerTabBar.setAdapter(tabAdapter);
                pagerTabBar.setViewPager(viewPager);
                pagerTabBar.setOnTabSelectListener(this);
                pagerTabBar
                        .setShowingTabCount(-2);
                pagerTabBar.setFlingEnbaled(true);
                pagerTabBar.setSkipScrollingTab(true);
                pagerTabBar.setCurrentTabClickListener(this);
                int padding = getActivity().getThemeDimenPixelSize(
                        R.dimen.menu_item_padding_top);
                pagerTabBar.setVerticalOffsets(0, padding);
                pagerTabBar.setSelector(getActivity().getThemeDrawable(
                        R.drawable.common_selector_main_back2));

            } else {
                simpleTabBar = new TabBar(activity);
                simpleTabBar.setSoundEnbaled(true);
                simpleTabBar.setId(R.id.page_tab);
                simpleTabBar.setCurrentTabClickListener(this);
                simpleTabBar.setFocusable(true);
                simpleTabBar.setAdapter(tabAdapter);
                simpleTabBar.setSkipScrollingTab(true);
                simpleTabBar.setViewPager(viewPager);
                simpleTabBar.setOnTabSelectListener(this);
                simpleTabBar.setScrollEnabled(false);
            }
            // The bar width is computed from the initial tab count and is not updated if the
            // number of tabs changes.
            tabBarWidth = getTabCount() * getTabItemWidth();
            tabHeight = activity
                    .getThemeDimenPixelSize(R.dimen.navi_item_height);

            densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
            // 设置菜单栏的样式
            applyTabBarStyle();
        } else {
            // In single-page mode there is no tab bar, so the pager is added directly and fills
            // the layout.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            addView(viewPager, params);

        }
    }


    /**
     * Override this to change the per-tab width that feeds tabBarWidth.
     */
    protected int getTabItemWidth() {
        return activity.getThemeDimenPixelSize(R.dimen.tab_item_width);
    }


    /**
     * 设置 横屏/竖屏模式
     */
    public void setLandscapeStyle(boolean landscapeStyle) {
        // The style is re-applied only when a tab bar exists. tabBarWidth and densityDpi keep the
        // values they got in createViews.
        this.landscapeStyle = landscapeStyle;
        if (!singlePage)
            applyTabBarStyle();
    }


    /**
     * Must only be called on a tabbed page, because the active bar is dereferenced without a null
     * check. The bar is touched only in portrait mode.
     */
    public void setTabRepeat(boolean isTabRepeat) {
        this.tabRepeat = isTabRepeat;
        // 每个Tab的数量重新刷新
        if (!landscapeStyle) {
            if (usesPagerTabBar()) {
                pagerTabBar.setShowingTabCount(-2);
            } else {
                simpleTabBar.setShowingTabCount(-1);
            }
        }
    }


    // 设置TabBar的样式
    private void applyTabBarStyle() {
        // There are two layouts. In landscape above 160 dpi, for example at 240 dpi, the pager
        // fills the page and the bar is bottom-aligned at tabBarWidth × tabHeight. Otherwise the
        // bar gets the tab background and relayoutTabBar stacks it above the pager. At exactly 160
        // dpi the second layout is used.
        if (viewPager == null)
            return;
        // 横屏且屏幕密度大于160dpi时
        if (landscapeStyle && densityDpi > 160) {
            // page be a full width of the screen
            LayoutParams fullParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Replaces the pager's layout params so that it spans the whole page in this layout.
            viewPager.setLayoutParams(fullParams);

            LayoutParams tabParams;
            if (usesPagerTabBar()) {
                pagerTabBar.setSelector(activity
                        .getThemeDrawable(R.drawable.common_selector_main_back));
                pagerTabBar.setBackgroundDrawable(null);
                // 先从根视图中移除
                removeView(pagerTabBar);

                // tab items layout on bottom
                tabParams = new LayoutParams(tabBarWidth, tabHeight);
                tabParams.addRule(ALIGN_PARENT_BOTTOM);
                pagerTabBar.setLayoutParams(tabParams);

            } else {
                simpleTabBar
                        .setShowingTabCount(-1);

                simpleTabBar.setVerticalOffsets(0, 0);

                simpleTabBar.setSelector(activity
                        .getThemeDrawable(R.drawable.common_selector_main_back));
                simpleTabBar.setBackgroundDrawable(null);

                // 先从根视图中移除
                removeView(simpleTabBar);

                // tab items layout on bottom
                tabParams = new LayoutParams(tabBarWidth, tabHeight);
                tabParams.addRule(ALIGN_PARENT_BOTTOM);
                simpleTabBar.setLayoutParams(tabParams);

            }

        } else if (usesPagerTabBar()) {
            // The theme background is wrapped before it is set as the tab background, and the same
            // is done on the simple-bar path below.
            pagerTabBar.setBackgroundDrawable(DrawableUtils2.wrap(activity
                    .getThemeDrawable(R.drawable.page_tab_bg)));

            relayoutTabBar();
        } else {
            simpleTabBar.setShowingTabCount(-1);


            int offsets = activity.getThemeDimenPixelSize(R.dimen.menu_item_padding_top);
            simpleTabBar.setVerticalOffsets(0, offsets);

            simpleTabBar.setSelector(activity
                    .getThemeDrawable(R.drawable.common_selector_main_back2));

            simpleTabBar.setBackgroundDrawable(DrawableUtils2.wrap(activity
                    .getThemeDrawable(R.drawable.page_tab_bg)));

            relayoutTabBar();
        }
    }


    protected void relayoutTabBar() {
        // The bar is added before the pager is re-added because the pager's BELOW rule refers to
        // the bar's id. The bar is also detached from any other parent, since addView on a view
        // that already has a parent throws.
        if (usesPagerTabBar()) {
            // 先从根视图中移除，再重新添加
            removeView(pagerTabBar);
            LayoutParams tabParams;

            // root view contains pager and tab
            tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
            if (pagerTabBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) pagerTabBar.getParent())
                        .removeView(pagerTabBar);
            }

            addView(pagerTabBar, tabParams);
            removeView(viewPager);

            // contains: pager tabBar
            LayoutParams pagerParams;
            pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            pagerParams.addRule(RelativeLayout.BELOW, pagerTabBar.getId());
            // The pager starts below the bar plus an extra theme margin, tab_bar_height_2.
            pagerParams.topMargin = activity
                    .getThemeDimenPixelSize(R.dimen.tab_bar_height_2);
            addView(viewPager, pagerParams); // 页面放在TabBar下方
        } else {
            // 先从根视图中移除，再重新添加
            removeView(simpleTabBar);
            LayoutParams tabParams;

            // root view contains pager and tab
            tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
            if (simpleTabBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) simpleTabBar.getParent())
                        .removeView(simpleTabBar);
            }

            addView(simpleTabBar, tabParams);
            removeView(viewPager);

            // contains: pager tabBar
            LayoutParams pagerParams;
            pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            pagerParams.addRule(RelativeLayout.BELOW, simpleTabBar.getId());
            pagerParams.topMargin = activity
                    .getThemeDimenPixelSize(R.dimen.tab_bar_height_2);
            addView(viewPager, pagerParams); // 页面放在TabBar下方
        }
    }


    /**
     * Skips loading while the pager is being dragged or is settling. Each page view's
     * refreshContent comes through here.
     */
    public void loadPageIfIdle(int page) {
        if (viewPager == null) {
            return;
        }

        if (!viewPager.isDragging() && !viewPager.isSettling()) {
            loadPage(page);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the whole gesture when the current page's GIF view is shown and the event falls
        // inside it, so the pager and the children never receive it.
        if (this.gifImageViews != null) {
            if ((this.getSelection() >= 0)
                    && (this.getSelection() < gifImageViews.length)
                    && (gifImageViews[this.getSelection()] != null)
                    && (gifImageViews[this.getSelection()].isShown())) {
                if (gifImageViews[this.getSelection()].isEventInside(ev)) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When the current page's loaded view is a FloatingBannerView, that view's handleTouch
        // result decides the event; otherwise the normal RelativeLayout handling applies.
        if (getLoadedPageView(this.getSelection()) != null
                && getLoadedPageView(this.getSelection()) instanceof FloatingBannerView) {
            return ((FloatingBannerView) getLoadedPageView(this.getSelection()))
                    .handleTouch(event);
        } else {
            return super.onTouchEvent(event);
        }
    }


    public void resumeCurrentPage() {
        if (viewPager == null) {
            return;
        }

        // Acts only when the pager is idle, so it does not interfere with a drag or a settling
        // animation.
        if (!viewPager.isDragging() && !viewPager.isSettling()) {
            int selection = this.getSelection();
            // Unlike getCurrentPageView, no null check on pageViews itself; a slot not yet
            // bound by the adapter is skipped.
            if (selection >= 0 && selection < pageViews.length
                    && pageViews[selection] != null) {
                pageViews[selection].showUnloadedView();
            }
        }
    }


    @Override
    public void onShow2() {
        // The root stats node is entered before anything is shown. Before the first dock the
        // default tab is selected without animation and a layout is requested 200 ms later. After
        // a dock, the current page is reloaded if the pager is idle.
        StatsReporter.enterNode(getRootUiNode());
        setVisibility(VISIBLE);
        if (viewPager == null) {
            return;
        }
        if (!docked) {
            selectTab(getDefaultPage(), false);
            requestLayoutDelayed();
        } else {
            if (viewPager != null && !viewPager.isDragging()
                    && !viewPager.isSettling()) {
                int idx = this.getSelection();
                if (idx >= 0 && idx < pageViews.length) {
                    if (pageViews[idx] != null) {
                        pageViews[idx].load();
                    }
                }
            }
        }
    }

    /**
     * After 200 ms it asks the pager to lay out its pages, then walks up the parents and requests
     * layout on the first one that has no layout pending. The walk stops there because
     * requestLayout itself travels further up.
     */
    public void requestLayoutDelayed() {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager == null) {
                    return;
                }

                viewPager.requestPagesLayout();

                // 向上找到第一个未请求布局的父视图并请求布局
                ViewParent p = viewPager.getParent();
                while (p != null) {
                    if (!p.isLayoutRequested()) {
                        p.requestLayout();
                        break;
                    }

                    p = p.getParent();
                }
            }
        }, 200);
    }


    @Override
    public void onDestroy2() {
        setVisibility(INVISIBLE);
    }


    /**
     * Always animates. onShow2 uses the non-animated path for the initial default tab.
     */
    public void selectPage(int page) {
        selectTab(page, true);
    }


    @Override
    public void setTabSelected(int position, boolean smoothScroll) {
        selectTab(position, smoothScroll);
    }

    /**
     * Positions outside 0..getTotalTabCount()-1 are ignored without notice. For example, with 3
     * tabs, -1 or 3 does nothing. The pager follows through its link to the tab bar.
     */
    private void selectTab(int position, boolean smoothScroll) {
        if (usesPagerTabBar()) {
            if (pagerTabBar != null
                    && pagerTabBar.getTotalTabCount() > position
                    && position >= 0) {
                pagerTabBar.setCurrentTab(position, smoothScroll);
            }
        } else {
            if (simpleTabBar != null) {
                if (simpleTabBar.getTotalTabCount() > position
                        && position >= 0) {
                    simpleTabBar
                            .setCurrentTab(position, smoothScroll);
                }
            }
        }
    }


    @Override
    public int getSelection() {
        if (usesPagerTabBar()) {
            if (pagerTabBar != null) {
                return pagerTabBar.getSelection();
            }
            return 0;
        }
        if (simpleTabBar != null) {
            return simpleTabBar.getSelection();
        }
        return 0;
    }


    @Override
    public void onCurrentTabClicked(int currentTab) {
        // Logs the tap on the already selected tab before passing it on to onTabClicked.
        EventLogger.getInstance(activity).log(
                "CLICK_TAB_BACK_TO_TOP", 1);
        onTabClicked(currentTab);
    }


    /**
     * Called by TabAdapter.getView after the standard styling and with the bubble hidden, so an
     * override can set badges or show the bubble.
     */
    public void onTabBound(int position, TabBadgeView tabHost) {

    }


    @Override
    public void onPageSelected(final int position) {
        // Posted so that onTabSelected runs after the current pass. It is skipped when the
        // activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onTabSelected(position);
                }
            });
        }
    }


    public void onTabSelected(int position) {

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        getSelection();
    }


    @Override
    public void onPageDocked(final int pos, boolean smoothScroll) {

        if (getVisibility() == View.VISIBLE && !smoothScroll && pos >= 0) {
            try {
                if (pos < pageViews.length) {
                    viewPager.getLastDockedPosition();

                    Logger.e("==== PageGroup onPageDocked show pos " + pos + ",sel "
                            + this.getSelection() + "," + smoothScroll + ","
                            + getVisibility() + "," + this);

                    docked = true;
                    StatsReporter.resetNode(getRootUiNode(),
                            false);
                    StatsReporter.enterNode(
                            getPageNode(pos));
                    path = StatsReporter.getPath();
                    if (this.getMainActivity() != null) {
                        // An isolated page turns off child creation on layout for every
                        // BaseFramePage tab in MainActivity; any other page turns it back on for
                        // all of them.
                        if (isPageIsolated(pos)) {
                            for (PageController tab : this.getMainActivity()
                                    .getTabs()) {
                                if (tab instanceof BaseFramePage) {
                                    ((BaseFramePage) tab)
                                            .setOnlayoutNeedCreatChild(false);
                                }
                            }
                        } else {
                            for (PageController tab : this.getMainActivity()
                                    .getTabs()) {
                                if (tab instanceof BaseFramePage) {
                                    ((BaseFramePage) tab)
                                            .setOnlayoutNeedCreatChild(true);
                                }
                            }
                        }
                        DynamicWebManager.getInstance(this.getMainActivity())
                                .checkSessionAndReload(3);
                    }

                    // Loads unless the offline view is showing while the network is disabled. For
                    // example, an offline view with the network enabled still triggers a load.
                    if (pageViews[pos] != null
                            && (!pageViews[pos].isOfflineViewVisible()
                            || !MarketApplication.isNetworkDisabled())) {
                        Logger.e(" mPages[position].show() position "
                                + pos + ", shown "
                                + pageViews[pos].isShown());
                        pageViews[pos].load();
                    }

                    AppLog.log("==== PageGroup onPageDocked show pos " + pos + ",sel "
                            + this.getSelection() + "," + smoothScroll + ","
                            + getVisibility() + "," + this);

                    StatsReporter.enterNode(
                            getPageDetailNode(pos));

                    notifyLaunchedParams();

                    AppManager.getInstance((Context) getActivity())
                            .onPageShown(this, pos);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The params are kept and dispatched again on every later dock.
     */
    protected void setLaunchedParams(Object... params) {
        this.launchedParams = params;
    }


    protected void notifyLaunchedParams() {
        ActionDispatcher.getInstance().dispatch(getActivity(), this,
                launchedParams);
    }


    /**
     * Has no bounds or null-slot check, so the position must already have been built by the
     * PageAdapter.
     */
    public void resumePage(int position) {
        if (pageViews != null) {
            pageViews[position].showUnloadedView();
        }
    }


    @Override
    public void onStop2() {
        // Pages are torn down on stop rather than in onDestroy2.
        destroy();
    }


    /**
     * Empties every page slot but keeps the arrays. It releases and nulls the pager, then drops
     * the activity, after which the methods that check viewPager return early.
     */
    public void destroy() {
        if (pageViews != null) {
            int count = pageViews.length;
            for (int i = 0; i < count; i++) {
                if (pageViews[i] != null) {
                    pageViews[i] = null;
                }
            }
        }
        if (viewPager != null) {
            viewPager.setTouchDispatcher(null);
            viewPager.release();
            viewPager = null;
        }
        activity = null;
    }


    /**
     * Single-page mode always reports 1, whatever getPageCount returns.
     */
    private int getInnerCount() {
        if (singlePage) {
            return 1;
        } else {
            return getPageCount();
        }
    }


    /**
     * Consulted both at creation and later on, so an override should return the same value every
     * time.
     */
    public boolean usesPagerTabBar() {
        return false;
    }


    protected int getTabCount() {
        return getInnerCount();
    }


    /**
     * Feeds StatefulFrameLayout.shouldResetStateOnFail for each page.
     */
    public boolean canRetryPage(int position) {
        return true;
    }


    /**
     * Feeds StatefulFrameLayout.shouldShowContent for each page.
     */
    public boolean canPreloadPage(int page) {
        return true;
    }


    public abstract CharSequence getTabTitle(int position);


    public abstract int getPageCount();


    public int getDefaultPage() {
        return 0;
    }


    public DynamicTabs.Tab getCurrentSelectedDynamicTab() {
        return null;
    }


    protected boolean isPageRefreshing(int page) {
        return false;
    }


    public float getTagTextSize() {
        // The pixel size is returned as a float and is later applied with unit 0, which is
        // TypedValue.COMPLEX_UNIT_PX.
        return activity.getThemeDimenPixelSize(R.dimen.text_tab_size);

    }


    /**
     * Called by loadPageIfIdle, so it never runs while the pager is dragging or settling.
     */
    public abstract void loadPage(int page);


    /**
     * Each page view's loadContent returns this result for its position.
     */
    public abstract boolean onPageTouch(int position, View contentView);


    /**
     * Called from each page view's createContentView, followed by onPageViewReady, unless the
     * activity is already null.
     */
    public abstract View createPageView(int position);


    public void onPageViewReady(View pageView) {

    }

    /**
     * The pager asks for this through isPagingDisabled, so returning true stops swiping.
     */
    protected boolean isSwipeBlocked() {
        return false;
    }


    protected void reportEvent(final String event, final long value) {
        // Runs on a background executor, building one OnlineAnalysis and committing a single event
        // per call.
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                OnlineAnalysis analsis = new OnlineAnalysis(getActivity());
                analsis.put(event, Long.valueOf(value)).commit();
            }
        });
    }


    @Override
    public void onShow() {
    }


    @Override
    public void onHide() {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * onPageDocked uses this to switch child creation on layout for all sibling pages.
     */
    public boolean isPageIsolated(int pos) {
        return false;
    }


    /**
     * Feeds StatefulFrameLayout.isSyncLoad for each page.
     */
    public boolean isPageLocked(int pos) {
        return false;
    }


    protected int getLoadingPaddingBottom(int pos) {
        return 0;
    }


    protected int getOfflinePaddingBottom(int pos) {
        return 0;
    }

    /**
     * Builds the empty-state view once per position and caches it. A root RelativeLayout holds a
     * ScrollView that wraps page_empty and, beside it, alternate_layout, both centered. Which one
     * is visible is fixed by isExtraEnabled at build time. The title is applied only when it is
     * non-empty, and the bottom padding only when it is non-zero.
     */
    public View getPageLayout(int pos) {
        if (this.pageLayouts[pos] == null) {
            this.pageLayouts[pos] = new RelativeLayout(getActivity());
            this.pageLayouts[pos].setId(R.id.empty_promotion);
            this.pageLayouts[pos].setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // One params instance is shared by three addView calls and is replaced on each build.
            centerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            ScrollView sv = new ScrollView(getActivity());
            sv.setVerticalScrollBarEnabled(false);
            contentLayout = (RelativeLayout) View.inflate(getContext(),
                    R.layout.page_empty, null);
            alternateLayout = (RelativeLayout) View.inflate(getContext(),
                    R.layout.alternate_layout, null);

            // The loading indicator inside the empty layout is shown only when the host is
            // MainActivity.
            if (activity instanceof MainActivity) {
                contentLayout.findViewById(R.id.empty_promotion_loading)
                        .setVisibility(VISIBLE);
            }
            String title = getPageTitle(pos);
            if (!StringUtils.isEmpty((CharSequence) title)) {
                TextView titleView = (TextView) contentLayout
                        .findViewById(R.id.tv_empty_promotion_label);
                titleView.setText(title);
                TextView alTitleView = (TextView) alternateLayout
                        .findViewById(R.id.tv_empty_promotion_label);
                alTitleView.setText(title);
            }


            TextView retryBtn = (TextView) contentLayout
                    .findViewById(R.id.retry);
            retryBtn.setBackgroundDrawable(activity
                    .getThemeDrawable(R.drawable.bnt_small));
            retryBtn.setOnClickListener(clickListener);
            // The same hook hides the retry buttons in both variants.
            if (isRetryHidden(pos)) {
                retryBtn.setVisibility(View.GONE);
            }

            TextView alReBtn = (TextView) alternateLayout
                    .findViewById(R.id.retry);
            alReBtn.setBackgroundDrawable(activity
                    .getThemeDrawable(R.drawable.bnt_small));
            alReBtn.setOnClickListener(clickListener);
            if (isRetryHidden(pos)) {
                alReBtn.setVisibility(View.GONE);
            }

            sv.setId(R.id.main_page_scrollview);
            contentLayout.setId(R.id.main_page_content);
            alternateLayout.setId(R.id.main_page_alternate_content);
            sv.setFillViewport(true);
            sv.addView(contentLayout, centerLayoutParams);

            int paddingBottom = getPageBottomPadding(pos);
            if (paddingBottom != 0) {
                View loadingBottom = contentLayout
                        .findViewById(R.id.empty_promotion_bottom);
                loadingBottom.setPadding(0, 0, 0, paddingBottom);

                loadingBottom = alternateLayout
                        .findViewById(R.id.container_button);
                loadingBottom.setPadding(0, 0, 0, paddingBottom);
            }
            this.pageLayouts[pos].addView(sv, centerLayoutParams);
            this.pageLayouts[pos].addView(alternateLayout, centerLayoutParams);

            // The variant chosen here is cached with the layout, so a later change to
            // isExtraEnabled does not affect positions that are already built.
            if (getActivity().isExtraEnabled()) {
                if (pageLayouts != null) {
                    this.pageLayouts[pos]
                            .findViewById(R.id.main_page_alternate_content)
                            .setVisibility(View.GONE);
                    this.pageLayouts[pos]
                            .findViewById(R.id.main_page_scrollview)
                            .setVisibility(View.VISIBLE);
                }
            } else {
                this.pageLayouts[pos]
                        .findViewById(R.id.main_page_scrollview)
                        .setVisibility(View.GONE);
                this.pageLayouts[pos]
                        .findViewById(R.id.main_page_alternate_content)
                        .setVisibility(View.VISIBLE);
            }
        }

        return this.pageLayouts[pos];
    }


    public boolean isRetryHidden(int pos) {
        return false;
    }


    public String getPageTitle(int pos) {
        return null;
    }


    protected int getPageBottomPadding(int pos) {
        return 0;
    }


    public int mapPageId(int pos, int nodeId) {
        return nodeId;
    }


    public ImageView getPageIcon(int pos) {
        // Returns the head image of whichever variant getPageLayout made visible.
        // getPageLayout(pos) must already have run, because the slot is dereferenced directly.
        if (getActivity().isExtraEnabled()) {
            return (ImageView) pageLayouts[pos]
                    .findViewById(R.id.main_page_scrollview)
                    .findViewById(R.id.empty_promotion_head);
        } else {
            return (ImageView) pageLayouts[pos]
                    .findViewById(R.id.main_page_alternate_content)
                    .findViewById(R.id.empty_promotion_head);
        }
    }


    @Override
    public void onResume2() {
        // Resuming is mapped onto onShow, which does nothing unless a subclass overrides it.
        onShow();
    }


    @Override
    public void refresh() {
        getSelection();
    }


    public AsyncContent.ContentLoader getContentLoader(int page) {
        // Every page uses the default loader unless this is overridden per position.
        return TaskExecutor.getDefaultLoader();
    }


    public View getPageHeaderView(int page) {
        return null;
    }


    @Override
    public boolean allowScroll() {
        return false;
    }

    /**
     * The count comes from getInnerCount and views are created once per position. Observer
     * registration is ignored, so notifyDataSetChanged on this adapter reaches no observer.
     */
    public class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getInnerCount();
        }


        @Override
        public Object getItem(int position) {
            // Returns null for a position whose view getView has not built yet.
            return pageViews[position];
        }


            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
            
        }


        @Override
        public long getItemId(int position) {
            // Ids equal positions and hasStableIds is true, which matches the
            // one-view-per-position caching.
            return position;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored. Each position keeps one StatefulFrameLayout for as long as
            // its pageViews slot holds it, and destroy empties the slots.
            StatefulFrameLayout view = pageViews[position];
            if (view == null) {
                view = new StatefulFrameLayout(activity) {
                    @Override
                    public boolean loadContent(View contentView) {
                    	// The content passed in is handed to the subclass through onPageTouch for
                    	// this position.
                    	return onPageTouch(position, contentView);
                    }


                    @Override
                    protected boolean useTransparentBackground() {
                        return isPageRefreshing(position);
                    }


                    @Override
                    public boolean isSyncLoad() {
                        return isPageLocked(position);
                    }


                    @Override
                    public View createContentView() {
                        // After destroy the activity is null, so no content view is created.
                        if (activity == null) {
                            return null;
                        }
                        View pageView = createPageView(position);
                        onPageViewReady(pageView);
                        return pageView;
                    }

                    @Override
                    public View createSecondaryLoadingView() {
                        if (activity == null) {
                            return null;
                        }
                        return getPageHeaderView(position);
                    }

                    @Override
                    public AsyncContent.ContentLoader getAsyncContentLoader() {
                        return getContentLoader(position);
                    }

                    @Override
                    public void refreshContent() {
                        loadPageIfIdle(position);
                    }

                    @Override
                    protected boolean shouldResetStateOnFail() {
                        return canRetryPage(position);
                    }

                    @Override
                    public boolean shouldShowContent() {
                        return canPreloadPage(position);
                    }

                    @Override
                    public View createNoContentView() {
                        // Uses the cached empty-state layout for this position, which
                        // getPageLayout always builds.
                        View noContentView = getPageLayout(position);
                        if (noContentView != null) {
                            return noContentView;
                        }
                        return super.createNoContentView();
                    }

                    @Override
                    public View createOfflineView() {
                        return super.createOfflineView();
                    }

                    @Override
                    protected int getLoadingViewPaddingBottom() {
                        return getLoadingPaddingBottom(position);
                    }

                    @Override
                    protected int getOfflineViewPaddingBottom() {
                        return getOfflinePaddingBottom(position);
                    }

                    @Override
                    public int getPageID() {
                        // By default mapPageId returns the inherited id unchanged; subclasses can
                        // remap it per position.
                        return mapPageId(position,
                                super.getPageID());
                    }

                    @Override
                    public ImageView getNoContentImageView() {
                        // Picks the head image from the visible empty-state variant of this
                        // position.
                        return getPageIcon(position);
                    }
                };
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                pageViews[position] = view;
            }

            return view;

        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return getCount() <= 0;
        }
    }

    /**
     * The count comes from getTabCount. A TabBadgeView convertView is reused, and colors, title
     * and text size are re-applied on every bind. The bubble is hidden before onTabBound runs.
     */
    public class TabAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getTabCount();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TabBadgeView view;
            if (convertView instanceof TabBadgeView) {
                view = (TabBadgeView) convertView;
            } else {
                view = new TabBadgeView(activity, 0, false) {

                    @Override
                    public void setPressed(boolean pressed) {
                        // Ignores a press passed down while the parent bar is pressed, so pressing
                        // the bar does not highlight every tab. A press set while the parent is
                        // not pressed still applies.
                        if (pressed && (getParent() instanceof View)
                                && ((View) getParent()).isPressed()) {
                            return;
                        }
                        super.setPressed(pressed);
                    }

                };
                view.setBubbleTextSize(0, activity.getThemeDimenPixelSize(R.dimen.small_text_size));
                view.getBubbleView().setMinWidth(activity.getThemeDimenPixelSize(R.dimen.notification_width));
                view.setBubbleHeight(activity.getThemeDimenPixelSize(R.dimen.notification_width));
				// PagerTabBar3 模式下为文字左右留出边距
				if(usesPagerTabBar()){
					// Set only when the view is created, so a reused view keeps the padding it was
					// given then.
					view.setPadding(activity.getThemeDimenPixelSize(R.dimen.menu_item_padding_left_right), 0,
							activity.getThemeDimenPixelSize(R.dimen.menu_item_padding_left_right), 0);
				}
            }
            view.setTagTextColor(activity
                    .getThemeColorStateList(R.color.tag_page_tab_selector));
            view.setBubbleTextColor(activity
                    .getThemeColor(R.color.white));
            view.setBubbleBackground(activity
                    .getThemeDrawable(R.drawable.icon_new_background_blue));
            view.setTagText(getTabTitle(position));
            view.getTagTextView().setLines(1);
            // Unit 0 means the size is in raw pixels, matching getTagTextSize.
            view.setTagTextSize(0, getTagTextSize());
            // Hidden on every bind so that a reused view never shows a stale badge; onTabBound can
            // make it visible again.
            view.setBubbleVisible(false);

            onTabBound(position, view);

            return view;
        }
    }
}
