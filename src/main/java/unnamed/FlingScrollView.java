/*
 * List view that reports scrolling to two listeners. A scroll-past callback fires once the scroll
 * offset exceeds the view's height. Fling and idle callbacks are driven by touch: a DOWN arms
 * flinging, so the next scroll change reports one fling, and UP or CANCEL reports idle. Mostly
 * horizontal drags beyond the touch slop are left to the children.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.WrapperScrollView;

public class FlingScrollView extends InterceptingListView {

	private ScrollListener flingListener;
	private boolean flinging;
	private WrapperScrollView.OnScrollPastListener scrollListener;
	private boolean atEnd = false;
	private int touchSlop;
	private float downX;
	private float downY;

    public FlingScrollView(MarketBaseActivity context) {
        super(context);
		initTouchSlop(context);
    }

	public void setScrollListener(WrapperScrollView.OnScrollPastListener listener) {
		this.scrollListener = listener;
	}

	private void initTouchSlop(Context context) {
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollFlingAndIdleListener(ScrollListener listener)
    {
        this.flingListener = listener;
    }

	@Override protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// atEnd takes the listener's return value, so a true return stops further onScrollPast
		// calls. The height check skips a view that has not been laid out yet.
		if(scrollListener != null && !atEnd && y > getHeight() && getHeight() > 0) atEnd = scrollListener.onScrollPast();
		if(flingListener != null)
		{
			if(flinging)
			{
				flinging = false;
				flingListener.onScrollFling();
			}
		}
	}

	/**
	 * 横向滑动超过阈值时不拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
			flinging = true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float curX = event.getRawX();
			float curY = event.getRawY();
			float dx = Math.abs(curX - downX);
			float dy = Math.abs(curY - downY);
			// Returning false leaves a mostly horizontal drag with the child. For example, 40 px
			// sideways against 10 px down, with 40 above the slop, is not intercepted.
			if (dx > touchSlop && dx > dy) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == 4) && flingListener != null)
		{
			flingListener.onScrollIdle();
		}
		return super.onTouchEvent(event);
	}


}
