/*
 * Reuses RecommendNewRequest's parsing unchanged under BBS_GET_RECOMMEND_NEW, so the response KEY
 * must match this key.
 */
package unnamed;

import android.content.Context;

public class BbsRecommendNewRequest extends RecommendNewRequest {

	public BbsRecommendNewRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "BBS_GET_RECOMMEND_NEW";
	}

}
