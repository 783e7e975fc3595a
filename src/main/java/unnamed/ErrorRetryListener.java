package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoMarketHome;

/** Retry after a failed load: the tab shown loads again. */
public class ErrorRetryListener implements DialogInterface.OnClickListener {
    private final GoMarketHome home;

    public ErrorRetryListener(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        home.reloadCurrentTab();
    }
}
