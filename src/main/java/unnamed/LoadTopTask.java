package unnamed;

import cn.ralrenex.market.gui.GoMarketHome;

/** Loads the home banner's softs again, off the main thread; the page shows them when done. */
public class LoadTopTask implements Runnable {
    private final GoMarketHome home;
    private final String path;

    public LoadTopTask(GoMarketHome home, String path) {
        this.home = home;
        this.path = path;
    }

    @Override
    public void run() {
        GoMarketHome.doLoadRecommend(home, GoMarketHome.getPageKey(home));
        GoMarketHome.getHandler(home).sendEmptyMessage(MessageHandler.MSG_RECOMMEND);
    }
}
