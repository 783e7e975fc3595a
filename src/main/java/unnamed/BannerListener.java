package unnamed;

import cn.ralrenex.market.gui.GoMarketHome;
import cn.ralrenex.market.gui.GoSoftIntroductionActivity;

/** A tap on the home banner opens the soft it shows. */
public class BannerListener {
    private final GoMarketHome home;

    public BannerListener(GoMarketHome home) {
        this.home = home;
    }

    public void onBannerClick(int position) {
        BannerAdapter adapter = GoMarketHome.getBannerAdapter(home);
        if (position < adapter.getCount()) {
            GoSoftIntroductionActivity.open(adapter.getItem(position), home, 0, 0, false);
        }
    }
}
