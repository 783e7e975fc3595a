/*
 * Routes a request to preload feed ads to one of two managers. The express-ad manager gets it when
 * an ad placement is configured, and the feed-ad manager gets it otherwise. A count of zero or
 * less is only logged. Releasing destroys the ads held by both managers.
 */
package unnamed;

import android.text.TextUtils;

public class AdPreloader {

    /**
     * 预加载信息流广告
     *
     * @param adSize adSize 预缓存广告个数
     */
    public static void preloadFeedAd(int adSize) {
        if (adSize <= 0) {
            GameLog.error("gamesdk_adHelper", "preLoadGameListFeedAd adSize: " + adSize);
            return;
        }
        if (!TextUtils.isEmpty(SdkInfoAccessor.getAdPlacement())) {
            ExpressAdManager.getInstance().setNeedCount(adSize);
        } else {
            FeedAdManager.getInstance().setNeedCount(adSize);
        }
    }

    /**
     * 释放信息流的广告
     */
    public static void releaseFeedAds() {
        ExpressAdManager.getInstance().destroyAd();
        FeedAdManager.getInstance().destroyAd();
    }
}
