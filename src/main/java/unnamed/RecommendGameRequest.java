/*
 * Reuses RecommendNewRequest's parsing unchanged under GET_RECOMMEND_GAME, so the response KEY
 * must match this key.
 */
package unnamed;

import android.content.Context;

public class RecommendGameRequest extends RecommendNewRequest {

	public RecommendGameRequest(Context context) {
		super(context);
	}
	
	@Override
	public String getProtocolKey() {
		return "GET_RECOMMEND_GAME";
	}

}
