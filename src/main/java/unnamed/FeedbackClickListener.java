/*
 * Routes clicks on the problem screen by view id: submit hands the activity to its static
 * submitFeedback, cancel finishes it, and clicks on any other view do nothing.
 */
package unnamed;

import android.view.View;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoSoftProblemsActivity;

/** The problem report's buttons: submit sends it, cancel closes the screen. */
public class FeedbackClickListener implements View.OnClickListener {
    private final GoSoftProblemsActivity activity;

    public FeedbackClickListener(GoSoftProblemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFeedSubmit) {
            GoSoftProblemsActivity.submitFeedback(activity);
        } else if (v.getId() == R.id.btnFeedCancel) {
            activity.finish();
        }
    }
}
