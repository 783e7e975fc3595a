/*
 * ImageSpan that, each time it is drawn, records the left x and the top offset of its bitmap,
 * which callers read with getX and getY; both stay 0 until the first draw.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 重写imageSpan是我们可以获得到drawable绘制的坐标
 */

public class XYImageSpan extends ImageSpan {

    private float mX;

    private float mY;

    public XYImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        super.draw(canvas, text, start, end, x, top, y, bottom, paint);

        Drawable b = getDrawable();
        Rect rect = b.getBounds();
        // Same offset ImageSpan applies: bottom 60 with a 40 px high drawable gives 20, and with
        // baseline alignment a descent of 5 raises it to 15.
        int transY = bottom - rect.bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        mX = x;
        mY = transY;

    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
