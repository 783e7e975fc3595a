/*
 * Wraps a given WebView in a RelativeLayout that adds a pull-down refresh header above it and an
 * end-of-list footer below it. Vertical drags that start at the WebView's top or bottom edge
 * scroll this whole container instead of the page. onInterceptTouchEvent decides when a drag
 * belongs to the container, and onTouchEvent then moves it through pullDownEvent or pullUpEvent.
 * setState walks the header through reset, pull, release and refreshing states and notifies the
 * pull-event and refresh listeners. Negative scrollY exposes the header, and snap-back is animated
 * by SmoothScrollRunnable posted on the UI thread.
 */
package com.priravan.market.ui.widget.zhiyoo;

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

import cn.ralrenex.market.R;

import com.priravan.market.ui.widget.PullToRefreshViewWrapper;

public class PullToRefreshWebViewWrapper extends RelativeLayout {
	/**
     * 在非下拉或上拉滑动时的情况
     */
    public static final int DRAG_MODE_NONE = 2720;
    /**
     * 下拉模式
     */
    public static final int DRAG_MODE_DOWN = 2721;
    /**
     * 上拉模式
     */
    public static final int DRAG_MODE_UP = 2722;

    /**
     * Animation length used by every smoothScrollTo overload that takes no explicit duration.
     */
    public static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; this one holds mState.
     */
    static final String STATE_STATE = "ptr_state";
    
    static final String STATE_SCROLLING_REFRESHING_ENABLED = "ptr_disable_scrolling";
    static final String STATE_SHOW_REFRESHING_VIEW = "ptr_show_refreshing_view";
    /**
     * Finger travel is divided by this, so a 100 px drag moves the container 50 px.
     */
    static final float FRICTION = 2.0f;
    
    /**
     * 初始化状态
     */
    public static final int STATE_RESET = 0;

    /**
     * 下拉刷新状态
     */
    public static final int STATE_PULL_TO_REFRESH = 1;

    /**
     * 已经松开刷新状态，能够进行刷新
     */
    public static final int STATE_RELEASE_TO_REFRESH = 2;

    /**
     * 正在刷新中
     */
    public static final int STATE_REFRESHING = 8;

    /**
     * 手动刷新状态
     */
    public static final int STATE_MANUAL_REFRESHING = 9;

    /**
     * 回弹过程中
     */
    public static final int STATE_OVERSCROLLING = 16;

    /**
     * Key under which the superclass's saved state is nested inside this view's Bundle.
     */
    static final String STATE_SUPER = "ptr_super";
    
    /**
     * 可拖动方向
     * <br />{@link #DRAG_MODE_NONE}
     * <br />{@link #DRAG_MODE_DOWN}
     * <br />{@link #DRAG_MODE_UP}
     */
    public int mDraggingMode = DRAG_MODE_NONE;
    
    /**
     * 刷新状态
     * <br />{@link #STATE_RESET}
     * <br />{@link #STATE_RELEASE_TO_REFRESH}
     * <br />{@link #STATE_REFRESHING}
     */
    private int mState = STATE_RESET;
    
    
    /**
     * The mLastMotion values follow the finger during a drag, while mInitialMotionY is the fixed
     * anchor from which pull distance is measured.
     */
    private float mLastMotionY;
    private float mLastMotionX;
    private float mInitialMotionY;
    private int mTouchSlop;
    
    
    /**
     * When true, a move counts as a vertical drag only if its vertical travel exceeds its
     * horizontal travel.
     */
    private boolean mFilterTouchEvents = true;
    
    
    /**
     * Created lazily as a DecelerateInterpolator on the first smooth scroll, and captured by each
     * runnable when it is built.
     */
    private Interpolator mScrollAnimationInterpolator;
    
    
    private WebView mRefreshableView;
    private PullToRefreshViewWrapper.PullToRefreshLoadingView mHeaderLayout;
    private OnRefreshListener mOnRefreshListener;
    private OnPullEventListener mOnPullEventListener;
    /**
     * The animation in progress; it is stopped before a new one starts so two runnables never
     * drive scrollY at once.
     */
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
    
    /**
     * context
     */
    private Context mContext;
    
    /**
     * 列表到底
     */
    private View mFooterView;
    
    /**
     * 是否考虑视图可见性变化
     */
    private boolean mLayoutVisibilityChangesEnabled = true;
    
    /**
     * 是否刷新的时候显示刷新视图
     */
    private boolean mShowViewWhileRefreshing = true;
    
    /**
     * 是否允许在看刷新的时候滚动视图
     */
    private boolean mScrollingWhileRefreshingEnabled = true;
    
    /**
     * Pull Mode
     * <br />{@link Mode#DISABLED}
     */
    private Mode mMode = Mode.DISABLED;
    
    /**
     * init adds the given WebView as a child through updateUI, so the WebView must not already
     * have a parent.
     */
    public PullToRefreshWebViewWrapper(Context context, WebView refreshableView) {
    	super(context);
    	this.mContext = context;
    	mRefreshableView = refreshableView;
    	init();
    }
    
    /**
     * Header content size, used as the pull/release threshold and as the scroll target while
     * refreshing.
     */
    public final int getHeaderSize() {
    	return mHeaderLayout.getContentSize();
    }
    
    
    public void setOnPullEventListener(OnPullEventListener listener) {
    	this.mOnPullEventListener = listener;
    }
    
    /**
     * Each id is resolved with getString, so all three must be valid string resources.
     */
    public void setHeaderTextResId(int pullId, int releaseId, int refreshId) {
    	 mHeaderLayout.setPullText(getContext().getString(pullId));
         mHeaderLayout.setReleaseText(getContext().getString(releaseId));
         mHeaderLayout.setRefreshingText(getContext().getString(refreshId));
    }
    
    /**
     * A later size change calls refreshLoadingViewsSize, which replaces this height.
     */
    public void setHeaderHeight(int height) {
    	mHeaderLayout.setHeight(height);
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init() {
    	setGravity(Gravity.CENTER);
    	setBackgroundColor(getResources().getColor(R.color.bg_page));
    	mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    	mHeaderLayout = createHeaderLayout();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) mRefreshableView.setOverScrollMode(OVER_SCROLL_NEVER);
    	mFooterView = createFooterLayout();
    	updateUI();
    }
    
    /**
     * 创建刷新视图
     * <br />默认的实现 {@link com.priravan.market.ui.widget.PullToRefreshViewWrapper.PullToRefreshLoadingView}
     * <br /> 子类可以继承此方法，返回自己的视图对象
     */
    protected PullToRefreshViewWrapper.PullToRefreshLoadingView createHeaderLayout() {
    	// Starts invisible; setHeaderScroll shows it only once scrollY goes negative.
    	PullToRefreshViewWrapper.PullToRefreshLoadingView loadingView = new PullToRefreshViewWrapper.PullToRefreshLoadingView(mContext); 	
    	loadingView.setVisibility(View.INVISIBLE);
    	loadingView.setBackgroundColor(getContext().getResources().getColor(R.color.title_text_color_gray));
    	return loadingView;
    }
    
    /**
     * 创建更多
     * <br /> 子类可以继承此方法，返回自己的视图对象
     */
    protected View createFooterLayout() {
    	// Inflated against this parent without attaching it, so it gets matching layout params and
    	// updateUI can add it explicitly.
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_to_end,
                this, false);
        View endLine = view.findViewById(R.id.list_to_end_line);
        endLine.setVisibility(View.VISIBLE);
        return view;
    }
    
    /**
     * 将视图添加到 根视图
     */
    protected void updateUI(){
    	LayoutParams lp;
    	lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// The header is removed first if it is already a child; the WebView is added last, so it
    	// draws above the header and footer.
    	if(this == mHeaderLayout.getParent()) removeView(mHeaderLayout);
    	addView(mHeaderLayout, lp);
    	addView(mFooterView);
    	lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	addView(mRefreshableView, lp);
    	refreshLoadingViewsSize();
    }
    
    protected final void refreshLoadingViewsSize() {
    	// Header height is 1.2 times the maximum pull, e.g. height 800 gives max 400 and a header
    	// of 480; the top padding becomes minus that amount and the bottom padding 0. Before the
    	// first layout getHeight() is 0, so the header height is 0 until onSizeChanged runs.
    	int maxPullScroll = (int) (getMaxPullScroll() * 1.2f);
    	
    	int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();
        
        mHeaderLayout.setHeight(maxPullScroll);
        
        setPadding(pLeft, -maxPullScroll, pRight, 0);
    }
    
    public final void refreshRefreshableViewSize(int width,  int height) {
    	// Only the height is forced to MATCH_PARENT; the width and height arguments are not read.
    	ViewGroup.LayoutParams lp = mRefreshableView.getLayoutParams();
    	if (null == lp) {
    		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
    	} else {
    		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    	}
    	mRefreshableView.setLayoutParams(lp);
    }

    private int getMaxPullScroll() {
        // Half the view height, rounded: 801 gives 401. This bounds every header scroll.
        return Math.round(getHeight() / 2.0f);
    }
    
    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING || mState == STATE_MANUAL_REFRESHING;
    }
    
    public WebView getRefreshableView() {
        return mRefreshableView;
    }
    
    public void setPullToRefreshMode(Mode mode) {
        mMode = mode;
    }
    
    public Mode getPullToRefreshMode() {
    	return mMode;
    }

    protected boolean isReadyForPullDown() {
    	if (mMode == Mode.DISABLED || mMode == Mode.PULL_FROM_END) return false;
        return mRefreshableView.getScrollY() == 0;
    }

    protected boolean isReadyForPullUp() {
    	if (mMode == Mode.DISABLED || mMode == Mode.PULL_FROM_START) return false;
    	// Content height times scale gives the content in pixels, less one scale unit, floored.
    	// For example content 1000 at scale 1.5 gives 1498, so with a 600 px WebView the bottom
    	// counts as reached at scrollY 898.
    	float exactContentHeight = (float) Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale() - (mRefreshableView.getScale()));
    	return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
    }
    
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
    	boolean result = false;
    	
    	final int action = event.getAction();
    	//正在拖动时直接拦截
    	if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP
    			&& action != MotionEvent.ACTION_DOWN && isBeingDragged()) {
    		// Once a drag is under way, each later move is intercepted so the WebView no longer
    		// receives it.
    		return true;
    	}
    	
    	switch(action) {
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_UP:
	    		// Release or cancel clears the drag mode so the next gesture starts fresh.
	    		mDraggingMode = DRAG_MODE_NONE;
	    		break;
	    	case MotionEvent.ACTION_DOWN:
	    		// The start point is recorded only at an edge; elsewhere ACTION_MOVE records it until
	    		// an edge is reached.
	    		if(isReadyForPullDown() || isReadyForPullUp()) {
	    			mLastMotionY = mInitialMotionY = event.getY(); //每次都 重新计算 高度
	                mLastMotionX = event.getX();
	    		}
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		// With scrolling during refresh turned off, every move is taken from the WebView
	    		// while refreshing.
	    		if(!mScrollingWhileRefreshingEnabled && isRefreshing()) {
	    			return true;
	    		}
	    		if(!isReadyForPullDown() && !isReadyForPullUp()) {
	    			mLastMotionY = mInitialMotionY = event.getY();
	    			mLastMotionX = event.getX();
	    			return false;
	    		}
	    		final float curY = event.getY();
	    		final float curX = event.getX();
	    		final float diff = curY - mLastMotionY;
	    		final float ofet = curX - mLastMotionX;
	    		final float absDiffY = Math.abs(diff);
	    		//判断下拉和上拉的几种情况
	    		if(absDiffY > mTouchSlop && (!mFilterTouchEvents || absDiffY > Math.abs(ofet))) {
	    			if(diff > 0 && isReadyForPullDown()) {
	    				//刷新状态
	    				mDraggingMode = DRAG_MODE_DOWN;
	    			} else if (diff < 0 && isReadyForPullUp()) {
	    				//更多
	    				mDraggingMode = DRAG_MODE_UP;
	    			} else {
	    				// The drag points the wrong way for the edge it is at, e.g. an upward drag
	    				// at the top of a page that is not also at its bottom.
	    				mDraggingMode = DRAG_MODE_NONE;
	    			}
	    			if (mDraggingMode != DRAG_MODE_NONE) {
                        // Only the last point moves on capture; mInitialMotionY stays, so the pull
                        // distance includes the slop travel.
                        mLastMotionY = curY;
                        mLastMotionX = curX;
                        result = true;
                    }
	    		}
	    		break;
    	}
    	return result;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	if(!mScrollingWhileRefreshingEnabled && isRefreshing()) {
    		return true;
    	}
    	// A down event that touches a screen edge is refused.
    	if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
    	
    	switch(event.getAction()) {
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_UP:
	    		if (mDraggingMode == DRAG_MODE_DOWN) {
                    // Release starts a refresh only when a refresh listener is set; otherwise the
                    // header resets. mDraggingMode is cleared on release, so the WebView can scroll
                    // while refreshing.
                    mDraggingMode = DRAG_MODE_NONE;
                    if (mState == STATE_RELEASE_TO_REFRESH && null != mOnRefreshListener) {
                        setState(STATE_REFRESHING, true);
                        return true;
                    }

                    // A release during a running refresh leaves the header where it is.
                    if (isRefreshing()) {
                        return true;
                    }
                    // Reset animates back to 0, then resets the header text.
                    setState(STATE_RESET);
                    mDraggingMode = DRAG_MODE_NONE;
                    return true;
	    		} else if (mDraggingMode == DRAG_MODE_UP) {
	    			// Pull-up has no state machine; release just animates the footer back out of
	    			// view.
	    			smoothScrollTo(0);
                    mDraggingMode = DRAG_MODE_NONE;
                    return true;
	    		}
	    		return false;
	    	case MotionEvent.ACTION_DOWN:
	    		// The gesture is claimed only at an edge, so later moves are delivered here.
	    		if((isReadyForPullDown() || isReadyForPullUp())) {
	    			mLastMotionY = mInitialMotionY = event.getY(); //每次都 重新计算 高度
	                mLastMotionX = event.getX();
	                return true;
	    		}
	    		return false;
	    	case MotionEvent.ACTION_MOVE:
	    		if (isBeingDragged()) {
	    			mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    // While refreshing, downward drags are consumed but leave the header still.
                    if (mDraggingMode == DRAG_MODE_DOWN && !isRefreshing()) {
                        pullDownEvent();
                    } else if (mDraggingMode == DRAG_MODE_UP) {
                        pullUpEvent();
                    }
                    return true;
	    		}
	    		return false;
    	}
    	return false;
    }
    
    /**
     * Call when loading ends; the reset scrolls the header away. Does nothing unless a refresh is
     * running.
     */
    public final void onRefreshComplete() {
    	if(isRefreshing()) {
    		setState(STATE_RESET);
    	}
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are sorted by type. The loading view is checked before RelativeLayout so the
		// header is not taken for the footer, and any other type throws. Header, WebView and
		// footer are required; the ImageView is optional.
		View header = null, content = null, footerLayout = null, maskView = null;
		int count = getChildCount(), i = 0;
		for(i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if(child instanceof PullToRefreshViewWrapper.PullToRefreshLoadingView) {
				header = child;
			} else if(child instanceof WebView) {
				content = child;
			} else if(child instanceof RelativeLayout) {
				footerLayout = child;
			} else if(child instanceof ImageView) {
				maskView = child;
			} else {
				throw new IllegalArgumentException("配置了其它的视图，此组件暂时不支持");
			}
		}
		if(null == header || null == content || null == footerLayout) {
			throw new IllegalArgumentException("视图配置错误");
		}
		
		// Coordinates are made relative to this view. The header sits fully above the top edge and
		// the footer just below the bottom, so both stay hidden until scrollY moves. For example
		// t=100, b=900 gives b=800.
		r -= l; b -= t; l = 0; t = 0;
		header.layout(l, -header.getMeasuredHeight(), r, t);
		content.layout(l, t, r, b);
		footerLayout.layout(l, b, r, b + footerLayout.getMeasuredHeight());
		
		if (null != maskView) {
            // The optional ImageView is anchored 40 px in from the right and bottom edges.
            int x = 40;
            int y = 40;
            maskView.layout(r - maskView.getMeasuredWidth() - x, b - maskView.getMeasuredHeight() - y, r - x, b - y);
        }
	}
	
	public final void setRefreshing() {
		if(!isRefreshing()) {
			// Passes doScroll false, so onRefreshing marks the header as refreshing and notifies
			// the listener at once, without scrolling.
			setState(STATE_MANUAL_REFRESHING, false);
		}
	}
	
	private void pullDownEvent() {
		// Pull distance is negative when the finger moved down, and upward motion is clamped to 0.
		// With initial 100 and last 260, (-160)/2 gives -80, revealing 80 px of header.
		final int newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		final int itemDimension = getHeaderSize();
		setHeaderScroll(newScrollValue);
		if(newScrollValue != 0 && !isRefreshing()) {
			// Grouped as (not PULL and within header size) or RESET. With a 120 px header, -80
			// enters PULL, and a later move past -120 switches to RELEASE. Pushing back within 120
			// returns from RELEASE to PULL. From RESET, PULL is entered first even beyond the
			// threshold.
			if(mState != STATE_PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue) || mState == STATE_RESET) {
				setState(STATE_PULL_TO_REFRESH);
			} else if(mState == STATE_PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}
	
	private void pullUpEvent() {
		// Only upward finger motion counts; the positive scroll reveals the footer directly,
		// without clamping or header visibility changes.
		final int newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		scrollTo(0,newScrollValue);
	}
	
	/**
     * 设置刷新状态
     * {@link #onReset()}
     * {@link #onPullToRefresh()}
     * {@link #onReleaseToRefresh()}
     * {@link #onRefreshing(boolean)}
     * @param state the state
     * @param flags 刷新时是否滚动
     */
    final void setState(int state, boolean... flags) {
    	// STATE_REFRESHING and STATE_MANUAL_REFRESHING read flags[0], so those states must be
    	// given a flag. The pull-event listener hears every state after its handler has run.
    	mState = state;    	
    	switch(mState) {
	    	case STATE_REFRESHING:
	    		onRefreshing(flags[0]);
	    		break;
	    	case STATE_RESET:
	    		onReset();
	    		break;
	    	case STATE_RELEASE_TO_REFRESH:
	    		onReleaseToRefresh();
	    		break;
	    	case STATE_PULL_TO_REFRESH:
	    		onPullToRefresh();
	    		break;
	    	case STATE_MANUAL_REFRESHING:
	    		onRefreshing(flags[0]);
	    	// STATE_MANUAL_REFRESHING falls through to default, which only breaks.
	    	default:
	    		break;
    	}
    	if (null != mOnPullEventListener) {
            mOnPullEventListener.onPullEvent(this, mState);
        }
    }
    
    
    protected void onReset() {
    	 onResetInner();
    }
    
    protected void onResetInner() {
    	// Visibility toggling is re-enabled, and the header text is reset only after the animation
    	// ends, so it stays until hidden.
    	mDraggingMode = DRAG_MODE_NONE;
    	mLayoutVisibilityChangesEnabled = true;
    	smoothScrollTo(0,new OnSmoothScrollFinishedListener() {
			
			@Override
			public void onSmoothScrollFinished() {
				mHeaderLayout.reset();
			}
		});
    }
    
    protected void onPullToRefresh() {
    	mHeaderLayout.pullToRefresh();
	}
    
    protected void onReleaseToRefresh() {
    	mHeaderLayout.releaseToRefresh();
    }
    
    protected void onRefreshing(final boolean doScroll) {
    	// With mShowViewWhileRefreshing true (the default), doScroll is dropped: the header stays
    	// where the drag left it and the listener is notified at once.
    	if(mShowViewWhileRefreshing) {
    		onRefreshingInner(false);
    	} else {
    		onRefreshingInner(doScroll);
    	}
    }
    
    
    private boolean isBeingDragged() {
        return mDraggingMode == DRAG_MODE_DOWN || mDraggingMode == DRAG_MODE_UP;
    }
    
    /**
     * With doScroll and the view shown, the container scrolls to expose exactly the header and
     * notifies only when the animation finishes. Without the view shown, it notifies first, then
     * scrolls back to 0.
     */
    protected void onRefreshingInner(boolean doScroll) {
    	mHeaderLayout.refreshing();
    	if(doScroll) {
    		if(mShowViewWhileRefreshing) {
    			OnSmoothScrollFinishedListener listener = new OnSmoothScrollFinishedListener() {
    				@Override
    				public void onSmoothScrollFinished() {
    					//回调刷新方法
    					notifyRefreshListener();
    				}
				};
				// A 120 px header gives a target of -120.
				int scrollValue = -getHeaderSize();
				//滚动到头部位置后再回调刷新方法
				smoothScrollTo(scrollValue,listener);
    		}else {
    			notifyRefreshListener();
    			smoothScrollTo(0);
    		}
    	} else {
    		notifyRefreshListener();
    	}
    }
    
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }
    
    private void notifyRefreshListener() {
    	// With no listener, the refreshing state is still entered but nobody is told.
    	if(null != mOnRefreshListener) {
    		mOnRefreshListener.onRefresh(this);
    	}
    }
    
    public void setLastUpdatedLabel(String label) {
    	/* nothing */
    }
    
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Header size and padding are recomputed from the new height, and the layout request is
    	// posted so it runs after the current pass.
    	refreshLoadingViewsSize();
    	refreshRefreshableViewSize(w, h);
    	post(new Runnable() {
			
			@Override
			public void run() {
				requestLayout();
			}
		});
    }
    
    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
    	if(state instanceof Bundle) {
    		Bundle bundle = (Bundle)state;
    		// A missing key yields false here, even though the field starts as true.
    		mScrollingWhileRefreshingEnabled = bundle.getBoolean(STATE_SCROLLING_REFRESHING_ENABLED,false);
    		mShowViewWhileRefreshing = bundle.getBoolean(STATE_SHOW_REFRESHING_VIEW, true);
    		super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            int ptrState = bundle.getInt(STATE_STATE, STATE_RESET);
            // Only refreshing states are replayed, with doScroll true; other saved states leave
            // mState as it is.
            if (ptrState == STATE_REFRESHING || ptrState == STATE_MANUAL_REFRESHING) {
                setState(ptrState, true);
            }

            return;
    	}
    	super.onRestoreInstanceState(state);
    }
    
    @Override
    protected final Parcelable onSaveInstanceState() {
    	// Saves the state and both flags, with the superclass state nested under STATE_SUPER.
    	Bundle bundle = new Bundle();
    	bundle.putInt(STATE_STATE, mState);
    	bundle.putBoolean(STATE_SCROLLING_REFRESHING_ENABLED, mScrollingWhileRefreshingEnabled);
        bundle.putBoolean(STATE_SHOW_REFRESHING_VIEW, mShowViewWhileRefreshing);
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        return bundle;
    }

    
    protected final void setHeaderScroll(int value) {
    	final int maxPullScroll = getMaxPullScroll();
    	// Clamped to plus or minus maxPullScroll: with max 400, -500 becomes -400. The header is
    	// shown only for negative values while visibility changes are enabled.
    	value = Math.min(maxPullScroll, Math.max(-maxPullScroll, value));
        if (mLayoutVisibilityChangesEnabled) {
            if (value < 0) {
            	mHeaderLayout.setVisibility(View.VISIBLE);
            } else {
            	mHeaderLayout.setVisibility(View.INVISIBLE);
            }
        }
        scrollTo(0, value);
    }

    protected final void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS);
    }

    protected final void smoothScrollTo(int scrollValue, OnSmoothScrollFinishedListener listener) {
        smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS, 0, listener);
    }

    private final void smoothScrollTo(int scrollValue, long duration) {
        smoothScrollTo(scrollValue, duration, 0, null);
    }

    private final void smoothScrollTo(int newScrollValue, long duration, long delayMillis, OnSmoothScrollFinishedListener listener) {
    	// The running animation is stopped first. If the view is already at the target, no
    	// runnable is created and the listener is never called.
    	if (null != mCurrentSmoothScrollRunnable) {
            mCurrentSmoothScrollRunnable.stop();
    	}
    	final int oldScrollValue = getScrollY();
        if (oldScrollValue != newScrollValue) {
            if (null == mScrollAnimationInterpolator) {
                mScrollAnimationInterpolator = new DecelerateInterpolator();
            }
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration, listener);

            if (delayMillis > 0) {
                postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
            } else {
                post(mCurrentSmoothScrollRunnable);
            }
        }
    }
    
    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    /**
     * The first run only records the start time; each later run computes progress and moves the
     * view.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator;
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private OnSmoothScrollFinishedListener mListener;

        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration, OnSmoothScrollFinishedListener listenerParam) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mInterpolator = mScrollAnimationInterpolator;
            mDuration = duration;
            mListener = listenerParam;
        }

        @Override
        public void run() {
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Progress in thousandths, clamped to 0 through 1000: 100 ms into 200 gives 500.
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                // From 0 to -120 at progress 0.5, a default DecelerateInterpolator gives 0.75, so
                // deltaY is 90 and the current position is -90. It goes through setHeaderScroll,
                // so clamping and visibility rules apply.
                final int deltaY = Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                setHeaderScroll(mCurrentY);
            }

            // Reruns every 16 ms until the target is reached or stop is called. The listener fires
            // when it finishes, but not after stop removes a pending run.
            if (mContinueRunning && mScrollToY != mCurrentY) {
                PullToRefreshWebViewWrapper.this.postDelayed(this, 16);
            } else {
                if (mListener != null) {
                    mListener.onSmoothScrollFinished();
                }
            }
        }

        public void stop() {
            mContinueRunning = false;
            PullToRefreshWebViewWrapper.this.removeCallbacks(this);
        }
    }
    
    /**
     * Called once a smooth scroll reaches its target.
     */
    public interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }
    
    
    /**
     * DISABLED blocks both edges, PULL_FROM_START allows only the top, PULL_FROM_END only the
     * bottom, and BOTH either.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH,
    }
    
    /**
     * 刷新监听
     */
    public interface OnRefreshListener {
        /**
         * 刷新方法
         * @param refreshView 刷新视图
         */
        void onRefresh(PullToRefreshWebViewWrapper refreshView);
    }
    
    /**
     * 状态监听
     */
    public interface OnPullEventListener {
    	/**
    	 * 状态改变监听
    	 * @param state 当前状态
    	 * @param refreshView 刷新视图
    	 */
    	void onPullEvent(PullToRefreshWebViewWrapper refreshView, int state);
    }
}
