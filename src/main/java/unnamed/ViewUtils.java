/*
 * Gives the click-throttling and touch-range checks of CommonUtils the names other screens call.
 * Each method forwards its arguments unchanged to isDoubleClick or inRangeOfView, so the variants
 * that take an interval differ only in name.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.priravan.common.util.CommonUtils;

/**
 * Other name of {@link CommonUtils}; the renamed members delegate to it.
 */
public class ViewUtils extends CommonUtils {

    public static boolean isRepeatedClick(long interval) {
        return isDoubleClick(interval);
    }

    public static boolean isFastClick(long interval) {
        return isDoubleClick(interval);
    }

    /**
     * Without an argument, the interval is whatever the no-argument check of CommonUtils uses.
     */
    public static boolean isFastClick() {
        return isDoubleClick();
    }

    public static boolean isFastDoubleClick(long interval) {
        return isDoubleClick(interval);
    }

    public static boolean isRepeatedClickDefault() {
        return isDoubleClick();
    }

    public static boolean isTouchInside(View view, MotionEvent ev, boolean onlyVisible) {
        return inRangeOfView(view, ev, onlyVisible);
    }
}
