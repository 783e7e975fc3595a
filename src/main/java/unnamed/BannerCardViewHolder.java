/*
 * Card row that renders banners into a PromoteBannerView and serves as the view for its own
 * BannerCardItemPresenter.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;

import com.cmcm.cmgame.common.promotebanner.PromoteBannerView;
import com.cmcm.cmgame.gamedata.bean.BannerDescInfo;

import java.util.List;

class BannerCardViewHolder extends BaseCardViewHolder implements BannerCardView {

    private PromoteBannerView bannerView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    BannerCardViewHolder(@NonNull View itemView) {
        super(itemView);
        bannerView = (PromoteBannerView) itemView.findViewById(R.id.banner_view);
    }

    public BannerCardItemPresenter newPresenter() {
        return new BannerCardItemPresenter(this);
    }

    @Override
    public void showBanners(List<BannerDescInfo.Data> data) {
        if (CollectionUtils.isNotEmpty(data)) {
            bannerView.setVisibility(View.VISIBLE);
            CubeContext cubeContext = getPresenter().getCubeContext();
            bannerView.setCubeContext(cubeContext);
            bannerView.bindBanners(data);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRatio(int num, int denom) {
        // Passes num divided by denom as a float, so 16 and 9 become about 1.78.
        bannerView.setRatio((num * 1f / denom));
    }
}
