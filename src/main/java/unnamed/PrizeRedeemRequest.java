/*
 * Redeems a gift for points on API v6. The request carries the gift id and quantity, and a
 * successful reply fills a PrizeUserDataInfo with the granted gift, the remaining points and, when
 * present, the nested card details. isErrorCode lets callers tell a refusal that the server
 * explained apart from other failures.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeRedeemRequest extends TmsProtocol {

    public PrizeRedeemRequest(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "exchangegifts/userExchangeGift";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // Arguments must be a Long followed by an Integer; with fewer than two, an empty body is
        // sent.
        if (args.length >= 2) {
            jo.put("gift", (Long) args[0]);
            jo.put("giftQty", (Integer) args[1]);
        }
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        // 成功时才解析数据
        if (statusCode != 200) {
            return statusCode;
        }
        // 兑换结果
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            if (args[0] instanceof PrizeUserDataInfo && data != null) {
                PrizeUserDataInfo info = (PrizeUserDataInfo) args[0];
                info.setPrId(data.optLong("giftId"));
                info.setPrType(data.optInt("giftType"));
                info.setPrName(data.optString("giftName"));
                info.setUserGiftId(data.optLong("userGiftId"));
                info.setPrImgUrl(data.optString("giftImage"));
                info.setPrQty(data.optString("notUsedQty"));
                // The reply's more flag is stored as the enabled state.
                info.setEnabled(data.optBoolean("more"));
                info.setCurPoints(data.optLong("curPoints"));
                // Card fields are set only when giftObject exists; otherwise they keep whatever
                // the info object already held.
                JSONObject giftObj = data.optJSONObject("giftObject");
                if (giftObj != null) {
                    info.setCardNo(giftObj.optString("cardNo"));
                    info.setSecrets(giftObj.optString("secrects"));
                    info.setStartDate(giftObj.optString("startDate"));
                    info.setEndDate(giftObj.optString("endDate"));
                    info.setCardValue(giftObj.optInt("cardValue"));
                    info.setCostPoints(giftObj.optInt("usePoints"));
                    info.setGetPoints(giftObj.optInt("points"));
                    info.setSoftPkgName(giftObj.optString("softPack"));
                }
            }
        }
        return statusCode;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }

    /** A redeem the server refused with a message of its own. */
    public boolean isErrorCode(int code) {
        // Example: code 200 always gives false; code 500 gives true only when getErrorMessage
        // returns a non-null message with at least one character.
        return code != 200 && getErrorMessage() != null && getErrorMessage().length() > 0;
    }
}
