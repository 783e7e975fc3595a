/*
 * Fills a banner card from cached data: bindData looks up the card by this layout's id under the
 * presenter's cube key, drops entries whose target UriRouter cannot handle, parses the "a:b" scale
 * into a ratio for the view and then hands the remaining list to the view. A cache miss sends null
 * to showBanners, so the view hides rather than keeping banners from an earlier bind.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BannerDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.Iterator;
import java.util.List;

class BannerCardItemPresenter extends BasePresenter<BannerCardView> {

    /**
     * Assigned only on a cache hit; updateScale and bindItems read it and run only after it is
     * set.
     */
    private BannerDescInfo bannerDesc;

    BannerCardItemPresenter(BannerCardView bannerView) {
        super(bannerView);
    }

    @Override
    public void bindData(CubeLayoutInfo bean, int position) {
        loadBanner(bean);
    }

    /**
     * Hides the banners when the cache has nothing for this id. When data is found, the scale is
     * applied before the items are bound.
     */
    private void loadBanner(CubeLayoutInfo bean) {
        String cubeId = bean.getId();
        BannerDescInfo result = (BannerDescInfo) CardCache.getInstance().getCard(getCubeKey(), cubeId);
        if (result == null) {
            getView().showBanners(null);
            return;
        }
        bannerDesc = filterData(result);
        updateScale();
        bindItems();
    }

    /**
     * Removes unroutable entries in place from the list returned by getData and returns the same
     * object; a null or empty list is left untouched.
     */
    private BannerDescInfo filterData(BannerDescInfo bannerDescInfo) {
        if (bannerDescInfo == null) {
            return null;
        }
        List<BannerDescInfo.Data> data = bannerDescInfo.getData();
        if (CollectionUtils.isNotEmpty(data)) {
            Iterator<BannerDescInfo.Data> iterator = data.iterator();
            while (iterator.hasNext()) {
                BannerDescInfo.Data next = iterator.next();
                if (!UriRouter.canHandleUrl(next.getTarget())) {
                    iterator.remove();
                }
            }
        }
        return bannerDescInfo;
    }

    private void bindItems() {
        if (bannerDesc != null) {
            List<BannerDescInfo.Data> dataList = bannerDesc.getData();
            getView().showBanners(dataList);
        }
    }

    private void updateScale() {
        if (bannerDesc == null) {
            return;
        }
        try {
            String ratio = bannerDesc.getScale();
            // "16:9" gives 16 and 9, while "16" alone leaves the denominator at "0". A null scale
            // or a non-numeric part throws into the catch below, so no ratio reaches the view.
            String[] array = ratio.split(":");
            String numerator = array[0];  //分子
            String denominator = "0";  //分母
            if (array.length >= 2) {
                denominator = array[1];
            }
            int num = Integer.parseInt(numerator);
            int denom = Integer.parseInt(denominator);
            getView().setRatio(num, denom);
        } catch (Exception e) {
            GameLog.e("BannerCardItemPresenter", "BannerCardItemPresenter#refreshScale", e);
        }
    }
}
