/*
 * Draws the image shifted right to the span's x and down by a fixed offset, ignoring the line's
 * top, baseline and bottom; a single dimension value shared by every instance sets that offset.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import cn.ralrenex.market.R;

import com.priravan.market.app.MarketApplication;

public class AlignmentImageSpan extends ImageSpan {
    
    private static int mOffsetY;

    public AlignmentImageSpan(Drawable d) {
        super(d);
        if (mOffsetY <= 0) {
            mOffsetY = MarketApplication.getApplication().getResources().
                    getDimensionPixelSize(R.dimen.recommend_drawable_padding);
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Saving and restoring keeps this translation from affecting later drawing on the canvas.
        canvas.translate(x, mOffsetY);
        b.draw(canvas);
        canvas.restore();

    }
}
