/*
 * Hosts a game assistant screen: a tab bar above a pager whose pages list walkthroughs, gifts and
 * activities for one game package, plus a full-size web view that covers them to show an item's
 * details. mTabLevel is set once in the constructor and decides which of the three kinds appear.
 * getPageTitle, getOpNode, getUiNode, loadPage and createLoadedView all map a page slot to a kind
 * in the same order (walkthrough, gift, activity), skipping the kinds the level lacks, and
 * getPageCount gives the number of slots. Each page is a lazily built loading frame whose load and
 * view hooks call back into loadPage and createLoadedView for its slot. When a page docks, the
 * analysis path is saved in mPath before the page is shown, and the list requests send that path.
 */
package com.priravan.market.gameassistant;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.PagerTabBar2;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.ui.widget.TagView;
import com.priravan.common.ui.widget.ViewPager;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.AppActionListProtocol;
import com.priravan.market.net.protocol.AreaListProtocol;
import com.priravan.market.net.protocol.GiftMoreListProtocol;
import com.priravan.market.net.protocol.PostWebLoadCompleteProtocol;
import com.priravan.market.ui.IPageGroup;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager, tab-select and current-tab-click listener, but the tab callbacks and
 * onPageSelected have empty bodies, so page changes are acted on only in onPageDocked.
 */
public class GameAssistantPageGroup extends RelativeLayout implements
        IPageGroup, ViewPager.OnPageChangeListener,
        PagerTabBar2.OnTabSelectListener,
        PagerTabBar2.OnCurrentTabClickListener {

    /**
     * Passed to every list adapter; its application context is also this view's context.
     */
    private RecentGameService mService;

    /*
     * 页签组合：1 攻略，2 礼包，3 攻略+礼包，4 活动，5 攻略+活动，
     * 6 礼包+活动，7 攻略+礼包+活动
     */
    private int mTabLevel;

    /**
     * Package name of the game that every list request and adapter is given.
     */
    private String mGamePkg;

    /**
     * Receives the new state whenever setSecondContainerVisible shows or hides the detail web
     * view.
     */
    public interface onDetailsChangeListener{
        public void onDetailsShow(boolean show);
    }
    private onDetailsChangeListener mListener;
    
    /**
     * Computed in initPage as the page count times one tab item width; mTabHeight is the tab bar's
     * layout height.
     */
    private int mTabWidth;
    private int mTabHeight;

    private MarketViewPager mPager;
    private PagerTabBar2 mTab;

    /**
     * Stays false until the first page docks; show() uses it to choose between selecting the first
     * tab and re-showing the current one.
     */
    private boolean mPageInited = false;

    /**
     * One cached frame per slot, sized by getPageCount and filled lazily by PageAdapter.getView; a
     * null entry means that page has not been built yet.
     */
    private GameAssistantLoadingFrame[] mPages;

    private PageAdapter mPageAdapter;
    private TabAdapter mTabAdapter;

    /*攻略列表*/
    private SectionListView mWalkthroughListView;
    /**
     * loadPage replaces this with a new list that the request fills, and createWalkthroughView
     * hands whatever list is here to the new adapter; the gift and activity fields below follow
     * the same pattern.
     */
    private List<AreaItemInfo> mWalkthroughInfos;
    private GameAssistantWalkthroughAdapter mWalkthroughAdapter;
    /*礼包列表*/
    private SectionListView mGiftListView;
    private List<GiftInfo> mGiftInfos;
    private GameAssistantGiftAdapter mGiftAdapter;
    /*活动列表*/
    private SectionListView mActivitysListViw;
    private List<ActionInfo> mActionInfos;
    private GameAssistantActionInfoListAdapter mActionAdapter;
    
    /*详情界面*/
    private GameAssistantWebViewLoadingFrame mWebView;
    
    /**
     * Path captured in onPageDocked after the slot's op node is applied; every request in loadPage
     * is tagged with it.
     */
    private String mPath;

    /**
     * Tab level and package are assigned before initPage because initPage sizes the page array and
     * the tab width from getPageCount, which reads mTabLevel.
     */
    public GameAssistantPageGroup(RecentGameService service, String pkgName, int tabLevel) {
        super(service.getApplicationContext());
        mService = service;
        mTabLevel = tabLevel;
        mGamePkg = pkgName;
        initPage();
    }
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 38 dip gives
     * 57.5, which becomes 57.
     */
    private int dip2px(int dip) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
    
    public void setDetailsChangeListener(onDetailsChangeListener listener){
        mListener = listener;
    }

    /**
     * Creates the pager and tab bar and links them; they only become children when adjustStyle
     * runs at the end.
     */
    private void initPage() {
        mPager = new MarketViewPager(getContext());

        mPages = new GameAssistantLoadingFrame[getPageCount()];
        mPageAdapter = new PageAdapter();

        mPager.setRepeatable(false);
        mPager.setAdapter(mPageAdapter);
        mPager.setOnPageChangeListener(this);

        mTabAdapter = new TabAdapter();
        mTab = new PagerTabBar2(getContext());
        mTab.setSoundEnbaled(true);
        // A fixed id lets adjustStyle place the pager BELOW the tab bar with a RelativeLayout
        // rule.
        mTab.setId(10);
        mTab.setCurrentTabClickListener(this);
        mTab.setFocusable(true);
        mTab.setAdapter(mTabAdapter);
        mTab.setSkipScrollingTab(true);
        mTab.setViewPager(mPager);
        mTab.setOnTabSelectListener(this);

        // Example: three pages at density 2.0 give 3 × 140 = 420 px.
        mTabWidth = getPageCount() * getTabItemWidth();
        mTabHeight = dip2px(38);

        adjustStyle();
    }

    /**
     * Protected so a subclass can change each tab slot's width; the default is 70 dip.
     */
    protected int getTabItemWidth() {
        return dip2px(70);
    }

    /**
     * Adds the children in drawing order: the tab bar at the top, the pager below it filling the
     * rest, then the detail web view filling the whole group. Because the web view is added last,
     * it draws over both when visible; it starts invisible.
     */
    private void adjustStyle() {
        mTab.setShowingTabCount(-1);
        mTab.setTouchExpansion(0, dip2px(8));
        mTab.setSelector(getContext().getResources().getDrawable(
                R.drawable.tab_selector));

        mTab.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(
                getContext().getResources().getDrawable(R.drawable.bg_tab)));

        LayoutParams newLp = new LayoutParams(LayoutParams.FILL_PARENT,
                mTabHeight);
        addView(mTab, newLp);

        newLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        newLp.addRule(RelativeLayout.BELOW, mTab.getId());
        addView(mPager, newLp);
        
        mWebView =  new GameAssistantWebViewLoadingFrame(getContext());  
        newLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        addView(mWebView,newLp);
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hiding uses GONE, not the INVISIBLE state set in adjustStyle; the listener gets the same
     * flag either way.
     */
    public void setSecondContainerVisible(boolean visible){
        mWebView.setVisibility(visible?VISIBLE:GONE);
        if(mListener != null){
            mListener.onDetailsShow(visible);
        }
    }
    
    /**
     * Only VISIBLE counts, so both the initial INVISIBLE state and GONE report false.
     */
    public boolean isSecendContainerVisible(){
        return mWebView.getVisibility() == VISIBLE ? true : false;
    }
    
    /**
     * Resets the web view and starts loading url on the calling thread. It then posts a completion
     * report to UnimportantTaskExecutor with the given path, the url and the web view's error
     * code, read when that task runs.
     */
    public void loadSecondData(final String url,final String path){
        mWebView.reset();
        mWebView.loadUrl(url);
        UnimportantTaskExecutor.execute(new Runnable() {          
            @Override
            public void run() {
                final PostWebLoadCompleteProtocol protocol = new PostWebLoadCompleteProtocol(getContext());
                protocol.setPath(path);
                protocol.setInput(url, mWebView.getErrorCode()).request();
            }
        });
    }
    
    @Override
    public View getTabBar() {
        return mTab;
    }

    /**
     * Ignores docks while this group is hidden, while scrolling, or outside the page array. The
     * steps run in a fixed order: remove the root node, apply the slot's op node, save the path to
     * mPath, show the page, then apply the slot's UI node. Saving mPath before the show lets
     * loadPage's requests carry it. Exceptions from these steps are logged, not thrown.
     */
    @Override
    public void onPageDocked(int position, boolean isScrolling) {
        if (getVisibility() != VISIBLE || isScrolling || position < 0
                || position >= mPages.length) {
            return;
        }
        try {
            // Set before the page shows, so every later show() re-shows the selected tab instead
            // of selecting tab 0 again.
            mPageInited = true;
            PathAnalysis.remove(getRootUiNode(), false);
            PathAnalysis.alter(getOpNode(position));
            mPath = PathAnalysis.getPath();
            mPages[position].show();
            PathAnalysis.alter(getUiNode(position));
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Applies the root UI node and makes the group visible. On first display it selects tab 0
     * through selectPageInner. Later it re-shows the selected page, but only when the pager is
     * neither scrolling nor being dragged and the selection lies inside the page array.
     */
    @Override
    public void show() {
        PathAnalysis.alter(getRootUiNode());
        setVisibility(VISIBLE);
        if (mPager == null) {
            return;
        }
        if (!mPageInited) {
            selectPageInner(0, false);
        } else if (mPager != null && !mPager.isScrolling()
                && !mPager.isDragging()) {
            int selectTab = mTab.getSelection();
            if (selectTab >= 0 && selectTab < mPages.length) {
                mPages[selectTab].show();
            }
        }
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    /**
     * Fixed root node that show() applies and onPageDocked removes.
     */
    @Override
    public long getRootUiNode() {
        return 51380224L;
    }

    @Override
    public int getSelection() {
        return 0;
    }

    /**
     * Maps a slot to its op node by kind. Slots beyond the level's pages and levels outside 1 to 7
     * give 0. Example: level 6 has gift and activity, so slot 1 is activity and returns 51380227.
     */
    @Override
    public long getOpNode(int position) {
         switch (mTabLevel) {
            case 1: {
                return 51380225L;
            }
            case 2: {
                return 51380226L;
            }
            case 3: {
                switch (position) {
                    case 0:
                        return 51380225L;
                    case 1:
                        return 51380226L;
                    default:
                        return 0L;
                }
            }
            case 4: {
                return 51380227L;
            }
            case 5: {
                switch (position) {
                    case 0:
                        return 51380225L;
                    case 1:
                        return 51380227L;
                    default:
                        return 0L;
                }
            }
            case 6: {
                switch (position) {
                    case 0:
                        return 51380226L;
                    case 1:
                        return 51380227L;
                    default:
                        return 0L;
                }
            }
            case 7: {
                switch (position) {
                    case 0:
                        return 51380225L;
                    case 1:
                        return 51380226L;
                    case 2:
                        return 51380227L;
                    default:
                        return 0L;
                }
            }
            default:
        }
        return 0L;
    }

    /**
     * Same slot-to-kind mapping as getOpNode, but returns UI nodes. For example, level 5 slot 1
     * gives 51576832, and level 3 slot 2 gives 0.
     */
    @Override
    public long getUiNode(int position) {
        switch (mTabLevel) {
            case 1: {
                return 51445760L;
            }
            case 2: {
                return 51511296L;
            }
            case 3: {
                switch (position) {
                    case 0:
                        return 51445760L;
                    case 1:
                        return 51511296L;
                    default:
                        return 0L;
                }
            }
            case 4: {
                return 51576832L;
            }
            case 5: {
                switch (position) {
                    case 0:
                        return 51445760L;
                    case 1:
                        return 51576832L;
                    default:
                        return 0L;
                }
            }
            case 6: {
                switch (position) {
                    case 0:
                        return 51511296L;
                    case 1:
                        return 51576832L;
                    default:
                        return 0L;
                }
            }
            case 7: {
                switch (position) {
                    case 0:
                        return 51445760L;
                    case 1:
                        return 51511296L;
                    case 2:
                        return 51576832L;
                    default:
                        return 0L;
                }
            }
            default:
        }
        return 0L;
    }

    @Override
    public void changeMenuState() {
    }

    @Override
    public void closeMenu() {
    }

    /**
     * Supplies the tab text for TabAdapter using the same slot order. Returns null for slots
     * beyond the level's pages or for levels outside 1 to 7.
     */
    public CharSequence getPageTitle(int position) {
        switch (mTabLevel) {
            case 1: {
                return "攻略";
            }
            case 2: {
                return "礼包";
            }
            case 3: {
                switch (position) {
                    case 0:
                        return "攻略";
                    case 1:
                        return "礼包";
                    default:
                        return null;
                }
            }
            case 4: {
                return "活动";
            }
            case 5: {
                switch (position) {
                    case 0:
                        return "攻略";
                    case 1:
                        return "活动";
                    default:
                        return null;
                }
            }
            case 6: {
                switch (position) {
                    case 0:
                        return "礼包";
                    case 1:
                        return "活动";
                    default:
                        return null;
                }
            }
            case 7: {
                switch (position) {
                    case 0:
                        return "攻略";
                    case 1:
                        return "礼包";
                    case 2:
                        return "活动";
                    default:
                        return null;
                }
            }
            default:
        }
        return null;
    }

    public void onTabSelected(int tab) {
    }

    public void currentTabClicked(int tab) {
    }

    @Override
    public void onCurrentTabClicked(int tab) {
    }

    public void onChangeTheme() {
    }

    @Override
    public void selectPage(int index) {
    }

    @Override
    public void selectPage(int index, boolean animate) {
    }

    /**
     * Selects a tab only when the index lies within the tab bar's count. show() calls it; the
     * public selectPage overloads have empty bodies.
     */
    private void selectPageInner(int index, boolean animate) {
        if (mTab != null) {
            if (index >= 0 && index < mTab.getTotalTabCount()) {
                mTab.selectTab(index, animate);
            }
        }
    }
    
    /**
     * Starts the request for the slot's kind. Each branch replaces the matching list field with a
     * new empty list, sets it as the protocol's output and tags the request with mPath.
     * Walkthroughs use AreaListProtocol, gifts GiftMoreListProtocol and activities
     * AppActionListProtocol; for example, level 5 slot 1 refills mActionInfos. Every level and
     * slot returns true, including combinations that start no request.
     */
    public boolean loadPage(int position, View initView) {
        switch (mTabLevel) {
            case 1: {
                mWalkthroughInfos = new ArrayList<AreaItemInfo>();
                final AreaListProtocol protocol = new AreaListProtocol(
                        getContext());
                protocol.setPath(mPath);
                protocol
                        .setInput(null,mGamePkg,1)
                        .setOutput(mWalkthroughInfos)
                        .request();
            }
            break;
            case 2: {
                mGiftInfos = new ArrayList<GiftInfo>();
                final GiftMoreListProtocol protocol = new GiftMoreListProtocol(
                        getContext());
                protocol.setPath(mPath);
                protocol
                        .setInput(mGamePkg,0,20)
                        .setOutput(mGiftInfos)
                        .request();
            }
            break;
            case 3: {
                switch (position) {
                    case 0: {
                        mWalkthroughInfos = new ArrayList<AreaItemInfo>();
                        final AreaListProtocol protocol = new AreaListProtocol(
                                getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(null,mGamePkg,1).setOutput(mWalkthroughInfos).request();
                    }
                    break;
                    case 1: {
                        mGiftInfos = new ArrayList<GiftInfo>();
                        final GiftMoreListProtocol protocol = new GiftMoreListProtocol(
                                getContext());
                        protocol.setPath(mPath);
                        protocol
                                .setInput(mGamePkg,0,20)
                                .setOutput(mGiftInfos)
                                .request();
                    }
                    break;
                }
            }
            break;
            case 4: {
                mActionInfos = new ArrayList<ActionInfo>();
                final AppActionListProtocol protocol = new AppActionListProtocol(getContext());
                protocol.setPath(mPath);
                protocol
                        .setInput(0,20,null,mGamePkg)
                        .setOutput(mActionInfos)
                        .request();
            }
            break;
            case 5: {
                switch (position) {
                    case 0: {
                        mWalkthroughInfos = new ArrayList<AreaItemInfo>();
                        final AreaListProtocol protocol = new AreaListProtocol(
                                getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(null,mGamePkg,1).setOutput(mWalkthroughInfos).request();
                    }
                    break;
                    case 1: {
                        mActionInfos = new ArrayList<ActionInfo>();
                        final AppActionListProtocol protocol = new AppActionListProtocol(getContext());
                        protocol.setPath(mPath);
                        protocol
                                .setInput(0,20,null,mGamePkg)
                                .setOutput(mActionInfos)
                                .request();
                    }
                }
            }
            break;
            case 6: {
                switch (position) {
                    case 0: {
                        mGiftInfos = new ArrayList<GiftInfo>();
                        final GiftMoreListProtocol protocol = new GiftMoreListProtocol(
                                getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(mGamePkg,0,20).setOutput(mGiftInfos).request();
                    }
                    break;
                    case 1: {
                        mActionInfos = new ArrayList<ActionInfo>();
                        final AppActionListProtocol protocol = new AppActionListProtocol(getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(0,20,null,mGamePkg).setOutput(mActionInfos).request();
                    }
                    break;
                }
            }
            break;
            case 7: {
                switch (position) {
                    case 0: {
                        mWalkthroughInfos = new ArrayList<AreaItemInfo>();
                        final AreaListProtocol protocol = new AreaListProtocol(
                                getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(null,mGamePkg,1).setOutput(mWalkthroughInfos).request();
                    }
                    break;
                    case 1: {
                        mGiftInfos = new ArrayList<GiftInfo>();
                        final GiftMoreListProtocol protocol = new GiftMoreListProtocol(
                                getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(mGamePkg,0,20).setOutput(mGiftInfos).request();
                    }
                    break;
                    case 2: {
                        mActionInfos = new ArrayList<ActionInfo>();
                        final AppActionListProtocol protocol = new AppActionListProtocol(getContext());
                        protocol.setPath(mPath);
                        protocol.setInput(0,20,null,mGamePkg).setOutput(mActionInfos).request();
                    }
                    break;
                }
            }
            break;
        }
        return true;
    }

    /**
     * Builds the list view for a slot over the list that loadPage last assigned, so it depends on
     * loadPage having run for that slot. Single-page levels 1, 2 and 4 also hide the tab bar.
     * Unmatched slots or levels give null.
     */
    public View createLoadedView(int position) {
        switch (mTabLevel) {
            case 1: {
                mTab.setVisibility(GONE);
                return createWalkthroughView();
            }
            case 2: {
                mTab.setVisibility(GONE);
                return createGiftView();
            }
            case 3: {
                switch (position) {
                    case 0:
                        return createWalkthroughView();
                    case 1:
                        return createGiftView();
                }
            }
            break;
            case 4: {
                mTab.setVisibility(GONE);
                return createActionListView();
            }
            case 5: {
                switch (position) {
                    case 0:
                        return createWalkthroughView();
                    case 1:
                        return createActionListView();
                }
            }
            break;
            case 6: {
                switch (position) {                    
                    case 0:
                        return createGiftView();
                    case 1:
                        return createActionListView();
                }
            }
            break;
            case 7: {
                switch (position) {
                    case 0:
                        return createWalkthroughView();
                    case 1:
                        return createGiftView();
                    case 2:
                        return createActionListView();
                }
            }
            break;
        }
        return null;
    }

    /**
     * One page for levels 1, 2 and 4, two for 3, 5 and 6, and three for every other value, which
     * includes 7 and also anything outside 1 to 7.
     */
    public int getPageCount() {
        if (mTabLevel == 1
                || mTabLevel == 2
                || mTabLevel == 4) {
            return 1;
        } else if(mTabLevel == 3
                || mTabLevel == 5
                || mTabLevel == 6) {
            return 2;
        }else {
            return 3;
        }
    }

    /**
     * Shared styling for all three lists: the page colour as both background and cache hint, no
     * scrollbar, a blank selector and the standard divider and height.
     */
    private SectionListView createListView() {
        SectionListView result = new SectionListView(getContext());
        result.setCacheColorHint(getContext().getResources().getColor(
                R.color.bg_page));
        result.setBackgroundColor(getContext().getResources().getColor(
                R.color.bg_page));
        result.setVerticalScrollBarEnabled(false);
        result.setSelector(getContext().getResources().getDrawable(
                R.drawable.nothing));
        result.setDivider(getContext().getResources().getDrawable(
                R.drawable.divider));
        result.setDividerHeight(getContext().getResources()
                .getDimensionPixelSize(R.dimen.list_divider_height));
        return result;
    }

    /**
     * The walkthrough adapter is the only one here that receives this group, which lets its item
     * clicks open the detail web view.
     */
    private SectionListView createWalkthroughView() {
        SectionListView listView = createListView();
        mWalkthroughAdapter = new GameAssistantWalkthroughAdapter(this,getContext(),mWalkthroughInfos,listView,mService,mGamePkg);
        listView.setAdapter(mWalkthroughAdapter);
        mWalkthroughAdapter.setToEndEnabled(true);
        return listView;
    }

    private SectionListView createGiftView() {
        SectionListView listView = createListView();
        mGiftAdapter = new GameAssistantGiftAdapter(getContext(),mGiftInfos,listView,mService,mGamePkg);
        listView.setAdapter(mGiftAdapter);
        mGiftAdapter.setToEndEnabled(true);
        return listView;
    }

    private SectionListView createActionListView() {
        SectionListView listView = createListView();
        mActionAdapter = new GameAssistantActionInfoListAdapter(getContext(),mActionInfos,listView,mService,mGamePkg);
        listView.setAdapter(mActionAdapter);
        mActionAdapter.setToEndEnabled(true);
        return listView;
    }
    
    /**
     * Supplies the pager with one frame per slot, up to getPageCount.
     */
    public class PageAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return mPages[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Ignores convertView and returns the frame cached in mPages, creating it on the first
         * request. The anonymous frame captures position, so its load and createLoadedView hooks
         * always call the group's methods for that same slot.
         */
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            GameAssistantLoadingFrame result = mPages[position];
            if (result == null) {
                result = new GameAssistantLoadingFrame(getContext()) {

                    public boolean load(View initView) {
                        return GameAssistantPageGroup.this.loadPage(
                                position, initView);
                    }

                    public View createLoadedView() {
                        // Returns null instead of building a list when the frame has no context.
                        if (getContext() == null) {
                            return null;
                        }
                        return GameAssistantPageGroup.this
                                .createLoadedView(position);
                    }
                };
                result
                        .setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
                // Caching here is what lets later getView calls, onPageDocked and show() all reach
                // the same frame.
                mPages[position] = result;
            }
            return result;
        }

        public int getCount() {
            return GameAssistantPageGroup.this.getPageCount();
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Ids are slot indexes; the slot count depends only on mTabLevel, which is assigned only
         * in the constructor.
         */
        public boolean hasStableIds() {
            return true;
        }

        public boolean isEmpty() {
            return getCount() <= 0;
        }

        /**
         * Observers passed in are dropped, so notifyDataSetChanged on this adapter reaches none of
         * them.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

    }

    /**
     * Supplies one tag view per page, titled by getPageTitle.
     */
    public class TabAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a TagView passed back as convertView. Bubble sizes are set only when a new view
         * is created, while colours, title, text size and the hidden bubble are reapplied on every
         * call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TagView result;
            if (convertView instanceof TagView) {
                result = (TagView) convertView;
            } else {
                result = new TagView(getContext(), 0, false) {
                    // A press is ignored while the parent view is itself pressed; releasing the
                    // press always goes through to the default handling.
                    public void setPressed(boolean pressed) {
                        if (pressed && getParent() instanceof View
                                && ((View) getParent()).isPressed()) {
                            return;
                        } else {
                            super.setPressed(pressed);
                        }
                    }
                };
                result.setBubbleTextSize(0, dip2px(11));
                result.getBubbleView().setMinWidth(dip2px(11));
                result.setBubbleHeight(dip2px(11));
            }
            result
                    .setTagTextColor(getContext().getResources()
                            .getColorStateList(R.color.tab_tag));
            result.setBubbleTextColor(getContext().getResources().getColor(
                    R.color.navi_bubble));
            result.setBubbleBackground(getContext().getResources().getDrawable(
                    R.drawable.bg_msg_bubble));
            result.setTagText(getPageTitle(position));
            result.setTagTextSize(0, dip2px(14));
            result.setBubbleVisible(false);
            return result;
        }

        public int getCount() {
            return GameAssistantPageGroup.this.getPageCount();
        }

    }
}
