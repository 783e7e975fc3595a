/*
 * Keeps one Matrix that maps the drawable onto the view and rewrites it on each gesture. onTouch
 * gives every event to the scale detector, and to the gesture detector only while no pinch is in
 * progress, so a pinch never also drags. Each change ends in apply, which shifts the picture back
 * to fill or centre the view before the matrix is set on it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

/**
 * Touch handling of a GestureImageView: pinch to zoom, drag while zoomed, double tap to zoom in
 * or back to the fitted picture. The image matrix is the fitted matrix with the user's zoom and
 * drag applied after it.
 */
public class GestureTouchListener implements View.OnTouchListener {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final GestureImageView view;
    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted picture, kept between 1 and MAX_ZOOM by zoomBy.
     */
    private float zoom = 1f;

    public GestureTouchListener(GestureImageView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (isZoomed()) {
                            // dx and dy are how far the finger moved back, so negating them moves
                            // the picture with the finger; apply then keeps its edges from pulling
                            // inside the view.
                            matrix.postTranslate(-dx, -dy);
                            apply();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (isZoomed()) {
                            reset();
                        } else {
                            zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public boolean isZoomed() {
        // The small margin above 1 keeps float rounding after a zoom back out from counting the
        // picture as still zoomed.
        return zoom > 1.01f;
    }

    /** Fits the picture into the view, centred, at zoom 1. */
    public void reset() {
        zoom = 1f;
        matrix.reset();
        Drawable d = view.getDrawable();
        int w = view.getWidth();
        int h = view.getHeight();
        // Without a drawable, a laid-out size or an intrinsic size, the matrix stays identity.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        view.setImageMatrix(matrix);
    }

    /** The pager may take the touch unless the zoomed picture can still move sideways. */
    public boolean canParentIntercept() {
        if (!isZoomed() || !mapBounds()) {
            return true;
        }
        // An edge within a pixel of the view's side means the picture cannot scroll further that
        // way, so the pager may take the swipe.
        return bounds.left >= -1 || bounds.right <= view.getWidth() + 1;
    }

    private void zoomBy(float factor, float x, float y) {
        // The factor is clamped through the target zoom: at zoom 3, a factor of 2 gives target 4
        // and an applied factor of 4/3, which keeps zoom and the matrix in step.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, x, y);
        apply();
    }

    /** Keeps the picture on screen: centred on an axis where it is smaller than the view. */
    private void apply() {
        if (mapBounds()) {
            matrix.postTranslate(offset(bounds.left, bounds.right, view.getWidth()),
                    offset(bounds.top, bounds.bottom, view.getHeight()));
        }
        view.setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // Smaller than the view: centre it; for example, start 10 and end 110 in size 300 give
            // (300-100)/2-10 = 90, which moves the start to 100.
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: close a gap at the start or the end; otherwise leave it where it
        // is.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private boolean mapBounds() {
        Drawable d = view.getDrawable();
        if (d == null) {
            return false;
        }
        bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return true;
    }
}
