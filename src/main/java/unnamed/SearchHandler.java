/*
 * Bound to the main looper, so search threads can send messages here while every view change
 * happens on the UI thread. Each code switches between the loading and result layouts. Finished
 * results get a fresh ResultAdapter, installed on both the activity and the list;
 * ResultItemClickListener depends on that.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoMarketSearchActivity;

/**
 * The search page's main-thread messages: 19 the results are in (arg1 1: the search began, show
 * the spinner), 2 the search is over, 11 and 14 the network or the search failed.
 */
public class SearchHandler extends Handler {
    private final GoMarketSearchActivity activity;

    public SearchHandler(GoMarketSearchActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive once the activity is finishing, or before its result layout exists,
        // are dropped without touching any view.
        if (activity.isFinishing() || GoMarketSearchActivity.getResultLayout(activity) == null) {
            return;
        }
        switch (msg.what) {
            case 19:
                // An arg1 of 1 marks the start; any other value means the results are ready.
                if (msg.arg1 == 1) {
                    GoMarketSearchActivity.getResultLayout(activity).setVisibility(View.GONE);
                    GoMarketSearchActivity.getLoadingLayout(activity).setVisibility(View.VISIBLE);
                } else {
                    // A new adapter wraps the activity's current results list each time, and its
                    // constructor does not keep the ListView.
                    ResultAdapter adapter = new ResultAdapter(activity, activity.results,
                            GoMarketSearchActivity.getResultListView(activity));
                    GoMarketSearchActivity.setResultAdapter(activity, adapter);
                    GoMarketSearchActivity.getResultListView(activity).setAdapter(adapter);
                    GoMarketSearchActivity.getResultLayout(activity).setVisibility(View.VISIBLE);
                    GoMarketSearchActivity.getLoadingLayout(activity).setVisibility(View.GONE);
                }
                break;
            case 2:
                GoMarketSearchActivity.getLoadingLayout(activity).setVisibility(View.GONE);
                GoMarketSearchActivity.getResultLayout(activity).setVisibility(View.VISIBLE);
                break;
            // Both failure codes hide the spinner and show the network error toast, leaving the
            // result layout as it was.
            case 11:
            case 14:
                GoMarketSearchActivity.getLoadingLayout(activity).setVisibility(View.GONE);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;
            // Other codes do nothing.
            default:
                break;
        }
    }
}
