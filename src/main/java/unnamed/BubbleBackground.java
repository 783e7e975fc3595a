/*
 * Draws an optional ring in the second colour and, over it, an arc in the first colour whose start
 * and sweep animate from 0 to 360 degrees. start resets both angles to 0 and runs two
 * nineoldandroids ObjectAnimators through the angle and arc Property objects, and every set call
 * invalidates the drawable so each animation frame redraws. onBoundsChange keeps an inset copy of
 * the bounds that draw uses. stop cancels the animators and leaves the angles where they were.
 */
package unnamed;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class BubbleBackground extends Drawable implements Animatable {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(2);

    /**
     * Drawing rectangle inset by half the stroke plus half a pixel, kept up to date by
     * onBoundsChange.
     */
    private final RectF bounds = new RectF();
    private boolean showBackground = true;

    /**
     * Index 0 is the arc colour, which setColor changes; index 1 is the ring colour.
     */
    private int[] colors;
    private float strokeWidth;
    private boolean running;
    private Paint paint;
    private float sweepAngle;
    private float startAngle;
    private ObjectAnimator angleAnimator;
    private ObjectAnimator arcAnimator;

    /**
     * Lets angleAnimator drive sweepAngle; arcProperty below does the same for startAngle through
     * arcAnimator.
     */
    private Property<BubbleBackground, Float> angleProperty =
            new Property<BubbleBackground, Float>(Float.class, "angle") {
                @Override
                public Float get(BubbleBackground object) {
                    return object.getSweepAngle();
                }

                @Override
                public void set(BubbleBackground object, Float value) {
                    object.setSweepAngle(value);
                }
            };

    private Property<BubbleBackground, Float> arcProperty =
            new Property<BubbleBackground, Float>(Float.class, "arc") {
                @Override
                public Float get(BubbleBackground object) {
                    return object.getStartAngle();
                }

                @Override
                public void set(BubbleBackground object, Float value) {
                    object.setStartAngle(value);
                }
            };

    public BubbleBackground(Context context, float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.colors = new int[2];
        colors[0] = context.getResources().getColor(R.color.badge_view_text);
        colors[1] = context.getResources().getColor(R.color.badge_view_background);
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colors[0]);
        initAnimators();
    }
    
    public void setColor(int color){
    	this.colors[0] = color;
    	invalidateSelf();
    }

    public void setBackgroundEnabled(boolean enabled){
        this.showBackground = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float centerX = (bounds.left + bounds.right) / 2;
        float centerY = (bounds.top + bounds.bottom) / 2;
        if (showBackground) {
            paint.setColor(colors[1]);
            canvas.drawCircle(centerX, centerY, centerX - 1.5f, paint);
        }
        // the canvas is rotated by -90 degrees so the arc starts at the top, within a save of its own
        int saved = canvas.save();
        canvas.rotate(-90f, centerX, centerY);
        // The locals are named crosswise: drawArc gets the startAngle field as its start and the
        // sweepAngle field as its sweep. Example: start 90 and sweep 180, after the -90 rotation,
        // draw from the rightmost point clockwise round the bottom to the leftmost.
        float startAngle = this.sweepAngle;
        float sweepAngle = this.startAngle;
        paint.setColor(colors[0]);
        canvas.drawArc(bounds, sweepAngle, startAngle, false, paint);
        canvas.restoreToCount(saved);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: bounds 0 to 40 with stroke 3 give 2 to 38, so a stroke centred on the edge
        // stays inside the drawable.
        this.bounds.left = bounds.left + strokeWidth / 2f + 0.5f;
        this.bounds.right = bounds.right - strokeWidth / 2f - 0.5f;
        this.bounds.top = bounds.top + strokeWidth / 2f + 0.5f;
        this.bounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
    }

    private void initAnimators(){
        // Each animator has one target value, so it runs from the property's value at start, which
        // start resets to 0. The sweep grows linearly to 360 in 3000 ms; the start accelerates to
        // 360 over 2000 ms after 60 ms, so at 1560 ms the sweep is about 187 degrees and the start
        // about 114.
        angleAnimator = ObjectAnimator.ofFloat(this, angleProperty, 360);
        angleAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        angleAnimator.setDuration(3000);
        angleAnimator.setRepeatCount(0);
        arcAnimator = ObjectAnimator.ofFloat(this, arcProperty, 360);
        arcAnimator.setInterpolator(ACCELERATE_INTERPOLATOR);
        arcAnimator.setDuration(2000);
        arcAnimator.setRepeatCount(0);
        arcAnimator.setStartDelay(60);
    }

    @Override
    public void start() {
        // A start while running is ignored, so the angles are not reset mid-animation; a caller
        // wanting a restart calls stop first.
        if (isRunning()) {
            return;
        }
        running = true;
        sweepAngle = startAngle = 0;
        angleAnimator.start();
        arcAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        // Cancelling leaves both angles at their current values, so a stopped bubble keeps its
        // partial arc.
        running = false;
        angleAnimator.cancel();
        arcAnimator.cancel();
        invalidateSelf();
    }

    /**
     * running is cleared only by stop, not when the animators finish on their own, so a later
     * start needs a stop first.
     */
    @Override
    public boolean isRunning() {
        return running;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidateSelf();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidateSelf();
    }

    public float getStartAngle() {
        return startAngle;
    }


}
