package unnamed;

import cn.ralrenex.market.gui.GoMarketHome;

/**
 * After the home page showed its kept lists, fetches them anew; the page shows and keeps them
 * when done.
 */
public class LoadRecommendThread extends Thread {
    private final GoMarketHome home;

    public LoadRecommendThread(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void run() {
        String pageKey = GoMarketHome.getPageKey(home);
        GoMarketHome.doLoadRecommend(home, pageKey);
        GoMarketHome.doLoadFeatures(home, pageKey);
        GoMarketHome.getHandler(home).sendEmptyMessage(MessageHandler.MSG_LISTS);
    }
}
