/*
 * Loads the cached video card for the layout id under the cube key and pushes its scale, items and
 * name to the view; on a cache miss the view is left untouched.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

class VideoCardPresenter extends BasePresenter<VideoCardView> {
    
    VideoCardPresenter(VideoCardView view) {
        super(view);
    }

    @Override
    public void bindData(CubeLayoutInfo bean, int position) {
        String cubeKey = getCubeContext().getCubeKey();
        VideoCardDescInfo videoDescInfo = (VideoCardDescInfo) CardCache.getInstance().getCard(cubeKey, bean.getId());
        if (videoDescInfo != null) {
            // The ratio goes first so the adapter already has it when setItems triggers the
            // rebind.
            updateScale(videoDescInfo);
            getView().setItems(videoDescInfo.getItems());
            getView().setTitle(videoDescInfo.getName());
        }
    }

    private void updateScale(VideoCardDescInfo videoDescInfo) {
        if (videoDescInfo == null) {
            return;
        }
        try {
            String ratio = videoDescInfo.getScale();
            // "16:9" calls setRatio(16, 9), while "16" passes denominator 0, which the adapter
            // ignores; a null or non-numeric scale is caught and logged.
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
            GameLog.e("VideoGroupPresenter", "BannerCardItemPresenter#refreshScale", e);
        }
    }
}
