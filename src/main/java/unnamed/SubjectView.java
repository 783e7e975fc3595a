/*
 * Builds the subject screen's page as a frame whose child is swapped as loading goes on.
 * createContent makes the frame and starts load. load shows a centered spinner, runs the
 * activity's fetchData on a background executor, and then posts back to the activity. The posted
 * step replaces the spinner with the activity's list on success, or with a retry text on failure.
 * Tapping that text calls load again, so the whole cycle repeats.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.SubjectDetailActivity;

/**
 * The subject screen's page: a spinner while the subject loads in the background, then its list,
 * or a "network error, tap to retry" text when the load failed.
 */
public class SubjectView extends PageView {

    private final SubjectDetailActivity activity;
    private FrameLayout frame;

    public SubjectView(SubjectDetailActivity activity, PageHost host) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View createContent() {
        frame = new FrameLayout(activity);
        // The frame must exist before load, because load clears and fills it.
        load();
        return frame;
    }

    private void load() {
        // Clearing first removes any earlier error text when a retry starts.
        frame.removeAllViews();
        frame.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // fetchData blocks, so it runs on the background thread; its result is final so
                // the posted task can read it.
                final boolean ok = activity.fetchData();
                // Views may only be changed on the UI thread, so the result is posted back to the
                // activity.
                activity.post(new Runnable() {
                    @Override
                    public void run() {
                        frame.removeAllViews();
                        if (ok) {
                            frame.addView(activity.createListView());
                        } else {
                            TextView error = new TextView(activity);
                            error.setGravity(Gravity.CENTER);
                            error.setText(R.string.network_retry);
                            error.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A retry restarts from the spinner and fetches again.
                                    load();
                                }
                            });
                            frame.addView(error);
                        }
                    }
                });
            }
        });
    }
}
