package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The banner of the Go home page: the adapter's views one at a time, turning on by themselves
 * while active (scroll mode 1) or by a swipe; a tap tells the listener. The indicator under it
 * shows which of them is on.
 */
public class Banner extends FrameLayout {
    private static final long TURN_MS = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView indicator;
    private final GestureDetector gestures;
    private BannerAdapter adapter;
    private BannerListener listener;
    private boolean active;
    private int scrollMode;
    private boolean showIndicator;
    private int position;
    private int indicatorStyle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (active && scrollMode == 1) {
                show(position + 1);
                handler.postDelayed(this, TURN_MS);
            }
        }
    };

    public Banner(Context context) {
        super(context);
        indicator = new TextView(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                show(position + (vx < 0 ? 1 : -1));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onBannerClick(position);
                }
                return true;
            }
        });
    }

    public void setBannerAdapter(BannerAdapter adapter) {
        this.adapter = adapter;
        refreshLayout();
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /** While active the banner turns by itself. */
    public void setActive(boolean active) {
        this.active = active;
        handler.removeCallbacks(turn);
        if (active) {
            handler.postDelayed(turn, TURN_MS);
        }
    }

    /** The view on show. */
    public int getPosition() {
        return position;
    }

    /** 1: the views turn by themselves. */
    public void setScrollMode(int mode) {
        scrollMode = mode;
    }

    /** Whether the indicator shows (the sizes of its dots are the banner's look). */
    public void setIndicator(boolean show, float ratio, int dotSize, int gap, int margin) {
        showIndicator = show;
    }

    /** 2: the indicator reads "n/count"; any other style, a dot for each view, the one on filled. */
    public void setIndicatorStyle(int style) {
        indicatorStyle = style;
    }

    /** Shows the view in place again (after a turn of the screen or new items). */
    public void refreshLayout() {
        show(position);
    }

    private void show(int index) {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        position = (index % adapter.getCount() + adapter.getCount()) % adapter.getCount();
        addView(adapter.getView(position));
        if (showIndicator) {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < adapter.getCount(); i++) {
                dots.append(i == position ? '\u25CF' : '\u25CB');
            }
            indicator.setText(indicatorStyle == 2 ? (position + 1) + "/" + adapter.getCount() : dots);
            addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
