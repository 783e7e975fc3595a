/*
 * A ScrollContainer tied to the clean activity that starts the recommended apps' load when it is
 * attached to a window. It shows the loading state at once and loads the data on a TaskExecutor
 * worker. Only if the load reports success does it switch the activity's content, on the UI
 * thread.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.ui.CleanTmsActivity;

/** The column that holds the clean result block and, below it, the recommended apps; it loads them once shown. */
public class ResultScrollContainer extends ScrollContainer {
    private final CleanTmsActivity activity;

    public ResultScrollContainer(Context context, CleanTmsActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CleanTmsActivity.showRecommendLoading(activity);
        // This runs on every attach, so attaching the view again starts a new load.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A false result gets no further call from here.
                if (CleanTmsActivity.loadRecommendData(activity)) {
                    activity.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            CleanTmsActivity.setContentView(activity);
                        }
                    });
                }
            }
        });
    }
}
