/*
 * Performs one lottery draw on API v6 with an empty body. It fills the PrizeUserDataInfo passed
 * first with the won gift and the remaining points and, when giftDetail is present, with the card,
 * validity, package and value details. The request is marked abortable.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDrawGiftTask extends TmsProtocol {

    public UserDrawGiftTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userdraw/userDrawGift";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        return jo;
    }

    @Override
    protected boolean isAbortable() {
        return true;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // The first argument is cast without a type check, so it must be a
                // PrizeUserDataInfo whenever the reply carries data.
                PrizeUserDataInfo info = (PrizeUserDataInfo) args[0];
                info.setGiftId(data.optLong("giftId"));
                info.setGiftType(data.optInt("giftType"));
                info.setCurPoints(data.optLong("curPoints"));
                info.setUserGiftId(data.optLong("userGiftId"));
                info.setGiftName(data.optString("giftName"));
                info.setGiftImage(data.optString("giftImage"));
                JSONObject giftObj = data.optJSONObject("giftDetail");
                // Without giftDetail, the card fields keep whatever the info object already held.
                if (giftObj != null) {
                    info.setCardNo(giftObj.optString("cardNo"));
                    info.setSecrets(giftObj.optString("secrects"));
                    info.setStartDate(giftObj.optString("startDate"));
                    info.setEndDate(giftObj.optString("endDate"));
                    info.setSoftPack(giftObj.optString("softPack"));
                    info.setCardValue(giftObj.optInt("cardValue"));
                    info.setGetPoints(giftObj.optInt("points"));
                }
            }
        }
        return statusCode;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }
}
