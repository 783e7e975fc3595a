/*
 * Animation listener for the clean-up screen's sliding scan list; only the end of the animation
 * does anything.
 */
package unnamed;

import android.view.animation.Animation;

import com.priravan.market.ui.CleanTmsActivity;

/** When the scan list has slid up, the result block takes its place. */
public class SlideUpListener implements Animation.AnimationListener {
    private final CleanTmsActivity activity;

    public SlideUpListener(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Nothing happens if the activity has stopped or the result is already shown; the flag is
        // set before the view is built so a second end event cannot build it twice.
        if (!activity.stopped && !CleanTmsActivity.isResultShown(activity)) {
            CleanTmsActivity.markResultShown(activity, true);
            CleanTmsActivity.buildResultView(activity, true);
        }
    }
}
