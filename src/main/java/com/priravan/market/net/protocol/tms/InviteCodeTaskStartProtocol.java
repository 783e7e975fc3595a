/*
 * Reports the invite-code start task, type "T11", to the usertask/activeInviteCodeTask endpoint at
 * version v6. The request is built from stored preferences and the device IMEI, not from the call
 * arguments. This class's own parse replaces UserPostTaskProtocol's, so no TaskResultInfo is
 * filled and only the HTTP code comes back.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeTaskStartProtocol extends UserPostTaskProtocol {

    /**
     * Request keys for the invite code, the inviter pid and the device id, plus the response key
     * ret.
     */
    public static final String FIElD_INVITECODE = "invitedCode";
    public static final String FIELD_INVITEPID = "invitePid";
    public static final String FIELD_UNIQUE_DEVICEID = "devUniqNO";
    public static final String FIELD_RET = "ret";

    public InviteCodeTaskStartProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        // The parent shown returns reqObj unchanged, so resultObjs plays no part in this request.
        super.onMakeRequest(reqObj, resultObjs);
        DataPref dataPreference = DataPref.getInstance(mContext);
        // Both values are read from DataPref at the moment the request is built.
        reqObj.put(FIElD_INVITECODE, dataPreference.getInviteCode());
        reqObj.put(FIELD_INVITEPID, dataPreference.getInviteCodePid());
        reqObj.put(FIELD_UNIQUE_DEVICEID, SystemUtils.getIMEI(mContext));
        // UserInviteCodeTaskProtocol sends the same task type, and the two are told apart by
        // getKey.
        reqObj.put(FIELD_TASKTYPE, "T11");
        return reqObj;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getRequestVersion()
     */
    @Override
    protected String getRequestVersion() {
        return "v6";
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
            return "usertask/activeInviteCodeTask";
    }
    
   /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onParseResponse(int, org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected int onParseResponse(int httpCode, JSONObject json, Object[] objs) throws JSONException {
        if (null != json) {
            boolean  ret  = json.optBoolean(FIELD_RET);
        }
        // Nothing is written into objs.
        return httpCode;
    }

}
