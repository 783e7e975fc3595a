/*
 * Reuses RecommendNewRequest's request building and parsing under the GIFT_GET_RECOMMEND_NEW
 * protocol key.
 */
package unnamed;

import android.content.Context;

/**
 * 礼包首页的推荐数据
 */
public class GiftRecommendNewRequest extends RecommendNewRequest {

    public GiftRecommendNewRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GIFT_GET_RECOMMEND_NEW";
    }

}
