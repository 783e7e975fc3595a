package unnamed;

import cn.ralrenex.market.gui.GoMainActivity;

/** The main screen's badges are brought up to date. */
public class RefreshTask implements Runnable {
    private final GoMainActivity main;

    public RefreshTask(GoMainActivity main) {
        this.main = main;
    }

    @Override
    public void run() {
        GoMainActivity.refreshBadge(main);
    }
}
