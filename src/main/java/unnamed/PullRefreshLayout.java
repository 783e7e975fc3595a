package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 通用的下拉刷新逻辑入口
 */
public class PullRefreshLayout extends RelativeLayout {

	/**
	 * States 3 to 7 are unused; isRefreshingState() treats only 8 and 9 as refreshing, so any new
	 * refreshing state must be added there too.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESH_STARTED = 8;
	private static final int STATE_REQUEST_REFRESH = 9;

	private boolean verticalOnly = true;
	private boolean dragging = false;
	private float lastY, lastX;
	private float downY;
	private int touchSlop;

	private boolean disableScrolling = true;
	private int state = STATE_NONE;
	private boolean headerVisibleOnScroll = true;
	private boolean showRefreshingView = true;
	private boolean useSecondHeader = true;
	private boolean scrollToTopOnRefresh = true;

	private int position;
	private boolean pullEnabled = true;

	private ListView listView;
	private RefreshHeaderView headerView;
	private RefreshHeaderView secondHeaderView;

	private PullRefreshLayout.PullEventListener pullListener;
	private PullRefreshLayout.RefreshListener refreshListener;
	private ScrollRunnable scrollRunner;
	private Interpolator interpolator;

	private Context context;

	/**
	 * Instantiates a new PullRefreshLayout
	 * 
	 * @param listView listview
	 * @param verticalOnly not used
	 * @param useSecondHeader whether a refreshing header is added to the listview
	 */
	public PullRefreshLayout(Context context, ListView listView, boolean verticalOnly, boolean useSecondHeader) {
		super(context);
		this.context = context;
		this.listView = listView;
		this.useSecondHeader = useSecondHeader;
		initView();
	}

	public PullRefreshLayout(Context context, ListView listView) {
		this(context, listView, true);
	}

	public PullRefreshLayout(Context context, ListView listView, boolean verticalOnly) {
		this(context, listView, verticalOnly, true);
	}

	/**
	 * Retrieve the header height
	 * 
	 * @return the current header height
	 */
	public final int getHeaderSize() {
		return headerView.getContentSize();
	}

	/**
	 * Get the listview that sets on this layout
	 * 
	 * @return the wrapped listview
	 */
	public ListView getWrapperListView() {
		return listView;
	}

	/**
	 * Set an OnPullEventListener, get called when the listView is being pulled
	 * 
	 * @param listener
	 */
	public void setOnPullEventListener(PullRefreshLayout.PullEventListener listener) {
		pullListener = listener;
	}

	/**
	 * Set texts for fixed-header display
	 * 
	 * @param pullText string to show when the header is being pulled
	 * @param releaseText string to show when the header is being pulled and released
	 * @param refreshingText string to show when the header triggers onRefresh of {@link RefreshListener}
	 */
	public void setHeaderTexts(int pullText, int releaseText, int refreshingText) {
		headerView.setPullText(getContext().getString(pullText));
		headerView.setReleaseText(getContext().getString(releaseText));
		headerView.setRefreshingText(getContext().getString(refreshingText));
		if (secondHeaderView != null) secondHeaderView.setRefreshingText(getContext().getString(refreshingText));
	}

	public void setHeaderHeight(int height) {
		headerView.setHeight(height);
		if (secondHeaderView != null) secondHeaderView.setHeight(height);
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public int getPosition() {
		return position;
	}

	private void initView() {
		setGravity(Gravity.CENTER);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new RefreshHeaderView(context);
		headerView.setVisibility(View.INVISIBLE);

		// The second header sits inside the list as a non-selectable header row, so the refreshing
		// view scrolls with the list content.
		if (useSecondHeader) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
			FrameLayout childList = new FrameLayout(getContext());
			secondHeaderView = createHeader();
			secondHeaderView.setVisibility(View.GONE);
			childList.addView(secondHeaderView, lp);
			listView.addHeaderView(childList, null, false);
		}

		setupLayout();
	}

	protected RefreshHeaderView createHeader() {
		RefreshHeaderView view = new RefreshHeaderView(context);
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * Setup the main layout
	 */
	protected void setupLayout() {
		// header
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (this == headerView.getParent()) {
			removeView(headerView);
		}
		addView(headerView, lp);
		// The fixed id lets the list be laid out BELOW the header; it must not clash with another
		// child id in this layout.
		headerView.setId(9999);
		// listview
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, headerView.getId());
		addView(listView, lp);

		updateHeaderPadding();
	}

	/**
	 * Update the header height and the layout's top padding depending on layout size
	 */
	protected final void updateHeaderPadding() {
		// The header is 1.2 times the pull limit and the top padding hides it completely. For a
		// 1000 px tall layout the limit is 500 and the header is 600 px, shown only by scrolling
		// up.
		int headerHeight = (int) (getMaxPullScroll() * 1.2f);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		headerView.setHeight(headerHeight);
		setPadding(paddingLeft, -headerHeight, paddingRight, 0);
	}

	/**
	 * Make the listview fill the layout height
	 */
	public final void fixListViewHeight(int w, int h) {
		ViewGroup.LayoutParams lp;
		lp = listView.getLayoutParams();
		if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		else lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(lp);
	}

	/**
	 * Calculate the maximum of pull
	 * 
	 * @return pull maximum height
	 */
	private int getMaxPullScroll() {
		// Half of the layout height. It is 0 before the first layout, so every header scroll is
		// clamped to 0 until onSizeChanged has run.
		return Math.round(getHeight() / 2.0F);
	}

	public final boolean isRefreshingState() {
		return state == STATE_REFRESH_STARTED || state == STATE_REQUEST_REFRESH;
	}

	protected boolean isScrolledToTop() {
		// With pull disabled this returns false, so neither touch method ever starts a drag.
		if (!pullEnabled) return false;

		boolean tops = true;
		Adapter adapter = listView.getAdapter();
		// An empty or missing adapter counts as at the top, so an empty list can still be pulled.
		if (adapter == null || adapter.isEmpty()) return true;

		// Position 1 is allowed as well as 0 because the second header takes position 0 when it is
		// used.
		if (listView.getFirstVisiblePosition() <= 1) {
			View childView = listView.getChildAt(0);
			if (childView != null) {
				tops = childView.getTop() >= listView.getTop();
				return tops;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag has started, every move event goes to onTouchEvent; only down, up and cancel
		// pass through the switch again.
		if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN && dragging) {
			// Already dragging, keep intercepting
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Completed drag, so break.
				dragging = false;
				break;
			case MotionEvent.ACTION_DOWN:
				if (isScrolledToTop()) {
					downY = ev.getY();
					lastY = downY;

					lastX = ev.getX();
					dragging = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// We're currently interested in the Y values.
				if (!disableScrolling && isRefreshingState()) {
					return true;
				}

				if (isScrolledToTop()) {
					float currentY = ev.getY();
					float currentX = ev.getX();
					float dY = currentY - lastY;
					float dX = currentX - lastX;
					float dragAmount = Math.abs(dY);
					// Movement must pass the touch slop and, when vertical only, be more vertical
					// than horizontal. Only a downward pull (dY of at least 1) starts a drag.
					if (dragAmount > touchSlop && (!verticalOnly || dragAmount > Math.abs(dX))) {
						if (dY >= 1f && isScrolledToTop()) {
							// It's enough movement and we're at the top... start our drag
							lastY = currentY;
							lastX = currentX;
							dragging = true;
						}
					}
				} else {
					downY = ev.getY();
					lastY = downY;
					lastX = ev.getX();
				}
				break;
		}
		return dragging;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// When scrolling is not disabled and a refresh is running, all touches are consumed so the
		// list cannot move.
		if (!disableScrolling && isRefreshingState()) {
			return true;
		}

		// Down events that touch a screen edge are left to other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isScrolledToTop()) {
					downY = event.getY();
					lastY = downY;
					lastX = event.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					// A release past the threshold starts a refresh only if a refresh listener is
					// set; otherwise the header simply scrolls back.
					if (state == STATE_RELEASE_TO_REFRESH && refreshListener != null) {
						setState(STATE_REFRESH_STARTED, true);
						return true;
					}

					if (isRefreshingState()) {
						if (useSecondHeader) smoothScrollTo(0);// smooth scroll to top
						return true;
					}

					// smooth scroll to top
					setState(STATE_NONE);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					lastY = event.getY();
					lastX = event.getX();

					// update the fixed-header scroll
					if (useSecondHeader || !isRefreshingState()) {
						moveHeader();
					}
					return true;
				}
				break;
		}

		return false;
	}

	/**
	 * Leave the refreshing state and scroll the list back to the top
	 */
	public final void onRefreshComplete() {
		if (isRefreshingState()) {
			setState(STATE_NONE);
		}
		if (scrollToTopOnRefresh) {
			// Go back to the top
			postDelayed(new Runnable() {

				public void run() {
					listView.setSelected(true);
					listView.setSelection(0);
				}
			}, 400);
		}
	}

	/**
	 * Actions for header being pulled
	 */
	private void moveHeader() {
		// Only a downward pull gives a value, which is negative and halved for resistance. A 300
		// px pull gives a scroll of -150.
		int newScrollValue = Math.round(Math.min(downY - lastY, 0) / 2.0F);
		int absoluteScrollValue = getHeaderSize();
		setHeaderScroll(newScrollValue);
		if (newScrollValue != 0 && !isRefreshingState()) {
			// The state becomes release-to-refresh once the halved pull is larger than the
			// measured header content, and returns to pull-to-refresh when it drops back below it.
			if (state != STATE_PULL_TO_REFRESH && (absoluteScrollValue >= Math.abs(newScrollValue) || state == STATE_NONE)) {
				setState(STATE_PULL_TO_REFRESH);
			} else if (state == STATE_PULL_TO_REFRESH && absoluteScrollValue < Math.abs(newScrollValue)) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}

	/**
	 * Refreshing states read params[0], so callers must pass a boolean for them or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	final void setState(int state, final boolean... params) {
		this.state = state;
		switch (this.state) {
			case STATE_NONE:
				resetHeader();
				break;
			case STATE_PULL_TO_REFRESH:
				showPullText();
				break;
			case STATE_RELEASE_TO_REFRESH:
				showReleaseText();
				break;
			case STATE_REQUEST_REFRESH:
			case STATE_REFRESH_STARTED:
				startRefresh(params[0]);
				break;
		}
		if (pullListener != null) {
			pullListener.onPullEvent(this, this.state);
		}
	}

	/**
	 * Scroll the header in and show the refreshing state. If {@code time} is true the refresh listener is notified,
	 * otherwise the state is reset after {@code delay} milliseconds.
	 */
	public void setRefreshing(final boolean time, final int delay) {
		// Does nothing while already refreshing or while the header is scrolled away from rest.
		if (isRefreshingState() || getScrollY() != 0) return;
		if (time) {
			setState(STATE_NONE);
			animateScroll(-getHeaderSize(), 500L, 0, new PullRefreshLayout.ScrollEndListener() {

				public void onScrollEnd() {
					// The state is set directly, not through setState, so startRefresh is skipped
					// and the pull listener is not notified.
					state = STATE_REFRESH_STARTED;
					showRefreshing();
					notifyRefresh();
				}
			});
		} else {
			setState(STATE_NONE);
			animateScroll(-getHeaderSize(), 500L, 0, new PullRefreshLayout.ScrollEndListener() {

				public void onScrollEnd() {
					state = STATE_REFRESH_STARTED;
					showRefreshing();
					postDelayed(new Runnable() {

						public void run() {
							setState(STATE_NONE);
						}
					}, delay);
				}
			});
		}
	}

	public void showRefreshing() {
		if (useSecondHeader) {
			headerView.resetViews();
			headerView.hideViews();
			secondHeaderView.setVisibility(View.VISIBLE);
			secondHeaderView.startAnimation();
			secondHeaderView.showRefreshingText();
			setHeaderScroll(getScrollY() + getHeaderSize());
		} else {
			headerView.showRefreshingText();
			headerView.startAnimation();
		}

	}

	/**
	 * Reset layout to initiate state
	 */
	protected void resetHeader() {
		if (!useSecondHeader) {
			finishReset();
			return;
		}

		RefreshHeaderView fixed = headerView;
		RefreshHeaderView progressLayout = secondHeaderView;
		int oldScrollValue = -getHeaderSize();
		int selection = listView.getFirstVisiblePosition();

		int firstPosition = 0;
		int delta = Math.abs(selection - firstPosition);

		// The list is snapped back to the top only when its first visible row is 0 or 1.
		boolean autoScroll = delta <= 1;

		if (progressLayout.getVisibility() == View.VISIBLE) {
			fixed.showViews();
			fixed.showRefreshingText();
			fixed.updateProgress(getHeaderSize());

			progressLayout.setVisibility(View.GONE);
			progressLayout.resetViews();

			// For a requested refresh the list position and header scroll are left as they are.
			if (autoScroll && state != STATE_REQUEST_REFRESH) {
				listView.setSelection(0);
				setHeaderScroll(oldScrollValue);
			}
		}
		finishReset();
	}

	protected void finishReset() {
		dragging = false;
		headerVisibleOnScroll = true;

		smoothScrollToWithEnd(0, new PullRefreshLayout.ScrollEndListener() {

			public void onScrollEnd() {
				headerView.resetViews();
			}
		});
	}

	protected void showPullText() {
		headerView.showPullText();
	}

	protected void showReleaseText() {
		headerView.showReleaseText();
	}

	protected void startRefresh(boolean allowCallRefresh) {
		ListAdapter adapter = listView.getAdapter();
		// The second header is used only when the list has items; an empty list falls back to the
		// fixed header.
		if (useSecondHeader && showRefreshingView && adapter != null && !adapter.isEmpty()) {
			// Called with false, so the listener is notified right away, before the second header
			// is shown.
			finishRefreshing(false);

			RefreshHeaderView fixedHeader = headerView;
			RefreshHeaderView progressLayout = secondHeaderView;
			int scrollDistance = getScrollY() + getHeaderSize();

			fixedHeader.resetViews();
			fixedHeader.hideViews();
			progressLayout.setVisibility(View.VISIBLE);
			progressLayout.startAnimation();
			progressLayout.showRefreshingText();

			if (allowCallRefresh) {
				headerVisibleOnScroll = false;
				// A requested refresh does not move the header; a pulled one carries the current
				// offset over to the second header and then animates to 0.
				if (state != STATE_REQUEST_REFRESH) {
					setHeaderScroll(scrollDistance);
				}

				listView.setSelection(0);
				smoothScrollTo(0);
			}
			return;
		}
		finishRefreshing(allowCallRefresh);
	}

	/**
	 * Prepare pull for refresh
	 * 
	 * @param allowCallRefresh sets if the header scrolls before onRefresh of {@link RefreshListener} is fired
	 */
	protected void finishRefreshing(boolean allowCallRefresh) {
		headerView.showRefreshingText();
		if (allowCallRefresh) {
			if (showRefreshingView) {
				// Fire Refresh event when scroll end
				PullRefreshLayout.ScrollEndListener scrollEndListener = new PullRefreshLayout.ScrollEndListener() {

					public void onScrollEnd() {
						headerView.startAnimation();
						notifyRefresh();
					}
				};
				smoothScrollToWithEnd(-getHeaderSize(), scrollEndListener);
			} else {
				// Fire Refresh event now
				notifyRefresh();
				// Scroll back to top
				smoothScrollTo(0);
			}
		} else {
			notifyRefresh();
		}
	}

	/**
	 * Set a OnRefreshListener to listen to Refresh events
	 * 
	 * @param listener the PullRefreshLayout.RefreshListener
	 */
	public void setOnRefreshListener(PullRefreshLayout.RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Fire pull to refresh event
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateHeaderPadding();
		fixListViewHeight(w, h);
		post(new Runnable() {

			public void run() {
				requestLayout();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onRestoreInstanceState(android.os.Parcelable)
	 */
	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle data = (Bundle) state;
			disableScrolling = data.getBoolean("ptr_disable_scrolling", false);
			showRefreshingView = data.getBoolean("ptr_show_refreshing_view", true);
			super.onRestoreInstanceState(data.getParcelable("ptr_super"));

			// Only refreshing states are restored, and they replay a full refresh, which calls the
			// refresh listener again.
			int viewState = data.getInt("ptr_state", 0);
			if (viewState == STATE_REQUEST_REFRESH || viewState == STATE_REFRESH_STARTED) {
				setState(viewState, true);
			}
		} else {
			super.onRestoreInstanceState(state);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onSaveInstanceState()
	 */
	@Override
	protected final Parcelable onSaveInstanceState() {
		Bundle data = new Bundle();

		data.putInt("ptr_state", state);
		data.putBoolean("ptr_disable_scrolling", disableScrolling);
		data.putBoolean("ptr_show_refreshing_view", showRefreshingView);
		data.putParcelable("ptr_super", super.onSaveInstanceState());

		return data;
	}

	/**
	 * Calculate & set header scrolling
	 */
	protected final void setHeaderScroll(int value) {
		int maximumPullScroll = getMaxPullScroll();
		// Clamp to the maximum pull distance in both directions
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		// Visibility follows the scroll direction only while headerVisibleOnScroll is set;
		// startRefresh clears it and finishReset sets it again.
		if (this.headerVisibleOnScroll) {
			if (value < 0) {
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.INVISIBLE);
			}
		}

		scrollTo(0, value);
		// update progress
		if (!isRefreshingState()) {
			headerView.updateProgress(value);
		}
	}

	/**
	 * Enable or disable pull-to-refresh
	 * 
	 * @param enable whether pull-to-refresh is enabled
	 */
	public void setEnablePullToRefresh(boolean enable) {
		pullEnabled = enable;
	}

	/**
	 * Smooth Scroll to position using the default duration of 200ms
	 * 
	 * @param scrollValue - Position to scroll to
	 */
	protected final void smoothScrollTo(int scrollValue) {
		smoothScrollDuration(scrollValue, 200);
	}

	/**
	 * Smooth Scroll to position using the default duration of 200ms
	 * 
	 * @param scrollValue - Position to scroll to
	 * @param scrollEndListener to call after scroll ends
	 */
	protected final void smoothScrollToWithEnd(int scrollValue, PullRefreshLayout.ScrollEndListener scrollEndListener) {
		animateScroll(scrollValue, 200, 0L, scrollEndListener);
	}

	/**
	 * Smooth Scroll to position using the given duration
	 * 
	 * @param scrollValue - Position to scroll to
	 * @param duration Length of animation to use
	 */
	private final void smoothScrollDuration(int scrollValue, long duration) {
		animateScroll(scrollValue, duration, 0L, null);
	}

	/**
	 * Internal method to start the scroll
	 * 
	 * @param scrollValue - Position to scroll to
	 * @param duration Length of time to give to the animation
	 * @param delayMillis Delay before starting the actual scroll
	 * @param scrollEndListener to call after scroll ends
	 */
	private final void animateScroll(int scrollValue, long duration, long delayMillis, PullRefreshLayout.ScrollEndListener scrollEndListener) {
		// Any running scroll is cancelled first, so its end listener never runs.
		if (scrollRunner != null) {
			scrollRunner.cancel();
		}

		int oldScrollValue = getScrollY();
		// When the target equals the current scroll, no runnable is posted and the end listener is
		// never called.
		if (oldScrollValue != scrollValue) {
			if (interpolator == null) {
				interpolator = new DecelerateInterpolator();
			}
			scrollRunner = new PullRefreshLayout.ScrollRunnable(oldScrollValue, scrollValue, duration, scrollEndListener);
			if (delayMillis > 0L) {
				postDelayed(scrollRunner, delayMillis);
			} else {
				post(scrollRunner);
			}
		}
	}

	/**
	 * The header view: a content layout holding an arrow image and a text
	 */
	public static class RefreshHeaderView extends FrameLayout {

		private LinearLayout contentLayout;
		private ImageView arrowImage;
		private TextView textView;

		private String pullText;
		private String refreshingText;
		private String releaseText;

		private TrimPathAnimator pathDrawable;
		private TrimPathAnimator animatorDrawable;

		public RefreshHeaderView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.header_layout, this);
			setBackgroundColor(Color.parseColor("#f2f2f2"));
			contentLayout = (LinearLayout) findViewById(R.id.header_layout_content);
			arrowImage = (ImageView) contentLayout.findViewById(R.id.header_layout_arrow);
			textView = (TextView) contentLayout.findViewById(R.id.header_layout_text);

			FrameLayout.LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
			lp.gravity = Gravity.BOTTOM;
			setLayoutParams(lp);
			resetViews();

			getPathDrawable();
		}

		public void getPathDrawable() {
			pathDrawable = TrimPathAnimator.createDefault(getContext());
			// Register the trim path animations by path name
			pathDrawable.addTrimPathAnimation("path1", 0);
			pathDrawable.addTrimPathAnimation("path2", 0);
			pathDrawable.addTrimPathAnimation("path3", 0);
			pathDrawable.addTrimPathAnimation("path4", 0);
			pathDrawable.addTrimPathAnimation("path5", 0);

			pathDrawable.applyAnimations();

			// Show the drawable on the arrow image
			pathDrawable.startOnView(arrowImage);
		}

		public TrimPathAnimator getAnimatorDrawable() {
			return TrimPathAnimator.fromResource(getContext(), R.xml.gmirefresh);
		}

		public void updateProgress(int scrollValue) {
			if (animatorDrawable != null && animatorDrawable.isRunning()) animatorDrawable.stop();
			int offset = getOffset();
			// Progress runs from 0 to 100 over the part of the pull beyond the offset. With an
			// offset of 40 and content of 140, a pull of 90 gives 50. If the content is no taller
			// than the offset this divides by zero or goes negative.
			int size = (int) ((Math.max(Math.abs(scrollValue), offset) - offset) * 100F / (getContentSize() - offset));
			pathDrawable.setTrimPathEnd(size);
			pathDrawable.startOnView(arrowImage);
		}

		public int getOffset() {
			return textView.getHeight() + arrowImage.getHeight() + getDimensionSize(R.dimen.header_layout_arrow_margin_top) + getDimensionSize(R.dimen.header_layout_text_margin_top);
		}

		public int getDimensionSize(int id) {
			return getResources().getDimensionPixelSize(id);
		}

		public void startAnimation() {
			if (pathDrawable != null) pathDrawable.stop();
			if (animatorDrawable == null) animatorDrawable = getAnimatorDrawable();
			animatorDrawable.startOnView(arrowImage);
		}

		/**
		 * Set fixed-header height
		 * 
		 * @param height
		 */
		public final void setHeight(int height) {
			// This needs layout params to be set first, which the constructor does.
			getLayoutParams().height = height;
			requestLayout();
		}

		/**
		 * Set fixed-header width
		 * 
		 * @param width
		 */
		public final void setWidth(int width) {
			getLayoutParams().width = width;
			requestLayout();
		}

		/**
		 * Get the size of content content view
		 * 
		 * @return content size
		 */
		public final int getContentSize() {
			// An unspecified measure gives the natural content height regardless of the current
			// layout.
			contentLayout.measure(0, 0);
			return contentLayout.getMeasuredHeight();
		}

		/**
		 * Reset all views to initial state
		 */
		public final void resetViews() {
			if (textView != null) {
				textView.setText(pullText);
				textView.setVisibility(View.VISIBLE);
			}

			if (pathDrawable != null) pathDrawable.stop();
			if (animatorDrawable != null) animatorDrawable.stop();
		}

		/**
		 * Hide all content view
		 */
		public final void hideViews() {
			if (textView.getVisibility() == VISIBLE) textView.setVisibility(View.INVISIBLE);
			if (arrowImage.getVisibility() == VISIBLE) arrowImage.setVisibility(View.INVISIBLE);
		}

		/**
		 * Show all content view
		 */
		public final void showViews() {
			if (View.INVISIBLE == textView.getVisibility()) textView.setVisibility(View.VISIBLE);
			if (View.INVISIBLE == arrowImage.getVisibility()) arrowImage.setVisibility(View.VISIBLE);
		}

		/**
		 * Prepare views to pull text
		 */
		public final void showPullText() {
			if (textView != null) {
				textView.setText(pullText);
				textView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Prepare views to release text
		 */
		public final void showReleaseText() {
			if (textView != null) {
				textView.setText(releaseText);
				textView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Prepare views to refreshing text
		 */
		public final void showRefreshingText() {
			if (textView != null) {
				textView.setText(refreshingText);
				textView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Set the pull text
		 * 
		 * @param text - text to display when pulling
		 */
		public void setPullText(String text) {
			pullText = text;
		}

		/**
		 * Set the refreshing text
		 * 
		 * @param text - text to display when Refreshing
		 */
		public void setRefreshingText(String text) {
			refreshingText = text;
		}

		/**
		 * Set the release text
		 * 
		 * @param text - text to display when the user can release the pull
		 */
		public void setReleaseText(String text) {
			releaseText = text;
		}

	}

	final class ScrollRunnable implements Runnable {

		private boolean running = true;
		private long startTime = -1L;
		private int currentPosition = -1;
		private final int startPosition;
		private final int targetPosition;
		private final Interpolator interpolator;
		private final long duration;
		private PullRefreshLayout.ScrollEndListener endCallback;

		public ScrollRunnable(int start, int end, long duration, PullRefreshLayout.ScrollEndListener endCallback) {
			startPosition = start;
			targetPosition = end;
			interpolator = PullRefreshLayout.this.interpolator;
			this.duration = duration;
			this.endCallback = endCallback;
		}

		public void run() {
			if (startTime == -1L) {
				startTime = System.currentTimeMillis();
			} else {
				// Elapsed time is scaled to the range 0 to 1000 and clamped, then eased with the
				// interpolator. A duration of 0 would divide by zero.
				long normalizedTime = 1000L * (System.currentTimeMillis() - startTime) / duration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);
				int deltaY = Math.round((startPosition - targetPosition) * interpolator.getInterpolation((float) normalizedTime / 1000F));
				currentPosition = startPosition - deltaY;
				setHeaderScroll(currentPosition);
			}
			// Steps repeat about every 16 ms until the target is reached. Once cancelled, the end
			// callback can still run after the current step.
			if (running && targetPosition != currentPosition) {
				postDelayed(this, 16L);
				return;
			}
			if (endCallback != null) {
				endCallback.onScrollEnd();
				return;
			}
		}

		public void cancel() {
			running = false;
			PullRefreshLayout.this.removeCallbacks(this);
		}
	}

	/**
	 * OnPullEventListener, receive events while the fixed-header is pulling
	 */
	public static interface PullEventListener {

		void onPullEvent(PullRefreshLayout refreshView, int state);
	}

	/**
	 * OnRefreshListener, receive events while refreshing is started
	 */
	public static interface RefreshListener {

		/**
		 * Will be called when refreshing is started
		 * 
		 * @param refreshView {@link PullRefreshLayout}
		 */
		void onRefresh(PullRefreshLayout refreshView);
	}

	/**
	 * ScrollEndListener, get called at the end of scrolling
	 */
	public interface ScrollEndListener {

		void onScrollEnd();
	}

}
