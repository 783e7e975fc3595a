package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * This class performs the graphical effect used at the edges of scrollable widgets
 * when the user scrolls beyond the content bounds.
 * 
 * <p>EdgeGlow is stateful. Call setSize() to set the bounds or call setScale() when the user's
 * touch interaction indicates that they are dragging the glow away from an edge.
 * Call release() to indicate that the widget pulling the glow has released it.
 * At this point the glow will fade away.</p>
 * 
 * <p>Each EdgeGlow instance can only represent the affect for one edge. If a View needs
 * multiple EdgeGlows (say, for a scrollable list that can be scrolled in 2 dimensions) the View
 * should create multiple EdgeGlow instances and pass motion events appropriately.</p>
 */
public class EdgeGlow implements FrameRenderer {
    /**
     * Precomputed sin and cos of 30 degrees, used in setSize for the circle segment geometry.
     */
    private static final float SIN_30 = (float) Math.sin(30.0 * Math.PI / 180.0f);
    private static final float COS_30 = (float) Math.cos(30.0 * Math.PI/ 180.0f);
    
    // Time in ms of the pull animation
    private static final int DURATION = 167;
    
    /**
     * Holds one of the STATE_* values below. It starts as 0, which is STATE_IDLE.
     */
    private int state = 0;

    // Fraction of the width and height used to size the glow
    private static final float MAX_GLOW_SCALE = .75f;

    // Radius of the animated circle glow, based on the width of the effect
    private float glowRadius;

    // Factor applied to the glow's height, at most 1
    private float glowScaleX;
    
    // Scale along the Y axis
    private float glowScaleY;

    private final Rect bounds = new Rect();
    private final Paint paint = new Paint();

    private float targetCenterFraction = 0.5f;
    private float centerFraction = 0.5f;

    private long startTime;
    private float startAlpha;
    private float glowAlpha;
    private float targetAlpha;
    private float pullDistance;
    private float startScale;
    private float targetScale;
    private float duration;

    private final Interpolator interpolator;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RECEDE = 3;
    private static final int STATE_PULL_DECAY = 4;

    // How much dragging should effect the height of the glow image.
    private static final int PULL_GLOW_BEGIN = 0;

    /**
     * Multiplier applied to each pull delta when raising alpha. Alpha is capped at 0.5 in
     * onPullWithCenter.
     */
    private static final float MIN_PULL_EFFECT = 0.8f;

    /**
     * Construct a new EdgeEffect with a theme appropriate for the provided context.
     * @param context  Context used to provide theming to the EdgeEffect
     */
    public EdgeGlow(Context context) {
        paint.setAntiAlias(true);
        int color = 0;
        try {
            // The themed glow color is read by reflection from internal framework styleables. Any
            // failure leaves color at 0.
            Class<?> R_styleable = Class.forName("com.android.internal.R$styleable");
            Field EdgeEffectField = R_styleable.getField("EdgeEffect");
            int[] EdgeEffect = (int[]) EdgeEffectField.get(null);
            TypedArray array = context.obtainStyledAttributes(EdgeEffect);
            Field EdgeEffect_colorEdgeEffectField = R_styleable.getField("EdgeEffect_colorEdgeEffect");
            Object obj = EdgeEffect_colorEdgeEffectField.get(null);
            int EdgeEffect_colorEdgeEffect = Integer.parseInt(obj.toString());
            int themedColor = array.getColor(EdgeEffect_colorEdgeEffect, 0xff666666);
            array.recycle();
            color = themedColor;
        } catch (Exception e) {
            // the internal attributes could not be read, color stays 0
        }
        final int themeColor = color;
        // The alpha is forced to 0x33 and the RGB is kept. For example, 0xff666666 becomes
        // 0x33666666, and a failed lookup gives 0x33000000.
        paint.setColor((themeColor & 0x00ffffff) | 0x33000000);
        paint.setStyle(Paint.Style.FILL);
        // SRC_ATOP draws the glow only where the destination already has content.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Initialize and construct an EdgeGlow instance on supported platform. return null on not
     * supported.
     * @param context the context
     * @return the EdgeGlow instance
     */
    public static EdgeGlow create(Context context) {
        // Returns null below API 21 or when the themed resource is missing.
        EdgeGlow glow = null;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                return new EdgeGlow(context);
            } catch (Resources.NotFoundException e) {
                Logger.warn("Viewpager EdgeEffect resource not found");
                Logger.logException(e);
            }
        }
        return glow;
    }

    /**
     * Set the size of this edge effect in pixels.
     * 
     * @param width Effect width in pixels
     * @param height Effect height in pixels
     */
    @Override
    public void setSize(int width, int height) {
        // With width 400: r = 400*0.75/0.5 = 600, and y = 600*(1-0.866), about 80, which is the
        // height of the circle cap.
        final float r = width * MAX_GLOW_SCALE / SIN_30;
        final float y = r - COS_30 * r;
        final float h = height * MAX_GLOW_SCALE / SIN_30;
        final float or = h - (COS_30 * h);
        
        glowRadius = r;
        // Flattens the glow so its vertical extent matches the height-based cap. It is capped at
        // 1, and is 1 when y is 0.
        glowScaleX = y > 0 ? Math.min(or / y, 1.f) : 1.f;
        // The bounds height is limited to the cap height so the clip shows only the visible
        // segment of the circle.
        bounds.set(bounds.left, bounds.top, width, (int) Math.min(height, y));
    }

    /**
     * Reports if this EdgeEffect's animation is finished.
     * 
     * @return true if animation is finished, false if drawing should continue on the next frame.
     */
    @Override
    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    /**
     * A view should call this when content is pulled away from an edge by the user.
     * This will update the state of the current visual effect and its associated animation.
     * The host view should always {@link android.view.View#invalidate()} after this
     * and draw the results accordingly.
     * 
     * <p>Views using EdgeEffect should favor {@link #onPullWithCenter(float, float)} when the displacement
     * of the pull point is known.</p>
     *
     * @param deltaDistance Change in distance since the last call. Values may be 0 (no change) to
     *                      1.f (full length of the view) or negative values to express change
     *                      back toward the edge reached to initiate the effect.
     */
    @Override
    public void setScale(float deltaDistance) {
        onPullWithCenter(deltaDistance, 0.5f);
    }

    /**
     * A view should call this when content is pulled away from an edge by the user.
     * This will update the state of the current visual effect and its associated animation.
     * The host view should always {@link android.view.View#invalidate()} after this
     * and draw the results accordingly.
     *
     * @param deltaDistance Change in distance since the last call. Values may be 0 (no change) to
     *                      1.f (full length of the view) or negative values to express change
     *                      back toward the edge reached to initiate the effect.
     * @param displacement The displacement from the starting side in the range of 0-1.
     *                     The center is 0.5f.
     */
    
    public void onPullWithCenter(float deltaDistance, float displacement) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        targetCenterFraction = displacement;
        // A new pull is ignored while the post-pull decay is still running. The target center is
        // still updated above.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }
        if (state != STATE_PULL) {
            glowScaleY = Math.max(PULL_GLOW_BEGIN, glowScaleY);
        }
        state = STATE_PULL;

        startTime = now;
        duration = DURATION;

        // The accumulated distance drives the height. Negative deltas shrink it back toward the
        // edge.
        pullDistance += deltaDistance;

        float distance = Math.abs(deltaDistance);
        glowAlpha = Math.min(0.5f, glowAlpha + (distance * MIN_PULL_EFFECT));

        float scale;

        if (pullDistance == 0) {
            glowScaleY = scale = 0;
        } else {
            // Height grows with the square root of pull times bounds height. The expression is
            // clamped at 0 and rescaled by 0.7, and it stays 0 until about 1/(1-0.3)^2 ≈ 2 units
            // are reached.
            scale =
                (float) (Math.max(0, 1 - 1 / Math.sqrt(Math.abs(pullDistance) * bounds.height())
                    - 0.3f) / 0.7f);
            glowScaleY = scale;
        }

        // Start equals target so the pull holds steady until update() moves it to decay.
        startAlpha = glowAlpha;
        targetAlpha = glowAlpha;
        startScale = scale;
        targetScale = scale;
    }
    
    /**
     * A view should call this when content is released. This will animate the
     * edge glow off.
     */

    @Override
    public void release() {
        // The distance is reset even when no pull is active, so the next pull starts from zero.
        pullDistance = 0; 
        if (state != STATE_PULL && state != STATE_PULL_DECAY) {
            return;
        }
        state = STATE_RECEDE;
        startAlpha = glowAlpha;
        startScale = glowScaleY;

        targetAlpha = 0.f;
        targetScale = 0.f;

        startTime = AnimationUtils.currentAnimationTimeMillis();
        // Recede animates alpha and height to 0 over 600 ms.
        duration = 600;
    }
    

    /**
     * Draw into the provided canvas. Assumes that the canvas has been rotated
     * accordingly and the size has been set. The effect will be drawn the full
     * width of the X axis, growing upward.
     *
     * @param canvas Canvas to draw into
     * @return true if drawing should continue beyond this frame to continue the
     *         animation
     */
    @Override
    public boolean drawFrame(Canvas canvas) {
        update();

        final int count = canvas.save();
        final float centerX = bounds.centerX();
        final float centerY = bounds.height() - glowRadius;

        // The vertical scale is clamped at 1 and combined with glowScaleX to flatten the circle.
        // The pivot is at the top edge.
        canvas.scale(1.f, Math.min(glowScaleY, 1.f) * glowScaleX, centerX, 0);

        // Shifts the glow toward the pull point. With a center of 0.75 and width 400 the shift is
        // 400*0.25/2 = 50 px.
        final float displacement = Math.max(0, Math.min(centerFraction, 1)) - 0.5f;
        float translateX = bounds.width() * displacement / 2;
        canvas.clipRect(bounds);
        canvas.translate(translateX, 0);
        paint.setAlpha((int) (0xff * glowAlpha));
        canvas.drawCircle(centerX, centerY, glowRadius, paint);
        canvas.restoreToCount(count);

        boolean oneLastFrame = false;
        // An extra frame is requested after going idle so the final, empty state is drawn.
        if (state == STATE_RECEDE && glowScaleY == 0) {
            state = STATE_IDLE;
            oneLastFrame = true;
        }

        return state != STATE_IDLE || oneLastFrame;
    }
    
    private void update() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        // The animation is always driven by elapsed time, clamped to 1. duration must be non-zero,
        // which holds once a pull or release has set it.
        final float t = Math.min((time - startTime) / duration, 1.f);

        final float interp = interpolator.getInterpolation(t);

        glowAlpha = startAlpha + (targetAlpha - startAlpha) * interp;
        glowScaleY = startScale + (targetScale - startScale) * interp;
        // The center eases halfway toward its target on each frame, independent of time.
        centerFraction = (centerFraction + targetCenterFraction) / 2;

        // 0.999 absorbs float error so the state still advances at the end of an animation.
        if (t >= 0.999f) {
            switch (state) {
                case STATE_PULL:
                    // A finished pull starts a 2 second fade to zero unless the user releases
                    // first.
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 2000;
                    startAlpha = glowAlpha;
                    startScale = glowScaleY;
                    targetAlpha = 0.f;
                    targetScale = 0;
                    break;
                case STATE_ABSORB:
                    state = STATE_RECEDE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 600;
                    startAlpha = glowAlpha;
                    startScale = glowScaleY;
                    targetAlpha = 0.f;
                    targetScale = 0;
                    break;
                case STATE_PULL_DECAY:
                    // A decay that has ended moves straight on. Its values are already at zero.
                    state = STATE_RECEDE;
                    break;
                case STATE_RECEDE:
                    state = STATE_IDLE;
                    break;
                default:
                    break;
            }
        }
    }
}
