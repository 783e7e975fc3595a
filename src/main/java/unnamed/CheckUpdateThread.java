package unnamed;

import cn.ralrenex.market.gui.GoMarketHome;

/** Asks the server for the market's update once; when there is one, the home page offers it. */
public class CheckUpdateThread extends Thread {
    private final GoMarketHome home;
    private final String path;

    public CheckUpdateThread(GoMarketHome home, String path) {
        this.home = home;
        this.path = path;
    }

    @Override
    public void run() {
        DataLoader.getInstance(home).fetchUpdate(path);
        GoMarketHome.setUpdateChecked(home, true);
        SoftItem update = FavoritesManager.getCachedUpdate();
        if (update != null) {
            GoMarketHome.setAlertMessage(home, update.getFileName());
            GoMarketHome.getHandler(home).post(new Runnable() {
                @Override
                public void run() {
                    GoMarketHome.doShowUpdateDialog(home);
                }
            });
        }
    }
}
