/*
 * Posts the bind-telephone task, type "T4", to usertask/userBindTelTask, using the task id, phone
 * number and update time from the call arguments. The response is handled by the inherited parse,
 * which fills a TaskResultInfo from data.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindTelTaskProtocol extends UserPostTaskProtocol {

    public static final String FIELD_TEL = "telephone";

    public UserBindTelTaskProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        super.onMakeRequest(reqObj, resultObjs);
        // Expects at least three arguments, in the order task id, phone String, update time. The
        // id and the time are sent as strings, and String.valueOf turns a null into "null".
        reqObj.put(FIELD_TASKID, String.valueOf(resultObjs[0]));
        reqObj.put(FIELD_TEL, (String)resultObjs[1]);
        reqObj.put(FIELD_TASKUPDATETIME, String.valueOf(resultObjs[2]));
        reqObj.put(FIELD_TASKTYPE, "T4");
        return reqObj;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return "usertask/userBindTelTask";
    }


}
