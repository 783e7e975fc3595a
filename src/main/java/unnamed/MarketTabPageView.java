/*
 * Abstract tab-and-pager screen: subclasses supply the page count, titles, page content and touch
 * handling, and this class stacks an optional header, a tab bar and a pager vertically and wires
 * them together. setup runs from the constructor. It creates the views, then attaches a TabAdapter
 * that builds one tab per page and a PageAdapter that creates a StatefulFrameLayout per page on
 * first request and caches it in pageViews under toPageKey(position). The first onStart schedules
 * a scroll to the default page. onPageDocked then marks the view initialized and loads the docked
 * page's frame. A page counts as ready according to the heights subclasses record through
 * putPageHeight.
 */
package unnamed;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;

/**
 * 标签页WIDGET.
 * 
 */
public abstract class MarketTabPageView extends ScrollHeaderLayout implements
		PagerView.OnPageChangeListener, ActionBar.OnActionItemClickListener,
		PagerTabBar3.OnTabSelectListener, AppManager.AppStateListener, PageController {
	// ////////////////////////////////////////////////////////////////////////////////
	// //////////////// ABSTRACT METHODS
	// ///////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////
	public abstract void loadPage(int position);

	/**
	 * Supplies a page's content through the frame's createContentView override for the same
	 * position.
	 */
	public abstract View createPageView(int position);

	public abstract int getPageCount();

	public abstract CharSequence getTabTitle(int position);

	/**
	 * Reached through the frame's loadContent override with the page position and its content
	 * view; the boolean returned becomes loadContent's result.
	 */
	public abstract boolean handlePageTouch(int page, View view);

	// ////////////////////////////////////////////////////////////////////////////////
	// //////////////// OPTIONAL METHODS
	// ///////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////
	protected int getTabBackgroundDrawable() {
		return R.drawable.background_tabs_normal;
	}

	/**
	 * Feeds the frame's getNoContentTxtString for that page; null by default.
	 */
	protected String getEmptyText(int index) {
		return null;
	}

	/**
	 * Called from initViews before createViews; when it returns null no header row is added and
	 * the tab bar becomes the first child.
	 */
	protected ActionBar createHeaderView() {
		return null;
	}

	protected boolean isHeaderPinned(){
		return false;
	}

	protected int getTabBarVerticalSpacing() {
		return 0;
	}

	/**
	 * Maps a position to the key under which its frame is stored and looked up in pageViews; both
	 * getPageView and PageAdapter.getView go through it, so an override that gives two positions
	 * the same key makes them share one frame.
	 */
	protected int toPageKey(int postion) {
		return postion;
	}

	/**
	 * Read by the first onStart to choose the page scrolled to; scrollToTab ignores an index
	 * outside the tab bar's range.
	 */
	public int getDefaultPage(){
		return 0;
	}

	@Override
	public void onPageSelected(int position) {
	}

	public void onDataReset() {
	}

	public View getPlaceholderView(int position) {
		return null;
	}

	public void onBindTab(int position, TabBadgeView tabView) {
	}

	public void onTabChanged(int position) {
	};

	protected MarketBaseActivity	activity;

	protected ActionBar				header;

	protected PagerTabBar3		tabBar;

	protected MarketViewPager		pager;

	protected PageAdapter			pageAdapter;

	/**
	 * Page frames keyed by toPageKey(position); PageAdapter.getView adds an entry the first time
	 * it builds a page and reuses it afterwards.
	 */
	protected SparseArray<StatefulFrameLayout>	pageViews;

	/**
	 * Heights recorded per page by putPageHeight; isPageReady treats a missing entry as 200.
	 */
	protected SparseIntArray		pageHeights;

	private TabAdapter				tabAdapter;

	private int						tabsWidth;

	private int						tabBarHeight;

	private int						screenDensity;

	private boolean					altTheme	= false;

	/**
	 * Becomes true on the first valid onPageDocked; until then onStart schedules the initial
	 * scroll instead of reloading the selected frame.
	 */
	private boolean					initialized	= false;

	public MarketBaseActivity getActivity() {
		return activity;
	}

	public View getNaviBar() {
		// Returns null unless the hosting activity is a MainActivity.
		return activity instanceof MainActivity ? ((MainActivity) activity).getTabBarView() : null;
	}

	@Override
	public PagerTabBar3 getTabBar() {
		return tabBar;
	}

	public TabAdapter getTabAdapter() {
		return tabAdapter;
	}

	public PageAdapter getPageAdapter() {
		return pageAdapter;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// //////////////// PUBLIC METHODS
	// /////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * 添加viewpager拦截器.
	 */
	public void addToPager(View view) {
		pager.addInterceptorView(view);
	}

	/**
	 * 添加viewpager触摸事件分发.
	 */
	public void setPagerTouchDispatcher(MarketViewPager.TouchDispatcher touchDispatcher) {
		pager.setTouchDispatcher(touchDispatcher);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// //////////////// CONSTRUCTOR METHODS
	// /////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////
	public MarketTabPageView(MarketBaseActivity uiNode, boolean altTheme) {
		// setup runs inside this constructor, so overrides such as getPageCount, createHeaderView
		// and createViews are called before a subclass's own field initializers have run and must
		// not rely on them.
		super(uiNode);
		activity = uiNode;
		this.altTheme = altTheme;
		setup();
	}

	protected void setup() {
		// Page count times the themed minimum tab width, e.g. 4 pages at 80 px give 320.
		tabsWidth = getPageCount() * getTabItemWidth();
		tabBarHeight = activity.getThemeDimenPixelSize(R.dimen.tabs_height);

		screenDensity = activity.getResources().getDisplayMetrics().densityDpi;
		pageHeights = new SparseIntArray();

		setOrientation(VERTICAL);
		// initViews creates tabBar and pager, so it must run before the configuration below
		// touches either.
		initViews();

		pageViews = new SparseArray<StatefulFrameLayout>(10);
		pageAdapter = new PageAdapter();
		pager.setRepeatable(false);
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(this);

		tabAdapter = new TabAdapter();
		tabBar.setId(R.id.market_tabs);
		tabBar.setFocusable(true);
		tabBar.setAdapter(tabAdapter);
		tabBar.setViewPager(pager);
		tabBar.setOnTabSelectListener(this);
		tabBar.setShowingTabCount(-1);
		tabBar.setFlingEnbaled(false);
		tabBar.setIndicatorSize(0, getActivity().getThemeDimenPixelSize(
				R.dimen.tabs_height_indicator));
		tabBar.setSelector(getActivity().getThemeDrawable(R.drawable.mtransparent));
		tabBar.setBackgroundDrawable(activity
				.getThemeDrawable(getTabBackgroundDrawable()));

	}

	public void setTabBarVisibility(int visibility) {
		tabBar.setVisibility(visibility);
	}

	protected int getTabItemWidth() {
		return activity.getThemeDimenPixelSize(R.dimen.tabs_button_min_width);
	}

	public void setTabRepeat(boolean enabled) {
		tabBar.setShowingTabCount(3);
	}

	private void initViews() {
		header = createHeaderView();
		// createViews must come before layoutViews, which adds tabBar and pager as children.
		createViews();
		layoutViews();
	}

	/** 子类重写将header等View添加自己的View */
	protected void createViews() {
		tabBar = new PagerTabBar3(getActivity());
		pager = new MarketViewPager(getActivity()) {
			protected boolean isPagingEnabled() {
				return true;
			}
		};
	}

	protected void layoutViews() {
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, getActivity().getDimenPixelSize(
						R.dimen.navibar_height));

		if (header != null) {
			header.setId(R.id.xactionbar);
			addView(header, params);
		}

		params = new LayoutParams(LayoutParams.MATCH_PARENT, tabBarHeight);
		// The tab bar goes at index 1, right after the header, when a header was added, and at
		// index 0 when there are no children yet.
		int index = Math.min(1, getChildCount());
		addView(tabBar, index, params);

		// Height 0 with weight 1 makes the pager fill whatever vertical space the header and tab
		// bar leave.
		params = new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		addView(pager, params);
	}

	/**
	 * Frames call this from refreshContent, so a refresh requested while the pager is scrolling or
	 * being dragged is dropped, not queued.
	 */
	public void loadPageIfIdle(int index) {
		if (!pager.isScrolling() && !pager.isDragging()) {
			loadPage(index);
		}
	}

	@Override
	public void onStart() {
		StatsReporter.reportViewShown(getRootUiNode());
		setVisibility(View.VISIBLE);

		// Before any page has docked, the default page is selected 200 ms later without animation
		// and the pager is told its data changed; later starts reload the current tab's frame only
		// while the pager is still.
		if (!initialized) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToTab(getDefaultPage(), false);
					pager.dataSetChanged();
				}
			}, 200);
		} else {
			if (!pager.isScrolling() && !pager.isDragging()) {
				int selection = tabBar.getSelection();
				// The selection is checked against the page count, and a tab whose page was never
				// created is not loaded.
				if (selection >= 0 && selection < getPageCount()) {
					StatefulFrameLayout pageView = getPageView(selection);
					if (pageView != null) {
						pageView.load();
					}
				}
			}
		}
	}

	@Override
	public void onResume2() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRefresh() {
	}

	public void onShow() {
	}

	@Override
	public void onDestroy2() {
		// Only hides the view; cached frames stay in pageViews.
		setVisibility(View.INVISIBLE);
	}

	public void selectTab(int index) {
		scrollToTab(index, true);
	}

	private void scrollToTab(int index, boolean smooth) {
		// Out-of-range indexes, including negatives, are ignored; the bound is the tab bar's own
		// total rather than getPageCount.
		if (index >= 0 && index < tabBar.getTotalTabCount()) {
			tabBar.stopScroll();
			tabBar.setSelection(index, smooth);
		}
	}

	@Override
	public int getSelection() {
		// Yields -1 while tabBar is still null, as during construction before createViews has run.
		return tabBar == null ? -1 : tabBar.getSelection();
	}

	@Override
	public void onTabSelected(final int newPosition) {
		// Posted, so resetActivityState and onTabChanged run on a later pass of the message queue,
		// after the tab bar's selection callback has returned.
		post(new Runnable() {
			@Override
			public void run() {
				resetActivityState(newPosition);
				onTabChanged(newPosition);
			}
		});
	}

	@Override
	public void onPageDocked(int position, boolean idle) {
		// Nothing happens while this view is hidden, and an idle dock is ignored for every page
		// except the last one.
		if (getVisibility() != View.VISIBLE || (idle && position < getPageCount() - 1)) {
			return;
		}
		// With 4 pages: an idle dock at page 2 was dropped above, an idle dock at page 3 passes,
		// and a non-idle dock at page 2 passes; each passing position must still lie in range.
		if (position >= 0 && position < getPageCount()) {
			if (isHeaderPinned() && initialized || !isHeaderPinned()) {
				pager.getLastDockedPosition();
			}
			// Set here rather than in onStart, so the first dock switches later onStart calls to
			// their reload branch.
			initialized = true;
			StatsReporter.reportViewVisible(getRootUiNode(), false);
			StatsReporter.enterNode(getPageId(position));

			StatefulFrameLayout pageView = getPageView(position);
			if (pageView != null) { // load page on idle
				pageView.load();
			}
		}
	}

	public void resetActivityState(int position) {
		getActivity().getExtraValue();
	}

	protected StatefulFrameLayout getPageView(int position) {
		// Negative positions clamp to 0, so getPageView(-1) returns the first page's frame, or
		// null if it has not been built.
		position = Math.max(0, position);
		return pageViews.get(toPageKey(position));
	}

	public boolean isPageReady(int index) {
		// Drives each frame's shouldShowContent; an unrecorded page passes because the default 200
		// meets the test, while a recorded height of 201 or more makes it not ready.
		return pageHeights.get(index, 200) <= 200;
	}

	/**
	 * isPageReady looks heights up by page position, so callers must pass the position as the key
	 * for the two to match.
	 */
	protected void putPageHeight(int pageViewId, int height) {
		pageHeights.put(pageViewId, height);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		getSelection();
	}

	@Override
	public void refresh() {
		getSelection();
	}

	public boolean isSameActivity(MarketBaseActivity activity2) {
		return activity == activity2;
	}

	/**
	 * Builds one TabBadgeView per page. A recycled TabBadgeView keeps its one-time setup of single
	 * line, padding and bubble colour, and has only its text colour, title, size and bubble
	 * visibility reapplied. onBindTab runs last, so a subclass can override any of these.
	 */
	public class TabAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TabBadgeView tabView;
			if (convertView instanceof TabBadgeView) {
				tabView = (TabBadgeView) convertView;
			} else {
				tabView = new TabBadgeView(getActivity(), 0, false);
				tabView.getTagTextView().setSingleLine(true);
				// The same value pads both the left and right edges.
				tabView.setPadding(getTabBarVerticalSpacing(), 0,
						getTabBarVerticalSpacing(), 0);
				tabView.setBubbleTextColor(getActivity().getThemeColor(
						R.color.comment_font_details));
			}

			// altTheme, fixed at construction, chooses between the two themed text colour
			// selectors.
			if (!altTheme) {
				tabView.setTagTextColor(getActivity().getThemeColorStateList(
						R.color.tab_text_normal_selected_selector));
			} else {
				tabView.setTagTextColor(getActivity().getThemeColorStateList(
						R.color.tab_text_normal_selected_selector_alt));
			}

			tabView.setTagText(getTabTitle(position));
			tabView.setTagTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
			tabView.setBubbleVisible(false);
			onBindTab(position, tabView);

			return tabView;
		}
	}

	/**
	 * Serves one cached frame per position; getItem and getView both go through getPageView, so
	 * getItem returns null for a page whose frame getView has not yet built.
	 */
	public class PageAdapter implements Adapter {

		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public Object getItem(int index) {
			return getPageView(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getItemViewType(int index) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored. A frame is built on first request and reused after that, and
			// each override below routes one frame callback to this view's hook for the same
			// position.
			StatefulFrameLayout sampleLayout = getPageView(position);
			if (sampleLayout == null) {
				sampleLayout = new StatefulFrameLayout(getActivity()) {
					@Override
					public boolean loadContent(View view) {
						return handlePageTouch(position, view);
					}

					@Override
					public View createContentView() {
						return createPageView(position);
					}

					@Override
					public void refreshContent() {
						loadPageIfIdle(position);
					}

					@Override
					public boolean shouldShowContent() {
						return isPageReady(position);
					}

					@Override
					public View createNoContentView() {
						// Falls back to the frame's default empty view when the subclass supplies
						// no placeholder.
						View placeholder = getPlaceholderView(position);
						return (placeholder == null ? super
								.createNoContentView() : placeholder);
					}

					@Override
					public String getNoContentTxtString(){
						return getEmptyText(position);
					}

				};
				sampleLayout
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				// Stored under toPageKey so the next getPageView for this position finds it.
				pageViews.put(toPageKey(position), sampleLayout);
			}

			return sampleLayout;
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
		public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
		}
	}

	@Override
	public void onActionItemClick(View v) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
