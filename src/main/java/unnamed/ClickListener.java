package unnamed;

import android.view.View;

import cn.ralrenex.market.gui.GoMarketHome;

/** A tap on the home banner's frame opens the soft the banner shows. */
public class ClickListener implements View.OnClickListener {
    private final GoMarketHome home;

    public ClickListener(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        new BannerListener(home).onBannerClick(GoMarketHome.getBanner(home).getPosition());
    }
}
