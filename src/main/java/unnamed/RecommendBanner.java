package unnamed;

import com.priravan.market.model.BannerInfo;

/** A banner above the recommended apps. */
public class RecommendBanner {
    public final BannerInfo info;

    public RecommendBanner(BannerInfo info) {
        this.info = info;
    }
}
