package unnamed;

import cn.ralrenex.market.gui.GoMainActivity;

/** A package went: the main screen's update count follows. */
public class PackageRemovedTask implements Runnable {
    private final GoMainActivity main;

    public PackageRemovedTask(GoMainActivity main) {
        this.main = main;
    }

    @Override
    public void run() {
        GoMainActivity.refreshBadge(main);
    }
}
