/*
 * Hosts a set of swipeable pages in a MarketViewPager, optionally with a tab bar, and leaves page
 * count, titles, content views and loading to subclasses through abstract and overridable hooks.
 * Each constructor calls init, which runs addActionBarMenu and then initPage; initPage builds the
 * pager, sizes the per-page arrays from getInnerCount, attaches the PageAdapter and TabAdapter,
 * and calls adjustStyle to place the tab bar and pager. PageAdapter builds one LoadingFrame per
 * position on first request, caches it in mPages, and routes each frame callback to the matching
 * hook with that position. When the pager reports a page at rest through onPageDocked, the frame
 * is shown, the analysis path is updated and observers are notified; show() only selects the
 * default page the first time. onActivityFinished drops the frames, releases the pager and clears
 * mActivity, and the methods that check mPager return early after that.
 */
package com.priravan.market.ui;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import cn.ralrenex.market.R;

import com.priravan.common.async.ThreadPool;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.PagerTabBar;
import com.priravan.common.ui.widget.PagerTabBar2;
import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.common.ui.widget.TagView;
import com.priravan.common.ui.widget.ViewPager;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DynamicTabMainPageManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.util.LogUtilsLocal;

/**
 * Acts as its own listener: initPage registers it for page changes on mPager and, depending on
 * isScrollableTab, for tab selection and current-tab clicks on either PagerTabBar3 or
 * PagerTabBar2, so only one of mTab2 and mTab3 is created for a given instance.
 */
public abstract class PageGroup extends RelativeLayout implements IPageGroup, ViewPager.OnPageChangeListener,
        PagerTabBar2.OnTabSelectListener, PagerTabBar2.OnCurrentTabClickListener,
        ImageListAdapter.OnScrollOneScreenListener,PagerTabBar3.OnTabSelectListener,
        PagerTabBar3.OnCurrentTabClickListener {
	
	public static final int ID_TAB_LAY = R.id.tab_bar_lay;
	public static final int ID_ACTION_BAR = R.id.action_bar;
	public static final int ID_TIP_GUIDE_ARROW = R.id.tip_guide_arrow;
	public static final int ID_TAB_BAR = R.id.tab_bar;
    private static final int LANDSCAPE_TAB_COLUMN_COUNT = 3;
    private static final int PORTRAIT_TAB_COLUMN_COUNT = 3;
    /**
     * 排序prefix
     */
    public static final int MENU_SORT_INSTALLED = 1;
    /**
     * Menu group ids; the installed submenu ids 11 to 15, the local apk ids 16 to 20, the
     * installed group id 1 and the ebook ids 21 to 23 are all distinct, so one id identifies one
     * entry.
     */
    public static final int MENU_SORT_EBOOK_TOP = 21;
    public static final int MENU_SORT_EBOOK_TOP_TOTAL = 22;
    public static final int MENU_SORT_EBOOK_TOP_FREE = 23;
    /** 已安装排序 */
    // 排序依据
    public static final int SUBMENU_INSTALLED_SORT_NAME = 11;
    public static final int SUBMENU_INSTALLED_SORT_TIME = 12;
    public static final int SUBMENU_INSTALLED_SORT_SIZE = 13;
    public static final int SUBMENU_INSTALLED_SORT_LOCATION = 14;
    public static final int SUBMENU_INSTALLED_SORT_STATUS = 15;
    /** 本地apk排序 **/
    public static final int SUBMENU_LOCALAPK_SORT_NAME = 16;
    public static final int SUBMENU_LOCALAPK_SORT_TIME = 17;
    public static final int SUBMENU_LOCALAPK_SORT_SIZE = 18;
    public static final int SUBMENU_LOCALAPK_SORT_LOCATION = 19;
    public static final int SUBMENU_LOCALAPK_SORT_STATUS = 20;

    public static final int TAB_GUIDE_TIP_DURATION = 3000;//显示时间3秒
	/**
	 * 底部tab。有动态tab时不同于mTab3
	 * 需要注意各子类的使用
	 */
    protected PagerTabBar2 mTab2;
    private PagerTabBar mTab;
    /**
     * Pager holding one LoadingFrame per page; set in initPage and set to null in
     * onActivityFinished, which is why many public methods return early when it is null.
     */
    protected MarketViewPager mPager;
    /**
     * Tab bar height in pixels from the theme, used both for the top layout in onLayoutView and
     * for the bottom layout in landscape; stays 0 when mHideTab was set at construction.
     */
    protected int mTabHeight;
    /**
     * Width of the whole tab strip, used only by the landscape bottom layout; computed once in
     * initPage as tab count times item width, for example 4 tabs of 90 px give 360 px.
     */
    private int mTabWidth;
    /**
     * Screen density captured in initPage; adjustStyle applies the landscape layout only when this
     * is above DENSITY_MEDIUM (160 dpi).
     */
    private int mDensityDpi;
    protected boolean mIsLandscape = false;
    /**
     * 操作路径
     */
    private String mPath;
    
    private Object[] mRpParams;
    
    private TabAdapter mTabAdapter;
    
    /**
     * Scrollable tab bar, created instead of mTab2 when isScrollableTab returns true; getTabBar,
     * getSelection and selectPageInner each ask isScrollableTab again to pick between the two
     * bars.
     */
    private PagerTabBar3 mTab3;
    
    ImageView mIvTabGuideArrow;
    
    TextView mTxtTabGuideTip;

    /**
     * 当前页面是否repeat
     * 设置是否允许点击相同页面
     */
    private boolean mShouldTabRepeat = false;

    /**
     * 一旦已经被初始化过就设为true
     */
    private boolean mPageInited = false;

    /**
     * Lanscape布局
     */
    private RelativeLayout innerContainer = null;
    /**
     * Landscape and portrait variants of the no-content layout built most recently by
     * createNoContentView; each build overwrites these, so onChangeTheme re-themes only the
     * buttons of the last page built.
     */
    private RelativeLayout landScape = null;
    /**
     * Shared fill-and-center layout params used for every child added in createNoContentView;
     * replaced on every build.
     */
    private RelativeLayout.LayoutParams layout_lp = null;

    /**
     * 是否Onlayout时创建子项
     */
    private boolean isOnlayoutNeedCreatChild = true;

    /**
     * Hosting activity; set to null by onActivityFinished, after which the frames'
     * createLoadedView and createBackgroundView return null.
     */
    protected MarketBaseActivity mActivity;

    /**
     * tab type
     */
    private int tabType;

    /**
     * When true the group shows a single page with no tab bar: getInnerCount returns 1, no
     * TabAdapter or tab bar is built, and the pager fills the whole layout.
     */
    protected boolean mHideTab;
    /**
     * 当前已创建的页面
     */
    private LoadingFrame[] mPages;
    /**
     * 当前无内容视图(可能包括背景view)
     */
    private RelativeLayout[] rootNoContainers;

    /**
     * Delegates with hideTab false, so a tab bar is built.
     */
    public PageGroup(MarketBaseActivity activity, boolean isLandScape) {
    	this(activity,isLandScape,false);
    }

    /**
     * Sets the fields read by init before calling it, because initPage depends on mIsLandscape and
     * mHideTab. init runs inside this constructor, so the subclass overrides it reaches, such as
     * getPageCount, isScrollableTab and getTabCount, execute before the subclass's own field
     * initializers and constructor body.
     */
    public PageGroup(MarketBaseActivity activity, boolean isLandScape, boolean hideTab) {
        super(activity);
        mActivity = activity;
        mIsLandscape = isLandScape;
        mHideTab = hideTab;

        init();
    }

    /**
     * Leaves mHideTab at its default false, so a tab bar is built; tabType is only stored and read
     * back through getTabType.
     */
    public PageGroup(MarketBaseActivity activity, boolean isLandScape, int tabType) {
        super(activity);
        mActivity = activity;
        mIsLandscape = isLandScape;
        this.tabType = tabType;
        init();
    }
    
    /**
     * Attribute-set constructor: portrait layout with tabs shown.
     */
    public PageGroup(MarketBaseActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        mIsLandscape = false;
        mHideTab = false;
        init();
    }

    /**
     * Runs initPageData with the app info and the autoInstall flag before the normal init, so a
     * subclass can prepare data that its page count and titles depend on.
     */
    public PageGroup(MarketBaseActivity activity, boolean isLandScape, boolean hideTab,AppInfo info, boolean autoInstall) {
        super(activity);
        mActivity = activity;
        mIsLandscape = isLandScape;
        mHideTab = hideTab;

        init(activity, info, autoInstall);
    }
    /**
     * Returns null when hosted by any other activity type, and also after onActivityFinished has
     * cleared mActivity.
     */
    public MainActivity getMainActivity() {
        if (mActivity instanceof MainActivity) {
            return (MainActivity) mActivity;
        }
        return null;
    }

    public MarketBaseActivity getActivity() {
        return mActivity;
    }

    /**获取导航条*/
    public View getNaviBar() {
        if (mActivity instanceof MainActivity) {
            return ((MainActivity) mActivity).getNaviBar();
        }
        return null;
    }
    
    /**获取Tab栏*/
    @Override
    public View getTabBar() {
    	// Returns whichever bar initPage built; null when mHideTab was set, since neither bar
    	// exists then.
    	if(isScrollableTab()) {
    		return mTab3;
    	}
    	return mTab2;
    }
    
    /**获取VIewPager*/
    public MarketViewPager getViewPager() {
    	return mPager;
    }

    /**
     * The null checks make this do nothing for a group built with hidden tabs.
     */
    public void setTabBarVisibility(int visibility) {
    	if(isScrollableTab()) {
    		if(mTab3 != null) {
                mTab3.setVisibility(visibility);
    		}
    	}else{
    		if(mTab2 != null) {
                mTab2.setVisibility(visibility);
    		}
    	}
    	
    }

    public String getPath() {
        return mPath;
    }

    public abstract int getPageCount();

    /**
     * Page index selected the first time show runs, before any page has docked.
     */
    public int getDefaultPage() {
        return 0;
    }

    public abstract View createLoadedView(int pos);

    protected boolean isTransparentBgColor(int pos) {
        return false;
    }

    /**
     * Called from each frame's load callback with the view that createLoadedView produced; the
     * return value is handed straight back to LoadingFrame.
     */
    public abstract boolean loadPage(int pos, View contentView);

    /**
     * Forwarded to the frame's refreshOnNoContent for the same position.
     */
    public boolean refreshOnNoContent(int pos) {
        return true;
    }

    /**
     * 设置是否真正有内容(非背景图出错)显示
     *
     * @param pos
     * @return
     */
    public boolean hasContent(int pos) {
        // Also decides, in changeNoContentLayout, whether the no-content layout of the given page
        // is switched on rotation: it is switched only when this returns false.
        return true;
    }

    protected boolean isNoContetnBtnHomeInvisible(int pos) {
        return false;
    }

    /**
     * 获取无内容文字显示，为null使用Default
     * @param pos
     * @return
     */
    protected String getNoContentTxtString(int pos){
        return null;
    }
    /**
     * NoContent View 底部padding(有需求时子类覆盖)
     * @param pos
     * @return
     */
    protected int getNoContentViewBottomPadding(int pos){
        return 0;
    }
    
    /**
     * 页面加载中 View 底部padding(有需求时子类覆盖)
     * @param pos
     * @return
     */
    protected int getLoadingViewPaddingBottom(int pos) {
    	return 0;
    }
    
    /**
     * 页面加载错误 View 底部padding(有需求时子类覆盖)
     * @param pos
     * @return
     */
    protected int getOfflineViewPaddingBottom(int pos) {
    	return 0;
    }
    
    /**
     * 是否同步加载页面</br>
     * 默认false
     *
     * @param pos
     * @return
     */
    public boolean isSynLoadPage(int pos) {
        // Forwarded to the frame's isSynLoad for the same position.
        return false;
    }

    /**
     * 创建无内容提示view(有需求时子类覆盖)
     * @param pos
     * @return
     */
    public View createNoContentView(int pos){
        // Builds the no-content view for a position at most once and caches it in
        // rootNoContainers; later calls return the cached container unchanged. The container holds
        // two variants, a ScrollView wrapping the landscape layout and the portrait inner layout,
        // and only one is visible at a time according to the activity's orientation.
        if(rootNoContainers[pos] == null){
            rootNoContainers[pos] = new RelativeLayout(getActivity());
            rootNoContainers[pos].setId(R.id.no_content_view);
            rootNoContainers[pos].setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

            layout_lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
            layout_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            ScrollView sc = new ScrollView(getActivity());
            sc.setVerticalScrollBarEnabled(false);
            // Both layouts are inflated without a parent so they can be added below with
            // layout_lp.
            landScape = (RelativeLayout)RelativeLayout.inflate(getContext(), R.layout.landscape_btn_no_content_layout, null);
            innerContainer = (RelativeLayout)RelativeLayout.inflate(getContext(), R.layout.btn_no_content_layout, null);

            if(mActivity instanceof MainActivity) {
                // The bottom view of the landscape variant is shown only under MainActivity.
                landScape.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
            }

            String noContentTxt = getNoContentTxtString(pos);

            // Only a non-empty subclass text replaces the text in both variants; otherwise the
            // inflated layouts keep their own.
            if(!StringUtils.isEmpty(noContentTxt)) {
                ((TextView)landScape.findViewById(R.id.txt_no_content)).setText(noContentTxt);
                ((TextView)innerContainer.findViewById(R.id.txt_no_content)).setText(noContentTxt);
            }

            final TextView landScapeBtn = (TextView)landScape.findViewById(R.id.btn_no_content_refresh);
            landScapeBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
            // The button in each variant runs onClickListenerForHome, and is hidden in both
            // variants when isNoContetnBtnHomeInvisible(pos) is true.
            landScapeBtn.setOnClickListener(onClickListenerForHome);
            if(isNoContetnBtnHomeInvisible(pos)) {
                landScapeBtn.setVisibility(View.GONE);
            }

            final TextView innerBtn = (TextView)innerContainer.findViewById(R.id.btn_no_content_refresh);
            innerBtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
            innerBtn.setOnClickListener(onClickListenerForHome);
            if(isNoContetnBtnHomeInvisible(pos)) {
                innerBtn.setVisibility(View.GONE);
            }

            // These ids are how the orientation code below, findNoContentImg and
            // changeNoContentLayout locate the two variants, so they must stay set.
            sc.setId(R.id.scrollcontainer);
            landScape.setId(R.id.landscape);
            innerContainer.setId(R.id.innercontainer);

            // Fill viewport lets the landscape layout stretch to the scroll view's height when its
            // content is shorter, so the centering rule still takes effect.
            sc.setFillViewport(true);
            sc.addView(landScape,layout_lp);

            int bottomPadding = getNoContentViewBottomPadding(pos);
            // A zero padding leaves the inflated layouts' padding untouched; any other value
            // replaces all four paddings of both bodies with just the bottom one.
            if(bottomPadding != 0) {
                landScape.findViewById(R.id.relative_content).setPadding(0, 0, 0, bottomPadding);
                innerContainer.findViewById(R.id.no_content_body).setPadding(0, 0, 0, bottomPadding);
            }

            rootNoContainers[pos].addView(sc,layout_lp);
            rootNoContainers[pos].addView(innerContainer,layout_lp);

            // The initial variant follows the activity orientation at build time;
            // changeNoContentLayout switches it later.
            if(getActivity().isLandscape()) {
                if(rootNoContainers != null){
                    rootNoContainers[pos].findViewById(R.id.innercontainer).setVisibility(View.GONE);
                    rootNoContainers[pos].findViewById(R.id.scrollcontainer).setVisibility(View.VISIBLE);
                }
            }else{
                rootNoContainers[pos].findViewById(R.id.scrollcontainer).setVisibility(View.GONE);
                rootNoContainers[pos].findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
            }
        }
        return rootNoContainers[pos];
    }

    /**
     * Precondition: createNoContentView(pos) must already have built rootNoContainers[pos]; the
     * image is looked up only inside the variant matching the activity's current orientation.
     */
    public ImageView findNoContentImg(int pos){

        ImageView ret = null;
        if(getActivity().isLandscape()) {
            ret = (ImageView)rootNoContainers[pos].findViewById(R.id.scrollcontainer).findViewById(R.id.img_icon);
        }else{
            ret = (ImageView)rootNoContainers[pos].findViewById(R.id.innercontainer).findViewById(R.id.img_icon);
        }

        return ret;
    }

    /**
     * 初始化
     */
    protected void init(){
        // The action bar menu hook runs before the pager and tabs exist, so it must not touch
        // them.
        addActionBarMenu();
        initPage();
    }

    protected void init(MarketBaseActivity activity, AppInfo info, boolean autoInstall) {
        initPageData(activity, info, autoInstall);

        init();
    }
    /**
     * 是否在onLayout时创建子项
     * @return
     */
    protected boolean isOnLayoutNeedCreateChildView() {
        // Read by the pager through its override in initPage; onPageDocked sets this flag on every
        // PageGroup of MainActivity.
        return isOnlayoutNeedCreatChild;
    }

    protected void initPage() {
        // Anonymous pager whose behavior flags route back here: dragging layout and
        // create-on-layout come from overridable methods of this group, while interception is
        // always off and docking always reports the last position.
        mPager = new MarketViewPager(mActivity) {
            @Override
            protected boolean isTabSelectDraggingLayout() {
                return PageGroup.this.isTabSelectDraggingLayout();
            }

            @Override
            protected boolean isOnLayoutNeedCreateChildView() {
                return PageGroup.this.isOnLayoutNeedCreateChildView();
            }
            @Override
            protected boolean isNeedInterceptor() {
                return false;
            }
            @Override
            protected boolean isPageDockGetLastPos(){
                return true;
            }
        };
        mPager.setTag(this);
        if(mPager == null){
            return;
        }
        mPager.setId(R.id.android_bug_need_reqeust_layout);
        // All per-page arrays share the length from getInnerCount at construction, so positions
        // passed to the accessors and adapters must stay below that length.
        mGifViews = new GifImageView[getInnerCount()];
        mPages = new LoadingFrame[getInnerCount()];

        rootNoContainers = new RelativeLayout[getInnerCount()];
        mPager.setRepeatable(false);

        mPageAdapter = new PageAdapter();
        mPager.setAdapter(mPageAdapter);
        // The group itself receives page changes, including onPageDocked, which drives page
        // showing and analysis.
        mPager.setOnPageChangeListener(this);

        if (!mHideTab) {
            mTabAdapter = new TabAdapter();

            if (isScrollableTab()) {
                mTab3 = new PagerTabBar3(mActivity);
                mTab3.setSoundEnbaled(true);
                mTab3.setId(R.id.tab_bar);
                mTab3.setFocusable(true);
                mTab3.setAdapter(mTabAdapter);
                mTab3.setViewPager(mPager);
                mTab3.setOnTabSelectListener(this);
                mTab3.setShowingTabCount(-2);
                mTab3.setFlingEnbaled(true);
                mTab3.setSkipScrollingTab(true);
                mTab3.setCurrentTabClickListener(this);
                mTab3.setTouchExpansion(0, getActivity().getThemeDimensionPixel(R.dimen.tab_touch_expansion_bottom));
                mTab3.setSelector(getActivity().getThemeDrawable(R.drawable.tab_selector));
                
            } else {
                mTab2 = new PagerTabBar2(mActivity);
                mTab2.setSoundEnbaled(true);
                mTab2.setId(R.id.tab_bar);
                mTab2.setCurrentTabClickListener(this);
                mTab2.setFocusable(true);
                mTab2.setAdapter(mTabAdapter);
                mTab2.setSkipScrollingTab(true);
                mTab2.setViewPager(mPager);
                mTab2.setOnTabSelectListener(this);
                mTab2.setScrollEnabled(false);
            }
            mTabWidth = getTabCount() * getTabItemWidth();
            mTabHeight = mActivity.getThemeDimensionPixel(R.dimen.tab_bar_height);

            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            mDensityDpi = metrics.densityDpi;

            // adjustStyle is what places the tab bar and pager into this layout when tabs are
            // shown.
            adjustStyle();

        } else {
            // With hidden tabs adjustStyle does not run, so the pager is added directly to fill
            // the whole group.
            RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            addView(mPager,relativeLayout);
        }
    }

    /**
     * Theme width of one tab; a subclass override changes the landscape strip width, which
     * initPage computes only once.
     */
    protected int getTabItemWidth() {
        return mActivity.getThemeDimensionPixel(R.dimen.tab_item_width);
    }

    /**
     * Restyles immediately only when a tab bar exists; with hidden tabs only the flag changes.
     */
    public void setLandscapeStyle(boolean isLandScape) {
        mIsLandscape = isLandScape;
        if (!mHideTab) {
            adjustStyle();
        }
    }

    /**
     * Acts on the selected frame only; returns when there is no selection (-1) or that page has no
     * frame yet.
     */
    protected void changeBottomVisible(boolean isgone) {
        if (mPages != null) {
            int index = getSelection();
            if(index == -1 || mPages[index] == null) {
                return;
            }
           if ( isgone) {
                mPages[index].setBottomViewVisibility(false);
            } else {
                mPages[index].setBottomViewVisibility(true);
            }
        }

    }

    /**
     * Call only on a group whose tab bar was built. In landscape only the flag is stored; in
     * portrait the showing count of the chosen bar is reset.
     */
    public void setTabRepeat(boolean shouldRepeat) {
        mShouldTabRepeat = shouldRepeat;
        if (!mIsLandscape) {
        	if(isScrollableTab()) {
        		mTab3.setShowingTabCount(-2);
        	}else {
        	    mTab2.setShowingTabCount(-1);
        	}
        }
    }


    /**
     * Chooses between two layouts. Landscape above medium density: the pager gets fill params, and
     * the tab bar gets the landscape selector, no background, bottom alignment and the fixed strip
     * width, and is removed from this group without being added back here. Otherwise the tab bar
     * gets the portrait theme and onLayoutView puts it on top with the pager below. Runs at init,
     * on landscape style changes and on theme changes.
     */
    private void adjustStyle() {
    	
        if(mPager == null){
            return;
        }
        
        if (mIsLandscape && mDensityDpi > DisplayMetrics.DENSITY_MEDIUM) {
            RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            mPager.setLayoutParams(relativeLayout);

        	if(isScrollableTab()) {
	            // 底部有导航条的布局 横屏下转为底部导航条(去掉紫色样式
        	    mTab3.setSelector(mActivity.getThemeDrawable(R.drawable.landscape_tab_selector));
	            mTab3.setBackgroundDrawable(null);

	            // 底部有导航条的布局 横屏下替换成底部单独导航条布局方式
	            removeView(mTab3);
	            RelativeLayout.LayoutParams tabLayout = new RelativeLayout.LayoutParams(mTabWidth,mTabHeight);
	            tabLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            mTab3.setLayoutParams(tabLayout);
        	}else {
		        mTab2.setShowingTabCount(-1);
				mTab2.setTouchExpansion(0, 0);
		        // 底部有导航条的布局 横屏下转为底部导航条(去掉紫色样式

		        mTab2.setSelector(mActivity.getThemeDrawable(R.drawable.landscape_tab_selector));
		        mTab2.setBackgroundDrawable(null);

		        // 底部有导航条的布局 横屏下替换成底部单独导航条布局方式
		        removeView(mTab2);
		        RelativeLayout.LayoutParams tabLayout = new RelativeLayout.LayoutParams(mTabWidth,mTabHeight);
		        tabLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        mTab2.setLayoutParams(tabLayout);
        	}
        } else {
        	if(isScrollableTab()) {
        		mTab3.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(mActivity.getThemeDrawable(R.drawable.bg_tab)));
        		onLayoutView();
        	}else {    	
	            mTab2.setShowingTabCount(-1);
	            mTab2.setTouchExpansion(0, mActivity.getThemeDimensionPixel(R.dimen.tab_touch_expansion_bottom));
	            mTab2.setSelector(mActivity.getThemeDrawable(R.drawable.tab_selector));
	            mTab2.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(mActivity.getThemeDrawable(R.drawable.bg_tab)));
	            
	            onLayoutView();  	
        	}
        }
    }

    /**
     * Adds the tab bar at full width across the top and the pager below it with the themed top
     * margin. Both views are first removed from this group, and the tab bar also from any other
     * parent, because addView throws for a child that already has a parent; this lets the method
     * run again on every theme change.
     */
    protected void onLayoutView() {
    	if(isScrollableTab()) {
		    removeView(mTab3);
		    RelativeLayout.LayoutParams tabLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, mTabHeight);
	        if (mTab3.getParent() instanceof ViewGroup) {
	    		((ViewGroup) mTab3.getParent()).removeView(mTab3);
	    	}
	        addView(mTab3, tabLayout);
	        
	        int viewPagerMargin = mActivity.getThemeDimensionPixel(R.dimen.view_pager_top_margin);
	        removeView(mPager);
	        RelativeLayout.LayoutParams viewPagerLayout = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	        // The BELOW rule depends on the tab bar's id, set to R.id.tab_bar in initPage.
	        viewPagerLayout.addRule(RelativeLayout.BELOW, mTab3.getId());
	        viewPagerLayout.topMargin = viewPagerMargin;
	        
	        addView(mPager, viewPagerLayout);
    	}else{
		    removeView(mTab2);
		    RelativeLayout.LayoutParams tabLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, mTabHeight);
	        if (mTab2.getParent() instanceof ViewGroup) {
	    		((ViewGroup) mTab2.getParent()).removeView(mTab2);
	    	}
	        addView(mTab2, tabLayout);
	        
	        int viewPagerMargin = mActivity.getThemeDimensionPixel(R.dimen.view_pager_top_margin);
	        removeView(mPager);
	        RelativeLayout.LayoutParams viewPagerLayout = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	        viewPagerLayout.addRule(RelativeLayout.BELOW, mTab2.getId());
	        viewPagerLayout.topMargin = viewPagerMargin;
	        
	        addView(mPager, viewPagerLayout);
    	}

    }

    /**
     * Refresh requests are dropped while the pager is scrolling or being dragged, so a page is not
     * rebuilt mid-swipe; the frames' onRefresh callback comes through here.
     */
    public void requestRefresh(int pos) {
        if(mPager == null){
            return;
        }
        if (!mPager.isScrolling() && !mPager.isDragging()) {
            onPageRefresh(pos);
        }
    }

    /**
     * 有继承点击事件的view(Gif等)需要重载此方法
     */
    public GifImageView[] mGifViews;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the selected page has a visible gif view and the touch falls inside it, the event
        // is intercepted so it reaches this group's onTouchEvent rather than the children; the
        // bounds checks cover a -1 selection and pages never built.
        if (mGifViews != null && getSelection()>=0 && getSelection() < mGifViews.length && mGifViews[getSelection()] != null && mGifViews[getSelection()].isShown()) {
            if (mGifViews[getSelection()].contains(event)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A banner layout on the selected page takes over gesture handling for touches this group
        // receives, and its result becomes this method's result.
        if (getCurrentPageLoadedView(getSelection()) != null && getCurrentPageLoadedView(getSelection()) instanceof AbsoluteBannerLayout) {
            AbsoluteBannerLayout absoluteBannerLayout = (AbsoluteBannerLayout) getCurrentPageLoadedView(getSelection());
            return absoluteBannerLayout.onGestureTouch(event);
        }
        
        return super.onTouchEvent(event);
    }

    /**
     * These accessors return null for negative or out-of-range positions and before initPage;
     * getPageView and getCurrentPageView also return null for a slot not built yet.
     */
    public String getCurrentPageTips(int pos) {
        if (pos >= 0 && mPages != null && mPages.length > pos && mPages[pos] != null) {
            return mPages[pos].getTips();
        }
        return null;
    }

    protected View getCurrentPageLoadedView(int pos) {
        if (pos >= 0 && mPages != null && mPages.length > pos && mPages[pos] != null) {
            return mPages[pos].getLoadedView();
        }
        return null;
    }

    public LoadingFrame getPageView(int pos) {
        if (pos >= 0 && mPages != null && mPages.length > pos) {
            return mPages[pos];
        }
        return null;
    }

    public LoadingFrame getCurrentPageView() {
        int pos = getSelection();
        if (pos >= 0 && mPages != null && mPages.length > pos) {
            return mPages[pos];
        }
        return null;
    }

    public void showDialogSafe(int id) {
        mActivity.showDialogSafe(id);
    }

    public void showDialogSafe(int id, Bundle args) {
        mActivity.showDialogSafe(id, args);
    }

    /**
     * Drops every cached frame so PageAdapter.getView builds a new one the next time each position
     * is requested. PageAdapter ignores observer registration, so this notify reaches no observer
     * registered through that adapter.
     */
    public void clearPages() {
        for (int i = 0; i < mPages.length; ++i) {
            mPages[i] = null;
        }
        mPageAdapter.notifyDataSetChanged();
    }

    
    /**
     * Resets only the selected page, and only when the pager is idle.
     */
    public void reset() {
        if(mPager == null){
            return;
        }
        if (!mPager.isScrolling() && !mPager.isDragging()) {
            int pos = getSelection();
            if (pos >= 0 && pos < mPages.length && mPages[pos] != null) {
                mPages[pos].reset();
            }
        }
    }

    /**
     * The first call, before any page has docked, selects the default page without animation and
     * schedules a relayout; docking then shows the page and sets mPageInited. Later calls re-show
     * the selected frame when the pager is idle. With hidden tabs the selection step does nothing,
     * since there is no tab bar.
     */
    @Override
    public void show() {
        // 修改日志统计的展现树
        PathAnalysis.alter(getRootUiNode());
        setVisibility(View.VISIBLE);
        if(mPager == null){
            return;
        }

        if (!mPageInited) {
            selectPageInner(getDefaultPage(), false);
            cycleRequestLayout();
        } else {
            if(mPager == null) {
                return;
            }
            if (!mPager.isScrolling() && !mPager.isDragging()) {
                int pos = getSelection();
                if (pos >= 0 && pos < mPages.length && mPages[pos] != null) {
                    mPages[pos].show();
                }
            }
        }

    }

    /**
     * After 200 ms, resets the pager layout and requests layout on the nearest ancestor that has
     * none pending; ancestors already pending are skipped, and the loop stops at the first request
     * because requestLayout travels further up the tree on its own.
     */
    public void cycleRequestLayout() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mPager == null){
                    return;
                }
                mPager.resetLayout();
                ViewParent parent = mPager.getParent();
                while (parent != null) {
                    if (!parent.isLayoutRequested()) {
                        parent.requestLayout();
                        return;
                    }
                    parent = parent.getParent();
                }
            }
        }, 200);
    }
    
    /**
     * After 200 ms, requests layout on the pager's current page and marks the nearest ancestor
     * ViewGroup without a pending layout with forceLayout, then runs refreshListInner. Does
     * nothing if the pager was released or has no current page.
     */
    public void refreshList() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPager == null) return;
                View current = mPager.getCurrentPage();
                if (current == null) {
                    return;
                }
                current.requestLayout();
                ViewParent parent = mPager.getParent();
                while (parent != null) {
					if(parent instanceof ViewGroup && !parent.isLayoutRequested()) {
						((ViewGroup) parent).forceLayout();
						break;
					}                

                    parent = parent.getParent();
                }
                
                refreshListInner();

            }
        }, 200);
    }
    
    /**
     * Hook for subclasses, run on the UI thread at the end of refreshList's delayed task.
     */
    protected void refreshListInner() {
        
    }

    @Override
    public void hide() {
        // INVISIBLE rather than GONE; isShowing and onPageDocked treat any value other than
        // VISIBLE as hidden.
        setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onOrientationChanged(boolean bLandScape) {
        // Applies the non-landscape style with false whatever bLandScape holds, then calls
        // updateViewLayout(false) on every built banner layout.
        setLandscapeStyle(false);

        // PageGroup中所有的bannerLayout
        final int size = getInnerCount();
        for (int i = 0; i < size; i++) {
            View loadedView = getCurrentPageLoadedView(i);
            if (loadedView != null) {
                if (loadedView instanceof AbsoluteBannerLayout) {
                    ((AbsoluteBannerLayout) loadedView).updateViewLayout(false);
                }
            }
        }
    }

    /**
     * Builds the no-content view for every page if missing, then chooses the orientation variant.
     * Pages other than pos, when pos is not -1, are switched unconditionally; the page at pos, or
     * every page when pos is -1, is switched only if hasContent returns false. Example: 3 pages,
     * pos 1, landscape: pages 0 and 2 show the scroll variant, page 1 only when hasContent(1) is
     * false.
     */
    protected void changeNoContentLayout(boolean bLandScape, int pos) {
        if (rootNoContainers == null) {
            return;
        }

        int length = getInnerCount();
        for (int i = 0; i < length; i++) {
            createNoContentView(i);
            if(pos != -1 && i != pos){
                if (bLandScape) {
                    if (rootNoContainers != null && rootNoContainers[i]!=null) {
                        rootNoContainers[i].findViewById(R.id.innercontainer).setVisibility(View.GONE);
                        rootNoContainers[i].findViewById(R.id.scrollcontainer).setVisibility(View.VISIBLE);
                    }
                }else{
                    if (rootNoContainers != null && rootNoContainers[i]!=null) {
                        rootNoContainers[i].findViewById(R.id.scrollcontainer).setVisibility(View.GONE);
                        rootNoContainers[i].findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
                    }
                }
            }else {
                if (!hasContent(i)) {
                    if (bLandScape) {
                        if (rootNoContainers != null && rootNoContainers[i]!=null) {
                            rootNoContainers[i].findViewById(R.id.innercontainer).setVisibility(View.GONE);
                            rootNoContainers[i].findViewById(R.id.scrollcontainer).setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (rootNoContainers != null && rootNoContainers[i]!=null) {
                            rootNoContainers[i].findViewById(R.id.scrollcontainer).setVisibility(View.GONE);
                            rootNoContainers[i].findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 横竖屏切换对offline布局的预处理
     */
    protected void changeOfflineView() {
        // Forwards to each frame already built; unbuilt slots are skipped.
        if(mPages != null){
            int length = mPages.length;
            for (int i = 0; i < length; i++) {
                LoadingFrame frame = null;
                frame = mPages[i];
                if (frame != null) {
                    frame.changeOfflineView();
                }
            }
        }
    }

    /**
     * Default null; reaches the frame through its createBackgroundView while mActivity is set.
     */
    public View createBackgroundView(int pos) {
        return null;
    }

    /**
     * Read by onPageDocked: true turns create-on-layout off for all groups of MainActivity.
     */
    public boolean isCurrentSelectedDynamicWebPage(int page) {
        return false;
    }

    public TabInfo.DynamicTabInfo getCurrentSelectedDynamicTab() {
        return null;
    }

    /**
     *
     * @param pos
     * @return AsyncContentLoader by default
     */
    public ThreadPool.Workgroup getAsyncContentLoader(int pos) {
        // Default loader for every page; each frame asks through getAsyncContentLoader with its
        // own position.
        return AsyncContentLoader.getInstance();
    }

    @Override
    public void selectPage(int pos) {
        // Selection by index alone animates.
        selectPageInner(pos, true);
    }

    /**
     * 选中某页</br>
     * note:通过tab页选择页面的smoothScroll=true
     * @param pos 选择项
     * @param smoothScroll 是否采用滑动动画过渡
     */
    @Override
    public void selectPage(int pos, boolean smoothScroll) {
        selectPageInner(pos, smoothScroll);
    }

    /**
     * Selection goes through the tab bar, which moves the pager it was bound to in initPage;
     * positions outside the tab count and groups without a tab bar are ignored.
     */
    private void selectPageInner(int pos, boolean smoothScroll) {
    	if(isScrollableTab()) {
	        if (mTab3 != null && pos >= 0 && pos < mTab3.getTotalTabCount()) {
	            mTab3.selectTab(pos, smoothScroll);
	        }
    	}else{
	        if (mTab2 != null && pos >= 0 && pos < mTab2.getTotalTabCount()) {
	            mTab2.selectTab(pos, smoothScroll);
	        }
    	}
    }

    /**
     * Reads the selection from the tab bar and returns 0 when none exists, so a hidden-tab group
     * always reports page 0; callers elsewhere also guard against -1.
     */
    @Override
    public int getSelection() {
    	if(isScrollableTab()) {
	        return mTab3 != null ? mTab3.getSelection() : 0;
    	}else{
    		return mTab2 != null ? mTab2.getSelection() : 0;
    	}
    }

    /**
     * Supplies one tab per getTabCount, reusing a TagView passed back as convertView and
     * re-applying theme colors, title, single-line text, text size and a hidden bubble on every
     * bind, so a notifyDataSetChanged after a theme change recolors all tabs.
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
        public View getView(int position,View convertView, ViewGroup parent) {
            TagView view = null;
            if (convertView instanceof TagView) {
                view = (TagView) convertView;
            } else {
                // The press override ignores a press while the parent is already pressed, so
                // pressing the bar container does not light every tab at once.
                view = new TagView(mActivity, 0, false) {
                    @Override
                    public void setPressed(boolean bPressed) {
                        if (bPressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
                            return;
                        }
                        super.setPressed(bPressed);
                    }
                };
                view.setBubbleTextSize(0,mActivity.getThemeDimensionPixel(R.dimen.actionbar_bubble_txt_size));
                view.getBubbleView().setMinWidth(mActivity.getThemeDimensionPixel(R.dimen.tab_bubble_size));
                view.setBubbleHeight(mActivity.getThemeDimensionPixel(R.dimen.tab_bubble_size));
                // Horizontal padding is added only for scrollable tabs, and only when the view is
                // first created.
                if(isScrollableTab()) {
                	view.setPadding(mActivity.getThemeDimensionPixel(R.dimen.tab_bar_h_space), 0, mActivity.getThemeDimensionPixel(R.dimen.tab_bar_h_space), 0);
                }
            }
            view.setTagTextColor(mActivity.getThemeColorStateList(R.color.tab_tag));
            view.setBubbleTextColor(mActivity.getThemeColor(R.color.navi_bubble));
            view.setBubbleBackground(mActivity.getThemeDrawable(R.drawable.bg_msg_bubble));
            view.setTagText(getPageTitle(position));
            view.getTagTextView().setLines(1);
            view.setTagTextSize(TypedValue.COMPLEX_UNIT_PX, getTagTextSize());
            view.setBubbleVisible(false);
            
            // Runs last so a subclass can override any default set above, such as making the
            // bubble visible.
            onPrepareTab(position, view);
            
            return view;
        }


    }

    /**
     * Pixel size, applied with COMPLEX_UNIT_PX in TabAdapter.getView.
     */
    public float getTagTextSize() {
        return mActivity.getThemeDimensionPixel(R.dimen.tab_bar_text);
    }

    /**
     * Tab的提示
     *
     * @param position
     * @param view
     *            若同位置，会复用同一个view
     */
    public void onPrepareTab(int position, TagView view) {

    }

    /**
     * 底部或顶部tab的title文字
     *
     * @param position
     * @return
     */
    public abstract CharSequence getPageTitle(int position);

    /**
     * Called by requestRefresh only while the pager is idle.
     */
    public abstract void onPageRefresh(int pos);


    /** {@inheritDoc} */
    @Override
    public void onPageSelected(int position) {
        // updateMenu is posted so it runs after the current page-change dispatch; nothing is
        // posted once the activity is finishing or has been released.
        if (mActivity != null && !mActivity.isFinishing()) {
            final int pos = position;
            post(new Runnable() {
                @Override
                public void run() {
                    updateMenu(pos);
                }
            });
        }
    }

    @Override
    public void onTabSelected(int position) {

    }

    /**
     * Counts the tap on the already-selected tab under CLICK_TAB_BACK_TO_TOP before passing the
     * position to currentTabClicked.
     */
    @Override
    public void onCurrentTabClicked(int position) {
        BehaviorAnalyze.getInstance(mActivity).set(
                "CLICK_TAB_BACK_TO_TOP", 1);
        currentTabClicked(position);
    }

    /**
     * True only on the first page.
     */
    public boolean interceptReturnGesture() {
        if(getSelection() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to the page count; initPage multiplies this by getTabItemWidth for the landscape
     * strip width.
     */
    protected int getTabCount() {
        return getInnerCount();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        getSelection();
    }

    protected String getBDTjName(int pos) {
        return PathAnalysis.getCodeDescription(getUiNode(pos));
    }

    @Override
    public void changeMenuState() {

    }

    /**
     * Backs the pager with one LoadingFrame per position, built on first request and cached in
     * mPages. convertView is never used: the cached frame for a position is returned every time,
     * and the frame's callbacks forward to the matching PageGroup hooks with the captured
     * position.
     */
    public class PageAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return mPages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LoadingFrame frame = mPages[position];
            if (frame == null) {
                frame = new LoadingFrame(mActivity) {
                    @Override
                    public boolean load(View loadedView) {
                        return PageGroup.this.loadPage(position, loadedView);
                    }

                    @Override
                    protected boolean isTranparentBgColor() {
                        return PageGroup.this.isTransparentBgColor(position);
                    }

                    @Override
                    public boolean isSynLoad() {
                        return PageGroup.this.isSynLoadPage(position);
                    }

                    @Override
                    public View createLoadedView() {

                        // Frames can outlive onActivityFinished; with no activity no content view
                        // is created.
                        if(mActivity == null){
                            return null;
                        }
                        View view = PageGroup.this.createLoadedView(position);
                        // loadedView lets a subclass see each content view right after it is
                        // created and before the frame uses it.
                        PageGroup.this.loadedView(view);
                        return view;
                    }

                    @Override
                    public View createBackgroundView() {
                        if(mActivity == null){
                            return null;
                        }
                        return PageGroup.this.createBackgroundView(position);
                    }

                    @Override
                    public ThreadPool.Workgroup getAsyncContentLoader() {
                        return PageGroup.this.getAsyncContentLoader(position);
                    }

                    @Override
                    public void onRefresh() {
                        PageGroup.this.requestRefresh(position);
                    }

                    @Override
                    protected boolean refreshOnNoContent() {
                        return PageGroup.this.refreshOnNoContent(position);
                    }

                    @Override
                    public boolean hasContent() {
                        return PageGroup.this.hasContent(position);
                    }
                    @Override
                    public View createNoContentView() {
                        // A null from the hook falls back to LoadingFrame's own no-content view;
                        // the default hook here always returns a container.
                        View  view = PageGroup.this.createNoContentView(position);
                        if(view != null) {
                            return view;
                        }
                        return super.createNoContentView();
                    }

                    @Override
                    public View createOfflineView() {
                        return super.createOfflineView();
                    }

                    @Override
                    protected int getLoadingViewPaddingBottom() {
                    	return PageGroup.this.getLoadingViewPaddingBottom(position);
                    }
                    
                    @Override
                    protected int getOfflineViewPaddingBottom() {
                    	return PageGroup.this.getOfflineViewPaddingBottom(position);
                    }
                    
                    @Override
                    public int getPageID() {
                        // The frame's default page id is passed to getPageID(pos, superPageID), so
                        // a subclass can replace it per position.
                        int pageID = PageGroup.this.getPageID(position,super.getPageID());
                        return pageID;
                    }
                    @Override
                    public ImageView findNoContentImg() {
                        return PageGroup.this.findNoContentImg(position);
                    }
                };
                frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                // Caching here is what lets the accessors, onPageDocked and the theme and offline
                // methods reach the frame.
                mPages[position] = frame;
            }
            return frame;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Registration is ignored, so nothing subscribes to this adapter's change notifications.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        /**
         * Ids are the positions themselves, which never move.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return getCount() <= 0;
        }

        @Override
        public int getCount() {
            return getInnerCount();
        }
    }

    /**
     * Example: mHideTab true with getPageCount 4 gives 1, so only the first page is ever built.
     */
    private int getInnerCount() {
        return mHideTab ? 1 : getPageCount();
    }

    private PageAdapter mPageAdapter;

    /**
     * Shared by the buttons of every no-content view built by createNoContentView.
     */
    private View.OnClickListener onClickListenerForHome = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MarketBaseActivity.goHomeFeatrue(mActivity);
        }
    };

    public void loadedView(View loadedView) {

    }
    /**
     * Is it necesary to add specific pageid to pages, used as child of PageGroup?
     * @param superPageID PageID returned by super.getPageID()
     */
    public int getPageID(int pos, int superPageID){
        return superPageID;
    }

    @Override
    public void onActivityPause(){
        // Pausing closes any open menu through the closeMenu hook.
        closeMenu();
    }

    @Override
    public void onActivityDestroy(){
        onActivityFinished();
    }

    /**
     * Drops the cached frames, detaches the touch dispatcher before releasing the pager, then
     * clears mPager and mActivity; after this the methods that check mPager return early.
     */
    public void onActivityFinished() {
        if (mPages != null) {

            int length = mPages.length;
            for (int i = 0; i < length; i++) {
                if (mPages[i] != null) {
                    mPages[i] = null;
                }
            }
        }

        if(mPager != null){
            mPager.setTouchDispatcher(null);
            mPager.release();
            mPager = null;
        }

        mActivity = null;
    }

    @Override
    public void onActivityResume() {
        getSelection();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Precondition: the frame at pos must have been built; unlike the accessors above, neither the
     * bounds nor the slot is checked.
     */
    public void cancelLoad(int pos) {
        if (mPages != null) {
            mPages[pos].cancelLoad();
        }
    }

    /**
     * Same precondition as cancelLoad: the frame at pos must exist.
     */
    public void resetCurPage(int pos) {
        if (mPages != null) {
            mPages[pos].reset();
        }
    }
    /**
     * Posted so it runs after the current event; the slot is read then, and an unbuilt page is
     * skipped.
     */
    public void showCurPage(final int pos) {
        post(new Runnable() {
            @Override
            public void run() {
                LoadingFrame frame = mPages[pos];
                if (frame != null) {
                    frame.show();
                }
            }
        });
    }
    /**
     * Posted like showCurPage; the slot is read when the task runs and an unbuilt page is skipped.
     */
    public void resetNoCurPage(final int pos) {
        post(new Runnable() {
            @Override
            public void run() {
                LoadingFrame frame = mPages[pos];
                if (frame != null) {
                    frame.resetNo();
                }
            }
        });
    }

    @Override
    public void closeMenu() {
    }

    /**
     *
     * @return true 如果需要继续执行默认的行为
     */
    @Override
    public boolean onScrollOneScreen() {
        // Default false; per the comment above, true asks for the default behavior to continue.
        return false;
    }

    public boolean showBottomEmpytView(){
        return true;
    }


    /**
     * 调主题
     */
    @Override
    public void onChangeTheme() {
        // Re-themes each built frame, rebinds the tabs so TabAdapter re-applies colors, restyles
        // the tab layout when tabs exist, then re-themes the no-content buttons held in landScape
        // and innerContainer.
        if (mPages == null) {
            return;
        }
        for (LoadingFrame pageFrame : mPages) {
            if(pageFrame != null){
                pageFrame.onChangeTheme();
            }
        }

        if (mTabAdapter != null) {
            mTabAdapter.notifyDataSetChanged();
        }

        if (!mHideTab) {
            adjustStyle();
        }

        if (landScape != null) {
            View imgbtn = landScape.findViewById(R.id.btn_no_content_refresh);
            imgbtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        }
        if (innerContainer != null) {
            View imgbtn = innerContainer.findViewById(R.id.btn_no_content_refresh);
            imgbtn.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        }
    }
    /**
     * Runs before init in the five-argument constructor, so like the other hooks it executes
     * before the subclass's field initializers.
     */
    protected void initPageData(MarketBaseActivity activity, AppInfo info, boolean autoInstall) {

    }

    protected boolean isTabSelectDraggingLayout() {
        return false;
    }

    /**
     * Decides between PagerTabBar3 and PagerTabBar2; called during construction and again by many
     * methods, so an override must give the same answer each time.
     */
    protected boolean isScrollableTab() {
        return false;

    }

    public Object[] getRpParams(){
        return mRpParams;
    }
    /**
     * @param rpParams
     *            to set
     */
    public void setRpParams(Object[] rpParams) {
        this.mRpParams = rpParams;
    }

    public TabAdapter getTabAdapter() {
        return mTabAdapter;
    }

    public PageAdapter getPageAdapter() {
        return mPageAdapter;
    }

    /**
     * Interceptor views are handed to the pager; nothing is added once the pager has been
     * released.
     */
    public void addPagerTouchInterceptor(View interceptorView) {
        if(mPager == null){
            return;
        }
        mPager.addInterceptorView(interceptorView);
    }

    public void removePagerTouchInterceptor(View interceptorView) {
        if(mPager == null){
            return;
        }
        mPager.removeInterceptorView(interceptorView);
    }

    public boolean hasPagerTouchDispatcher() {
        return mPager != null && mPager.getTouchDispatcher() != null;
    }

    public void setPagerTouchDispatcher(MarketViewPager.TouchDispatcher touchDispatcher){
        if(mPager == null){
            return;
        }
        mPager.setTouchDispatcher(touchDispatcher);
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * Only stores the flag; nothing built at construction is rebuilt.
     */
    public void hideTab(boolean hideTab){
        this.mHideTab=hideTab;
    }

    public PagerTabBar2 getTab2() {
        return mTab2;
    }

    public int getTabHeight() {
        return mTabHeight;
    }
    public MarketViewPager getPager() {
        return mPager;
    }

    /**
     * Sends the report through UnimportantTaskExecutor so the network request runs off the
     * caller's thread.
     */
    protected void postAnalysis(final String type, final long nodeId) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PostOnlineAnalysisProtocol postProtocol = new PostOnlineAnalysisProtocol(getActivity());
                postProtocol.setInput(type, nodeId).request();
            }
        });
    }

    /**
     * Main reaction to a page coming to rest. Ignored while the group is not visible, for zoom
     * docks and for positions outside mPages. Marks the group initialized, rebuilds the analysis
     * path, sets child creation for all MainActivity groups, shows the frame, records the page's
     * ui node, runs the launch hook and notifies docked-page observers; any exception is logged
     * and not rethrown.
     */
    @Override
    public void onPageDocked(int pos, boolean zoom) {

        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (zoom || pos<0) {
            return;
        }
        try{
            if(pos>=mPages.length){
                return;
            }
            mPager.getLastDockedPosition();
            int sel = getSelection();
            LogUtils.e("==== PageGroup onPageDocked show pos "+pos+",sel "+sel+","+zoom+","+getVisibility()+","+this);
            mPageInited = true;
            /*****
             * 先删除一级根节点，然后在添加
             */
            PathAnalysis.remove(getRootUiNode(), false);
            // The path string is captured after the op node is added, so getPath reflects the
            // docked page.
            PathAnalysis.alter(getOpNode(pos));
            mPath = PathAnalysis.getPath();

            if (getMainActivity() != null) {
                // A dynamic web page turns create-on-layout off for every PageGroup of
                // MainActivity, and any other page turns it back on; each pager reads it through
                // isOnLayoutNeedCreateChildView.
                if (this.isCurrentSelectedDynamicWebPage(pos)) {
                    IPageGroup[] groups = getMainActivity().getGroups();
                    for (IPageGroup group : groups) {
                        if (group instanceof PageGroup) {
                            ((PageGroup) group).setOnlayoutNeedCreatChild(false);
                        }
                    }
                } else {
                    IPageGroup[] groups = getMainActivity().getGroups();
                    for (IPageGroup group : groups) {
                        if (group instanceof PageGroup) {
                            ((PageGroup) group).setOnlayoutNeedCreatChild(true);
                        }
                    }
                }
                DynamicTabMainPageManager.getInstance(getMainActivity()).reloadWebViewOnSessionChange(3);
            }

            if (mPages[pos]!=null) {
                // Shows the page unless its offline view is up while the network is disabled:
                // offline view shown and network disabled skips, offline view shown with network
                // enabled shows.
                if ((!mPages[pos].isOfflineViewShown() || !MarketApplication.isNetworkDisabled())) {
                    LogUtils.e(" mPages[position].show() position "+pos+", shown "+mPages[pos].isShown());
                    mPages[pos].show();
                }
            }

            LogUtilsLocal.log2File("==== PageGroup onPageDocked show pos "+pos+",sel "+sel+","+zoom+","+getVisibility()+","+this);

            /*****
             * 一级目录入口
             */
            PathAnalysis.alter(getUiNode(pos));
            onLaunchedPage();
            AppManager.getInstance(getActivity()).notifyMarketPageDockedObserver(this,pos);
        } catch(Exception e){
            LogUtils.e(e);
        }
    }

    /**
     * 页面启动时传给LaunchManager的参数
     */
    protected Object[] mLaunchedParams = null;
    protected void setLaunchedParams(Object... launchedParams) {
        mLaunchedParams = launchedParams;
    }

    /**
     * Passes whatever setLaunchedParams stored, null by default.
     */
    protected void onLaunchedPage(){
        LaunchManager.getInstance().onLaunchedPage(getActivity(), this, mLaunchedParams);
    }

    public void setOnlayoutNeedCreatChild(boolean isOnlayoutNeedCreatChild) {
        this.isOnlayoutNeedCreatChild = isOnlayoutNeedCreatChild;
    }

    /**
     * Hook run first in init, before the pager and tabs are built.
     */
    protected void addActionBarMenu(){

    }

    /** 更新ActionBar上的Menu **/
    public void updateMenu(int pos) {

    }
}
