package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于识别返回手势。
 */
public class BackGestureDetector {

	private List<View> gestureViews;
	private List<View> excludedViews;

	private MarketBaseActivity activity;
	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	private int downX = 0;
	private int downY = 0;
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * True means a back swipe was seen, false means a leftward move cancelled it, and null means
	 * it is undecided.
	 */
	private Boolean backState = null;// null indicates nothing happens
	private boolean startedFromEdge = false;
	private String activityName;

	/**
	 * Instantiates a new BackGestureDetector.
	 * 
	 * @param activity the parent activity
	 */
	public BackGestureDetector(MarketBaseActivity activity) {
		this(activity, null);
	}

	/**
	 * Instantiates a new BackGestureDetector
	 * 
	 * @param activity the parent activity of this detector
	 * @param gestureViews the list of gesture views
	 */
	public BackGestureDetector(MarketBaseActivity activity, List<View> gestureViews) {
		this.activity = activity;
		this.gestureViews = gestureViews;
		ViewConfiguration vc = ViewConfiguration.get(activity);
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	public void setActivityName(String aname) {
		if (!StringUtils.isEmpty((CharSequence) aname))
			activityName = aname;
	}

	/**
	 * Add gestures views. Do not remove the views after it shows, such as set GONE.<br>
	 * 添加到这里的View不要调用setVisible(View.GONE)
	 * 
	 * @param gestureViews array of gesture view
	 */
	public void addGestureViews(View[] gestureViews) {
		if (gestureViews == null) return;
		if (this.gestureViews == null) {
			this.gestureViews = new ArrayList<View>(4);
		}

		for (int i = 0; i < gestureViews.length; i++) {
			if (gestureViews[i] != null && gestureViews[i].getTag() == null) {
				// The untagged marker lets AppDetailsActivity accept a back swipe from each such
				// view only once, after which the tag is changed.
				gestureViews[i].setTag("INIT_NOT_SUPPORT_RETURN");
			}
			this.gestureViews.add(gestureViews[i]);
		}
	}

	/**
	 * Excluded certain View from surface of gesture dealt events<br>
	 * 屏蔽来自指定view的触摸事件
	 * 
	 * @param excludedView the view need excluded
	 */
	public void addExcludedView(View excludedView) {
		if (excludedViews == null) {
			excludedViews = new ArrayList<View>(4);
		}
		if (!this.excludedViews.contains(excludedView)) {
			excludedViews.add(excludedView);
		}
	}

	public void removeExcludedView(View excludedView) {
		if (excludedViews == null || excludedViews.size() <= 0 || excludedView == null) return;
		excludedViews.remove(excludedView);
	}

	public void clearExcludedViews() {
		if (excludedViews != null) excludedViews.clear();
	}

	public void onTouchEvent(MotionEvent event, int triggerFlingX) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		int eventX = (int) event.getX(), eventY = (int) event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lastX = eventX;
				downX = eventX;
				downY = eventY;
				backState = null;

				if (velocityTracker != null) {
					velocityTracker.clear();
				}
				startedFromEdge = canStartBackSwipe(event);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// On API 10 and below, cancel falls through to the up handling; on later versions
				// it is ignored and the state is not reset.
				if (Build.VERSION.SDK_INT <= 10) {
					// on API level 10 and below a cancel is handled like an up
				} else {
					break;
				}
			}
			case MotionEvent.ACTION_UP: {
				// An up event on an excluded view returns early without recycling the tracker or
				// resetting the state.
				if (isInExcludedView(event)) return;
				if (isBackSwipe(event)) {
					if (isAtScrollStart(event)) {
						triggerBack();
					}
					// After a horizontal swipe on a gesture view this returns before handleBack,
					// so the view keeps the gesture to itself.
					return;
				} else if (isAtScrollStart(event)) {
					triggerBack();
				}

				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}

				downY = 0;
				lastX = 0;
				startedFromEdge = false;

				Log.d("ReturnGesture", "mBack:" + backState);
				if (null != backState && backState.booleanValue()) {
					backState = null;
					activity.handleBack();
					EventLogger.getInstance(activity).logEvent("GESTURE_BACK", 1);
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int xVelocity = (int) velocityTracker.getXVelocity();
				int x = eventX - downX;
				int y = Math.abs(eventY - downY);
				// A back swipe needs the horizontal move to exceed triggerFlingX and the vertical
				// move, at a speed above the minimum fling velocity.
				boolean backSwipeTrigger = (x > triggerFlingX && x > y) && Math.abs(xVelocity) > minFlingVelocity;
				if (null == backState && startedFromEdge && backSwipeTrigger) {
					backState = true;
				} else if (eventX - lastX < 0) {
					backState = false;
				}
				lastX = eventX;
				lastY = (int) event.getY();
				break;
			}
			default:
				break;
		}
	}

	private boolean isBackSwipe(MotionEvent event) {
		View view = findGestureView(event);
		if (view == null) return false;

		Object tag = view.getTag();
		if (tag == null) return false;

		if (activity instanceof AppDetailsActivity && tag instanceof String) {
			String tagStr = (String) tag;
			if ("INIT_NOT_SUPPORT_RETURN".equals(tagStr)) {
				if ((lastX - downX) > Math.abs(lastY - downY)) {
					view.setTag("INIT_SUPPORT_RETURN");
					return true;
				}
			}
		} else {
			if ((lastX - downX) > Math.abs(lastY - downY)) {
				return true;
			}
		}
		return false;
	}

	private void triggerBack() {
		// The hint toast appears only once, while the preference is on and the last move was
		// mainly to the right.
		if (!AppPrefs.getInstance(activity).isReturnGestureToast() || (lastX - downX) <= Math.abs(lastY - downY)) {
			return;
		}

		AppPrefs.getInstance(activity).setReturnGestureToastOff();
		if (AppDetailsActivity.class.getSimpleName().equals(activityName)) {
			activity.showCurrentToast((CharSequence) activity.getResString(R.string.yingyong_detail_return), Toast.LENGTH_LONG);
		}
	}

	/**
	 * find the view when gesture is starting touch event
	 */
	private View findGestureView(MotionEvent event) {
		if (gestureViews != null) {
			for (View view : gestureViews) {
				if (view != null && view.getVisibility() == View.VISIBLE)
					if (isTouchInView(view, event)) return view;
			}
		}
		return null;
	}

	/**
	 * Detect if in excluded views, not to distribute the event
	 */
	private boolean isInExcludedView(MotionEvent ev) {
		if (excludedViews != null && excludedViews.size() > 0)
			for (View view : excludedViews) {
				if (view != null && view.getVisibility() == View.VISIBLE)
					if (isTouchInView(view, ev)) return true;
			}
		return false;
	}

	/**
	 * Whether the touched gesture view is at its start scroll offset
	 * 
	 * @return false if no gesture view is touched
	 */
	private boolean isAtScrollStart(MotionEvent event) {
		if (gestureViews != null && gestureViews.size() > 0) {
			for (View view : gestureViews) {
				if (view != null && view.getVisibility() == View.VISIBLE)
					if (isTouchInView(view, event)) return view.getScrollX() == 0;
			}
		}
		return false;
	}

	/**
	 * Determine if a back swipe gesture can start here: true unless the touched gesture view is scrolled away from
	 * its start offset.
	 * 
	 * @param event Event to check
	 */
	private boolean canStartBackSwipe(MotionEvent event) {
		if (gestureViews != null) {
			for (View view : gestureViews) {
				if (view != null && view.getVisibility() == View.VISIBLE)
					if (isTouchInView(view, event)) return view.getScrollX() == 0;

			}
		}
		// A touch outside every gesture view may always start a back swipe.
		return true;
	}

	private boolean isTouchInView(View view, MotionEvent ev) {
		if (view != null && ev != null) {
			final int[] location = new int[2];
			view.getLocationOnScreen(location);
			final int left = location[0], right = location[0] + view.getWidth();
			final int top = location[1], bottom = location[1] + view.getHeight();
			final float rx = ev.getRawX(), ry = ev.getRawY();
			// Raw screen coordinates are used, so this works whatever view the event was delivered
			// to. Right and bottom edges are excluded.
			return (rx >= left && rx < right && ry >= top && ry < bottom);
		}
		return false;
	}
}
