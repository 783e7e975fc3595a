package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ralrenex.market.gui.GoMarketHome;

/**
 * The home page's main-thread messages: MSG_RECOMMEND the banner's softs are in, MSG_LISTS the
 * banner and list were fetched anew (they are shown and kept), MSG_FETCHED a list request ended.
 */
public class MessageHandler extends Handler {
    public static final int MSG_FETCHED = 10;
    public static final int MSG_RECOMMEND = 52;
    public static final int MSG_LISTS = 53;
    private final GoMarketHome home;

    public MessageHandler(GoMarketHome home) {
        super(Looper.getMainLooper());
        this.home = home;
    }

    @Override
    public void handleMessage(Message msg) {
        if (home.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_LISTS:
                if (GoMarketHome.isRecommendLoaded(home)) {
                    GoMarketHome.getRecommendCache(home).write(GoMarketHome.getRecommendItems(home));
                }
                if (GoMarketHome.isFeaturesLoaded(home)) {
                    GoMarketHome.getFeaturesCache(home).write(GoMarketHome.getFeatureItems(home));
                }
                if (GoMarketHome.getListAdapter(home) != null) {
                    GoMarketHome.getListAdapter(home).notifyDataSetChanged();
                }
                // fall through: the banner too
            case MSG_RECOMMEND:
                if (GoMarketHome.getBanner(home) != null) {
                    GoMarketHome.getBanner(home).refreshLayout();
                    GoMarketHome.doUpdateHeaderVisibility(home);
                }
                break;
            case MSG_FETCHED:
                home.refreshList();
                break;
            default:
                break;
        }
    }
}
