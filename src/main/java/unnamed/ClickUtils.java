package unnamed;

import android.os.SystemClock;

/** Tells a repeated tap: true when the last accepted tap was less than the interval ago. */
public class ClickUtils {

    private static long lastClick;

    public static synchronized boolean isFastClick(int intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < intervalMillis) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
