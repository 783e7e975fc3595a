package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.priravan.market.ui.CleanTmsActivity;

/** When the scan header has faded out, the size texts are taken off the screen. */
public class FadeOutListener implements Animation.AnimationListener {
    private final CleanTmsActivity activity;

    public FadeOutListener(CleanTmsActivity activity) {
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
        CleanTmsActivity.getSizeText(activity).setVisibility(View.INVISIBLE);
        CleanTmsActivity.getSizeUnitText(activity).setVisibility(View.INVISIBLE);
    }
}
