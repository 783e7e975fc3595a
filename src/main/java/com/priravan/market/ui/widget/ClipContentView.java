/*
 * Draws the top part of a bitmap foreground inside the padding box, stretched to the view's width
 * and cut at the view's height. When the parent does not fix the size, onMeasure sizes the view
 * from the intrinsic sizes of the foreground and background drawables. setForegroundDrawable
 * triggers both a new measure and a redraw.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ClipContentView extends View {

    /**
     * Must be a BitmapDrawable, because onDraw casts it to read the bitmap.
     */
    private Drawable foregroundDrawable;
    private Drawable backgroundDrawable;

    /**
     * Reused on every draw so no rectangles are allocated there.
     */
    private Rect srcRect = new Rect(0, 0, 0, 0);
    private Rect dstRect = new Rect(0, 0, 0, 0);

    private Paint p;

    public ClipContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        p = new Paint();
    }

    public ClipContentView(Context context) {
        super(context);
        p = new Paint();
    }

    public void setForegroundDrawable(Drawable drawable) {
        // Passing the same instance returns at once, so setting the current drawable again costs
        // no layout pass.
        if (foregroundDrawable == drawable) {
            return;
        } else {
            foregroundDrawable = drawable;
        }

        // Layout is requested as well as a redraw, because the measured size depends on the
        // drawable's intrinsic size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact size the view wants the larger intrinsic size of its two drawables,
            // with a missing one counting as 0; a foreground that reports -1 next to no background
            // therefore ends at 0.
            int desireWidthFg =
                    foregroundDrawable == null ? 0 : foregroundDrawable
                            .getIntrinsicWidth();
            int desireWidthBg =
                    backgroundDrawable == null ? 0 : backgroundDrawable
                            .getIntrinsicWidth();

            width = Math.max(desireWidthFg, desireWidthBg);
            // Example: a 300 px wide foreground measures 200 under AT_MOST 200 and 300 under
            // UNSPECIFIED.
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            int desireHeightFg =
                    foregroundDrawable == null ? 0 : foregroundDrawable
                            .getIntrinsicHeight();
            int desireHeightBg =
                    backgroundDrawable == null ? 0 : backgroundDrawable
                            .getIntrinsicHeight();

            height = Math.max(desireHeightFg, desireHeightBg);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(heightSize, height);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int sc = canvas.getSaveCount();
        canvas.save();
        // Clips to the content box in scrolled coordinates, then moves the origin to the corner of
        // the padding.
        canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY()
                + getPaddingTop(), getScrollX() + getRight() - getLeft()
                - getPaddingRight(), getScrollY() + getBottom() - getTop()
                - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        if (foregroundDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) foregroundDrawable).getBitmap();
            if (bitmap == null) {
                return;
            }
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();

            // 只能显示需要显示图片高度
            if (bitmapHeight > getHeight()) {
                bitmapHeight = getHeight();
            }

            // Example: a 100 x 400 bitmap in a view 300 px wide and 150 px tall copies source 0,0
            // to 100,150 onto 0,0 to 300,150.
            srcRect.set(0, 0, bitmapWidth, bitmapHeight);
            // The destination width is getWidth(), padding included, so with right padding the
            // clip trims the right edge of the stretched bitmap.
            dstRect.set(0, 0, getWidth(), bitmapHeight);
            // A recycled bitmap is skipped instead of drawn.
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, p);
            }
        }

        canvas.restoreToCount(sc);
    }

    public Drawable getForegoundDrawable() {
        return this.foregroundDrawable;
    }

}
