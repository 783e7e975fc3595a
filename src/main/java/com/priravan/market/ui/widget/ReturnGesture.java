/*
 * Turns a rightward horizontal swipe into a back action for a MarketBaseActivity. The host passes
 * every touch event and its touch slop to dispatchTouchEvent. Down records the start point and
 * whether back is allowed there. Move settles mBack from the drag's direction, distance and
 * velocity. Up or cancel then calls onBackMotion and logs a behavior count. Registered scroll
 * views and ignore views, matched by their on-screen bounds, can block the gesture, and a String
 * tag on scroll views lets the first rightward swipe over one be swallowed.
 */
package com.priravan.market.ui.widget;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ReturnGesture {
	/**
	 * Receives onBackMotion and supplies the context for prefs, toasts, theme strings and
	 * analytics.
	 */
	private MarketBaseActivity mActivity = null;

	/**
	 * May be null; lookups use the first visible view in list order that contains the touch.
	 */
	private List<View> mScrollViews;

	/**
	 * An up or cancel inside any visible view here stops handling before a back can fire.
	 */
	private List<View> mIgnoreViews;

	// Tags set on scroll views to track whether the return gesture is allowed yet
	public static final String INIT_SUPPORT_RETURN = "INIT_SUPPORT_RETURN";

	/**
	 * setScrollViews gives this tag to untagged views; in AppDetailsActivity it becomes
	 * INIT_SUPPORT_RETURN after the first rightward swipe over the view.
	 */
	public static final String INIT_NOT_SUPPORT_RETURN = "INIT_NOT_SUPPORT_RETURN";

	/**
	 * Only compared with AppDetailsActivity's simple class name, to decide whether the hint toast
	 * is shown.
	 */
	private String filterActivityTag;

	private VelocityTracker mVelocityTracker;
	private int mMotionX = 0;
	private int mMotionY = 0;
	private int mLastX = 0;
	private int mLastY = 0;
	/**
	 * Null until a move decides it, true after a qualifying swipe, and false after any leftward
	 * step; only true at up triggers a back.
	 */
	private Boolean mBack = null;
	private boolean mCanBack = false;
	/**
	 * Fling limits in pixels per second, scaled for the screen density.
	 */
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	public ReturnGesture(MarketBaseActivity activity) {
		this(activity, null);
	}

	/**
	 * The list is kept by reference, so later setScrollViews calls append to the caller's list.
	 */
	public ReturnGesture(MarketBaseActivity activity, List<View> views) {
		mActivity = activity;
		mScrollViews = views;
		ViewConfiguration configuration = ViewConfiguration.get(activity);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/**
	 * A null or empty tag is ignored and any earlier tag stays.
	 */
	public void setFilterActivityTagForNoBack(String tag) {
		if (!StringUtils.isEmpty(tag)) {
			this.filterActivityTag = tag;
		}
	}

	/**
	 * Appends to the list rather than replacing it; null entries are added too, and the lookups
	 * skip them.
	 */
	public void setScrollViews(View[] views) {
		if (null == views) {
			return;
		}

		if (null == mScrollViews) {
			mScrollViews = new ArrayList<View>(4);
		}

		for (int i = 0; i < views.length; ++i) {
			if (views[i] != null && null == views[i].getTag()) {
				views[i].setTag(INIT_NOT_SUPPORT_RETURN);
			}

			mScrollViews.add(views[i]);
		}
	}

	/**
	 * Duplicates are not added; a null view can be stored and is skipped at lookup.
	 */
	public void addIgnoreView(View view) {
		if (null == mIgnoreViews) {
			mIgnoreViews = new ArrayList<View>(4);
		}

		if (!mIgnoreViews.contains(view)) {
			mIgnoreViews.add(view);
		}
	}

	public void removeIgnoreView(View view) {
		if (null != mIgnoreViews && mIgnoreViews.size() > 0 && view != null) {
			mIgnoreViews.remove(view);
		}
	}

	public void clearIgnoreViews() {
		if (null != mIgnoreViews) {
			mIgnoreViews.clear();
		}
	}

	/**
	 * Needs the whole event stream from down onward, because down resets the state that up acts
	 * on.
	 */
	public void dispatchTouchEvent(MotionEvent ev, int touchSlop) {

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mMotionX = x;
			mMotionY = y;
			mBack = null;
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
			// mCanBack is set here on every down and cleared on up, so a down over a scroll view
			// that is not at scroll X 0 leaves it false.
			mCanBack = viewPagerBack(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int differenceX = x - mMotionX;
			int differenceY = Math.abs(y - mMotionY);
			// A return needs a rightward drag past the slop that is wider than it is tall, and a
			// horizontal velocity above the minimum fling speed.
			boolean returnGesture = differenceX > touchSlop
					&& differenceX > differenceY
					&& Math.abs(velocityX) > mMinimumVelocity;
			// Example: down at (100,300) and a move to (160,310) with slop 24 gives differenceX
			// 60, which is above 24 and above 10, so with enough speed and mCanBack the drag
			// counts as a return.
			if (mBack == null && mCanBack && returnGesture) {
				mBack = true;
			} else if (x - mLastX < 0) {
				mBack = false;
			}
			mLastX = x;
			// Read at up by initNotSupportReturn and showReturnToast.
			mLastY = (int) ev.getY();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is only handled on API levels above 10
			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					&& Build.VERSION.SDK_INT <= 10) {
				break;
			}
			// This exit, and the one below, leave the tracker and mBack as they are until the next
			// down resets them.
			if (inIgnoreView(ev)) {
				break;
			}
			if (initNotSupportReturn(ev)) {
				if (hasScrollViewBack(ev)) {
					showReturnToast();
				}
				break;
			}
			if (hasScrollViewBack(ev)) {
				showReturnToast();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mMotionY = 0;
			mLastX = 0;
			mCanBack = false;
			Log.d("ReturnGesture", "mBack:" + mBack);
			// mBack is cleared so that another up without a new down cannot fire a second back.
			if (mBack != null && mBack) {
				mBack = null;
				mActivity.onBackMotion();
				BehaviorAnalyze.getInstance(mActivity).set("GESTURE_BACK", 1);
			}
			break;
		}
	}

	/**
	 * Returns true when this up should be swallowed. In AppDetailsActivity that happens only once
	 * per view still tagged INIT_NOT_SUPPORT_RETURN. Elsewhere it happens on any tagged view,
	 * whenever the rightward drag is larger than the vertical one.
	 */
	private boolean initNotSupportReturn(MotionEvent ev) {
		View selectViewScroll = getCurSelectedScrollView(ev);
		if (null == selectViewScroll) {
			return false;
		}
		Object tag = selectViewScroll.getTag();
		if (null == tag) {
			return false;
		}
		if (mActivity instanceof AppDetailsActivity && tag instanceof String) {
			if (INIT_NOT_SUPPORT_RETURN.equals((String) tag)) {
				if (mLastX - mMotionX > Math.abs(mLastY - mMotionY)) {
					selectViewScroll.setTag(INIT_SUPPORT_RETURN);
					return true;
				}
			}
		} else {
			if (mLastX - mMotionX > Math.abs(mLastY - mMotionY)) {
				return true;
			}
		}
		return false;
	}

	private void showReturnToast() {
		// The hint flag is closed before the activity filter is checked, so outside
		// AppDetailsActivity the one-time hint is used up with no toast shown.
		if (DataPref.getInstance(mActivity).getReturnGestureToast() && mLastX - mMotionX > Math.abs(mLastY - mMotionY)) {
			DataPref.getInstance(mActivity).closeReturnGestureToast();
			if (AppDetailsActivity.class.getSimpleName().equals(
					filterActivityTag)) {
				mActivity.showToastSafe(mActivity.getThemeString(
						R.string.toast_return), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Returns the first visible registered view under the raw touch point, or null.
	 */
	private View getCurSelectedScrollView(MotionEvent ev) {
		if (null != mScrollViews) {
			for (View v : mScrollViews) {
				if (v != null && v.getVisibility() == View.VISIBLE
						&& isMotionEventInView(v, ev)) {
					return v;
				}
			}
		}
		return null;
	}

	private boolean inIgnoreView(MotionEvent ev) {
		if (null != mIgnoreViews && mIgnoreViews.size() > 0) {
			for (View v : mIgnoreViews) {
				if (v != null && v.getVisibility() == View.VISIBLE
						&& isMotionEventInView(v, ev)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first visible view under the touch is checked: if it is scrolled away from X 0 the
	 * result is false, even when a later one is at 0.
	 */
	private boolean hasScrollViewBack(MotionEvent ev) {
		if (null != mScrollViews && mScrollViews.size() > 0) {
			for (View v : mScrollViews) {
				if (v != null && v.getVisibility() == View.VISIBLE
						&& isMotionEventInView(v, ev)) {
					if (v.getScrollX() == 0) {
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike hasScrollViewBack, this returns true when no scroll view is under the touch, so back
	 * is allowed anywhere outside them.
	 */
	private boolean viewPagerBack(MotionEvent ev) {
		if (null != mScrollViews) {
			for (View v : mScrollViews) {
				if (v != null && v.getVisibility() == View.VISIBLE
						&& isMotionEventInView(v, ev)) {
					return v.getScrollX() == 0;
				}
			}
		}
		return true;
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle, whose right and bottom
	 * edges are excluded; for a view at left 0 and width 480, rawX 479 is inside and 480 is not.
	 */
	private boolean isMotionEventInView(View view, MotionEvent ev) {
		if (view != null && ev != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int left = location[0];
			int right = left + view.getWidth();
			int top = location[1];
			int bottom = top + view.getHeight();

			if (ev.getRawX() >= left && ev.getRawX() < right
					&& ev.getRawY() >= top && ev.getRawY() < bottom) {
				return true;
			}
		}
		return false;
	}

}
