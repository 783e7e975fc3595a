/*
 * Resizes an activity's content view to fit the window's visible frame, for example while the soft
 * keyboard covers part of the screen. Each constructor registers a global-layout listener on the
 * content view. Every layout pass posts a task that recomputes the height and reports the result
 * through onContentHeightChanged. attach builds a tracker for the activity's own content view,
 * looked up by id, while the public constructor accepts any view. The last applied height and the
 * last visible height stay on the tracker, so a repeated layout pass with the same frame does no
 * work.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoActivity;

public class ActivityTracker {

    private MarketBaseActivity activity;
    private View contentView;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * barHeight is the status bar height when translucent status is on, otherwise 0; adjustment is
     * added back into the shrunk height.
     */
    int barHeight = 0;
    int adjustment = 0;
    private int lastVisibleHeight;
    int lastHeight = 0;

    public static void attach(MarketBaseActivity activity) {
        if (activity == null) {
            return;
        }
        // The tracker is not stored anywhere; the listener registered on the view tree keeps it
        // reachable.
        new ActivityTracker(activity);
    }

    public ActivityTracker(final MarketBaseActivity activity, View contentView) {
        this.activity = activity;
        this.barHeight = activity.isTranslucentStatusEnabled() ? activity.getStatusBarHeight() : 0;
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height change is posted rather than done inside the callback, because
                // adjustLayoutHeight calls requestLayout, and that triggers a later layout pass.
                activity.runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MarketBaseActivity.getCurrentActivity() == null) {
                            return;
                        }
                        adjustLayoutHeight();
                        activity.onContentHeightChanged(layoutParams.height);
                    }
                }, 0L);
            }
        });
        // The posted task reads layoutParams later, so assigning it after the listener is
        // registered still leaves it set before first use.
        this.layoutParams = this.contentView.getLayoutParams();
    }

    private ActivityTracker(final MarketBaseActivity activity) {
        this.activity = activity;
        this.barHeight = activity.isTranslucentStatusEnabled() ? activity.getStatusBarHeight() : 0;
        this.contentView = activity.findViewById(2131297498);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity.runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MarketBaseActivity.getCurrentActivity() == null
                                || MarketBaseActivity.getTopActivity() instanceof VideoActivity) {
                            return;
                        }
                        adjustLayoutHeight();
                        activity.onContentHeightChanged(layoutParams.height);
                    }
                }, 0L);
            }
        });
        this.layoutParams = this.contentView.getLayoutParams();
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    // Shrinks the content view while something (e.g. the soft keyboard) covers more than a quarter of the root view
    private void adjustLayoutHeight() {
        // Returns early when the visible frame is unchanged since the last applied resize.
        int visibleHeight = getVisibleHeight();
        if (visibleHeight == this.lastVisibleHeight) {
            return;
        }
        int activityHeight = this.contentView.getRootView().getHeight();
        int heightDiff = activityHeight - visibleHeight;

        // Worked example: a root height of 2000 with a visible height of 1200 gives a diff of 800,
        // which is more than 500, so the height becomes 2000 minus the dimension minus 800 minus
        // barHeight plus adjustment. Below a quarter, the full root height is kept.
        if (heightDiff > activityHeight / 4) {
            activityHeight = activityHeight
                    - this.activity.getDimensionPixelSize(2131165267)
                    - heightDiff
                    - this.barHeight + this.adjustment;
        } else if (AppSessionState.screenHeight == this.barHeight + visibleHeight
                || DeviceUtils.isFullScreenDevice()) {
            this.adjustment = this.barHeight;
        }

        // Skips the resize when the height matches the last applied one or
        // AppSessionState.contentHeight.
        if (this.lastHeight == activityHeight
                || activityHeight == AppSessionState.contentHeight) {
            return;
        }

        this.layoutParams.height = activityHeight;
        this.lastHeight = activityHeight;
        this.contentView.requestLayout();
        // Recorded only after a resize is applied, so a frame that never produced a resize is
        // re-evaluated on the next pass.
        this.lastVisibleHeight = visibleHeight;
    }
}
