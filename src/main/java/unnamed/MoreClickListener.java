package unnamed;

import android.view.View;

import cn.ralrenex.market.gui.GoMarketSearchActivity;

/** The "more" button of the hot words: their next page (the grid is view 1 of the page). */
public class MoreClickListener implements View.OnClickListener {
    private final GoMarketSearchActivity activity;

    public MoreClickListener(GoMarketSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((HotWordGridView) activity.findViewById(1)).showNextPage();
    }
}
