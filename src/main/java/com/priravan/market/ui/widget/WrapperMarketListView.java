/*
 * List view that reports scroll milestones and gesture ends to two optional listeners, and leaves
 * mostly sideways drags to its children. onScrollChanged calls the one-screen listener until it
 * returns true, and reports a fling on the first scroll after each touch-down, which
 * onInterceptTouchEvent arms. onTouchEvent reports idle when the finger lifts, the gesture is
 * cancelled or the touch falls outside.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.priravan.common.ui.widget.IScrollFlingAndIdleListener;
import com.priravan.market.ui.MarketBaseActivity;

public class WrapperMarketListView extends ObservableListView {

	private boolean mNotifyScrollOneScreen = false;

	public void setScrollListener(WrapperScrollView.OnScrollOneScreenListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	private WrapperScrollView.OnScrollOneScreenListener scrollListener;

	public WrapperMarketListView(MarketBaseActivity context) {
		super(context);
		initCustomScrollView(context);
	}

	private void initCustomScrollView(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private IScrollFlingAndIdleListener mOnScrollChangedListener;


	public void setOnScrollFlingAndIdleListener(IScrollFlingAndIdleListener l) {
		this.mOnScrollChangedListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener's return value is stored, so once it returns true it is not called again.
		// The getHeight() > 0 test skips the check before layout.
		if (scrollListener != null && !mNotifyScrollOneScreen && t > getHeight() && getHeight() > 0) {
			mNotifyScrollOneScreen = scrollListener.onScrollScreen();
		}
		// mFirstScroll is armed on ACTION_DOWN, so onScrollFling fires at most once per gesture.
		if (mOnScrollChangedListener != null && mFirstScroll) {
			mFirstScroll = false;
			mOnScrollChangedListener.onScrollFling();
		}
	}

	private float mMotionRawX;
	private float mMotionRawY;

	private int mTouchSlop;

	private boolean mFirstScroll;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMotionRawX = ev.getRawX();
				mMotionRawY = ev.getRawY();
				mFirstScroll = true;
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getRawX();
				float curY = ev.getRawY();

				float deltaX = Math.abs(curX - mMotionRawX);
				float deltaY = Math.abs(curY - mMotionRawY);

				// With a slop of 16, a move of 30 px across and 10 px down returns false, so the
				// list does not take the gesture from its children.
				if (deltaX > mTouchSlop && deltaX > deltaY) {
					return false;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (mOnScrollChangedListener != null) {
				mOnScrollChangedListener.onScrollIdle();
			}
		}
		return super.onTouchEvent(ev);

	}

}
