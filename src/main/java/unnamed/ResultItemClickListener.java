/*
 * Hands taps on the search result list to the result adapter held by the activity. That adapter
 * must already be set, as SearchHandler does when results arrive.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.ralrenex.market.gui.GoMarketSearchActivity;

/** A tapped search result opens the soft's page. */
public class ResultItemClickListener implements AdapterView.OnItemClickListener {
    private final GoMarketSearchActivity activity;

    public ResultItemClickListener(GoMarketSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoMarketSearchActivity.getResultAdapter(activity).onItemClick(parent, view, position, id);
    }
}
