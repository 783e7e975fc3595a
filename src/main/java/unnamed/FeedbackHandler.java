/*
 * Shows the result of a feedback submission for whichever of two screens built the handler. Each
 * constructor fills only one screen field, so only one of the two branches in handleMessage does
 * anything. Messages other than MSG_SUBMITTED are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoMarketFeedBack;
import cn.ralrenex.market.gui.GoSoftProblemsActivity;

/**
 * The answer to a sent feedback (MSG_SUBMITTED, arg1 the answer's code) on the main thread: the
 * progress goes, a toast tells the result, and on success the screen closes.
 */
public class FeedbackHandler extends Handler {
    public static final int MSG_SUBMITTED = 1;
    private GoSoftProblemsActivity problems;
    private GoMarketFeedBack feedBack;

    public FeedbackHandler(GoSoftProblemsActivity activity) {
        // Bound to the main looper, so the dialog, toast and finish calls run on the UI thread
        // even when the message is sent from a worker thread.
        super(Looper.getMainLooper());
        this.problems = activity;
    }

    public FeedbackHandler(GoMarketFeedBack activity) {
        super(Looper.getMainLooper());
        this.feedBack = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SUBMITTED) {
            return;
        }
        // Only 200 counts as success; every other code fails, including the -1 the submit threads
        // send when building the request fails.
        boolean ok = msg.arg1 == 200;
        if (problems != null) {
            problems.dismissLoadingDialog();
            Toast.makeText(problems, ok ? R.string.str_feedback_success : R.string.str_feedback_failed,
                    Toast.LENGTH_SHORT).show();
            if (ok) {
                problems.finish();
            }
        }
        if (feedBack != null) {
            feedBack.dismissProgressDialog();
            Toast.makeText(feedBack, ok ? R.string.str_feedback_success : R.string.str_feedback_failed,
                    Toast.LENGTH_SHORT).show();
            if (ok) {
                GoMarketFeedBack.closeInstance();
            } else {
                // On failure the submit button is enabled again, so the user can retry from the
                // same form.
                GoMarketFeedBack.getSubmitButton(feedBack).setEnabled(true);
            }
        }
    }
}
