/*
 * Claims a gift and fills the GiftInfo given as output[0] from the reply, optionally forwarding
 * passthrough data to a ResultCallback in output[1]. The input array is [gift id, first-request
 * flag, passthrough JSONObject, source]. buildRequestBody stores the first-request flag in a field
 * that parseResponseBody later reads, so both must run on the same instance and in that order.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftRequest extends ProtocolRequest {
    /**
     * Holds input[1] from the last buildRequestBody call; only the value 1 lets the reply's
     * REQUEST_COUNT into giftType.
     */
    private int isFirstRequest;

    public GiftRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GET_GIFT";
    }

    @Override
    protected int getVersion() {
        return 6;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        params.put("GIFT_ID", input[0]);
        isFirstRequest = (Integer)input[1];
        params.put("IS_FIRST_REQUEST", input[1]);
        params.put("PASSTHROUGH", (JSONObject) input[2]);
        params.put("GIFT_FROM", input[3]);
        return params;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody != null && output != null && output.length >= 1) {
            GiftInfo reuslt = (GiftInfo) output[0];
            if (reuslt != null) {
                reuslt.setPrice(responseBody.optInt("IS_SUCESSFUL"));
                if (reuslt.getPrice() == 1) {
                    reuslt.setRemaining(1);
                    JSONObject dataPassthrough = responseBody.optJSONObject("DATA_PASSTHROUGH");
                    // The passthrough object reaches the callback only on success (flag 1) and
                    // only when output has a second slot holding a ResultCallback.
                    if (output.length > 1 && dataPassthrough != null && output[1] instanceof ResultCallback) {
                        ((ResultCallback) output[1]).onResult(dataPassthrough);
                    }
                } else if (reuslt.getPrice() == 0) {
                    reuslt.setRemaining(0);
                } else {
                    reuslt.setRemaining(2);
                }
                long obtainTime = responseBody.optLong("OBTAIN_TIME");
                // A missing or non-positive OBTAIN_TIME falls back to the current time in
                // milliseconds.
                if (obtainTime > 0) {
                    reuslt.setExpireTime(obtainTime);
                } else {
                    reuslt.setExpireTime(System.currentTimeMillis());
                }
                reuslt.setCouponCode(responseBody.optString("GAME_KEY"));
                if (!StringUtils.isEmpty(responseBody.optString("STATE"))) {
                    reuslt.setDetailUrl(responseBody.optString("STATE"));
                }
                if (isFirstRequest==1) {
                    reuslt.setGiftType(responseBody.optInt("REQUEST_COUNT"));
                }
                reuslt.setQuota(responseBody.optInt("REQUEST_INTERVAL"));
                // Read last, so IS_OBTAIN decides the final remaining value whatever the success
                // branch set; an absent key gives 0.
                reuslt.setRemaining(responseBody.optInt("IS_OBTAIN"));
                reuslt.setShareText(responseBody.optString("SURPLUS"));
                reuslt.setNote(responseBody.optString("MESSAGE"));
            }
        }
        return statusCode;
    }
}
