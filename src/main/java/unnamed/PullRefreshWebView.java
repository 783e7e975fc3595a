/*
 * Wraps a given WebView in a RelativeLayout with a refresh header laid out above its top edge and
 * a footer below its bottom edge, and turns vertical drags at either end of the page into scrolls
 * of the whole container. onInterceptTouchEvent picks a pull direction once the WebView is at the
 * top or bottom and the drag passes the touch slop; onTouchEvent then drives pullHeader or
 * pullFooter from the shared lastMotionY and initialMotionY. Header pulls move the state through
 * STATE_PULLING and STATE_RELEASING via setState, and releasing while in STATE_RELEASING with a
 * refresh listener set starts a manual refresh. Footer pulls always spring back on release, and
 * animated returns run through SmoothScrollRunnable, which reposts itself every 16 ms. Mode starts
 * as DISABLED, so no pull is recognised until setPullToRefreshMode is called.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Contains all the main logic for PullRefreshWebView
 * 
 * */
public class PullRefreshWebView extends RelativeLayout {

	/**
	 * Direction codes kept in pullDirection; only START and END count as an active pull in
	 * isPullingDirection.
	 */
	private static final int PULL_DIRECTION_NO = 2720;
	private static final int PULL_DIRECTION_START = 2721;
	private static final int PULL_DIRECTION_END = 2722;

	/**
	 * States passed to setState and to the pull event listener; isRefreshing treats both 8 and 9
	 * as refreshing.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASING = 2;
	private static final int STATE_MANUAL_REFRESHING = 8;
	private static final int STATE_REFRESHING = 9;

	/**
	 * Pull direction
	 * 
	 * */
	public int pullDirection = PULL_DIRECTION_NO;
	/**
	 * webView
	 * */
	private WebView webView;
	
	/**
	 * Footer inflated from the footer layout; onLayout places it just below the container's
	 * bottom, so it shows only when pullFooter scrolls the container to a positive Y.
	 */
	private View footerLayout;
	
	/**
	 * Initial motionY direction
	 * */
	private float initialMotionY;
	/** 
	 * lastMotionY
	 * 
	 * */
	private float lastMotionY;
	/**
	 * lastMotionX
	 * 
	 * */
	private float lastMotionX;
	
	/**
	 * 
	 * isCheckVerticalDrag
	 * 
	 * */
	private boolean checkVerticalDrag = true;
	/**
	 * is disabled scrolling
	 * 
	 * */
	private boolean disableScrolling = true;
	/**
	 * PullToRefreshWebView state
	 * 
	 * */
	private int state = STATE_NONE;
	/**
	 * SmoothScrollRunnable
	 * 
	 * */
	private SmoothScrollRunnable currentSmoothScroll;
	
	/**
	 * While true, setHeaderScroll shows the header for negative scrolls and hides it otherwise;
	 * resetView sets it back to true.
	 */
	private boolean headerVisibilityAuto = true;
	/**
	 * When true, onRefreshComplete only notifies the listener and does not animate the header into
	 * view.
	 */
	private boolean showRefreshingView = true;
	/**
	 * context
	 * */
	private Context context;
	/**
	 * touchSlop
	 * 
	 * */
	private int touchSlop;
	/**
	 * Pull to refresh mode
	 * 
	 * */
	private PullToRefreshMode mode = PullToRefreshMode.DISABLED;
	
	/**
	 * headerView
	 * 
	 * */
	private PullRefreshLayout.RefreshHeaderView header;
	/**
	 * How to scroll
	 * 
	 * */
	private Interpolator scrollInterpolator;
	/**
	 * linear_interpolator
	 * 
	 * */
	static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	
	/**
	 * OnRefreshListener;
	 * 
	 * */
	private OnRefreshListener refreshListener;
	
	/**
	 * Receives every state passed to setState, after the state's own handling has run.
	 */
	private OnPullEventListener pullEventListener;

	/**
	 * The WebView must be supplied before init runs, because init sets its over-scroll mode and
	 * adds it as a child.
	 */
	public PullRefreshWebView(Context context, WebView webView) {
		super(context);
		this.context = context;
		this.webView = webView;
		init();
	}
	
	/**
	 * Used as the pull distance that separates PULLING from RELEASING in pullHeader, and as the
	 * scroll target that holds the header open in finishRefresh.
	 */
	public final int getHeaderSize() {
		return header.getContentSize();
	}
	
	public void setOnPullEventListener(OnPullEventListener listener) {
		this.pullEventListener = listener;
	}
	
	public void setHeaderHeight(int height) {
		header.setHeight(height);
	}
	
	
	/**
	 * Init attr etc
	 * 
	 * */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init()  {
		
		// At construction getHeight is still 0, so updatePaddingForHeader inside addViews sets
		// padding 0; onSizeChanged recomputes it once the real size is known.
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.kpull_refresh_bg));
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		
		header = createHeader();
		
		// Turning off the WebView's own over-scroll effect (API 9 and up) keeps it from fighting
		// the container's pull scrolling at the page edges.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		
		footerLayout = createFooterLayout();
		
		addViews();
	}
	
	protected PullRefreshLayout.RefreshHeaderView createHeader() {
		PullRefreshLayout.RefreshHeaderView headerTemp = new PullRefreshLayout.RefreshHeaderView(context);
		headerTemp.setVisibility(View.INVISIBLE);
		headerTemp.setBackgroundColor(getContext().getResources().getColor(R.color.header_bg));
		return headerTemp;
	}
	
	protected View createFooterLayout() {
		View footerTemp = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kpullrefresh_footer_layout, this, false);
		footerTemp.findViewById(R.id.kpullrefresh_refreshing_footer_layer).setVisibility(View.VISIBLE);
		return footerTemp;
	}
	
	/**
	 * Add views 
	 * */
	protected void addViews() {
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Removing the header first keeps addViews from adding the same view twice if it is called
		// again.
		if (this == header.getParent()) {
			removeView(header);
		}
		
		addView(header, params);
		addView(footerLayout);
		
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, params);
        
		updatePaddingForHeader();
	}
	
	protected final void updatePaddingForHeader() {

        // Need to update the padding on the direction which is opposite to the
        // direction we pull from
        
		// Tip : here should have a trick, padding top = -(header height) + real visible area
        final int oppositePadding, sameDirectionPadding;
        // The header is made 20% taller than the clamp used in setHeaderScroll; with height 1000,
        // getMaxPullScroll gives 500 and the header gets 600 with a top padding of -600.
        int maxPullScroll = (int) (getMaxPullScroll() * 1.2f);
        oppositePadding = 0;
        sameDirectionPadding = -maxPullScroll;
        
        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();
        
        header.setHeight(maxPullScroll);
        setPadding(pLeft, sameDirectionPadding, pRight, oppositePadding);
	}
	
	public final void updateWebViewLayout(int width, int height){
		// The width and height arguments are not used; the WebView is always made to fill the
		// container.
		ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		if(layoutParams != null){
			layoutParams.height = LayoutParams.MATCH_PARENT;
		}else{
			layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		webView.setLayoutParams(layoutParams);
	}
	
	
	
	/**
	 * 
	 * Just calculate How much we should scroll the view
	 * 
	 * */
	private int getMaxPullScroll() {
		// Half of the container's height, rounded; a 999 px tall view gives 500. It is 0 before
		// the first layout.
		return Math.round(getHeight() / 2.0f);
	}
	public final boolean isRefreshing() {
		return (state == STATE_REFRESHING || state == STATE_MANUAL_REFRESHING);
	}
	
	protected boolean isReadyForPullStart() {
		if (mode == PullToRefreshMode.DISABLED || mode == PullToRefreshMode.PULL_FROM_END) {
			return false;
		}
		// Pulling from the start is allowed only while the page is scrolled exactly to its top.
		return webView.getScrollY() == 0 ? true : false;
	}
	
	@SuppressLint("FloatMath") 
	protected boolean isReadyForPullEnd() {
		if (mode == PullToRefreshMode.DISABLED || mode == PullToRefreshMode.PULL_FROM_START) {
			return false;
		}
		// Scaled content height minus one scale step, floored; with content height 2000 and scale
		// 1.5 this gives floor(3000 - 1.5) = 2998, and with an 800 px tall WebView the end is
		// reached once scrollY is at least 2198.
		float exactContentHeight = (float) Math.floor(webView.getContentHeight() * webView.getScale() - webView.getScale());
		return webView.getScrollY() >= (exactContentHeight - webView.getHeight()) ? true : false;
	}
	
	/**
	 * let the mutil event can be intercept
	 * */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e) {
		final int action = e.getAction();
		// Lifting or cancelling always ends the pull direction and lets the child handle the
		// event.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			pullDirection = PULL_DIRECTION_NO;
			return false;
		}
		
		// Once a direction is chosen, every later non-DOWN event in the gesture is taken from the
		// WebView and goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && isPullingDirection()) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE : {
				// If we're refreshing, and the flag is set. Eat the event
				if (!disableScrolling && isRefreshing()) {
					return true;
				}
				
				if (isReadyForPullStart() || isReadyForPullEnd()) {
					final float y = e.getY(), x = e.getX();
					float yDiff = y - lastMotionY;
					float xDiff = x - lastMotionX;
					float absDiff = Math.abs(yDiff);
					// The drag must pass the system touch slop and, while checkVerticalDrag is
					// set, be more vertical than horizontal; with slop 8, a move of dy=20, dx=5
					// qualifies and dy=20, dx=30 does not.
					if (absDiff > touchSlop && (!checkVerticalDrag || absDiff > Math.abs(xDiff))) {
						// A downward move (positive yDiff) at the top starts a header pull, and an
						// upward move at the bottom starts a footer pull; a move away from the
						// edge in the other direction chooses no pull.
						if (yDiff>0 && isReadyForPullStart()) {
							pullDirection = PULL_DIRECTION_START;
						} else if (yDiff<0 && isReadyForPullEnd()) {
							pullDirection = PULL_DIRECTION_END;
						} else {
							pullDirection = PULL_DIRECTION_NO;
						}
						if (pullDirection != PULL_DIRECTION_NO) {
							lastMotionY = y;
							lastMotionX = x;
							return true;
						}
					}
				} else {
					// Away from both edges the baseline keeps following the finger, so a pull that
					// begins only after the page reaches an edge is measured from that point.
					initialMotionY = lastMotionY = e.getY();
					lastMotionX = e.getX();
				}
				break;
			}
			case MotionEvent.ACTION_DOWN : {
				// The baseline is only set on DOWN when the page is already at an edge; otherwise
				// the MOVE branch sets it later.
				if (isReadyForPullStart() || isReadyForPullEnd()) {
					initialMotionY = lastMotionY = e.getY();
					lastMotionX = e.getX();
				}
				break;
			}
			default : 
				break;
		}
		return false;
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
        // While refreshing with disableScrolling false, all touches are eaten so no pull or scroll
        // reaches the page.
        if (!disableScrolling && isRefreshing()) {
            return true;
        }
        // DOWN events that touch a screen edge are refused, so the gesture is not handled here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE : {
				if (isPullingDirection()) {
					lastMotionY = event.getY();
					lastMotionX = event.getX();
					// A new header pull is ignored during a refresh, while footer pulls still
					// work.
					if (pullDirection == PULL_DIRECTION_START && !isRefreshing()) {
						pullHeader();
					} else if (pullDirection == PULL_DIRECTION_END) {
						pullFooter();
					}
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN : {
				if (isReadyForPullStart() || isReadyForPullEnd()) {
					lastMotionY = initialMotionY = event.getY();
					lastMotionX = event.getX();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL : 
			case MotionEvent.ACTION_UP : {
				if (pullDirection == PULL_DIRECTION_START) {
					// Releasing in STATE_RELEASING with a listener set starts a manual refresh;
					// the true argument reaches onRefreshComplete through setState.
					if (state == STATE_RELEASING && refreshListener != null) {
						pullDirection = PULL_DIRECTION_NO;
						setState(STATE_MANUAL_REFRESHING, true);
						return true;
					}
					// Releasing during a refresh leaves the state and header as they are.
					if (isRefreshing()) {
						return true;
					}
					setState(STATE_NONE);
					pullDirection = PULL_DIRECTION_NO;
					return true;
				} else if (pullDirection == PULL_DIRECTION_END) {
					// Footer pulls never trigger a refresh; the container always animates back to
					// 0.
					smoothScrollTo(0);
					pullDirection = PULL_DIRECTION_NO;
					return true;
				}
				break;
			}
			default : 
				break;
		}
		return false;
	}
	
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are sorted by type in the order shown, so a view matching more than one check
		// is taken by the first; any other child type throws.
		View header = null;
		View webView = null;
		View footer = null;
		View ImageView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View mView = getChildAt(i);
			if (mView instanceof PullRefreshLayout.RefreshHeaderView) {
				header = mView;
			} else if (mView instanceof WebView) {
				webView = mView;
			} else if (mView instanceof RelativeLayout) {
				footer = mView;
			} else if (mView instanceof ImageView) {
				ImageView = mView;
			} else {
				throw new IllegalArgumentException("配置了其它的视图，此组件暂时不支持");
			}
		}
		// Header, WebView and footer must all be present, or layout throws.
		if (header == null || webView == null || footer == null) {
			throw new IllegalArgumentException("视图配置错误");
		}
		// Coordinates are made local to this view. The header is placed entirely above the top
		// edge (from minus its height to 0), so it shows only while the container is scrolled to a
		// negative Y.
		r -= l; b -= t; l = 0; t = 0;
		int hTop = -header.getMeasuredHeight(),fTop = b;
		header.layout(l, hTop, r, t);
		webView.layout(l, t, r, b);
		footer.layout(l, fTop, r, fTop + footer.getMeasuredHeight());
		if (ImageView != null) {
			int width = ImageView.getMeasuredWidth();
			int height = ImageView.getMeasuredHeight();
			// An optional ImageView is pinned to the bottom-right corner with a 40 px inset on
			// both sides.
			ImageView.layout(r - width - 40, b - height - 40, r - 40, b - 40);
		}
	}
	
	
	/**
	 * Do pull header
	 * 
	 * */
	private void pullHeader() {
        // We need to use the correct values, based on scroll direction
        final int touchScrollValue;
        // Half the finger travel, kept at or below zero; starting at y=100 and dragging to y=300
        // gives round(-200 / 2) = -100, so the container scrolls up 100 px to reveal the header.
        touchScrollValue = Math.round(Math.min(initialMotionY - lastMotionY, 0) / 2.0f);
        
        
        final int currentScroll = getHeaderSize();
        final boolean easyScroll;
        // easyScroll holds while the pull is no longer than the header's content size, or while
        // still idle. Passing that size moves PULLING to RELEASING, and pulling back under it
        // returns RELEASING to PULLING.
        easyScroll = (currentScroll >= Math.abs(touchScrollValue)) || state == STATE_NONE;
        setHeaderScroll(touchScrollValue);
        if (touchScrollValue != 0 && !isRefreshing()) {
            if (state != STATE_PULLING && easyScroll) {
                setState(STATE_PULLING);
            } else if (state == STATE_PULLING && !easyScroll) {
                setState(STATE_RELEASING);
            }
        }
	}
	
	private void pullFooter() {
		// Upward travel halved and kept at or above zero, then applied directly without the clamp
		// in setHeaderScroll; dragging from y=500 to y=300 scrolls to 100.
		int touchScrollValue = Math.round(Math.max(initialMotionY - lastMotionY, 0) / 2.0F);
		scrollTo(0, touchScrollValue);
	}
	
	
	/**
	 * Set currentState
	 * 
	 * */
	void setState(int state, final boolean... params) {
		// The refreshing states read params[0], so any caller that enters STATE_REFRESHING or
		// STATE_MANUAL_REFRESHING must pass a boolean.
		this.state = state;
		switch(this.state) {
			case STATE_NONE :
				resetState();
				break;
			case STATE_PULLING :
				setHeaderReleaseState();
				break;
			case STATE_RELEASING :
				setHeaderRefreshState();
				break;
			case STATE_REFRESHING :
			case STATE_MANUAL_REFRESHING :
				onRefreshComplete(params[0]);
				break;
			default :
				break;
		}
		if (pullEventListener != null) {
			pullEventListener.onPullEvent(this, this.state);
		}
	}
	
	
	/**
	 * Reset state
	 * 
	 * */
	protected void resetState() {
		resetView();
	}
	
	protected void resetView() {
		pullDirection = PULL_DIRECTION_NO;
		headerVisibilityAuto = true;
		// header.resetViews runs only when the animation finishes; if the scroll is already 0,
		// smoothScrollTo starts nothing and the listener is never called.
		smoothScrollTo(0, new OnSmoothScrollFinishedListener() {
			@Override
			public void onFinished() {
				header.resetViews();
			}
		});
	}
	
	/**
	 * Handle inner view show
	 * 
	 * */
	protected void setHeaderReleaseState() {
		// Entered on STATE_PULLING, so the pull text shows while the pull is still short of the
		// header size.
		header.showPullText();
	}
	
	protected void setHeaderRefreshState() {
		// Entered on STATE_RELEASING, after the pull passes the header size, when letting go would
		// start a refresh.
		header.showReleaseText();
	}
	protected void onRefreshComplete(final boolean isShowText) {
		// When showRefreshingView is true, hasRefresh is always false, so finishRefresh only
		// notifies the listener. A true hasRefresh arrives only when showRefreshingView is false,
		// which takes finishRefresh's notify-then-scroll-to-0 path.
		if (showRefreshingView) {
			finishRefresh(false);
		} else {
			finishRefresh(isShowText);
		}
	}
	private boolean isPullingDirection() {
		return pullDirection == PULL_DIRECTION_START || pullDirection == PULL_DIRECTION_END;
	}
	
	
	/**
	 * Show the refreshing text and notify the refresh listener
	 * 
	 * */
	protected void finishRefresh(boolean hasRefresh) {
		header.showRefreshingText();
		if (hasRefresh) {
			if (showRefreshingView) {
				OnSmoothScrollFinishedListener finishedListener = new OnSmoothScrollFinishedListener() {
					public void onFinished() {
						callRefreshListener();
					}
				};
				// Holds the header fully open at minus its size and calls the listener only after
				// that scroll finishes.
				smoothScrollTo(-getHeaderSize(), finishedListener);
			} else {
				// Notifies first, then animates the container back to 0.
				callRefreshListener();
				smoothScrollTo(0);
			}
		} else {
			callRefreshListener();
		}
	}


	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}
	
	private void callRefreshListener() {
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePaddingForHeader();
		
		updateWebViewLayout(w, h);
		
		 // The layout pass is posted so it runs after the current size-change callback returns,
		 // picking up the new padding and header height.
		 post(new Runnable() {
            @Override
            public void run() {
            	requestLayout();
            }
        });
	}
	
	/**
	 * Save some instance data
	 * 
	 * */
	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// When the bundle has no entry, scrolling defaults to false, which differs from the
			// field's initial value of true.
			disableScrolling = bundle.getBoolean("ptr_disable_scrolling", false);
			showRefreshingView = bundle.getBoolean("ptr_show_refreshing_view", true);
			super.onRestoreInstanceState(bundle.getParcelable("ptr_super"));
			final int viewState = bundle.getInt("ptr_state", STATE_NONE);
			// Only a saved refreshing state is restored, and it is re-entered through setState, so
			// the listener is called again.
			if (viewState == STATE_REFRESHING || viewState == STATE_MANUAL_REFRESHING) {
				setState(viewState, true);
			}
			return;
		}
		super.onRestoreInstanceState(state);
	}
	@Override
	protected final Parcelable onSaveInstanceState() {
		Bundle bundledata = new Bundle();
		bundledata.putInt("ptr_state", state);
		bundledata.putBoolean("ptr_disable_scrolling", disableScrolling);
		bundledata.putBoolean("ptr_show_refreshing_view", showRefreshingView);
		bundledata.putParcelable("ptr_super", super.onSaveInstanceState());
		return bundledata;
	}
	
	
	/**
	 * Scroll header
	 * 
	 * */
	protected final void setHeaderScroll(int y) {
		// Find the maximum `y` allowed the user scrolled to
		final int maxPullScroll = getMaxPullScroll();
		  // Make sure the value given is between -maximumPullScroll and
        // maximumPullScroll
        y = Math.min(maxPullScroll, Math.max(-maxPullScroll, y));
        
        if (headerVisibilityAuto) {
            if (y < 0) {
            	header.setVisibility(View.VISIBLE);
            } else  {
            	header.setVisibility(View.INVISIBLE);
            }
        }
        scrollTo(0, y);
	}
	
	
	protected final void smoothScrollTo(int newScrollValue) {
		smoothScrollTo(newScrollValue, 200);
	}
	
	
	protected final void smoothScrollTo(int newScrollValue, OnSmoothScrollFinishedListener listener) {
		smoothScrollTo(newScrollValue, 200, 0, listener);
	}
	
	
	/**
	 * Main logic of smooth scrolling
	 * 
	 * */
	private final void smoothScrollTo(int newScrollValue, long duration) {
		smoothScrollTo(newScrollValue, duration, 0, null);
	}
	private final void smoothScrollTo(int newScrollValue, long duration, long delayMillis, OnSmoothScrollFinishedListener listener) {
		// Any running animation is stopped first, so its finish listener will not fire.
		if (currentSmoothScroll != null) {
			currentSmoothScroll.stop();
		}
		// Get the current scroll value
		final int oldScrollValue = getScrollY();
		// If the values are different, we need to animate from one to the other
		if (oldScrollValue != newScrollValue) {
			// The interpolator must exist before the runnable is built, because the runnable's
			// constructor copies it.
			if (scrollInterpolator == null) {
				scrollInterpolator = new DecelerateInterpolator();
			}
			
			currentSmoothScroll = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration, listener);
			if (delayMillis > 0) {
				postDelayed(currentSmoothScroll, delayMillis);
			} else {
				post(currentSmoothScroll);
			}
		}
	}
	
	
	public WebView getRefreshableView() {
		return webView;
	}

	public void setPullToRefreshMode(PullToRefreshMode mode) {
		this.mode = mode;
	}


	public PullToRefreshMode getPullToRefreshMode() {
		return mode;
	}
	
	public void setLastUpdatedLabel(String label) {
	}
	
	final class SmoothScrollRunnable implements Runnable{
		
		private boolean continueScrolling = true;
		private long startTime = -1;
		private int currentY = -1;
		private final int to;
		private final int from;
		private final long duration;
		private final Interpolator interpolator;
		private OnSmoothScrollFinishedListener listener;
		public SmoothScrollRunnable(int fromY, int toY, long duration, OnSmoothScrollFinishedListener listener) {
			this.from = fromY;
			this.to = toY;
			this.interpolator = scrollInterpolator;
			this.duration = duration;
			this.listener = listener;
		}
		@Override
		public void run() {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {
				
				/**
				 * 
				 * 
				 * currenttime - startTime可知执行了多久，然后计算变化率
				 * 
				 * */
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				// Elapsed time is scaled to thousandths of the duration and clamped to 0..1000.
				// With duration 200 and 50 ms elapsed, 250 gives input 0.25; going from -300 to 0,
				// delta is round(-300 * f) and currentY is -300 minus delta, reaching 0 when f is
				// 1.
				final int deltaY = Math.round((from - to) * interpolator.getInterpolation(normalizedTime / 1000f));
				currentY = from - deltaY;
				setHeaderScroll(currentY);
			}
			// The first run only records the start time and reposts, because currentY starts at
			// -1. Frames continue until currentY equals the target or stop is called, and the
			// finish listener runs once at the end.
			if (continueScrolling && to != currentY) {
				PullRefreshWebView.this.postDelayed(this, 16);		// 60FPS
			} else {
				if (listener != null) {
					listener.onFinished();
				}
			}
		}
		
		
		/**
		 * Clearing the flag and removing pending callbacks ends the animation without calling the
		 * finish listener.
		 */
		public void stop() {
			this.continueScrolling = false;
			PullRefreshWebView.this.removeCallbacks(this);
		}
	}
	
	/**
	 * Directions in which pulling is allowed
	 * 
	 * */
	public static enum PullToRefreshMode {
		
		/**
		 * DISABLED blocks both pulls, PULL_FROM_START allows only the header, PULL_FROM_END allows
		 * only the footer, and BOTH allows either.
		 */
		DISABLED,
		PULL_FROM_START,
		PULL_FROM_END,
		BOTH;
	}
	
	
	/**
	 * callback function
	 * 
	 * */
	public static interface OnRefreshListener {
		/**
		 * Called from finishRefresh, either right away or after the header has scrolled fully
		 * open.
		 */
		public void onRefresh(PullRefreshWebView refreshView);
	}

	public static interface OnSmoothScrollFinishedListener {
		/**
		 * Called once, after an animation reaches its target; not called if the animation is
		 * stopped or never starts because the scroll is already at the target.
		 */
		void onFinished();
	}
	/**
	 * Receives the numeric state codes defined at the top of the class.
	 */
	public interface OnPullEventListener {
		/**
		 * event notification
		 * @param view
		 * @param state 
		 */
		void onPullEvent(PullRefreshWebView view, int state);
	}
}
