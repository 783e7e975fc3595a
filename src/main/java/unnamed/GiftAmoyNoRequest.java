/*
 * Requests a gift key for one gift ID and writes the reply into the GiftInfo passed as output[0].
 * Nothing is written unless responseBody is non-null and output[0] really is a GiftInfo.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAmoyNoRequest extends ProtocolRequest {

    public GiftAmoyNoRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GET_GIFT_AMOYNO";
    }

    @Override
    protected int getVersion() {
        return 6;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        // The gift ID is sent as a string whatever its type, so a null input[0] becomes the text
        // "null".
        params.put("GIFT_ID", String.valueOf(input[0]));

        return params;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody != null && output != null && output.length > 0 && output[0] instanceof GiftInfo) {
            GiftInfo reuslt = (GiftInfo) output[0];
            // IS_SUCESSFUL goes into the price field and then selects remaining: 1 gives 1, 0
            // gives 0, any other value gives 2.
            reuslt.setPrice(responseBody.optInt("IS_SUCESSFUL"));
            if (reuslt.getPrice() == 1) {
                reuslt.setRemaining(1);
            } else if (reuslt.getPrice() == 0) {
                reuslt.setRemaining(0);

            } else {
                reuslt.setRemaining(2);
            }
            reuslt.setExpireTime(System.currentTimeMillis());
            reuslt.setCouponCode(responseBody.optString("GAME_KEY"));
            reuslt.setNote(responseBody.optString("STATE"));
            reuslt.setGiftType(0);
            // IS_OBTAIN is read after the branch above, so remaining finally holds this value, or
            // 0 when the key is absent.
            reuslt.setRemaining(responseBody.optInt(("IS_OBTAIN")));

            String btnUrl = responseBody.optString("BTN_STATE");
            if (!StringUtils.isEmpty(btnUrl)) {
                reuslt.setDetailUrl(btnUrl);
            }
        }
        return statusCode;
    }
}
