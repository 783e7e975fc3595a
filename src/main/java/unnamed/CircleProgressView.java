/*
 * Draws two stroked arcs in the same oval: a track over the whole sweep and a progress arc over
 * progress percent of it, painted with a sweep gradient from the start through the middle to the
 * end colour. The stroke width comes from the progress paint, which callers set through
 * getProgressPaint, and is copied to the track on every draw. Only setProgress invalidates; the
 * other setters take effect at the next draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.View;

/** An arc from a start angle over a sweep: the track, and the progress part of it (0 to 100). */
public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle;
    private float sweepAngle = 360.0F;
    private int startColor;
    private int middleColor;
    private int endColor;
    private int textColor;
    private int radius;
    private int progress;

    public CircleProgressView(Context context) {
        super(context);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public void setSweepAngle(float angle) {
        sweepAngle = angle;
    }

    public void setStartColor(int color) {
        startColor = color;
    }

    public void setMiddleColor(int color) {
        middleColor = color;
    }

    public void setEndColor(int color) {
        endColor = color;
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        // The alpha is set after the colour because setColor also replaces the alpha; 80 of 255
        // leaves the track faint.
        trackPaint.setAlpha(80);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public Paint getProgressPaint() {
        return progressPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = progressPaint.getStrokeWidth();
        trackPaint.setStrokeWidth(stroke);
        // The oval is inset by the stroke width so the thick arc is not cut at the view's edges.
        // Example: a 200x200 view with stroke 10 gives the oval (10,10,190,190).
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, startAngle, sweepAngle, false, trackPaint);
        // The progress runs from the start colour through the middle one to the end colour.
        SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(), new int[]{startColor, middleColor, endColor}, null);
        Matrix rotation = new Matrix();
        // A SweepGradient begins at 0 degrees (3 o'clock). Rotating it by startAngle puts the
        // start colour where the arc begins.
        rotation.setRotate(startAngle, oval.centerX(), oval.centerY());
        gradient.setLocalMatrix(rotation);
        progressPaint.setShader(gradient);
        // The progress arc covers the given percentage of the sweep. Example: a sweep of 270 and
        // progress 40 draw 270*40/100 = 108 degrees.
        canvas.drawArc(oval, startAngle, sweepAngle * progress / 100.0F, false, progressPaint);
    }
}
