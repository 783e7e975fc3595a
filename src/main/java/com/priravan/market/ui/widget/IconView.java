/*
 * Draws an icon from up to five layered drawables: a background, then the content drawable or,
 * when that is null, a default placeholder, then a cover and a decor on top. onMeasure sizes the
 * view from the largest intrinsic size and fills backgroundRect and contentRect. onDraw derives
 * the per-frame bounds from those and draws the content clipped to the padding. Setting content
 * with animate starts a 300 ms ease-out in which the content fades in and, with flag bit 0x1,
 * grows from 80 percent while the background shrinks back to size. With rounded corners on, the
 * content is drawn through a BitmapShader in a rounded rectangle.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ImageUtils;
import unnamed.Logger;

public class IconView extends View {
    /**
     * Current content drawable. When non-null, it replaces the default placeholder in onDraw.
     */
    public Drawable drawable;

    private Drawable defaultDrawable;

    private Drawable backgroundDrawable;

    private Drawable decorDrawable;

    private Drawable coverDrawable;

    /**
     * A resource id of -1 means none. The stored ids let repeated setters with the same id return
     * early.
     */
    private int defaultResId = -1;

    private int backgroundResId = -1;

    private int coverResId = -1;

    /**
     * Content area in padded coordinates, with its origin at the top-left inside the padding,
     * because onDraw translates by the padding.
     */
    private Rect contentRect = new Rect(0, 0, 0, 0);

    /**
     * Whole view area, used for the background, cover and decor.
     */
    private Rect backgroundRect = new Rect(0, 0, 0, 0);

    /**
     * Set when animated content is given. Progress is read from the clock only while this is true.
     */
    private boolean animating;

    /**
     * -Long.MAX_VALUE means no animation, so progress reads as 1.
     */
    private long animationStart;

    //外边框伸缩动画效果
    private boolean animationFinished = false;

    //view上一些控制显示的标签
    private int flags = 17;

    /**
     * Default drawable size, used only when fixedSize and flag 0x10 are both on.
     */
    private int specWidth = 0;

    private int specHeight = 0;

    //是否设置了固定宽高
    private boolean fixedSize = false;

    //是否设置icon圆角
    private boolean roundCorners = false;

    private Paint roundPaint;

    /**
     * Bitmap behind the round shader, kept so the shader scale can be recomputed on resize.
     */
    private Bitmap roundBitmap;

    //可以设置图片背景圆角
    public void setRoundDrawble(boolean roundCorners) {
        // Takes effect at the next content change, because the shader is built in
        // setContentDrawable.
        this.roundCorners = roundCorners;
    }

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(int flag, boolean enable) {
        setFlag(flag, enable);
    }

    /**
     * Changes only the bits and requests no layout or redraw, so the change applies at the next
     * measure or draw.
     */
    public void setFlag(int flag, boolean enable) {
        if (enable) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    public void setDefaultResource(Integer resId) {
        // null clears the placeholder, and the same id returns early without reloading.
        if (resId == null) {
            defaultResId = -1;
            defaultDrawable = null;

            requestLayout();
            invalidate();
            return;
        }

        if (defaultResId == resId) {
            return;
        }

        defaultResId = resId;
        try {
            // A failed lookup is logged and clears both the drawable and the id.
            defaultDrawable = getResources().getDrawable(resId);
        } catch (Exception e) {
            Logger.logException("Unable to find resource: " + resId, e);
            defaultDrawable = null;
            defaultResId = -1;
        }

        requestLayout();
        invalidate();
    }

    public void setForegroundDrawable(Drawable drawable) {
        setContentDrawable(drawable, false);
    }

    public void setForegroundDrawable(Drawable drawable, boolean animate) {
        setContentDrawable(drawable, animate);
    }

    public void setForegroundDrawable(Drawable drawable, Drawable background, boolean animate) {
        setContentWithBackground(drawable, background, animate);
    }

    /**
     * The background is stored directly, bypassing setBackgroundDrawable, so backgroundResId is
     * not reset. If the content is the same object, setContentDrawable returns early and no redraw
     * is requested for the new background.
     */
    public void setContentWithBackground(Drawable content, Drawable background,
            boolean animate) {
        backgroundDrawable = background;
        setContentDrawable(content, animate);
    }

    public void setContentDrawable(Drawable content, boolean animate) {
        // Returning on the same object keeps a running animation from restarting.
        if (drawable == content) {
            return;
        }

        drawable = content;
        // The shader is scaled from the current view size, and scaled again whenever that size
        // changes.
        if (drawable != null && roundCorners) {
            if (roundPaint == null) {
                roundPaint = new Paint();
                roundPaint.setAntiAlias(true);
            }

            // In round mode, the content is copied into a bitmap once per change and painted
            // through a clamped shader.
            Bitmap drawBitmap = ImageUtils.drawableToBitmap(drawable);
            BitmapShader bitmapShader = new BitmapShader(drawBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            roundBitmap = drawBitmap;
            roundPaint.setShader(bitmapShader);
            updateRoundShaderScale();
        }

        if (animate) {
            // Animated non-null content restarts the animation from now; animated null content
            // clears it.
            if (drawable != null) {
                animating = true;
                animationStart = System.currentTimeMillis();
            } else {
                animating = false;
                animationStart = -Long.MAX_VALUE;
            }
        } else {
            // Without animation, progress reads as 1, so the content draws fully opaque.
            animationStart = -Long.MAX_VALUE;
        }

        requestLayout();
        invalidate();
    }

    private void updateRoundShaderScale() {
        if (roundPaint == null || roundBitmap == null || roundPaint.getShader() == null) {
            return;
        }
        // Scales uniformly by the larger axis ratio so the bitmap covers the view, anchored at the
        // top-left. A 100x100 view with a 50x80 bitmap uses max(2, 1.25) = 2, giving 100x160 with
        // the bottom cut off. Before layout the size is 0, so onSizeChanged recomputes the scale.
        float scale = Math.max(getWidth() * 1.0f / roundBitmap.getWidth(),
                getHeight() * 1.0f / roundBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Shader shader = roundPaint.getShader();
        shader.setLocalMatrix(matrix);
        roundPaint.setShader(shader);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRoundShaderScale();
    }

    public void setDecorDrawable(Drawable drawable) {
        if (decorDrawable == drawable) {
            return;
        }

        decorDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setScaleSize(int width, int height, boolean fixed) {
        setSpecSize(width, height, fixed);
    }

    public void setSpecSize(int width, int hight, boolean fixed) {
        specWidth = width;
        specHeight = hight;
        fixedSize = fixed;
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The id is stored after setBackgroundDrawable, which resets it to -1, so this order keeps
        // the id. It is stored even when loading fails.
        if (backgroundResId == resId) {
            return;
        }

        try {
            Drawable drawable = getResources().getDrawable(resId);
            setBackgroundDrawable(drawable);
        } catch (Exception e) {
            Logger.logException("Unable to find resource: " + resId, e);
        }

        backgroundResId = resId;
        requestLayout();
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Each call wraps a new ColorDrawable, so it never hits the same-object early return.
        setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (drawable == backgroundDrawable) {
            return;
        }

        backgroundResId = -1;
        backgroundDrawable = drawable;

        requestLayout();
        invalidate();
    }

    public void setCoverResource(int resId) {
        // Same pattern as setDefaultResource: the same id returns early, and a failed lookup
        // clears both the drawable and the id.
        if (coverResId == resId) {
            return;
        }

        coverResId = resId;
        try {
            coverDrawable = getResources().getDrawable(resId);
        } catch (Exception e) {
            Logger.logException("Unable to find resource: " + resId, e);
            coverDrawable = null;
            coverResId = -1;
        }

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact width, the width is the largest intrinsic width of the five drawables,
        // with null ones counting 0. AT_MOST caps it: a limit of 80 with drawables of 72 and 96
        // gives 80, and UNSPECIFIED gives 96.
        if (widthMode != MeasureSpec.EXACTLY) {
            int contentWidth = Math
                    .max(backgroundDrawable == null ? 0
                            : backgroundDrawable.getIntrinsicWidth(), Math
                            .max(drawable == null ? 0 : drawable
                                    .getIntrinsicWidth(), Math.max(
                                    defaultDrawable == null ? 0
                                            : defaultDrawable
                                                    .getIntrinsicWidth(),
                                    Math.max(decorDrawable == null ? 0
                                            : decorDrawable.getIntrinsicWidth(),
                                            coverDrawable == null ? 0
                                                    : coverDrawable
                                                            .getIntrinsicWidth()))));
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, contentWidth);
            } else {
                width = contentWidth;
            }
        }

        // The height follows the same rule.
        if (heightMode != MeasureSpec.EXACTLY) {
            int contentHeight = Math.max(backgroundDrawable == null ? 0
                    : backgroundDrawable.getIntrinsicHeight(), Math.max(
                    drawable == null ? 0 : drawable.getIntrinsicHeight(), Math
                            .max(defaultDrawable == null ? 0 : defaultDrawable
                                    .getIntrinsicHeight(),
                                    Math.max(decorDrawable == null ? 0
                                            : decorDrawable
                                                    .getIntrinsicHeight(),
                                            coverDrawable == null ? 0
                                                    : coverDrawable
                                                            .getIntrinsicHeight()))));

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, contentHeight);
            } else {
                height = contentHeight;
            }
        }

        backgroundRect.set(0, 0, width, height);
        // The content size is the view size minus padding, placed at the origin.
        contentRect.set(0, 0, width - getPaddingLeft() - getPaddingRight(),
                height - getPaddingTop() - getPaddingBottom());

        //这里是调整图标的尺寸，拉伸
        if ((flags & 0x100) == 256
                && drawable != null) {
            // Fits the content inside the content area, centered and keeping its aspect ratio,
            // using the smaller of the two axis ratios. An area of 100x100 and a drawable of
            // 200x100 give ratios 0.5 and 1, so half sizes 50 and 25 and bounds from 0,25 to
            // 100,75.
            int centerX = contentRect.centerX();
            int centerY = contentRect.centerY();

            int currentWidth = contentRect.width();
            int currentHeight = contentRect.height();

            int drawWidth = drawable.getIntrinsicWidth();
            int drawHeight = drawable.getIntrinsicHeight();

            int halfWidth;
            int halfHeight;

            float ratioWidth = (float) currentWidth / (float) drawWidth;
            float ratioHeight = (float) currentHeight / (float) drawHeight;
            if (ratioWidth <= ratioHeight) {
                // Adding 0.5 before the cast rounds the half sizes to the nearest pixel.
                halfHeight = (int) ((float) (drawHeight * ratioWidth / 2f) + 0.5);
                halfWidth = (int) ((float) (drawWidth * ratioWidth / 2f) + 0.5);
            } else {
                halfWidth = (int) ((float) (drawWidth * ratioHeight / 2f) + 0.5);
                halfHeight = (int) ((float) (drawHeight * ratioHeight / 2f) + 0.5);
            }

            contentRect.set(centerX - halfWidth, centerY - halfHeight,
                    centerX + halfWidth, centerY + halfHeight);
        }

        setMeasuredDimension(width, height);
    }

    // 动画进度
    public float getAnimationProgress() {
        if (animationStart == -Long.MAX_VALUE) {
            return 1.0f;
        }

        long currentTime = System.currentTimeMillis();
        float value;

        int timePos = (int) (currentTime - animationStart);
        if (timePos < 0) //尚未开始
        {
            value = 0;
        } else if (timePos > 300) //已完成，动画时长为300ms
        {
            value = 1;
        } else //动画中
        {
            // Ease-out 2t minus t squared, with t = timePos/300. At 150 ms this gives 1 - 0.25 =
            // 0.75, rising to exactly 1 at 300 ms.
            value = (float) (2f * timePos / 300f - (float) (timePos * timePos)
                    / (float) (300f * 300f));
        }

        return value;
    }

    /**
     * Reusable rectangles, filled on every draw so onDraw allocates none.
     */
    private Rect backgroundBounds = new Rect();

    private Rect contentBounds = new Rect();

    private Rect defaultBounds = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        // Bit 0x10 chooses between the placeholder at its intrinsic size and a stretched
        // placeholder.
        boolean centerStretch = (flags & 0x10) == 16;

        if (defaultDrawable != null) {
            if (!centerStretch) {
                int centerX = contentRect.centerX();
                int centerY = contentRect.centerY();

                // Without stretching, the placeholder keeps its intrinsic size, centered in the
                // content area.
                int halfWidth = defaultDrawable.getIntrinsicWidth() >> 1;
                int halfHeight = defaultDrawable.getIntrinsicHeight() >> 1;

                defaultBounds.set(centerX - halfWidth, centerY - halfHeight,
                        centerX + halfWidth, centerY + halfHeight);
            } else {
                if (fixedSize) {
                    int centerX = contentRect.centerX();
                    int centerY = contentRect.centerY();

                    int halfWidth = specWidth >> 1;
                    int halfHeight = specHeight >> 1;

                    defaultBounds.set(centerX - halfWidth, centerY - halfHeight,
                            centerX + halfWidth, centerY + halfHeight);
                    // With a fixed size, the background is shrunk to the content area too. This
                    // lasts until the next onMeasure resets backgroundRect.
                    backgroundRect.set(contentRect);
                } else {
                    defaultBounds.set(contentRect);
                }
            }
        }

        float progress = 1.0f;

        //外框动画
        if (animating) {
            progress = getAnimationProgress();
            if ((flags & 1) == 1) {
                // The offset base falls from 0.1 at progress 0 to 0 at 1. The background grows on
                // the right and bottom only, by six times the base (60 percent at the start).
                // Content and placeholder shrink by the base on each side, so 100 px of content at
                // progress 0.5 is inset 5 px per side, leaving 90 px.
                float backgroundOffsetBase = (0.1f * (1f - progress));
                int backgroundOffsetWidth = (int) (backgroundOffsetBase * backgroundRect
                        .width());
                int backgroundOffsetHeight = (int) (backgroundOffsetBase * backgroundRect
                        .height());
                backgroundBounds.set(backgroundRect.left, backgroundRect.top,
                        backgroundRect.right + (backgroundOffsetWidth * 6),
                        backgroundRect.bottom + (backgroundOffsetHeight * 6));

                int contentOffsetWidth = (int) (backgroundOffsetBase * contentRect
                        .width());
                int contentOffsetHeight = (int) (backgroundOffsetBase * contentRect
                        .height());
                contentBounds.set(contentRect.left + contentOffsetWidth,
                        contentRect.top + contentOffsetHeight,
                        contentRect.right - contentOffsetWidth,
                        contentRect.bottom - contentOffsetHeight);

                if (defaultBounds != null) {
                    int defaultOffsetWidth = (int) (backgroundOffsetBase * defaultBounds
                            .width());
                    int defaultOffsetHeight = (int) (backgroundOffsetBase * defaultBounds
                            .height());
                    defaultBounds.set(defaultBounds.left + defaultOffsetWidth,
                            defaultBounds.top + defaultOffsetHeight,
                            defaultBounds.right - defaultOffsetWidth,
                            defaultBounds.bottom - defaultOffsetHeight);
                }
            } else {
                // Animating without bit 0x1 only fades the content.
                backgroundBounds.set(backgroundRect);
                contentBounds.set(contentRect);
            }
        } else {
            // 非动画
            backgroundBounds.set(backgroundRect);
            contentBounds.set(contentRect);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(backgroundBounds);
            backgroundDrawable.draw(canvas);
        }

        // restoreToCount undoes the clip and translation below, so the cover and decor draw over
        // the full view, padding included.
        int count = canvas.getSaveCount();
        canvas.save();

        //裁剪到内边距区域并平移，绘制完毕后restore
        canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY()
                + getPaddingTop(),
                getScrollX() + getRight() - getLeft() - getPaddingRight(),
                getScrollY() + getBottom() - getTop() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        if (drawable != null) {
            if (roundCorners && roundPaint != null) {
                // Alpha follows progress, from 0 at the start to 255 at the end. The rounded
                // rectangle uses a 15 px corner radius and the shader set in setContentDrawable.
                roundPaint.setAlpha((int) (progress * 255.0f));
                canvas.drawRoundRect(new RectF(contentBounds), 15, 15,
                        roundPaint);
            } else {
                drawable.setAlpha((int) (progress * 255.0f));
                drawable.setBounds(contentBounds);
                drawable.draw(canvas);
            }
        } else if (defaultDrawable != null) {
            // The placeholder is drawn only when there is no content, and it does not fade.
            defaultDrawable.setBounds(defaultBounds);
            defaultDrawable.draw(canvas);
        }

        canvas.restoreToCount(count);

        if (coverDrawable != null) {
            coverDrawable.setBounds(backgroundBounds);
            coverDrawable.draw(canvas);
        }

        if (decorDrawable != null) {
            // shouldClipDecor returns false here, so the decor normally fills the background
            // bounds. When a subclass returns true, the decor is clipped and faded with progress
            // until the animation has finished, and afterwards it is drawn with the bounds last
            // set.
            if (shouldClipDecor()) {
                canvas.save();
                if (!animationFinished) {
                    canvas.clipRect(backgroundBounds.left,
                            backgroundBounds.top, backgroundBounds.right,
                            backgroundBounds.bottom);
                    decorDrawable.setBounds(backgroundBounds);
                    decorDrawable.setAlpha((int) (255.0f * progress));
                }
                decorDrawable.draw(canvas);
                canvas.restore();
            } else {
                decorDrawable.setBounds(backgroundBounds);
                decorDrawable.draw(canvas);
            }
        }
        // An unfinished animation schedules another draw. Any draw at full progress, including
        // every non-animated draw, marks the animation finished.
        if (progress != 1.0f) {
            postInvalidate();
        } else {
            animationFinished = true;
        }
    }

    /**
     * Clearing the flag makes a clipping decor take its bounds and alpha from the next draw again.
     */
    public void setAnimationed(boolean b) {
        animationFinished = b;
    }

    public boolean shouldClipDecor() {
        return false;
    }

    @Override
    protected void drawableStateChanged() {
        // These drawables are not attached to the View, so states such as pressed must be
        // forwarded by hand before the redraw.
        int[] drawableState = getDrawableState();

        if ((backgroundDrawable != null) && backgroundDrawable.isStateful()) {
            backgroundDrawable.setState(drawableState);
        }

        if ((defaultDrawable != null) && defaultDrawable.isStateful()) {
            defaultDrawable.setState(drawableState);
        }

        if ((drawable != null) && drawable.isStateful()) {
            drawable.setState(drawableState);
        }

        if ((decorDrawable != null) && decorDrawable.isStateful()) {
            decorDrawable.setState(drawableState);
        }

        if ((coverDrawable != null) && coverDrawable.isStateful()) {
            coverDrawable.setState(drawableState);
        }

        invalidate();
    }
}
