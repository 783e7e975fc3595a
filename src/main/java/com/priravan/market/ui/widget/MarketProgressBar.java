/*
 * A progress bar drawn entirely in onDraw: a track, a fill up to displayProgress, a one-second
 * sweep overlay, a fixed initial segment, text split into two colours by the fill, and an icon
 * that turns pressed as the fill passes it. Setters store a target in 0..1 and reset the animation
 * clock. onDraw then moves displayProgress linearly from startProgress to the target over
 * animDuration and keeps invalidating until it arrives. Fill positions depend on bounds and
 * progressEndX, which onMeasure fills. Setters off the creating thread redraw through
 * postInvalidate.
 */
package com.priravan.market.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import unnamed.Logger;

/**
 * A progress bar view that also draws text in the middle of the progress bar, and can animate between incremental
 * values.
 */
@RemoteViews.RemoteView
public class MarketProgressBar extends View {

    /**
     * Listener that provides callbacks when the animated progress has been changed.
     */
    public interface ProgressChangeListener {
        /**
         * displayProgress is the value drawn in the current frame; targetProgress is where the
         * animation is heading. Both are in 0..1.
         */
        void onProgressChanged(float displayProgress, float targetProgress);
    }

    /**
     * Thread id taken at construction; invalidateSafely compares it with the calling thread.
     */
    private long uiThreadId;
    private Drawable backgroundDrawable;
    /**
     * Last loaded resource id; it lets a repeated load be skipped, and is -1 after a Drawable is
     * set directly or a load fails.
     */
    private int backgroundResId;
    private Drawable progressDrawable;
    private Drawable animProgressDrawable;
    private Drawable iconDrawable;     //图标未覆盖部分
    private Drawable iconPressDrawable;  //图标覆盖部分
    private Drawable initialProgressDrawable;
    private int initialProgressResId;
    private int progressResId;
    /**
     * Minimum fill width in pixels: the fill spans minProgressWidth plus the progress share of the
     * remaining width.
     */
    private int minProgressWidth;

    private int progressTextColor;
    private int progressTextSize;
    private ColorStateList progressTextColors;
    private Typeface progressTextFont = Typeface.DEFAULT;
    private boolean progressTextVisible = true;

    private boolean animProgressEnabled = false;

    private int max = 100;
    /**
     * displayProgress is what is on screen; startProgress is where the current animation began, so
     * that each frame is interpolated from a fixed start.
     */
    private float displayProgress = 0, startProgress = 0;
    /**
     * Target progress, always clamped into 0..1 by the apply methods.
     */
    private float progress;
    private float initialProgress = 0;
    /**
     * Length of the current animation in milliseconds; 0 means the next frame draws the target.
     */
    private int animDuration;

    private Rect bounds = new Rect();
    private Paint textPaint;
    /**
     * Pixel x where the initial segment ends and the fill begins; 0 while the initial segment is
     * disabled.
     */
    private int progressEndX = 0;
    /**
     * Reused on every frame to build the text without allocating a new builder.
     */
    private StringBuilder textBuilder = new StringBuilder(4);

    private boolean initialProgressEnabled = false;

    /**
     * LEFT or CENTER; it chooses the icon padding, the text position and the icon's vertical
     * offset in onDraw.
     */
    private int drbGravity = Gravity.LEFT;
    private int drbIconWidth = 0;
    private int drbIconHeight = 0;
    /**
     * In clip mode the fill, sweep and initial segment keep full bounds and are cut by drawable
     * level instead of by width.
     */
    private boolean clipMode = false;


    /**
     * Text shown instead of the percentage when non-null.
     */
    private CharSequence centerText;
    /**
     * Start time of the current animation; onDraw measures elapsed time from it.
     */
    private long lastUpdateTime;

    private ProgressChangeListener progressChangeListener;

    /**
     * Start time of the sweep; 0 means the next draw starts a new sweep.
     */
    private long drawStartTime;

    /**
     * Creates a progress bar with a blank ProgressDrawable.
     *
     * @param context the Activity context.
     */
    public MarketProgressBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private Context context;

    /**
     * Creates a progress bar using the specified style and attributes.
     *
     * @param context      the Activity context.
     * @param attrs        the view attributes.
     * @param defaultStyle the default style to apply.
     */
    public MarketProgressBar(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        initView();
    }

    /**
     * Creates a progress bar using the specified attributes.
     *
     * @param context the Activity context.
     * @param attrs   the view attributes.
     */
    public MarketProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarketProgressBar(Context context, boolean clipMode) {
        this(context);
        // clipMode is set after the base constructor, so it must be decided when the view is
        // built.
        this.clipMode = clipMode;
    }

    private void initView() {
        // The bar takes no focus or clicks, so touches fall through to the parent.
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        uiThreadId = Process.myTid();
        textPaint = new Paint();
    }

    /**
     * Returns the target progress, not the value currently drawn during an animation.
     */
    public synchronized float getProgress() {
        return progress;
    }

    public void setProgressBackgroundResource(int resourceId) {
        // Repeating the current id is a no-op; the first call with id 0 is skipped too, since the
        // field starts at 0.
        if (backgroundResId == resourceId) {
            return;
        }
        this.backgroundResId = resourceId;
        try {
            backgroundDrawable = context.getResources().getDrawable(resourceId);
            if (backgroundDrawable != null) {
                // The drawable is sized to the view's current size, which is 0 by 0 before layout;
                // onMeasure resizes it later.
                backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
        } catch (Exception ex) {
            Logger.logError("Unable to find resource: " + resourceId, ex);
            backgroundDrawable = null;
            // Resetting the id to -1 lets a later call with the same id try the load again.
            backgroundResId = -1;
        }
        invalidate();
    }

    public void setProgressBackgroundResource(Drawable resource) {
        if (backgroundDrawable == resource) {
            return;
        }
        this.backgroundDrawable = resource;
        this.backgroundResId = -1;
        try {
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
        } catch (Exception e) {
            Logger.logError("Unable to find resource: " + resource, e);
            backgroundDrawable = null;
            backgroundResId = -1;
        }
        invalidate();
    }

    public void setProgressResource(int resourceId) {
        loadProgressDrawable(resourceId, false);
    }

    /**
     * force reloads even when the id is unchanged; the fill's bounds are set in onDraw, not here.
     */
    public void loadProgressDrawable(int resourceId, boolean force) {
        if (progressResId == resourceId && !force) {
            return;
        }
        this.progressResId = resourceId;

        try {
            progressDrawable = context.getResources().getDrawable(resourceId);
        } catch (Exception ex) {
            Logger.logError("Unable to find resource: " + resourceId, ex);
            progressDrawable = null;
            progressResId = -1;
        }
        invalidate();
    }

    public void setClippedProgressDrawable(Drawable drawable, boolean force) {
        if (progressDrawable == drawable && !force) {
            return;
        }
        try {
            progressDrawable = drawable;
            progressResId = -1;
            Logger.debug("--------------- to find resource: " + drawable);

            // A ClipDrawable shows only level/10000 of its width from the left edge, which is how
            // clip mode in onDraw sizes the fill.
            progressDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } catch (Exception ex) {
            Logger.logError("---------------Unable to find resource: " + drawable, ex);
            progressDrawable = null;
            progressResId = -1;
        }
        invalidate();
    }

    public void setAnimProgressDrawable(Drawable drawable) {
        try {
            animProgressDrawable = drawable;
        } catch (Exception ignored) {
        }
        invalidate();
    }

    public void setAnimProgressEnabled(boolean enabled) {
        this.animProgressEnabled = enabled;
    }

    public void setProgressDrawable(Drawable drawable) {
        try {
            progressDrawable = drawable;
            progressResId = -1;
        } catch (Exception ignored) {
        }
        invalidate();
    }

    public void setDrawableIcon(Drawable drawable) {
        try {
            this.iconDrawable = drawable;
        } catch (Exception ignored) {
        }
        invalidate();
    }

    public void setDrawableIconPress(Drawable drawable) {
        try {
            this.iconPressDrawable = drawable;
        } catch (Exception ignored) {
        }
        invalidate();
    }


    public void setInitialProgressResource(int resourceId) {
        // As with the background, a repeated id is skipped and a failed load resets the id to -1
        // so it can be retried.
        if (initialProgressResId == resourceId) {
            return;
        }
        this.initialProgressResId = resourceId;
        try {
            initialProgressDrawable = context.getResources().getDrawable(resourceId);
        } catch (Exception ex) {
            initialProgressDrawable = null;
            initialProgressResId = -1;
        }
        invalidate();
    }

    public void setInitialProgressResource(Drawable drawable) {
        if (initialProgressDrawable == drawable) {
            return;
        }
        try {
            initialProgressDrawable = drawable;
        } catch (Exception ex) {
            initialProgressDrawable = null;
            initialProgressResId = -1;
        }
        invalidate();
    }

    public void setInitialProgressEnabled(boolean enabled) {
        if (this.initialProgressEnabled != enabled) {
            this.initialProgressEnabled = enabled;
            // Pixel end of the initial segment. For example, with bounds.left 0, width 200,
            // minProgressWidth 20 and initialProgress 0.25, it is 0 + (int)(0.25 × 180) + 10 = 55.
            progressEndX = initialProgressEnabled ?
                    bounds.left
                            + (int) (initialProgress * (bounds.width() - minProgressWidth)) + (minProgressWidth >> 1) :
                    0;
            invalidateSafely();
        }
    }

    public void setMinProgressWidth(int width) {
        this.minProgressWidth = width;
        // progressEndX depends on minProgressWidth, so it is recomputed here with the same
        // formula.
        progressEndX = initialProgressEnabled ?
                bounds.left
                        + (int) (initialProgress * (bounds.width() - minProgressWidth)) + (minProgressWidth >> 1) :
                0;
        invalidateSafely();
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, which keeps max usable as a divisor in the scaled
        // setters.
        if (max > 0) {
            this.max = max;
        }
    }

    public void setProgress(int progress) {
        // The int is divided by max, so 30 with max 100 becomes 0.3, applied without animation.
        setScaledProgress(progress, false);
    }

    public void setProgress(int progress, boolean animate) {
        setScaledProgress(progress, animate);
    }

    /** Moves the bar to its progress at once, without the smooth animation. */
    public void nonStopToProgress() {
        // With a duration of 0, any elapsed time exceeds it, so onDraw draws the target on the
        // next frame.
        animDuration = 0;
        invalidate();
    }

    public void setScaledProgress(int progress, boolean animate) {
        // The float division keeps fractions; for example, progress 45 with max 60 gives 0.75.
        setProgressAnimated(progress / (float) max, animate);
    }

    public void setProgress(int progress, boolean animate, CharSequence centerText) {
        setScaledProgressWithText(progress, animate, centerText);
    }

    public void setScaledProgressWithText(int progress, boolean animate, CharSequence centerText) {
        applyProgressWithText(progress / (float) max, animate, centerText);
    }

    public void setProgress(float progress) {
        setProgressAnimated(progress, false);
    }

    public void setInitialProgress(int progress) {
        setInitialProgress(progress / (float) max);
    }

    public void setInitialProgress(float progress) {
        // Negative values are ignored; values above 1 are stored without clamping.
        if (progress >= 0) {
            this.initialProgress = progress;
            progressEndX = initialProgressEnabled ?
                    bounds.left
                            + (int) (initialProgress * (bounds.width() - minProgressWidth)) + (minProgressWidth >> 1) :
                    0;
            // If the bar is behind the initial segment, it jumps there without animation.
            // Otherwise the target progress is kept and the animation ends at once.
            if (displayProgress < initialProgress) {
                applyProgressWithText(initialProgress, false, null);
            } else {
                animDuration = 0;
                lastUpdateTime = System.currentTimeMillis();
                // The clock restarts from the bar's current position, so it does not jump
                // backwards.
                startProgress = displayProgress;
            }
            invalidateSafely();
        }
    }

    /**
     * Ends the running progress animation so the target progress is shown at once.
     */
    public final void resetAnimation() {
        animDuration = 0;
        invalidate();
    }

    /**
     * Sets the progress and clears the center text, so the percentage text is shown.
     *
     * @param progress   the progress to animate to.
     * @param animate    true if you want to animate the progress, false otherwise.
     */
    public void applyProgress(float progress, boolean animate) {
        // Unlike applyProgressWithText, this always restarts the animation clock, even when the
        // target is unchanged, and it always clears centerText.
        if (progress < 0) {
            progress = 0;
        }
        this.progress = (progress > 1) ? 1 : progress;
        centerText = null;
        lastUpdateTime = System.currentTimeMillis();

        if (animate) {
            // The duration shrinks as the target nears full: a target of 0.75 gives 500 ms, and
            // 1.0 gives 0 ms.
            animDuration = (int) ((1.0f - this.progress) * 2000);
        } else {
            animDuration = 0;
            displayProgress = this.progress;
        }
        // The next animation starts from where the bar is now drawn, so it does not jump
        // backwards.
        startProgress = displayProgress;
        invalidateSafely();
    }

    /** The clean screen's name of {@link #setProgressAnimated(float, boolean)}. */
    public void animateProgress(float progress, boolean animate) {
        setProgressAnimated(progress, animate);
    }

    /**
     * Similar to setting our progress, but we can turn animation on and off when doing the progress.
     *
     * @param progress the progress value to set (between 0-1).
     * @param animate  true if you want to animate to the new value, false otherwise.
     */
    public synchronized void setProgressAnimated(float progress, boolean animate) {
        applyProgressWithText(progress, animate, null);
    }

    /**
     * Handles the logic of just setting the fields upon an incoming progress amount.
     *
     * @param progress the progress value to set. Clamped to between 0 and 1, inclusive.
     * @param animate  true if you want to animate to your target progress, false otherwise.
     * @param centerText the percentage text in the middle the progressbar (optional).
     */
    public synchronized void applyProgressWithText(float progress, boolean animate, CharSequence centerText) {
        // contextual sanity check...
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        // An update counts when the target differs or the text differs: equal references or two
        // nulls count as equal, and null versus non-null counts as a change. An identical call
        // returns early and does not restart a running animation.
        if (this.progress != progress
                || centerText != this.centerText && (centerText == null || !centerText.equals(this.centerText))) {
            this.progress = progress;
            this.centerText = centerText;
            lastUpdateTime = System.currentTimeMillis();

            if (animate) {
                // 2 seconds is the longest animation time; the actual duration depends on the remaining progress.
                animDuration = (int) ((1.0f - this.progress) * 2000);
            } else {
                animDuration = 0;
                displayProgress = this.progress;
            }
            // Both branches set startProgress afterwards; in the non-animated branch it equals the
            // target, so onDraw draws the target at once.
            startProgress = displayProgress;
            invalidateSafely();
        }
    }

    /**
     * Sets the pixel size of the progress' percentage text.
     *
     * @param size the size of the percenage text, in pixels.
     */
    public void setProgressTextSize(int size) {
        // Size, colour, font and visibility take effect on the next draw; these setters do not
        // invalidate.
        progressTextSize = size;
    }

    /**
     * Sets the color of the progress' percentage text.
     *
     * @param color the color to apply to the percentage text.
     */
    public void setProgressTextColor(ColorStateList color) {
        progressTextColors = color;
        // Takes the colour for the current drawable state, keeping the previous colour as the
        // fallback.
        progressTextColor = progressTextColors.getColorForState(getDrawableState(), progressTextColor);
    }

    /**
     * Sets the color of the progress' percentage text.
     *
     * @param color the color to apply to the percentage text.
     */
    public void setProgressTextColor(int color) {
        // The state list is cleared so that drawableStateChanged no longer overwrites this fixed
        // colour.
        progressTextColors = null;
        progressTextColor = color;
    }

    /**
     * Sets the font of the progress percentage text you want to apply.
     *
     * @param progressFont the typeface to use
     */
    public void setProgressTextFont(Typeface progressFont) {
        progressTextFont = progressFont;
    }

    /**
     * Sets whether or not the progress percentage text should show up.
     *
     * @param show true to show the progress text, false otherwise.
     */
    public void setProgressTextVisible(boolean show) {
        progressTextVisible = show;
    }

    /**
     * Sets the progress text in the center of the progressbar.
     *
     * @param text the text to display in the center of the progressbar.
     *             <br/>
     */
    public void setCenterText(CharSequence text) {
        // Changes only the text; progress and the animation clock are left as they are.
        centerText = text;
        invalidateSafely();
    }

    /**
     * Sets the listener that listens for changes in our animated progress.
     *
     * @param listener the listener to notify of progress events.
     */
    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    private void invalidateSafely() {
        // invalidate may only be called on the UI thread, so other threads queue the redraw with
        // postInvalidate.
        if (uiThreadId == Process.myTid()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void notifyProgressChanged(float displayProgress, float targetProgress) {
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(displayProgress, targetProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A non-EXACTLY spec takes the background's intrinsic size, capped by the limit under
        // AT_MOST. For example, AT_MOST 300 with an intrinsic 240 gives 240; without a background
        // it gives 0.
        if (widthMode != MeasureSpec.EXACTLY) {
            int w = backgroundDrawable == null ? 0 : backgroundDrawable.getIntrinsicWidth();
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(w, widthSize);
            } else {
                widthSize = w;
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int h = backgroundDrawable == null ? 0 : backgroundDrawable.getIntrinsicHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(h, heightSize);
            } else {
                heightSize = h;
            }
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, widthSize, heightSize);
        }
        // The fill and text area is the measured size less the padding.
        bounds.set(getPaddingLeft(), getPaddingTop(), widthSize - getPaddingRight(), heightSize - getPaddingBottom());
        progressEndX = initialProgressEnabled ?
                bounds.left + (int) (initialProgress * (bounds.width() - minProgressWidth)) + (minProgressWidth >> 1)
                : 0;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Parent pressed is what we want to respect! Not our private state...
        if (pressed && getParent() instanceof android.view.View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Sweep fraction in 0..1, or -1 when no sweep is drawn in this frame.
        float drbProgress = -1;  //动画进度条的进度值 -1表示不显示
        if (drawStartTime != 0) {
            // No sweep runs at full progress. Otherwise the sweep grows with elapsed time (400 ms
            // gives 0.4), and after one second it stops and clears drawStartTime, so the next
            // redraw from any cause starts a new sweep.
            if(progress !=1.0f) {
                long dur = System.currentTimeMillis() - drawStartTime;
                if (dur < 0) {
                    drbProgress = 0f;
                } else if (dur > 1000) {
                    drbProgress = -1;   //超过1秒就不显示了
                    drawStartTime = 0;
                } else {
                    drbProgress = dur / 1000f;
                }
            }

        } else{
            drawStartTime = System.currentTimeMillis();
            drbProgress = 0;
        }
        float animProgress; // how much display vs "real" progress to show.
        // At 0 or 1 there is no easing: the bar jumps straight to the target.
        if (progress == 0f || progress == 1f) {
            animProgress = 1f;
        } else {
            long diff = System.currentTimeMillis() - lastUpdateTime;
            if (diff < 0) {
                animProgress = 0f;
            } else if (diff > animDuration) {
                animProgress = 1f;
            } else {
                // Linear easing: with a 500 ms duration, 250 ms elapsed gives 0.5, so a move from
                // 0.5 to 0.75 is drawn at 0.625.
                animProgress = (float) diff / (float) animDuration;
            }
        }
        displayProgress = startProgress + (progress - startProgress) * animProgress;

        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }

        if (progressDrawable != null) {
            // Empty bounds make the fill draw nothing at zero progress.
            if (displayProgress == 0) {
                progressDrawable.setBounds(0, 0, 0, 0);
            } else {
                int x1 = progressEndX;
                // Right edge of the fill: with bounds.left 0, width 200, minProgressWidth 20 and
                // display 0.5, x2 = 90 + 20 = 110. The fill runs from the end of the initial
                // segment to x2 and is hidden if that segment already reaches x2.
                int x2 = (int) (bounds.left + (bounds.width() - minProgressWidth) * displayProgress) + minProgressWidth;
                if (x1 < x2) {
                    if (clipMode) {
                        progressDrawable.setBounds(bounds);
                        // In clip mode x1 only decides whether the fill shows; its width comes
                        // from the level, for example 0.5 gives 5000.
                        progressDrawable.setLevel((int) (10000 * displayProgress));
                    } else {
                        progressDrawable.setBounds(x1, bounds.top, x2, bounds.bottom);
                    }
                } else {
                    progressDrawable.setBounds(0, 0, 0, 0);
                }
            }
            progressDrawable.draw(canvas);
        }

        if (animProgressEnabled && animProgressDrawable != null && drbProgress != -1) {

            if (clipMode) {
                animProgressDrawable.setBounds(bounds);
                // In clip mode the sweep drawable is cut by its own level.
                animProgressDrawable.setLevel((int) (10000 * progress * drbProgress));
            } else {
                // Outside clip mode the sweep takes a share of the fill drawable's current width,
                // so it needs a fill drawable to be set.
                animProgressDrawable.setBounds(0, 0,
                        (int) (progressDrawable.getBounds().width() * drbProgress),
                        bounds.bottom);
            }

            animProgressDrawable.draw(canvas);
        }

        // The initial segment is drawn after the fill, over its left part, from bounds.left to
        // progressEndX.
        if (initialProgressDrawable != null && initialProgress > 0) {
            if (clipMode) {
                initialProgressDrawable.setBounds(bounds);
                initialProgressDrawable.setLevel((int) (initialProgress * 10000));
            } else {
                initialProgressDrawable.setBounds(bounds.left, bounds.top, progressEndX, bounds.bottom);
            }
            initialProgressDrawable.draw(canvas);
        }

        int tempX = getWidth() >> 1;
        float drawX = tempX;    //文字显示位置
        int tempIconX = tempX;     //小图标显示位置
        int padding;      //边框的外补间
        // The outer padding is 12 dp for CENTER gravity and 4 dp otherwise.
        if (drbGravity == Gravity.CENTER) {
            padding = dipToPx(12); //12dp
        } else {
            padding = dipToPx(4);  //4dp
        }
        // An icon without a set size defaults to 14 by 14 dp, stored so that later frames reuse
        // it.
        if (iconDrawable != null && (drbIconWidth == 0 || drbIconHeight == 0)) {
            drbIconWidth = dipToPx(14);
            drbIconHeight = dipToPx(14);
        }

        if (progressTextVisible) {
            // The percentage is truncated, so a display of 0.657 shows "65%".
            textBuilder.delete(0, textBuilder.length());
            if (centerText == null) {
                textBuilder.append((int) (displayProgress * 100));
                textBuilder.append('%');
            } else {
                textBuilder.append(centerText);
            }
            String textString = textBuilder.toString();

            // if you theme with custom font, you may need different apis.
            // also you can get the bounds, and measure by yourself.
            textPaint.setAntiAlias(true);
            textPaint.setColor(progressTextColor);
            textPaint.setTextSize(progressTextSize);
            textPaint.setTypeface(progressTextFont);
            textPaint.setTextAlign(Align.CENTER);

            // 计算字体的高度
            FontMetrics fm = textPaint.getFontMetrics();
            int textHeight = (int) Math.abs(fm.bottom - fm.top);

            // The gradient from the previous frame is cleared, so text the fill has not reached is
            // drawn in a single colour.
            textPaint.setShader(null); // 清除渐变色
            int textWidth = measureText(textPaint, textString);   //  字符总长度
            float mDrbPhyWidth = 0;   // 图标与文字总长度
            if (iconDrawable != null) {
                // With LEFT gravity the icon sits at the padding. If icon, padding and text fit in
                // the view, the text is centred in the space right of the padding; for example,
                // width 200, padding 8 and icon 28 give drawX = (200 − 8 − 28) / 2 + 28 = 110.
                if (drbGravity == Gravity.LEFT) {
                    mDrbPhyWidth = drbIconWidth + padding + textWidth;
                    if (mDrbPhyWidth > getWidth()) {
                        drawX = drbIconWidth + padding + (textWidth >> 1);
                        tempIconX = padding;
                    } else {
                        tempIconX = padding;
                        drawX = (getWidth() - padding - drbIconWidth) / 2 + drbIconWidth;
                    }
                } else {
                    // Other gravities put the text right after the icon, with an extra 4 dp gap.
                    tempIconX = padding;
                    drawX = drbIconWidth + padding + dipToPx(4) + (textWidth >> 1);

                }
            }

            // 绘制下载百分比 - 是否带有渐变色
            if (progressDrawable != null) {
                // Same right edge as the fill, computed as a float to place the colour split.
                float percent = bounds.left + (bounds.width() - minProgressWidth) * displayProgress + minProgressWidth;
                float left = drawX - (textWidth >> 1);
                float right = drawX + (textWidth >> 1);

                left += fm.leading;
                right += fm.leading;

                // Both gradient stops sit at p, so the colours split sharply instead of blending.
                // The part left of the fill edge uses the resource colour. For example, text from
                // 80 to 140 with the fill at 110 gives p = 0.5.
                if (percent >= left) {
                    float p = (percent - left) / textWidth;
                    p = p > 1 ? 1 : p;
                    LinearGradient mGradient = new LinearGradient(left, 0, right, 0,
                            new int[]{context.getResources().getColor(2131099731), progressTextColor}, new float[]{p, p}, Shader.TileMode.CLAMP);
                    textPaint.setShader(mGradient);
                }
            }
            // The baseline is half the height inside the padding plus a third of the text height,
            // which roughly centres the text vertically.
            canvas.drawText(textString, drawX, (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() >> 1) + textHeight / 3, textPaint);
        }
        if (iconDrawable != null) {
            int tempY = (getHeight() - drbIconHeight) / 2;
            if(drbGravity == Gravity.CENTER) {
                // With CENTER gravity the icon is raised by 2 dp.
                tempY = (getHeight() - drbIconHeight) / 2 - dipToPx(2);
            }
            // Without a pressed icon or a fill, the plain icon is always drawn.
            if (iconPressDrawable == null || progressDrawable == null) {
                iconDrawable.setBounds(tempIconX, tempY, tempIconX + drbIconWidth, tempY + drbIconHeight);
                iconDrawable.draw(canvas);
            } else {
                int progressRight = (int) (bounds.left + (bounds.width() - minProgressWidth) * displayProgress) + minProgressWidth;
                int xy = tempIconX;

                // There are three cases: the fill ends before the icon (plain icon), inside it (a
                // split icon), or past it (pressed icon).
                if (progressRight < xy) {
                    iconDrawable.setBounds(xy, tempY, xy + drbIconWidth, tempY + drbIconHeight);
                    iconDrawable.draw(canvas);
                } else if (progressRight >= xy && progressRight <= xy + drbIconWidth) {
                    // pr is how many icon pixels the fill covers. For example, with the icon at x
                    // 8 and 28 wide and the fill at 20, pr is 12: pixels 0 to 12 come from the
                    // pressed icon and 12 to 28 from the plain one.
                    int pr = progressRight - xy;
                    if (pr > drbIconWidth) {
                        pr = drbIconWidth;
                    }
                    if (drbIconWidth > pr) {
                        // Each split frame renders and crops new bitmaps, so these allocations
                        // repeat while the fill crosses the icon.
                        Drawable filledRect = cropDrawable(iconDrawable, pr, 0, drbIconWidth - pr);
                        filledRect.setBounds(pr + xy, tempY, xy + drbIconWidth, tempY + drbIconHeight);
                        filledRect.draw(canvas);
                    }
                    if (pr > 0) {
                        Drawable coveredRect = cropDrawable(iconPressDrawable, 0, 0, pr);
                        coveredRect.setBounds(xy, tempY, pr + xy, tempY + drbIconHeight);
                        coveredRect.draw(canvas);
                    }
                } else {
                    iconPressDrawable.setBounds(xy, tempY, xy + drbIconWidth, tempY + drbIconHeight);
                    iconPressDrawable.draw(canvas);
                }
            }
        }

        // The self-invalidation drives both animations: redrawing continues until the easing
        // reaches 1 and the sweep has ended.
        if (animProgress != 1f || (drbProgress != -1 && animProgressEnabled && animProgressDrawable != null)) {
            invalidate();
        }

        // The listener is called on every frame, including the one that reaches the target.
        notifyProgressChanged(displayProgress, progress);
    }


    /**
     * 字符串宽度计算
     * 备注：需要准确获取要居中的字符总宽度和每个字符所占用的宽度
     */
    public static int measureText(Paint p, String text) {
        // A null or empty string measures 0.
        if (text == null || text.length() <= 0) {
            return 0;
        }
        int w = 0;
        int count = text.length();
        float[] widths = new float[count];
        p.getTextWidths(text, widths);
        for (int j = 0; j < count; j++) {
            // Each character width is rounded up before summing, so two widths of 7.2 give 16
            // rather than 14.4.
            w += (int) Math.ceil(widths[j]);
        }
        return w;
    }

    /**
     * The drawable is rendered at icon size, then a strip of the given width and the full bitmap
     * height is cut from x = left; left + width must stay within drbIconWidth.
     */
    private Drawable cropDrawable(Drawable drawable, int left, int top, int width) {
        Bitmap b = drawableToBitmap(drawable);
        return new BitmapDrawable(Bitmap.createBitmap(b, left, top, width, b.getHeight()));
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Non-opaque drawables get ARGB_8888 to keep transparency; opaque ones use the smaller
        // RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drbIconWidth, drbIconHeight,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This resets the drawable's bounds to the icon size; onDraw sets them again before each
        // draw.
        drawable.setBounds(0, 0, drbIconWidth, drbIconHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The new state goes to every stateful drawable, and the text colour is picked again from
        // its state list.
        int[] states = getDrawableState();
        if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
            backgroundDrawable.setState(states);
        }
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(states);
        }
        if (progressTextColors != null) {
            progressTextColor = progressTextColors.getColorForState(states, progressTextColor);
        }
        if (iconDrawable != null && iconDrawable.isStateful()) {
            iconDrawable.setState(states);
        }
        if (iconPressDrawable != null && iconPressDrawable.isStateful()) {
            iconPressDrawable.setState(states);
        }
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        // no-op
    }

    public int getmDrbGravity() {
        return drbGravity;
    }

    public void setmDrbGravity(int mDrbGravity) {
        this.drbGravity = mDrbGravity;
    }

    public int getmDrbIconWidth() {
        return drbIconWidth;
    }

    public void setmDrbIconWidth(int mDrbIconWidth) {
        this.drbIconWidth = mDrbIconWidth;
    }

    public int getmDrbIconHeight() {
        return drbIconHeight;
    }

    public void setmDrbIconHeight(int mDrbIconHeight) {
        this.drbIconHeight = mDrbIconHeight;
    }

    public int dipToPx(float dip){
        // Rounds to the nearest pixel: 4 dp at density 1.5 is 6.0 + 0.5, which truncates to 6.
        return (int) ((dip*context.getResources().getDisplayMetrics().density)+0.5f);
    }

    /** The older clean page's names: the track, the moving icon, rounded ends, the text shown or not, the progress. */
    public void setBackgroundResourceId(int resourceId) {
        setProgressBackgroundResource(resourceId);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        setDrawableIcon(drawable);
    }

    public void setRoundCorner(boolean round) {
        // A round bar uses an outline with a radius of half the height, giving pill-shaped ends;
        // otherwise the background's outline is used. Content is clipped to the outline only when
        // round.
        setOutlineProvider(round ? new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2.0F);
            }
        } : android.view.ViewOutlineProvider.BACKGROUND);
        setClipToOutline(round);
    }

    public void setShowText(boolean show) {
        setProgressTextVisible(show);
    }

    public void updateProgress(int progress) {
        // The int goes through max scaling and is applied without animation.
        setProgress(progress);
    }

}
