/*
 * Wraps a ListView in a RelativeLayout and stacks a pull-down header above it. The header is
 * hidden by a negative top padding and revealed by scrolling this layout to a negative scrollY.
 * Touch handling claims downward drags while the list sits at its top and divides the drag by
 * FRICTION to get a scroll value. setState moves the view through reset, pull, release and
 * refreshing; each state updates the header's text and path drawing. Optionally, a second loading
 * view inside a list header row takes over during refresh. Animated scrolls go through one
 * SmoothScrollRunnable at a time, reposted every 16 ms.
 */
package com.priravan.market.ui.widget;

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

import cn.ralrenex.market.R;

public class PullToRefreshViewWrapper extends RelativeLayout {
	public static final int SMOOTH_SCROLL_DURATION_MS = 200;
	/**
	 * isRefreshing treats both REFRESHING and MANUAL_REFRESHING as refreshing, and setState sends
	 * both to onRefreshing.
	 */
	public static final int STATE_RESET = 0x00;
	public static final int STATE_PULL_TO_REFRESH = 0x01;
	public static final int STATE_RELEASE_TO_REFRESH = 0x02;
	public static final int STATE_REFRESHING = 0x08;
	public static final int STATE_MANUAL_REFRESHING = 0x09;
	public static final int STATE_OVERSCROLLING = 0x10;
	/**
	 * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState; the
	 * third one holds mScrollingWhileRefreshingEnabled.
	 */
	static final String STATE_STATE = "ptr_state";
	static final String STATE_SUPER = "ptr_super";
	static final String STATE_SCROLLING_REFRESHING_ENABLED = "ptr_disable_scrolling";
	static final String STATE_SHOW_REFRESHING_VIEW = "ptr_show_refreshing_view";

	private boolean mFilterTouchEvents = true;
	private boolean mIsBeingDragged = false;
	/**
	 * mInitialMotionY is the baseline of a pull; pullEvent measures the pull from it to
	 * mLastMotionY.
	 */
	private float mInitialMotionY, mLastMotionX, mLastMotionY;
	private boolean mScrollingWhileRefreshingEnabled = true;
	/**
	 * Minimum vertical movement, in pixels, before a move can start a drag.
	 */
	private int mTouchSlop;

	private int mState = STATE_RESET;

	/**
	 * Loading view placed inside a list header row; it exists only when mListViewExtrasEnabled is
	 * set, otherwise it stays null, hence the null checks before use.
	 */
	private PullToRefreshLoadingView mHeaderLoadingView;
	private boolean mShowViewWhileRefreshing = true;

	private OnRefreshListener mOnRefreshListener;
	private OnPullEventListener mOnPullEventListener;

	private boolean mLayoutVisibilityChangesEnabled = true;
	private Interpolator mScrollAnimationInterpolator;

	private boolean mListViewExtrasEnabled = true;
	private PullToRefreshLoadingView mHeaderLayout;

	private ListView mRefreshableView;
	private Context mContext;
	/**
	 * Holds the running animation so that smoothScrollTo can stop it before starting a new one.
	 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	/**
	 * When set, onRefreshComplete moves the list to its first row 400 ms later.
	 */
	private boolean mToFirstOnComplete = true;
	private boolean mEnablePullToRefresh = true;
	private int position;

	public static interface OnRefreshListener {
		public void onRefresh(PullToRefreshViewWrapper pullview);
	}

	public static interface OnPullEventListener {
		public void onPullEvent(PullToRefreshViewWrapper refreshView, int event);
	}

	/**
	 * Drag distance is divided by this value and getMaxPullScroll halves the height with it, so a
	 * 300 px drag scrolls the header 150 px.
	 */
	static final float FRICTION = 2.0f;

	/**
	 * Returns the header's natural content height, measured unconstrained, not the larger height
	 * that refreshLoadingViewsSize gives the header view; pullEvent uses it as the release
	 * threshold.
	 */
	public final int getHeaderSize() {
		return mHeaderLayout.getContentSize();
	}

	public ListView getWrapperListView() {
		return mRefreshableView;
	}

	public void setOnPullEventListener(OnPullEventListener l) {
		mOnPullEventListener = l;
	}

	public PullToRefreshViewWrapper(Context context, ListView listview) {
		this(context, listview, true);
	}

	public PullToRefreshViewWrapper(Context context, ListView listview,
			boolean showViewWhileRefreshing) {
		this(context, listview, showViewWhileRefreshing, true);
	}

	/**
	 * The shorter constructors pass true for each omitted flag. The fields must be set before
	 * init, because init reads mRefreshableView and mListViewExtrasEnabled.
	 */
	public PullToRefreshViewWrapper(Context context, ListView listview, boolean showViewWhileRefreshing, boolean isShowLoadingView) {
		super(context);
		mContext = context;
		mRefreshableView = listview;
		mShowViewWhileRefreshing = showViewWhileRefreshing;
		mListViewExtrasEnabled = isShowLoadingView;
		init();
	}

	/**
	 * Ids are the pull, release and refreshing texts, in that order. The in-list view gets only
	 * the refreshing text, the only text it shows. Texts are stored and appear at the next state
	 * change.
	 */
	public void setHeaderTextResId(int id1, int id2, int id3) {
		mHeaderLayout.setPullText(getContext().getString(id1));
		mHeaderLayout.setReleaseText(getContext().getString(id2));
		mHeaderLayout.setRefreshingText(getContext().getString(id3));
		if (null != mHeaderLoadingView)
			mHeaderLoadingView.setRefreshingText(getContext().getString(id3));
	}

	/**
	 * Both views must already have layout params, because setHeight mutates them in place;
	 * refreshLoadingViewsSize overwrites the outer header's height on the next size change.
	 */
	public void setHeaderHeight(int height) {
		mHeaderLayout.setHeight(height);
		if (null != mHeaderLoadingView)
			mHeaderLoadingView.setHeight(height);
	}

	/**
	 * Header view with a text and an image; the image draws a PathDrawable filled in proportion to
	 * the pull and is swapped for an animated drawable while refreshing.
	 */
	public static class PullToRefreshLoadingView extends FrameLayout {

		private TextView mHeaderText;
		private ImageView mHeaderImage;
		private LinearLayout mInnerLayout;
		private String mPullText;
		private String mReleaseText;
		private String mRefreshingText;
		private PathDrawable mPathDrb;
		private PathDrawable mAnimatorDrb;

		public PullToRefreshLoadingView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pull_refresh_header,
					this);
			setBackgroundColor(Color.parseColor("#f2f2f2"));
			mInnerLayout = (LinearLayout) findViewById(R.id.inner_layout);
			mHeaderImage = (ImageView) mInnerLayout
					.findViewById(R.id.header_imgview);
			mHeaderText = (TextView) mInnerLayout
					.findViewById(R.id.header_text);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout
					.getLayoutParams();
			// Pinning the inner layout to the bottom means a partial reveal from above shows the
			// content first.
			lp.gravity = Gravity.BOTTOM;
			setLayoutParams(lp);
			reset();
			getPathDrawable();
		}

		/**
		 * Builds rather than returns: five named paths start at 0 percent, are bound, and are
		 * drawn into the image.
		 */
		public void getPathDrawable() {
			mPathDrb = PathDrawable.create(getContext());
			mPathDrb.makePathAnimator("path1", 0);
			mPathDrb.makePathAnimator("path2", 0);
			mPathDrb.makePathAnimator("path3", 0);
			mPathDrb.makePathAnimator("path4", 0);
			mPathDrb.makePathAnimator("path5", 0);
			mPathDrb.bindPathAnimators();
			mPathDrb.drawPath(mHeaderImage);
		}

		public PathDrawable getAnimatorDrawable() {
			return PathDrawable.create(getContext(),
					R.drawable.pull_refresh_animator_drawable);
		}

		/**
		 * Only pull beyond getOffset counts. For example, with offset 60, content size 120 and
		 * scroll -90: abs gives 90, and (90-60)*100/(120-60) = 50 percent. Pulls shorter than the
		 * offset clamp to 0 percent.
		 */
		public void drawPath(int scrollHeightY) {
			if (mAnimatorDrb != null && mAnimatorDrb.isRunning()) {
				mAnimatorDrb.stop();
			}
			scrollHeightY = Math.max(Math.abs(scrollHeightY), getOffset());
			int percent = (int) ((scrollHeightY - getOffset()) * 100.0f / (getContentSize() - getOffset()));
			mPathDrb.setAllPathPercent(percent);
			mPathDrb.drawPath(mHeaderImage);
		}

		/**
		 * Reads the laid-out heights of the text and image, so the result depends on a completed
		 * layout.
		 */
		public int getOffset() {
			int drawOffset = mHeaderText.getHeight() + mHeaderImage.getHeight() + getDimenPixelSize(R.dimen.pull_refresh_padding_bottom) + getDimenPixelSize(R.dimen.pull_refresh_padding_txt_matgin_top);
			return drawOffset;
		}

		public int getDimenPixelSize(int id) {
			return getResources().getDimensionPixelSize(id);
		}

		/**
		 * Stops the static path, creates the animated drawable on first use and reuses it
		 * afterwards.
		 */
		public void startAnimator() {
			if (mPathDrb != null) {
				mPathDrb.stop();
			}
			if (mAnimatorDrb == null) {
				mAnimatorDrb = getAnimatorDrawable();
			}
			mAnimatorDrb.drawPath(mHeaderImage);
		}

		public final void setHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			requestLayout();
		}

		public final void setWidth(int width) {
			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) getLayoutParams();
			lp.width = width;
			requestLayout();
		}

		/**
		 * measure(0, 0) passes UNSPECIFIED specs, so the height is recomputed on each call as the
		 * wrap-content size.
		 */
		public final int getContentSize() {
			mInnerLayout.measure(0, 0);
			return mInnerLayout.getMeasuredHeight();
		}

		/**
		 * Also runs from the constructor before the drawables exist, hence the null checks;
		 * mPullText is null until setHeaderTextResId sets it.
		 */
		public final void reset() {
			if (mHeaderText != null) {
				mHeaderText.setText(mPullText);
				mHeaderText.setVisibility(View.VISIBLE);
			}
			if (mPathDrb != null) {
				mPathDrb.stop();
			}
			if (mAnimatorDrb != null) {
				mAnimatorDrb.stop();
			}
		}

		/**
		 * INVISIBLE rather than GONE keeps the space, so getContentSize is unchanged while the
		 * in-list view shows.
		 */
		public final void hideAllViews() {
			if (mHeaderText.getVisibility() == View.VISIBLE) {
				mHeaderText.setVisibility(View.INVISIBLE);
			}
			if (mHeaderImage.getVisibility() == View.VISIBLE) {
				mHeaderImage.setVisibility(View.INVISIBLE);
			}
		}

		public final void showAllViews() {
			if (View.INVISIBLE == mHeaderText.getVisibility()) {
				mHeaderText.setVisibility(View.VISIBLE);
			}
			if (View.INVISIBLE == mHeaderImage.getVisibility()) {
				mHeaderImage.setVisibility(View.VISIBLE);
			}
		}

		public final void pullToRefresh() {
			if (mHeaderText != null) {
				mHeaderText.setText(mPullText);
				mHeaderText.setVisibility(View.VISIBLE);
			}
		}

		public final void releaseToRefresh() {
			if (mHeaderText != null) {
				mHeaderText.setText(mReleaseText);
				mHeaderText.setVisibility(View.VISIBLE);
			}
		}

		public final void refreshing() {
			if (mHeaderText != null) {
				mHeaderText.setText(mRefreshingText);
				mHeaderText.setVisibility(View.VISIBLE);
			}
		}

		public void setPullText(String pullText) {
			mPullText = pullText;
		}

		public void setRefreshingText(String mrefreshingText) {
			mRefreshingText = mrefreshingText;
		}

		public void setReleaseText(String mreleaseText) {
			mReleaseText = mreleaseText;
		}
	}

	/**
	 * The header starts invisible. With extras enabled, the in-list loading view goes into a
	 * non-selectable list header, so list position 0 is that row. updateUI then attaches both the
	 * header and the list.
	 */
	private void init() {
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		mHeaderLayout = new PullToRefreshLoadingView(mContext);
		mHeaderLayout.setVisibility(View.INVISIBLE);
		if (mListViewExtrasEnabled) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL);
			FrameLayout frameLayout = new FrameLayout(getContext());
			mHeaderLoadingView = createLoadingLayout();
			mHeaderLoadingView.setVisibility(View.GONE);
			frameLayout.addView(mHeaderLoadingView, lp);
			mRefreshableView.addHeaderView(frameLayout, null, false);
		}
		updateUI();
	}

	protected PullToRefreshLoadingView createLoadingLayout() {
		PullToRefreshLoadingView headerLayout = new PullToRefreshLoadingView(
				mContext);
		headerLayout.setVisibility(View.INVISIBLE);
		return headerLayout;
	}

	/**
	 * The header goes on top and the list BELOW it by id. The parent check stops the header from
	 * being added twice when this runs again.
	 */
	protected void updateUI() {
		RelativeLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		addView(mHeaderLayout, params);
		// An id is needed so that the BELOW rule can reference the header.
		mHeaderLayout.setId(9999);
		params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, mHeaderLayout.getId());
		addView(mRefreshableView, params);
		refreshLoadingViewsSize();
	}

	/**
	 * The header is 1.2 times the max pull scroll, and the top padding is minus that amount, which
	 * hides it above the list. For a height of 1000, max is 500, the header is 600 and the padding
	 * -600. Before layout the height is 0, so onSizeChanged repeats this.
	 */
	protected final void refreshLoadingViewsSize() {
		int pLeft = getPaddingLeft(), pRight = getPaddingRight();
		int maxPullScroll = getMaxPullScroll();
		int height = (int) (maxPullScroll * 1.2f);
		mHeaderLayout.setHeight(height);
		setPadding(pLeft, -height, pRight, 0);
	}

	/**
	 * Forces the list to MATCH_PARENT height, creating params if it has none.
	 */
	public final void refreshRefreshableViewSize(int width, int height) {
		ViewGroup.LayoutParams lp = mRefreshableView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		mRefreshableView.setLayoutParams(lp);
	}

	/**
	 * Bound on the scroll in both directions that setHeaderScroll applies.
	 */
	private int getMaxPullScroll() {
		return Math.round((getHeight()) / FRICTION);
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING || mState == STATE_MANUAL_REFRESHING;
	}

	/**
	 * A null or empty adapter always allows a pull. Otherwise the first visible position must be 0
	 * or 1 (position 0 can be the loading header row), and the first child's top must not be above
	 * the list's top.
	 */
	protected boolean isReadyForPull() {
		if (!mEnablePullToRefresh) {
			return false;
		}
		Adapter adapter = mRefreshableView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			if (mRefreshableView.getFirstVisiblePosition() <= 1) {
				View firstVisibleChild = mRefreshableView.getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= mRefreshableView
							.getTop();
				}
			}
		}

		return false;
	}

	/**
	 * UP and CANCEL end a drag, and once dragging every later move is stolen from the list. A move
	 * claims the drag only past the touch slop and downward. With filtering on, it must also be
	 * more vertical than horizontal. While the list is not ready, the baseline keeps moving, so a
	 * pull starting mid-gesture measures from where the list reached its top.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
				return true;
			}
			if (isReadyForPull()) {
				final float y = event.getY(), x = event.getX();
				final float diff = y - mLastMotionY;
				final float oppositeDiff = x - mLastMotionX;
				final float absDiff = Math.abs(diff);
				if (absDiff > mTouchSlop) {
					if (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff)) {
						// diff >= 1 accepts only downward motion, which gives positive y deltas.
						if (diff >= 1f && isReadyForPull()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
						}
					}
				}
			} else {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		}
		}
		return mIsBeingDragged;
	}

	/**
	 * Moves while dragging feed pullEvent. With extras disabled, pulls during a refresh are
	 * ignored but still consumed. On release, the release state with a listener starts refreshing;
	 * an ongoing refresh scrolls back to 0 when extras are enabled; anything else resets.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				if (mListViewExtrasEnabled || !isRefreshing()) {
					pullEvent();
				}
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Without a listener the release state falls through to reset, so no refresh
				// starts.
				if (mState == STATE_RELEASE_TO_REFRESH
						&& null != mOnRefreshListener) {
					setState(STATE_REFRESHING, true);
					return true;
				}
				if (isRefreshing()) {
					if (mListViewExtrasEnabled)
						smoothScrollTo(0);
					return true;
				}
				setState(STATE_RESET);
				return true;
			}
			break;
		}
		}

		return false;
	}

	/**
	 * The jump to the first row is posted whether or not a refresh was running.
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(STATE_RESET);
		}
		if (mToFirstOnComplete) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshableView.setSelected(true);
					mRefreshableView.setSelection(0);
				}
			}, 400);
		}
	}

	/**
	 * Passes true as doScroll; onRefreshing skips the header scroll jump for this manual state.
	 */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			setState(STATE_MANUAL_REFRESHING, true);
		}
	}

	/**
	 * Only downward movement counts: min with 0 keeps it negative. Initial 100 and last 400 give
	 * -300/2 = -150. A pull no longer than the header content size means pull-to-refresh, and a
	 * longer one means release. From reset, any nonzero pull enters pull state first, so a far
	 * pull reaches release on the next move.
	 */
	private void pullEvent() {
		final int newHeaderScroll = Math.round(
				Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		final int oldHeaderScroll = getHeaderSize();
		setHeaderScroll(newHeaderScroll);
		if (newHeaderScroll != 0 && !isRefreshing()) {
			if (mState != STATE_PULL_TO_REFRESH
					&& (oldHeaderScroll >= Math.abs(newHeaderScroll) || mState == STATE_RESET)) {
				setState(STATE_PULL_TO_REFRESH);
			} else if (mState == STATE_PULL_TO_REFRESH
					&& oldHeaderScroll < Math.abs(newHeaderScroll)) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}

	/**
	 * The refreshing states read params[0] as doScroll, so callers must pass it for those states.
	 * The listener hears the new state after its handler runs.
	 */
	final void setState(int state, final boolean... params) {
		mState = state;
		switch (mState) {
		case STATE_RESET:
			onReset();
			break;
		case STATE_PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case STATE_RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case STATE_REFRESHING:
		case STATE_MANUAL_REFRESHING:
			onRefreshing(params[0]);
			break;
		}
		if (null != mOnPullEventListener) {
			mOnPullEventListener.onPullEvent(this, mState);
		}
	}

	/**
	 * Runs only when idle and not scrolled. It animates to minus the content size over 500 ms,
	 * then sets mState directly, skipping onRefreshing and the pull listener. With setSelectionTop
	 * set, it notifies the refresh listener; otherwise it shows the refreshing view for showTime
	 * ms and resets without notifying.
	 */
	public void performAutoPull(boolean setSelectionTop, final int showTime) {
		if (!isRefreshing() && getScrollY() == 0) {
			if (setSelectionTop) {
				setState(STATE_RESET);
				int top = -getHeaderSize();
				smoothScrollTo(top, 500, 0,
						new OnSmoothScrollFinishedListener() {
							@Override
							public void onSmoothScrollFinished() {
								mState = STATE_REFRESHING;
								changeRefreshingView();
								notifyRefreshListener();
							}
						});
			} else {
				setState(STATE_RESET);
				int top = -getHeaderSize();
				smoothScrollTo(top, 500, 0,
						new OnSmoothScrollFinishedListener() {
							@Override
							public void onSmoothScrollFinished() {
								mState = STATE_REFRESHING;
								changeRefreshingView();
								postDelayed(new Runnable() {
									public void run() {
										setState(STATE_RESET);
									}
								}, showTime);
							}
						});
			}
		}
	}

	/**
	 * With extras, the outer header's content hides and the in-list view animates. The scroll then
	 * shifts by the header size so that the list row takes the revealed space, for example -120 +
	 * 120 = 0.
	 */
	public void changeRefreshingView() {
		if (mListViewExtrasEnabled) {
			mHeaderLayout.reset();
			mHeaderLayout.hideAllViews();
			mHeaderLoadingView.setVisibility(View.VISIBLE);
			mHeaderLoadingView.startAnimator();
			mHeaderLoadingView.refreshing();

			int newScrollValue = getScrollY() + getHeaderSize();
			setHeaderScroll(newScrollValue);
		} else {
			mHeaderLayout.refreshing();
			mHeaderLayout.startAnimator();
		}
	}

	/**
	 * If the in-list view is showing, refreshing moves back to the outer header with a full path.
	 * With the list at its top, row 0 is selected and the wrapper scrolls up by the header size.
	 * That puts the outer header where the list row was before onResetInner animates back to 0.
	 */
	protected void onReset() {
		if (!mListViewExtrasEnabled) {
			onResetInner();
			return;
		}
		final PullToRefreshLoadingView originalLoadingLayout = mHeaderLayout;
		final PullToRefreshLoadingView listViewLoadingLayout = mHeaderLoadingView;

		int oldScrollY = -getHeaderSize();
		int selection = mRefreshableView.getFirstVisiblePosition() - 0;
		boolean refreshingView = (Math.abs(selection)) <= 1 ? true : false;

		if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
			originalLoadingLayout.showAllViews();
			originalLoadingLayout.refreshing();
			originalLoadingLayout.drawPath(getHeaderSize());
			listViewLoadingLayout.setVisibility(View.GONE);
			listViewLoadingLayout.reset();

			if (refreshingView && mState != STATE_MANUAL_REFRESHING) {
				mRefreshableView.setSelection(0);
				setHeaderScroll(oldScrollY);
			}
		}
		onResetInner();
	}

	/**
	 * Turns visibility toggling back on, which onRefreshing turns off, then animates to 0 and
	 * resets the header once the animation finishes.
	 */
	protected void onResetInner() {
		mIsBeingDragged = false;
		mLayoutVisibilityChangesEnabled = true;
		smoothScrollTo(0, new OnSmoothScrollFinishedListener() {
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

	/**
	 * The in-list path needs a non-empty list; onRefreshingInner(false) notifies the listener at
	 * once. With doScroll, visibility toggling is off so the outer header stays visible while the
	 * scroll jumps by the header size, except in the manual state. Row 0 is selected and the
	 * wrapper animates back to 0.
	 */
	protected void onRefreshing(final boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (mListViewExtrasEnabled && mShowViewWhileRefreshing && null != adapter && !adapter.isEmpty()) {
			onRefreshingInner(false);
			final PullToRefreshLoadingView originalLoadingLayout = mHeaderLayout;
			final PullToRefreshLoadingView listViewLoadingLayout = mHeaderLoadingView;

			int newScrollValue = getScrollY() + getHeaderSize();
			originalLoadingLayout.reset();
			originalLoadingLayout.hideAllViews();
			listViewLoadingLayout.setVisibility(View.VISIBLE);
			listViewLoadingLayout.startAnimator();
			listViewLoadingLayout.refreshing();

			if (doScroll) {
				mLayoutVisibilityChangesEnabled = false;
				if (mState != STATE_MANUAL_REFRESHING) {
					setHeaderScroll(newScrollValue);
				}
				mRefreshableView.setSelection(0);
				smoothScrollTo(0);
			}
		} else {
			onRefreshingInner(doScroll);
		}
	}

	/**
	 * Showing the view scrolls to minus the content size, then animates and notifies. Without it,
	 * the listener is notified first and the view scrolls back. Without doScroll, the listener is
	 * only notified.
	 */
	protected void onRefreshingInner(final boolean doScroll) {
		mHeaderLayout.refreshing();
		if (doScroll) {
			if (mShowViewWhileRefreshing) {
				OnSmoothScrollFinishedListener listener = new OnSmoothScrollFinishedListener() {
					@Override
					public void onSmoothScrollFinished() {
						mHeaderLayout.startAnimator();
						notifyRefreshListener();
					}
				};
				smoothScrollTo(-getHeaderSize(), listener);
			} else {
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
		if (null != mOnRefreshListener) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * Recomputes the header size from the new height; the posted requestLayout runs after the
	 * current pass ends.
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		refreshRefreshableViewSize(w, h);
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Only refreshing states are reapplied, with doScroll true, which notifies the refresh
	 * listener again.
	 */
	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			mScrollingWhileRefreshingEnabled = bundle.getBoolean(
					STATE_SCROLLING_REFRESHING_ENABLED, false);
			mShowViewWhileRefreshing = bundle.getBoolean(
					STATE_SHOW_REFRESHING_VIEW, true);
			super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));

			int viewState = bundle.getInt(STATE_STATE, STATE_RESET);
			if (viewState == STATE_REFRESHING
					|| viewState == STATE_MANUAL_REFRESHING) {
				setState(viewState, true);
			}
			return;
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_STATE, mState);
		bundle.putBoolean(STATE_SCROLLING_REFRESHING_ENABLED,
				mScrollingWhileRefreshingEnabled);
		bundle.putBoolean(STATE_SHOW_REFRESHING_VIEW, mShowViewWhileRefreshing);
		bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
		return bundle;
	}

	/**
	 * Clamps to plus or minus the max pull: for a height of 1000, -700 becomes -500. Negative
	 * values reveal the header, so it turns visible. The path is redrawn only outside refreshing.
	 */
	protected final void setHeaderScroll(int value) {
		final int maximumPullScroll = getMaxPullScroll();
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		if (mLayoutVisibilityChangesEnabled) {
			if (value < 0) {
				mHeaderLayout.setVisibility(View.VISIBLE);
			} else {
				mHeaderLayout.setVisibility(View.INVISIBLE);
			}
		}
		scrollTo(0, value);
		if (!isRefreshing()) {
			mHeaderLayout.drawPath(value);
		}
	}

	public void setEnablePullToRefresh(boolean enable) {
		mEnablePullToRefresh = enable;
	}

	protected final void smoothScrollTo(int scrollValue) {
		smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS);
	}

	protected final void smoothScrollTo(int scrollValue,
			OnSmoothScrollFinishedListener listener) {
		smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS, 0, listener);
	}

	private final void smoothScrollTo(int scrollValue, long duration) {
		smoothScrollTo(scrollValue, duration, 0, null);
	}

	/**
	 * The previous animation is always stopped. If the scroll is already at the target, nothing is
	 * posted and the listener is never called. The interpolator is created once and shared.
	 */
	private final void smoothScrollTo(int newScrollValue, long duration,
			long delayMillis, OnSmoothScrollFinishedListener listener) {
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}
		final int oldScrollValue = getScrollY();
		if (oldScrollValue != newScrollValue) {
			if (null == mScrollAnimationInterpolator) {
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(
					oldScrollValue, newScrollValue, duration, listener);
			if (delayMillis > 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				post(mCurrentSmoothScrollRunnable);
			}
		}
	}

	/**
	 * The first run only records the start time; later runs scroll by the interpolated fraction
	 * and repost every 16 ms until the target is reached. A stopped runnable is removed from the
	 * queue, so its listener is not called.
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

		public SmoothScrollRunnable(int fromY, int toY, long duration,
				OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {
				// Elapsed time in thousandths of the duration, clamped to 0..1000. With 200 ms and
				// 100 ms elapsed, that is 500. Decelerate gives 0.75, so from -120 to 0, deltaY =
				// round(-120*0.75) = -90 and the current value is -30.
				long normalizedTime = 1000 * (System.currentTimeMillis() - mStartTime) / mDuration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				setHeaderScroll(mCurrentY);
			}
			if (mContinueRunning && mScrollToY != mCurrentY) {
				PullToRefreshViewWrapper.this.postDelayed(this, 16);
			} else {
				if (null != mListener) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		public void stop() {
			mContinueRunning = false;
			PullToRefreshViewWrapper.this.removeCallbacks(this);
		}
	}

	public static interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	public int getPosition() {
		return this.position;
	}
}
