/*
 * Posts the daily sign-in task, type "T1", to usertask/userSign. The task id and update time come
 * from the arguments as strings. Parsing runs the parent's fill of the TaskResultInfo first and
 * then adds the days count from the same data object.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.TaskResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignTaskProtocol extends UserPostTaskProtocol {

    public static final String FIELD_DAYS = "days";

    public UserSignTaskProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        super.onMakeRequest(reqObj, resultObjs);
        // Expects at least two arguments, in the order task id, update time.
        reqObj.put(FIELD_TASKID, String.valueOf(resultObjs[0]));
        reqObj.put(FIELD_TASKUPDATETIME, String.valueOf(resultObjs[1]));
        reqObj.put(FIELD_TASKTYPE, "T1");
        return reqObj;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.tms.UserPostTaskProtocol#onParseResponse(int, org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected int onParseResponse(int httpCode, JSONObject json, Object[] objs) throws JSONException {
        // The parent fills the general fields first, so days is written last onto the same object.
        // Its return value is not needed, since both return httpCode.
        super.onParseResponse(httpCode, json, objs);
        if (null != json && null != objs && objs.length > 0) {
            JSONObject data = json.optJSONObject("data");
            if (data != null && objs[0] instanceof TaskResultInfo) {
                TaskResultInfo resultInfo = (TaskResultInfo)objs[0];
                // A missing days key sets 0 through optInt.
                resultInfo.setDays(data.optInt(FIELD_DAYS));
            }
        }
        return httpCode;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return "usertask/userSign";
    }

}
