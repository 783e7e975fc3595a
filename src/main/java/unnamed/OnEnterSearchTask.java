package unnamed;

import cn.ralrenex.market.gui.GoMarketSearchActivity;

/** Runs a search of the search page's text (off the main thread); searchId names the search. */
public class OnEnterSearchTask implements Runnable {
    private final GoMarketSearchActivity activity;
    private final String searchId;

    public OnEnterSearchTask(GoMarketSearchActivity activity, String searchId) {
        this.activity = activity;
        this.searchId = searchId;
    }

    @Override
    public void run() {
        GoMarketSearchActivity.startSearchWith(activity, searchId);
    }
}
