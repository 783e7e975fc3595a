/*
 * Uses RecommendNewRequest's behaviour under the protocol key GET_RECOMMEND_APP.
 */
package unnamed;

import android.content.Context;

public class RecommendAppProtocol extends RecommendNewRequest {

    public RecommendAppProtocol(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GET_RECOMMEND_APP";
    }

}
