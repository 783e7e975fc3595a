package unnamed;

import android.view.animation.Animation;

import com.priravan.market.ui.CleanTmsActivity;

/** Keeps the clean page's light sweep going while the page runs, and cancels it once the page stopped. */
public class BackLightListener implements Animation.AnimationListener {
    private final CleanTmsActivity activity;

    public BackLightListener(CleanTmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (activity.stopped) {
            animation.cancel();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
