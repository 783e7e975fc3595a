/*
 * Wraps a platform ValueAnimator built from whole numbers and passes duration, update listeners
 * and start straight to it; the inner animator is never exposed.
 */
package unnamed;

import android.animation.ValueAnimator;

/** A whole-number animator of the older screens. */
public class IntAnimator {
    private final ValueAnimator animator;

    private IntAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    /**
     * The values are used as given, stepped through in order.
     */
    public static IntAnimator ofInt(int[] values) {
        return new IntAnimator(ValueAnimator.ofInt(values));
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public void start() {
        animator.start();
    }
}
