package unnamed;

import cn.ralrenex.market.gui.GoMainActivity;
import cn.ralrenex.market.gui.GoMarketHome;

/** A package came: the main screen's update count, or the home page's lists, follow. */
public class PackageAddedTask implements Runnable {
    private GoMainActivity main;
    private GoMarketHome home;

    public PackageAddedTask(GoMainActivity main) {
        this.main = main;
    }

    public PackageAddedTask(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void run() {
        if (main != null) {
            GoMainActivity.refreshBadge(main);
        } else {
            home.refreshList();
        }
    }
}
