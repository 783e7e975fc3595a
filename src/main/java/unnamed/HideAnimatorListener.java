package unnamed;

import com.nineoldandroids.animation.Animator;
import android.view.View;

/**
 * Hides its view when the animation it listens to starts and again when it ends.
 */
public class HideAnimatorListener implements Animator.AnimatorListener {
    private View view;

    public HideAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        hideView();
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        hideView();
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    private void hideView() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
