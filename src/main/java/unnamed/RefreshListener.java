package unnamed;

import cn.ralrenex.market.gui.GoMarketSearchActivity;

/** A pull on the search page runs the search again. */
public class RefreshListener implements ScrollRefreshView.OnRefreshListener {
    private final GoMarketSearchActivity activity;

    public RefreshListener(GoMarketSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        new Thread(new OnButtonSearchTask(activity, ClickLogger.getSessionId())).start();
    }
}
