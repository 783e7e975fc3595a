/*
 * Reacts to a finished subject request: only status 200 is acted on, and then the subject screen's
 * adapter is told on the screen's thread that its data changed.
 */
package unnamed;

import com.priravan.market.ui.SubjectDetailActivity;

/** Told the subject request's result: a loaded page refreshes the subject's list. */
public class SubjectRequestListener {

    private final SubjectDetailActivity activity;

    public SubjectRequestListener(SubjectDetailActivity activity) {
        this.activity = activity;
    }

    public void onResult(int code, String url) {
        // Any other code, such as a failed request, leaves the list as it is.
        if (code != 200) {
            return;
        }
        // The request can finish off the main thread, so the refresh is posted to the activity.
        activity.post(new Runnable() {
            @Override
            public void run() {
                SubjectAdapter adapter = SubjectDetailActivity.getAdapter(activity);
                // The adapter may not exist yet if the list has not been built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
