package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Tells a sideways swipe on the Go home page (which the banner takes) from an up-and-down one. */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return Math.abs(vx) > Math.abs(vy);
    }
}
