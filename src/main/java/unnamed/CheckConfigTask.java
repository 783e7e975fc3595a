package unnamed;

import java.util.Vector;

import cn.ralrenex.market.gui.AppListFetcher;
import cn.ralrenex.market.gui.GoMarketHome;

/**
 * The home page's configuration, fetched once: the category its category link opens (the first
 * category of the server), then the check for the market's update.
 */
public class CheckConfigTask implements Runnable {
    private final GoMarketHome home;
    private final String path;

    public CheckConfigTask(GoMarketHome home, String path) {
        this.home = home;
        this.path = path;
    }

    @Override
    public void run() {
        Vector categories = AppListFetcher.fetchCategories(false);
        if (!categories.isEmpty()) {
            GoMarketHome.setCategoryUrl(home, ((String[]) categories.get(0))[0]);
        }
        GoMarketHome.setConfigChecked(home, true);
        Logger.debug("config checked from " + path);
        GoMarketHome.doCheckUpdate(home);
    }
}
