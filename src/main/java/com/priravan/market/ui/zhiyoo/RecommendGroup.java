package com.priravan.market.ui.zhiyoo;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * The forum recommendation tab group.
 */
public class RecommendGroup {

    /**
     * Listener of the "n new items" reminder fade: the reminder view is hidden once the fade is
     * over.
     */
    public static class UpdateReminderAnimatorListener extends AnimatorListenerAdapter {
        private final View mView;

        public UpdateReminderAnimatorListener(View view) {
            mView = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mView != null) {
                mView.setVisibility(View.GONE);
            }
        }
    }
}
