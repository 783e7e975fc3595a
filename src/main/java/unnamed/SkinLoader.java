package unnamed;

import cn.ralrenex.market.gui.GoSkinListActivity;

/** Loads the skin list off the main thread, then has the page show it. */
public class SkinLoader implements Runnable {
    private final GoSkinListActivity activity;
    private final String referrer;

    public SkinLoader(GoSkinListActivity activity, String referrer) {
        this.activity = activity;
        this.referrer = referrer;
    }

    @Override
    public void run() {
        GoSkinListActivity.startLoadSkins(activity, referrer);
        activity.handler.sendEmptyMessage(SkinHandler.MSG_LOADED);
    }
}
