package com.priravan.market.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.priravan.common.util.LogUtils;

import java.util.Calendar;

import org.json.JSONArray;

/**
 * Assorted view, time and service helpers of the market.
 */
public class CommonUtils {

    /**
     * Starts the service; a start the system refuses (background limits, missing permission) is
     * logged instead of crashing the caller.
     */
    public static void startService(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            LogUtils.e(e);
        } catch (SecurityException e) {
            LogUtils.e(e);
        }
    }

    public static boolean isSameDayOfMillis(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Removes the entry at pos from the array in place and returns the array. */
    public static JSONArray jsonArrayDeletePos(int pos, JSONArray array) {
        if (array != null && pos >= 0 && pos < array.length()) {
            array.remove(pos);
        }
        return array;
    }

    /** Y of the view's top edge on the screen. */
    public static int getStartYOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /** True when the touch (raw screen coordinates) falls inside the view. */
    public static boolean isTouchInView(MotionEvent ev, View view) {
        if (ev == null || view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /** True when every row of the list is on screen, so the content does not fill one screen. */
    public static boolean isLessOneScreenEnough(AbsListView listView) {
        if (listView == null || listView.getAdapter() == null) {
            return true;
        }
        int count = listView.getAdapter().getCount();
        if (count == 0) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0 || listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /** A copy of the drawable with rounded corners (radius one eighth of the shorter side). */
    public static Drawable createRoundConerImage(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
        if (src == null) {
            return drawable;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        try {
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = Math.min(w, h) / 8f;
            canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            return new BitmapDrawable(out);
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
            return drawable;
        }
    }
}
