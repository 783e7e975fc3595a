/*
 * Drives the clean result's reveal from an integer animator. Each frame sets the activity's
 * progress ring to the value, capped at 100. From 100 on it shows the tips, amount and dots views,
 * and from 150 on it also shows the bottom bar unless showCleanDone was set.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import com.priravan.market.ui.CleanTmsActivity;

/**
 * Runs the clean result's ring from 0 to 150: the ring fills to 100, and past it the dots, the
 * cleaned amount and the line below show.
 */
public class ResultAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final CleanTmsActivity activity;
    private final View tips;
    private final View amount;
    private final View dots;
    private final boolean showCleanDone;

    public ResultAnimatorListener(CleanTmsActivity activity, View tips, View amount, View dots, boolean showCleanDone) {
        this.activity = activity;
        this.tips = tips;
        this.amount = amount;
        this.dots = dots;
        this.showCleanDone = showCleanDone;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an integer animator, such as ValueAnimator.ofInt gives; a float animator
        // would throw ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        CleanTmsActivity.getProgressView(activity).setProgress(Math.min(value, 100));
        if (value >= 100) {
            tips.setVisibility(View.VISIBLE);
            amount.setVisibility(View.VISIBLE);
            dots.setVisibility(View.VISIBLE);
        }
        // Example: at 120 the ring stays full at 100 and the three views are visible, while the
        // bottom bar waits for 150.
        if (value >= 150 && !showCleanDone) {
            CleanTmsActivity.getBottomBar(activity).setVisibility(View.VISIBLE);
        }
    }
}
