package com.priravan.common.util;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class CommonUtils {

    private static long sLastClickTime;

    protected CommonUtils() {
    }

    /**
     * Whether a click comes within interval milliseconds of the last one that was let through;
     * used to drop repeated taps.
     */
    public static synchronized boolean isDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < interval && now >= sLastClickTime) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean isDoubleClick() {
        return isDoubleClick(500);
    }

    /**
     * Whether the event lies inside the view on screen; with onlyVisible a view that is not
     * shown never contains it.
     */
    public static boolean inRangeOfView(View view, MotionEvent ev, boolean onlyVisible) {
        if (view == null || ev == null || (onlyVisible && !view.isShown())) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
