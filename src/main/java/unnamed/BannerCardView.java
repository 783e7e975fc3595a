package unnamed;

import com.cmcm.cmgame.gamedata.bean.BannerDescInfo;

import java.util.List;

/**
 * Receives the banner list (null hides) and the parsed num:denom ratio.
 */
public interface BannerCardView extends BaseView {

    void showBanners(List<BannerDescInfo.Data> data);

    void setRatio(int num, int denom);
}
