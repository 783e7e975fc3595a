/*
 * Submits a phone number for a user gift draw to userdraw/submitTel. The request takes userGiftId
 * and giftInfos from the call arguments. The reply's data.retCode and data.msg are copied into a
 * ResultStateInfo passed as the first result object.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.ResultStateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTelProtocol extends TMSJSONProtocol {

    public static final String FIELD_GIFTINFOS = "giftInfos";
    public static final String FIELD_USERGIFTID = "userGiftId";
    public static final String FIELD_RET = "retCode";
    public static final String FIELD_PID = "pid";
    public static final String FIELD_MSG = "msg";

    public SubmitTelProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        // With fewer than two arguments, the request goes out with neither field. Otherwise,
        // argument 0 must be a Long and argument 1 a String, or the casts throw
        // ClassCastException.
        if(resultObjs.length >= 2) {
            reqObj.put(FIELD_USERGIFTID, (Long)resultObjs[0]);
            reqObj.put(FIELD_GIFTINFOS, (String)resultObjs[1]);
        }
        return reqObj;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return "userdraw/submitTel";
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onParseResponse(int, org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected int onParseResponse(int httpCode, JSONObject json, Object[] objs) throws JSONException {
        // json must be present and objs non-empty, or nothing is filled.
        if (null != json && null != objs && objs.length > 0) {
           JSONObject data = json.optJSONObject("data");
            // If objs[0] is some other type or data is missing, it is left untouched. A missing
            // retCode sets status 0 through optInt.
            if (objs[0] instanceof ResultStateInfo && data != null) {
                ResultStateInfo resultInfo = (ResultStateInfo) objs[0];
                resultInfo.setStatus(data.optInt(FIELD_RET));
                resultInfo.setMessage(data.optString(FIELD_MSG));
            }
        }
        // The HTTP code is returned whatever retCode says, so callers read the outcome from the
        // ResultStateInfo.
        return httpCode;
    }
}
