package com.priravan.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;

import unnamed.PagerView;
import unnamed.ProgressAnimator;

/**
 * A horizontal row of adapter-supplied tabs, a fixed number visible at once, with a selector
 * drawable that tracks scrollOffset and optional two-way syncing with a PagerView. Children come
 * only from the adapter, so the public add and remove methods throw.
 */
public class PagerTabBar3 extends ViewGroup implements PagerView.OnPageScrollListener {
	/**
	 * A tab view that has a second, half-size text.
	 */
	public interface TabItemView {
		TextView getHalfTextView();
	}

	public interface OnCurrentTabClickListener {

		void onCurrentTabClicked(int index);

	}

	public interface OnTabSelectListener {

		void onTabSelected(final int index);

	}

	/**
	 * 增加tab对setSelected的说明 true 手动 false 滑动引起
	 * 
	 */
	public interface OnTabSelectListener2 {

		void onTabSelectedFromUser(int index, boolean selectedByClick);

	}

	/**
	 * tab的点击监听
	 * 
	 */
	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}

	public interface OnSelectorScrollListener {

		void onScrollSettled();

		void onScrolled(int scroll, int tabDrawableIndex);

	}

	class AdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			requestRefresh();
		}

		@Override
		public void onInvalidated() {
			requestRefresh();
		}

	}

	private Adapter adapter;
	private AdapterObserver adapterObserver;
	private int previousSelection = INDEX_NONE;
	private int selection = INDEX_NONE;
	private int currentTab = INDEX_NONE;
	private View selectedView;
	private boolean selectedByClick;
	private int showingTabCount;
	private int scrollOffset = 0;
	private Drawable selector;
	private OnCurrentTabClickListener currentTabClickListener;
	private OnTabSelectListener tabSelectListener;
	private OnTabSelectListener2 tabSelectListener2;
	private OnSelectorScrollListener selectorScrollListener;
	private OnItemClickListener itemClickListener;
	private boolean scaleSelector = true;
	private boolean selectionPending = false;
	private boolean needsLayout = true;
	private boolean touchActive = false;
	private MotionEvent lastEvent = null;
	private MotionEvent downEvent = null;
	private float velocity = 0f;
	private int touchSlopSquared;
	private boolean scrollEnabled = true;
	private boolean flingEnabled = true;
	private int indicatorWidth = -1;
	private int indicatorHeight = -1;
	private boolean isTap;
	private PagerView viewPager;
	private boolean pagerDriven = false;
	private boolean syncingPager = false;
	private boolean selectorUnderItem = true;
	private boolean soundEnabled = false;
	private boolean skipScrollingTab = false;
	private View pressedView;
	private int pressedIndex;
	private View focusedView;
	private int focusedIndex;

	public PagerTabBar3(Context context) {
		super(context);
		initTabBar();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public int getSelection() {
		return selection;
	}

	public View getSelectedView() {
		return selectedView;
	}

	public int getShowingTabCount() {
		if (showingTabCount == TAB_COUNT_AUTO) {
			return getTotalTabCount();
		}

		return showingTabCount;
	}

	public int getTotalTabCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public boolean isSkipScrollingTab() {
		return skipScrollingTab;
	}

	public void setAdapter(Adapter newAdapter) {
		if (adapter != null && adapterObserver != null) {
			adapter.unregisterDataSetObserver(adapterObserver);
		}

		adapter = newAdapter;

		if (adapter != null) {
			adapterObserver = new AdapterObserver();
			adapter.registerDataSetObserver(adapterObserver);
		}

		requestRefresh();
	}

	public void setShowingTabCount(int count) {
		showingTabCount = count == TAB_COUNT_ALL ? TAB_COUNT_AUTO : count;
		requestRefresh();
	}

	/**
	 * Extends the touch area of the tabs by the given amounts above and below.
	 * 
	 */
	public void setVerticalOffsets(int top, int bottom) {
		this.topOffset = top;
		this.bottomOffset = bottom;
	}

	/**
	 * 设置选中tab的背景
	 * 
	 * @param drawable
	 */
	public void setSelector(Drawable drawable) {
		selector = drawable;
		invalidate();
	}

	/**
	 * 设置选中tab的背景的宽度
	 * 
	 * @param scale
	 *            boolean true 自适应tab的宽度 false 使用drawable的默认宽度
	 */
	public void setScaleSelector(boolean scale) {
		scaleSelector = scale;
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	/**
	 * Keeps this tab bar and the given pager scrolling and selecting in sync. Pass null to stop syncing.
	 * 
	 */
	public void setViewPager(PagerView pager) {
		if (viewPager != null && viewPager.getOnPageScrollListener() == this) {
			viewPager.setOnPageScrollListener(null);
		}

		viewPager = pager;

		if (viewPager != null) {
			viewPager.setOnPageScrollListener(this);
		}
	}

	public void setCurrentTabClickListener(OnCurrentTabClickListener listener) {
		this.currentTabClickListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		tabSelectListener = listener;
	}

	public void setOnTabSelectListener2(OnTabSelectListener2 listener) {
		tabSelectListener2 = listener;
	}

	public void setOnSelectorScrollListener(OnSelectorScrollListener listener) {
		selectorScrollListener = listener;
	}

	/**
	 * 配置selector位于item的上层或者下层
	 * 
	 * @param isUnder
	 */
	public void setSelectorUnderItem(boolean isUnder) {
		selectorUnderItem = isUnder;
	}

	/**
	 * 设置tab点击音效
	 * 
	 * @param enabled
	 */
	public void setSoundEnbaled(boolean enabled) {
		soundEnabled = enabled;
	}

	public void setSkipScrollingTab(boolean value) {
		skipScrollingTab = value;
	}

	private static final int INDEX_NONE = -1;

	private static final int TAB_COUNT_AUTO = -1;

	/** The scrollable bars' count (more than five tabs): every tab shown, fitted to the width, as TAB_COUNT_AUTO. */
	private static final int TAB_COUNT_ALL = -2;

	private int topOffset = 0;
	private int bottomOffset = 0;

	private void initTabBar() {
		// 默认tab数目为3
		showingTabCount = 3;

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		int touchSlop = configuration.getScaledTouchSlop();
		touchSlopSquared = (touchSlop * touchSlop);

	}

	protected int getTabWidth() {
		if (getShowingTabCount() == 0) {
			return 0;
		}

		return getContentWidth() / getShowingTabCount();
	}

	protected int getContentWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight());
	}

	protected int getContentHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom());
	}

	protected int getContentLeft() {
		return getPaddingLeft();
	}

	protected int getContentRight() {
		return (getWidth() - getPaddingRight());
	}

	protected int getContentTop() {
		return getPaddingTop();
	}

	protected int getContentBottom() {
		return (getHeight() - getPaddingBottom());
	}

	protected float getContentCenterX() {
		return (getContentLeft() + getContentWidth() / 2.f);
	}

	protected float getContentCenterY() {
		return (getContentTop() + getContentHeight() / 2.f);
	}

	@Override
	public void addView(View child) {
		throw new UnsupportedOperationException("addView(View) is not supported in ViewPager");
	}

	@Override
	public void addView(View child, int index) {
		throw new UnsupportedOperationException("addView(View, int) is not supported in ViewPager");
	}

	@Override
	public void addView(View child, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ViewPager");
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ViewPager");
	}

	@Override
	public void removeView(View view) {
		throw new UnsupportedOperationException("removeView(View) is not supported in ViewPager");
	}

	@Override
	public void removeViewAt(int index) {
		throw new UnsupportedOperationException("removeViewAt(int) is not supported in ViewPager");
	}

	@Override
	public void removeAllViews() {
		throw new UnsupportedOperationException("removeAllViews() is not supported in ViewPager");
	}

	public void requestRefresh() {
		needsLayout = true;
		requestLayout();
	}

	/**
	 * Returns INDEX_NONE with no children and 0 with one; otherwise index + direction, kept
	 * between 0 and the child count inclusive.
	 */
	protected int clampIndex(int index, int direction) {
		int count = getChildCount();
		if (count == 0) {
			return INDEX_NONE;
		} else if (count == 1) {
			return 0;
		}

		int newIndex = index + direction;

		if (newIndex < 0) {
			newIndex = 0;
		} else if (newIndex > count) {
			newIndex = count;
		}

		return newIndex;
	}

	/**
	 * Before the first layout there are no children to select or scroll, so only the indices are
	 * stored and onLayout applies them.
	 */
	/**
	 * Widens the touch area of the tabs above and below the bar.
	 */
	public void setTouchExpansion(int top, int bottom) {
		setVerticalOffsets(top, bottom);
	}

	public void selectTab(int newTab, boolean smoothScroll) {
		setCurrentTab(newTab, smoothScroll);
	}

	public void setSelection(int newTab, boolean smoothScroll) {
		setCurrentTab(newTab, smoothScroll);
	}

	/**
	 * Stops a running scroll animation where it is.
	 */
	public void stopScroll() {
		scroller.stop();
	}

	/**
	 * Whether a quick swipe moves the selector to the next tab; when false it snaps to the closest.
	 */
	public void setFlingEnbaled(boolean enabled) {
		flingEnabled = enabled;
	}

	/**
	 * Size of the selector drawn under the current tab; 0 or less keeps the selector's own.
	 */
	public void setIndicatorSize(int width, int height) {
		indicatorWidth = width;
		indicatorHeight = height;
		invalidate();
	}

	public void setCurrentTab(int newTab, boolean smoothScroll) {
		// Layout pending: only remember the tab, onLayout applies it
		if (needsLayout) {
			currentTab = newTab;
			previousSelection = selection;
			selection = newTab;
		} else {
			selectionPending = true;
			setSelection(newTab);
			scrollToPosition(newTab, smoothScroll);
		}
	}

	/**
	 * Marks the change as user-made so OnTabSelectListener2 reports it as a click, and sets
	 * selectionPending so the scroll animation does not reselect intermediate tabs.
	 */
	private void selectTab(int index, View view) {
		selectedByClick = true;
		selectionPending = true;
		scrollToView(view, true);
		setSelection(index);
		// setSelection has just moved the old selection into previousSelection, so equality here
		// means the already selected tab was clicked again.
		if (index == previousSelection) {
			// index == previousSelection
			// indicate that user clicks current tab again
			notifyTabClicked(index);
		}

		// sounds & click listener
		playTabClick(index, view);
	}

	protected int getScrollStartLocation() {
		if (showingTabCount == TAB_COUNT_AUTO) {
			// Returning Integer.MAX_VALUE here and in getScrollEndLocation keeps scrollOffset
			// below the start, so updateScroll always pins the view at scroll 0 in auto mode.
			return Integer.MAX_VALUE;
		}

		// Offset at which the selected tab sits in the middle of the visible tabs: with 5 visible
		// tabs of width 100 this is 100 * 4 / 2 = 200.
		return (getTabWidth() * (getShowingTabCount() - 1)) / 2;
	}

	protected int getScrollEndLocation() {
		if (showingTabCount == TAB_COUNT_AUTO) {
			return Integer.MAX_VALUE;
		}

		// Last offset at which the view still scrolls: with 10 tabs, 5 visible and width 100, this
		// is 100 * (10 - 3) = 700; the view then sits at 700 - 200 = 500, showing tabs 5 to 9.
		return (getTabWidth() * (getTotalTabCount() - (getShowingTabCount() + 1) / 2));
	}

	/**
	 * A smooth scroll animates scrollOffset through scroller; an instant scroll of zero only
	 * resets the vertical scroll and skips updateScroll, so no selection or page-scroll callback
	 * fires.
	 */
	protected void scrollByOffset(int offset, boolean smoothScroll) {
		if (smoothScroll) {
			scroller.start(scrollOffset, scrollOffset + offset);
		} else {
			if (offset == 0) {
				scrollTo(getScrollX(), 0);
			} else {
				scrollOffset += offset;
				updateScroll();
			}
		}
	}

	private void updateScroll() {
		final int width = getTabWidth();

		if (width == 0) {
			currentTab = 0;
		} else {
			currentTab = scrollOffset / width;
			// Rounds to the nearest tab: with width 200 and scrollOffset 450, 450 / 200 = 2 and
			// 450 % 200 = 50 < 100, so the tab stays 2; at 520 the remainder 120 >= 100 moves it
			// to 3, never past the last index.
			if (scrollOffset % width >= width >> 1) {
				if (currentTab < getTotalTabCount() - 1) {
					currentTab++;
				}
			}
		}

		// scrollOffset is the selector's position; the view itself scrolls only between the start
		// and end locations, so the selector stays centred while the row clamps at both ends.
		int startLocation = getScrollStartLocation();
		int endLocation = getScrollEndLocation();

		if (scrollOffset < startLocation) {
			scrollTo(0, 0);
		} else if (scrollOffset > endLocation) {
			scrollTo(endLocation - startLocation, 0);
		} else {
			scrollTo(scrollOffset - startLocation, 0);
		}

		// While a click or programmatic selection is animating, the passing tabs must not each
		// become selected; selectionPending stays set so only the target is reported.
		if (!selectionPending) {
			setSelection(currentTab);
		}

		invalidate();

		dispatchPageScroll(scrollOffset, currentTab);
	}

	private void setSelection(int index) {
		if (selectedView != null) {
			selectedView.setSelected(false);
			selectedView = null;
		}

		previousSelection = selection;
		selection = index;

		selectedView = getChildAt(selection);

		if (selectedView != null) {
			selectedView.setSelected(true);
		}

		notifyTabSelected(selection);
	}

	protected void scrollToNearestTab(float direction, boolean smoothScroll) {
		if (getChildCount() == 0) {
			return;
		}

		// Distance still available before the last tab; forward steps are capped by it and
		// backward steps by scrollOffset, so the selector never leaves the row.
		int maxScrollForward = (getTotalTabCount() - 1) * getTabWidth() - scrollOffset;
		int tabWidth = getTabWidth();
		// This divides by the tab width without a zero check, unlike snapToTab, so it must not run
		// while the tab width is 0.
		int tabOffset = scrollOffset % tabWidth;

		int offset;

		// A positive velocity means the finger moved right, which moves the selector back one tab;
		// a negative one moves it forward.
		if (direction > 0) {
			offset = Math.max(-tabOffset, -scrollOffset);
		} else if (direction < 0) {
			offset = Math.min(tabWidth - tabOffset, maxScrollForward);
		} else {
			if (tabOffset >= (tabWidth >> 1)) {
				// Closest neighbor is forward
				offset = Math.min(tabWidth - tabOffset, maxScrollForward);
			} else {
				// Closest neighbor is backward
				offset = Math.max(-tabOffset, -scrollOffset);
			}
		}

		scrollByOffset(offset, smoothScroll);
	}

	protected void snapToTab(boolean smoothScroll) {
		if (getChildCount() == 0) {
			return;
		}

		int maxScrollForward = (getTotalTabCount() - 1) * getTabWidth() - scrollOffset;
		int tabWidth = getTabWidth();

		int tabOffset;
		if (tabWidth == 0) {
			tabOffset = 0;
		} else {
			tabOffset = scrollOffset % tabWidth;
		}

		int offset;

		if (tabOffset >= (tabWidth >> 1)) {
			// Closest neighbor is forward
			offset = Math.min(tabWidth - tabOffset, maxScrollForward);
		} else {
			// Closest neighbor is backward
			offset = Math.max(-tabOffset, -scrollOffset);
		}

		scrollByOffset(offset, smoothScroll);
	}

	/**
	 * position is a tab index, fractional when driven by the pager, clamped to 0 to the tab count;
	 * the selector moves to position * tabWidth.
	 */
	protected void scrollToPosition(float position, boolean smoothScroll) {
		int tabWidth = getTabWidth();

		final float maxPosition = (float) getTotalTabCount();
		if (position > maxPosition) {
			position = maxPosition;
		} else if (position < 0) {
			position = 0;
		}

		// Far jump: skip the tabs in between and animate only the last step
		if (isSkipScrollingTab() && smoothScroll && Math.abs(position - selection) > 1) {

			final int direction = position > selection ? 1 : -1;

			// jump to the tab just before the target
			scrollOffset = (int) (position - direction) * tabWidth;

			final int startLocation = getScrollStartLocation();
			final int endLocation = getScrollEndLocation();

			if (scrollOffset < startLocation) {
				scrollTo(0, 0);
			} else if (scrollOffset > endLocation) {
				scrollTo(endLocation - startLocation, 0);
			} else {
				scrollTo(scrollOffset - startLocation, 0);
			}

			invalidate();

			scrollByOffset(tabWidth * direction, smoothScroll);
		} else {
			scrollByOffset((int) (position * tabWidth) - scrollOffset, smoothScroll);
		}
	}

	protected void scrollToView(View view, boolean smoothScroll) {
		if (view != null) {
			scrollToPosition(indexOfTab(view), smoothScroll);
		}
	}

	/**
	 * Bounds in this view's visible coordinates, widened by the vertical offsets so touches just
	 * above or below a tab still hit it.
	 */
	protected Rect getTabBounds(int index) {
		View view = getChildAt(index);
		if (view != null) {
			return new Rect(view.getLeft() - getScrollX(), view.getTop() - topOffset, view.getRight() - getScrollX(),
					view.getBottom() + bottomOffset);
		} else {
			return null;
		}
	}

	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		outRect.top -= topOffset;
		outRect.bottom += bottomOffset;
	}

	protected View findTabAt(int x, int y) {
		final int count = getChildCount();
		// Searches from the topmost drawn child downward so overlapping tabs resolve to the one on
		// top.
		for (int i = count - 1; i >= 0; i--) {
			int sortedIndex = getChildDrawingOrder(count, i);
			View view = getChildAt(sortedIndex);
			if (getTabBounds(sortedIndex).contains(x, y)) {
				return view;
			}
		}

		return null;
	}

	protected int indexOfTab(View target) {
		return indexOfChild(target);
	}

	/**
	 * 点击tab时播放音效或者回调
	 * 
	 * @param position
	 * @param target
	 */
	protected void playTabClick(int position, View target) {
		if (null != target && soundEnabled) {
			target.playSoundEffect(SoundEffectConstants.CLICK);
		}

		if (itemClickListener != null) {
			itemClickListener.onItemClick(position, target);
		}
	}

	/**
	 * The pager scroll scales by page width over tab width: with 300 px pages and 100 px tabs,
	 * scrollOffset 150 becomes scrollX 450. syncingPager blocks onPageScrolled from echoing the
	 * move back here.
	 */
	private void dispatchPageScroll(final int scrollOffset, final int selection) {
		if (!pagerDriven && viewPager != null) {
			viewPager.runWhenLaidOut(new Runnable() {

				@Override
				public void run() {
					int tabWidth = getTabWidth();

					if (tabWidth > 0) {
						syncingPager = true;

						int scrollX = viewPager.getPageWidth() * scrollOffset / tabWidth;
						viewPager.scrollTo(scrollX, 0);

						syncingPager = false;
					}
				}

			});
		}

		if (selectorScrollListener != null) {
			selectorScrollListener.onScrolled(scrollOffset, selection);
		}
	}

	/**
	 * Called when the scroll animation ends; the pager jumps to the selection without animating,
	 * with syncingPager guarding against feedback.
	 */
	private void syncPager() {
		if (!pagerDriven && viewPager != null) {
			syncingPager = true;
			viewPager.setCurrentItem(getSelection(), false);
			syncingPager = false;
		}

		if (selectorScrollListener != null) {
			selectorScrollListener.onScrollSettled();
		}
	}

	private void notifyTabClicked(int index) {
		if (currentTabClickListener != null) {
			if (!CommonUtils.isDoubleClick()) {
				currentTabClickListener.onCurrentTabClicked(index);
			}
		}
	}

	private void notifyTabSelected(int index) {
		if (tabSelectListener != null) {
			tabSelectListener.onTabSelected(index);
		}

		// selectedByClick is cleared only after this listener has been told, so every later
		// selection counts as a swipe until the next click.
		if (tabSelectListener2 != null) {
			tabSelectListener2.onTabSelectedFromUser(index, selectedByClick);
			selectedByClick = false;// 恢复该配置
		}
	}

	private void clearPressedState() {
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			getChildAt(i).setPressed(false);
		}

		setPressed(false);
	}

	protected void setFocusedView(View view, int direction) {
		if (focusedView != null) {
			focusedView.setFocusable(false);
		}

		if (view != null) {
			focusedView = view;
			focusedView.setFocusable(true);
			focusedIndex = indexOfTab(focusedView);
			focusedView.requestFocus(direction);
		} else {
			focusedView = null;
			focusedIndex = INDEX_NONE;
		}

		LogUtils.i("Focus " + focusedIndex);
	}

	/**
	 * Moves key focus one tab right and scrolls the bar only when the new tab's right edge passes
	 * the visible content. Returns false at the last tab so focus can leave the bar.
	 */
	protected boolean focusNextTab() {
		if (focusedView == null) {
			return false;
		}

		// The tracked focusedIndex and the child position of focusedView are checked separately;
		// focus moves by the child position.
		if (focusedIndex < getChildCount() - 1) {
			focusedIndex = clampIndex(focusedIndex, 1);

			int childIndex = indexOfChild(focusedView);
			if (childIndex < getChildCount() - 1) {
				View oldFocus = focusedView;
				focusedView = getChildAt(childIndex + 1);
				focusedView.setFocusable(true);
				oldFocus.setFocusable(false);
				focusedView.requestFocus(View.FOCUS_RIGHT);

				if (focusedView.getRight() - getScrollX() > getContentRight()) {
					setCurrentTab(focusedIndex, true);
				}
			}

			return true;
		} else {
			focusedView.setFocusable(false);
			focusedView = null;
			return false;
		}
	}

	/**
	 * Mirror of focusNextTab: moves focus left and returns false at the first tab.
	 */
	protected boolean focusPreviousTab() {
		if (focusedView == null) {
			return false;
		}

		if (focusedIndex > 0) {
			focusedIndex = clampIndex(focusedIndex, -1);

			int childIndex = indexOfChild(focusedView);
			if (childIndex > 0) {
				View oldFocus = focusedView;
				focusedView = getChildAt(childIndex - 1);
				focusedView.setFocusable(true);
				oldFocus.setFocusable(false);
				focusedView.requestFocus(View.FOCUS_LEFT);

				if (focusedView.getLeft() - getScrollX() < getContentLeft()) {
					setCurrentTab(focusedIndex, true);
				}
			}

			return true;
		} else {
			focusedView.setFocusable(false);
			focusedView = null;
			return false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (adapter != null && adapterObserver == null) {
			adapterObserver = new AdapterObserver();
			adapter.registerDataSetObserver(adapterObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (adapter != null && adapterObserver != null) {
			adapter.unregisterDataSetObserver(adapterObserver);
			adapterObserver = null;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus && getChildCount() > 0) {

			// Restores the last focused tab only if it still overlaps the visible content;
			// otherwise focus goes to the selected tab.
			if (focusedView != null
					&& (focusedView.getLeft() < getContentRight() && focusedView.getRight() > getContentLeft())) {
				setFocusedView(focusedView, direction);
			} else {
				setFocusedView(selectedView, direction);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
				if (soundEnabled) {
					playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
				}
				return focusNextTab();
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
				if (soundEnabled) {
					playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
				}
				return focusPreviousTab();
			} else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
				// Centre-key down only presses the focused tab and stops any scroll animation; the
				// selection happens on key up, like a click.
				if (focusedView != null) {
					scroller.stop();

					pressedView = focusedView;
					pressedIndex = indexOfTab(pressedView);

					pressedView.setPressed(true);
				}

				return true;
			} else if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
				return super.dispatchKeyEvent(event);
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
				return super.dispatchKeyEvent(event);
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else if (KeyEvent.ACTION_UP == event.getAction()) {
			if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
				if (pressedView != null) {
					pressedView.setPressed(false);
					selectTab(pressedIndex, pressedView);
				}

				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the given sizes as-is, whatever the measure-spec mode, and sizes every tab to an
		// exact share of the content width.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);

		// Measure children
		if (getChildCount() > 0) {
			int widthPerTab = (getShowingTabCount() == 0) ? 0 : (measuredWidth - getPaddingLeft() - getPaddingRight())
					/ getShowingTabCount();
			int heightPerTab = (measuredHeight - getPaddingTop() - getPaddingBottom());

			for (int i = 0; i < getChildCount(); ++i) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(widthPerTab, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(heightPerTab, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A full refresh rebuilds every child from the adapter, creating views with no recycling;
		// otherwise the existing children are only repositioned.
		if (needsLayout) {
			needsLayout = false;
			scroller.stop();

			removeAllViewsInLayout();

			if (adapter == null) {
				return;
			}

			int tabCount = adapter.getCount();
			if (tabCount <= 0) {
				return;
			}

			// Unset indices default to the first tab once there is at least one.
			if (currentTab == INDEX_NONE) {
				currentTab = 0;
			}
			if (previousSelection == INDEX_NONE) {
				previousSelection = 0;
			}
			if (this.selection == INDEX_NONE) {
				this.selection = 0;
			}

			int widthPerTab = (getShowingTabCount() == 0) ? 0 : (r - l - getPaddingLeft() - getPaddingRight())
					/ getShowingTabCount();
			int heightPerTab = (b - t - getPaddingTop() - getPaddingBottom());

			int tabLeft = getPaddingLeft();
			int tabTop = getPaddingTop();
			int tabBottom = tabTop + heightPerTab;
			int tabRight = tabLeft + widthPerTab;

			for (int i = 0; i < tabCount; i++) {
				View childView = adapter.getView(i, null, this);

				// A null view stops the rebuild, leaving only the tabs added so far and skipping
				// the selection restore below.
				if (childView == null) {
					LogUtils.e("getView should not return null!");

					return;
				} else {
					LayoutParams vlp = childView.getLayoutParams();

					if (vlp == null) {
						// Every tab is forced to fill its slot, whatever layout params the adapter
						// returned.
						vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					} else {
						vlp.width = LayoutParams.MATCH_PARENT;
						vlp.height = LayoutParams.MATCH_PARENT;
					}

					addViewInLayout(childView, -1, vlp);

					childView.measure(MeasureSpec.makeMeasureSpec(widthPerTab, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(heightPerTab, MeasureSpec.EXACTLY));
					childView.layout(tabLeft, tabTop, tabRight, tabBottom);

					tabLeft = tabRight;
					tabRight += widthPerTab;
				}
			}

			// Restores the stored selection on the new children and moves the selector there
			// without animation.
			selectionPending = true;
			setSelection(selection);
			scrollToPosition(selection, false);
		} else {
			layoutTabs(changed, l, t, r, b);
		}
	}

	/**
	 * 复用之前的view，完成layout操作
	 * 
	 * @param changed
	 * @param l
	 * @param t
	 * @param r
	 * @param b
	 */
	protected void layoutTabs(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			int widthPerTab = (getShowingTabCount() == 0) ? 0 : (r - l - getPaddingLeft() - getPaddingRight())
					/ getShowingTabCount();
			int heightPerTab = (b - t - getPaddingTop() - getPaddingBottom());

			int tabLeft = getPaddingLeft();
			int tabTop = getPaddingTop();
			int tabBottom = tabTop + heightPerTab;
			int tabRight = tabLeft + widthPerTab;

			// 重新layout之前的view
			for (int i = 0; i < getChildCount(); i++) {
				View childView = getChildAt(i);
				LayoutParams vlp = childView.getLayoutParams();

				if (vlp == null) {
					vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				} else {
					vlp.width = LayoutParams.MATCH_PARENT;
					vlp.height = LayoutParams.MATCH_PARENT;
				}

				childView.measure(MeasureSpec.makeMeasureSpec(widthPerTab, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(heightPerTab, MeasureSpec.EXACTLY));
				childView.layout(tabLeft, tabTop, tabRight, tabBottom);

				tabLeft = tabRight;
				tabRight += widthPerTab;
			}

			// After a size change the tab width changes, so scrollOffset is recomputed from the
			// selection.
			selectionPending = true;
			scrollToPosition(selection, false);
		} else {
			// 只是更新view的位置即可
			for (int i = 0; i < getChildCount(); i++) {
				View childView = getChildAt(i);
				childView.layout(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
			}
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The selector is drawn before the children to appear behind them, or after to appear on
		// top.
		if (selectorUnderItem) {
			drawSelector(canvas);
			super.dispatchDraw(canvas);
		} else {

			super.dispatchDraw(canvas);
			drawSelector(canvas);
		}
	}

	/**
	 * 绘制tab的背景视图
	 * 
	 * @param canvas
	 */
	private void drawSelector(Canvas canvas) {

		View childView = getChildAt(currentTab);

		if (selector != null && currentTab != AdapterView.INVALID_POSITION && childView != null) {
			int width = scaleSelector ? childView.getWidth() : selector.getIntrinsicWidth();
			int height = getContentHeight();
			// An indicator size set by the caller overrides the selector's own size; a
			// non-positive value keeps it.
			if (indicatorWidth > 0) {
				width = indicatorWidth;
			}
			if (indicatorHeight > 0) {
				height = indicatorHeight;
			}

			// Drawn in content coordinates at the selected tab's left edge in unscrolled space, the
			// content left plus scrollOffset, and centred in the tab when using its intrinsic width.
			int x = getContentLeft() + scrollOffset + (int) ((childView.getWidth() - width) / 2.f);
			int y = getContentTop();

			selector.setBounds(x, y, x + width, y + height);
			selector.draw(canvas);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastEvent = MotionEvent.obtain(ev);
			downEvent = lastEvent;
			isTap = true;
			touchActive = true;
			velocity = 0f;

			pressedView = findTabAt((int) ev.getX(), (int) ev.getY());

			if (pressedView != null) {
				pressedIndex = indexOfTab(pressedView);
				pressedView.setPressed(true);
			} else {
				pressedIndex = INDEX_NONE;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaX;

			if (lastEvent != null) {
				deltaX = x - lastEvent.getX();

				// Velocity is in pixels per millisecond between the last two events; the fling
				// threshold on release is 0.2.
				velocity = deltaX / (ev.getEventTime() - lastEvent.getEventTime());
			} else {
				deltaX = 0;
				velocity = 0f;
			}

			lastEvent = MotionEvent.obtain(ev);

			if (isTap) {
				int deltaDownX = (int) (x - downEvent.getX());
				int deltaDownY = (int) (y - downEvent.getY());

				// A gesture stays a tap only while it remains within the touch slop of the down
				// point; comparing squares avoids a square root.
				isTap = (deltaDownX * deltaDownX + deltaDownY * deltaDownY) <= touchSlopSquared;
			}

			if (scrollEnabled) {
				// A drag is clamped so scrollOffset stays between 0 and (child count - 1) *
				// tabWidth; dragging right moves the selector back.
				if (deltaX > 0) {
					deltaX = Math.min(deltaX, scrollOffset);
					// 如果向右拖动,滑到了第一tab
				} else if (deltaX < 0) {
					deltaX = Math.max(deltaX, scrollOffset - (getChildCount() - 1) * getTabWidth());
					// 那么向左拖动,滑到了最后一tab
				}
				scrollOffset -= deltaX;
				if (!isTap) {
					selectionPending = false;
				}
				updateScroll();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			long endEvent = Long.MAX_VALUE;

			if (lastEvent != null) {
				endEvent = ev.getEventTime() - lastEvent.getEventTime();

				lastEvent = null;
			}

			touchActive = false;

			long duration = ev.getEventTime() - downEvent.getDownTime();

			// Taps held 600 ms or longer are treated as drags and snap instead. Tapping the
			// selected tab only reports a repeat click.
			if (isTap && duration < 600L && pressedView != null) {
				// 考虑重复点击的情况，重复点击只会回调点击监听
				if (selection != pressedIndex) {
					scroller.stop();

					selectTab(pressedIndex, pressedView);
				} else {
					notifyTabClicked(pressedIndex);
				}
			} else {
				// A fling counts only if the last move was under 500 ms before release; otherwise
				// the selector snaps to the closest tab.
				if (scrollEnabled && flingEnabled && endEvent < 500L && Math.abs(velocity) > 0.2F) {
					scrollToNearestTab(velocity, true);
				} else {
					snapToTab(true);
				}
			}

			velocity = 0f;

			clearPressedState();
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastEvent = null;

			touchActive = false;

			snapToTab(true);

			velocity = 0f;

			clearPressedState();
		}

		return true;
	}

	/**
	 * Drives scrollOffset during smooth scrolls; when finished it snaps to an exact tab boundary
	 * and then syncs the pager to the selection.
	 */
	private ProgressAnimator scroller = new ProgressAnimator(this) {

		@Override
		public void onAnimationUpdate(long timeMillis, int startProgress, int currentProgressAbsolute,
				int progressMoved, int progressTotal, boolean finished) {
			scrollOffset = currentProgressAbsolute;
			updateScroll();
			if (finished) {
				snapToTab(true);
				syncPager();
			}
		}

	};

	@Override
	public void onPageScrolled(int position, int positionOffset, int positionOffsetPixels) {
		// Ignores scroll events this bar caused in the pager. pagerDriven stops the resulting
		// updateScroll from scrolling the pager back, and clearing selectionPending lets each tab
		// passed become selected.
		if (!syncingPager) {

			pagerDriven = true;
			selectionPending = false;

			// position plus the fraction positionOffset / positionOffsetPixels gives the
			// fractional tab index for the selector.
			scrollToPosition(position + (float) positionOffset / positionOffsetPixels, false);

			pagerDriven = false;
		}
	}

}
