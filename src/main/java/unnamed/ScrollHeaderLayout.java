/*
 * Vertical layout that collapses a top header by scrolling itself between 0 and topViewHeight
 * before the inner list, grid, web view or pager page scrolls. On each move, onInterceptTouchEvent
 * decides whether this layout or the current inner view owns a vertical drag. onTouchEvent moves
 * the layout; at either limit it re-dispatches a synthetic DOWN so the inner view takes over. On
 * release the scroller snaps fully open or fully collapsed, stepped by computeScroll through the
 * clamping scrollTo. topView must be set before the first size change, since onSizeChanged reads
 * it.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.plugin.framework.BySDKLibInvoke;

public class ScrollHeaderLayout extends LinearLayout {
	private View topView;
	private MarketViewPager viewPager;
	private ListView listView;
	private ViewGroup scrollableView; // 当前滑动的View
	private DualAxisScroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Largest scroll offset, set to topView's measured height minus the action bar height and
	 * topMargin. scrollTo clamps to it.
	 */
	private int topViewHeight;
	private float lastY;
	private float lastX;
	private float initialY;
	private boolean dragging;
	/**
	 * True only when the header is fully collapsed, that is, scrollY equals topViewHeight. It is
	 * recomputed on every scrollTo.
	 */
	private boolean atTop = false; // 是否到头
	private int touchSlop;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	/**
	 * Release speed in pixels per second above which the snap follows the drag direction, whatever
	 * the position.
	 */
	private int flingThreshold = 1500;
	private String logTag = "StickyNavLayout";
	private int scrollDuration = 400;
	private ScrollListener scrollListener;
	private int topMargin;
	private View headerView;

	public ScrollHeaderLayout(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		scroller = new DualAxisScroller(context);
		velocityTracker = VelocityTracker.obtain();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		maxFlingVelocity = ViewConfiguration.get(context)
		                                    .getScaledMaximumFlingVelocity();
		minFlingVelocity = ViewConfiguration.get(context)
		                                    .getScaledMinimumFlingVelocity();
	}

	public void setTopMargin(int topMargin){
		this.topMargin = topMargin;
	}

	public void setTopView(View topView) {
		this.topView = topView;
	}

	public void setViewPager(MarketViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	protected ViewGroup getContainer(){
		return viewPager == null ? listView : viewPager;
	}

	/**
	 * 特殊处理，减去滑动ViewPager的高度
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup container = getContainer();
		if (container != null && container.getLayoutParams() != null) {
			// The container fills what remains below the tabs and the action bar. For example,
			// 1920 measured minus 120 for tabs, 144 for the action bar and 0 margin gives 1656.
			container.getLayoutParams().height = getMeasuredHeight() - getTabHeight()
			                                     - getActionHeight() - topMargin;
		}
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 600 px top view with a 144 px action bar and no margin lets the header scroll 456 px.
		setTopViewHeight(topView.getMeasuredHeight() - getActionHeight());
	}

	public void setActionBarHeight(int actionBarHeight) {

	}

	public int getTabHeight() {
		return getResources().getDimensionPixelSize(R.dimen.tabs_height);
	}

	public int getActionHeight() {
		return getResources().getDimensionPixelSize(R.dimen.actionbar_height);
	}

	public int getTopViewHeight() {
		return topViewHeight;
	}

	public void setTopViewHeight(int topViewHeight) {
		this.topViewHeight = topViewHeight - topMargin;
	}

	@BySDKLibInvoke
	public boolean mNeedIntecept = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float y = ev.getRawY();
		float x = ev.getRawX();
		// Clearing this on every intercepted event drops a synthetic DOWN that onTouchEvent queued
		// but has not yet dispatched.
		mDispatchingTouch = false;
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				lastY = y;
				lastX = x;
				initialY = y;
				// When set, this layout takes the whole gesture from its DOWN, once. The flag is
				// cleared here and on UP or CANCEL.
				if (mNeedIntecept) {
					mNeedIntecept = false;
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float dy = y - lastY;
				float dx = x - lastX;
				getCurrentScrollView();

				// A drag starts when vertical motion dominates and either exceeds the touch slop
				// or the header is collapsed. Once started it lasts until UP or CANCEL, and lastX
				// and lastY follow the finger only while dragging.
				if (dragging || (Math.abs(dy) > Math.abs(dx) &&
				                        (atTop || Math.abs(dy) > touchSlop))) {
					dragging = true;
					lastX = x;
					lastY = y;
					if (scrollableView == null) {
						return super.onInterceptTouchEvent(ev);
					}
					// Once dragging, these two views are always driven by this layout's own
					// onTouchEvent.
					if (scrollableView.getId() == R.id.download_list
					    || scrollableView.getId() == R.id.search_result_layout)
						return true;

					// With the header collapsed and the finger moving up, the inner view scrolls
					// its own content.
					if (getScrollY() >= topViewHeight && dy < 0) {
						return super.onInterceptTouchEvent(ev);
					}

					if (scrollableView instanceof ListView) {
						ListView listView = (ListView) scrollableView;

						View topChildView = listView.getChildAt(listView.getFirstVisiblePosition());
						// 是否存在刷新布局
						boolean hasRefreshHeader = headerView != null && headerView instanceof PullRefreshLayout;
						// A negative scrollY on the refresh header means it is being pulled, which
						// leaves the gesture to it.
						if (hasRefreshHeader) {
							// 判断是否正在下拉
							hasRefreshHeader = headerView.getScrollY() < 0 ? true
									                       : false;
						}

						// 未滑动到头部
						boolean nottotop = !atTop && (getScrollY() > 0 || getScrollY() == 0 && dy < 0
						                                                          && !hasRefreshHeader);
						// 头部是否可见
						boolean istop =
								               topChildView != null
								               && topChildView.getTop() == 0
								               && dy > 0 && atTop;

						// nottotop covers a header that is not collapsed and is either partly
						// scrolled, or at 0 with the finger moving up and no pull in progress, so
						// the layout moves. istop covers a collapsed header with the checked child
						// at top 0 and the finger moving down, so the layout expands the header.
						if (nottotop) {
							return true;
						}
						else if (istop) {
							return true;
						}
					}
					else if (scrollableView instanceof GridView) {
						GridView gridView = (GridView) scrollableView;
						View topChildView = gridView.getChildAt(gridView.getFirstVisiblePosition());
						// Same rules as for a list, without the refresh-header check.
						boolean nottotop = !atTop && (getScrollY() > 0 || getScrollY() == 0 && dy < 0);
						boolean istop =
								               topChildView != null
								               && topChildView.getTop() == 0
								               && dy > 0 && atTop;

						if (nottotop) {
							return true;
						}
						else if (istop) {
							return true;
						}

					}
					else if (scrollableView instanceof WebView) {
						WebView webView = (WebView) scrollableView;
						// For a web view, its own scrollY of 0 takes the place of the child-top
						// check.
						boolean nottotop = !atTop && (getScrollY() > 0 || getScrollY() == 0 && dy < 0);

						boolean istop =
								               webView != null &&
								               webView.getScrollY() == 0 && dy > 0 &&
								               atTop;

						if (nottotop) {
							return true;
						}
						else if (istop) {
							return true;
						}
					}
					else if (
							         getScrollY() == 0 && dy < 0 || !atTop && getScrollY() > 0
							         || scrollableView.getScrollY() == 0 && atTop && dy > 0
							) {
						// For other views, the layout intercepts in three cases: moving up from 0,
						// partly scrolled while not collapsed, or collapsed with the inner view at
						// its top and moving down.
						return true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				dragging = false;
				mNeedIntecept = false;
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				dragging = false;
				mNeedIntecept = false;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 获取当前内容可滑动的View
	 */
	private void getCurrentScrollView() {
		// A directly set list view wins; otherwise the selected pager page is searched.
		// scrollableView and headerView keep their previous values when nothing new is found.
		if (listView != null) {
			scrollableView = listView;
		}
		else if (viewPager != null) {
			Adapter adapter = viewPager.getAdapter();
			if (adapter instanceof PageGroup.PageAdapter
			    || adapter instanceof MarketTabPageView.PageAdapter) {
				// Each page of these adapters is a StatefulFrameLayout. Its loaded content is
				// searched by fixed ids for the scrolling view and the refresh header, falling
				// back to the page's visible view.
				StatefulFrameLayout frameLayout = (StatefulFrameLayout) adapter.getItem(viewPager.getSelection());
				View contentView = frameLayout.getLoadedView();
				if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
					scrollableView = (ViewGroup) contentView
							                             .findViewById(2131296983);
					// 刷新布局
					headerView =
							              (ViewGroup) contentView
									                          .findViewById(2131296981);

				}

				if (scrollableView == null) {
					View currentView = frameLayout.getCurrentVisibleView();
					if (currentView != null && currentView instanceof ViewGroup) {
						scrollableView = (ViewGroup) currentView;
					}
				}
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		velocityTracker.addMovement(ev);
		int action = ev.getAction();
		float y = ev.getRawY();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new touch stops any snap animation. Returning true keeps this layout receiving
				// the rest of the gesture.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				velocityTracker.clear();
				velocityTracker.addMovement(ev);
				lastY = y;
				mDispatchingTouch = false;
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				float dy = y - lastY;
				if (!dragging && Math.abs(dy) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					lastY = y;
					// 区分滑动处理，直接结束事件
					if (getScrollY() >= topViewHeight && dy < 0 ||
					    getScrollY() == 0 && dy > 0) {
						// At a limit with the finger pushing past it, the layout stops moving. A
						// copy of this event, turned into a DOWN, is dispatched on the next loop
						// so interception starts over and the inner view gets a fresh gesture. A
						// later DOWN, UP, CANCEL or intercepted event clears the flag and drops
						// the copy.
						mDispatchingTouch = true;
						final MotionEvent noHistory = MotionEvent.obtainNoHistory(ev);
						noHistory.setAction(MotionEvent.ACTION_DOWN);
						// 在下一个loop中重新分发按下事件
						post(new Runnable() {
							@Override public void run() {
								if (mDispatchingTouch) {
									mDispatchingTouch = false;
									dispatchTouchEvent(noHistory);
								}
							}
						});
						return false;
					}
					// Finger movement maps one to one onto scroll, and scrollTo clamps the result.
					// For example, dragging down 20 px scrolls up 20 px.
					scrollBy(0, (int) -dy);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (scrollListener != null) {
					scrollListener.onScrollStop();
				}
				dragging = false;
				mDispatchingTouch = false;
				// Velocity is in pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTracker.getYVelocity();
				// initialY is set by onInterceptTouchEvent on DOWN. A finger that ended above it
				// collapses the header when the release is fast or the scroll is past half,
				// otherwise the header expands to 0. For example, with topViewHeight 456, scrollY
				// 300 is at least 228, so the scroller animates +156 px over 400 ms.
				if (initialY > y) {
					if (Math.abs(velocityY) > flingThreshold ||
					    getScrollY() >= topViewHeight / 2) {
						scroller.startScroll(0, getScrollY(), 0, topViewHeight -
						                                         getScrollY(), scrollDuration);
					}
					else {
						scroller.startScroll(0, getScrollY(), 0, -getScrollY(),
								                    scrollDuration);
					}
				}
				else {
					// A downward or unmoved gesture mirrors this: fast or at most half way expands
					// to 0, otherwise the header collapses.
					if (Math.abs(velocityY) > flingThreshold ||
					    getScrollY() <= topViewHeight / 2) {
						scroller.startScroll(0, getScrollY(), 0, -getScrollY(),
								                    scrollDuration);
					}
					else {
						scroller.startScroll(0, getScrollY(), 0, topViewHeight -
						                                         getScrollY(), scrollDuration);
					}
				}
				// invalidate leads to computeScroll, which steps the scroller.
				invalidate();
				velocityTracker.clear();
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				dragging = false;
				// onScrollStop fires 200 ms later, and only if no new drag has started by then.
				postDelayed(new Runnable() {
					@Override public void run() {
						if (scrollListener!= null && !dragging) {
							scrollListener.onScrollStop();
						}
					}
				}, 200);
				mDispatchingTouch = false;
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Offsets are clamped to the range 0 to topViewHeight, and listeners hear only real
		// changes. onScrollStop follows each change made while not dragging, which includes every
		// frame of a snap animation.
		if (y < 0) {
			y = 0;
		}
		if (y > topViewHeight) {
			y = topViewHeight;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
			if(scrollListener != null)
            {
                scrollListener.onScrolled(x, y);
                if(!dragging) scrollListener.onScrollStop();
            }
		}
		atTop = getScrollY() == topViewHeight;
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame moves to its current y and requests another draw,
		// which calls back here.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	public void setOnScrollChangedListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public static interface ScrollListener
	{
		public void onScrolled(int x, int y);
        public void onScrollStop();
	}

	/**
	 * Set when a synthetic DOWN is queued; clearing it cancels that DOWN.
	 */
	public boolean mDispatchingTouch;
}
