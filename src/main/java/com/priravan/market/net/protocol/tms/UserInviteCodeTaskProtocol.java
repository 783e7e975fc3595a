/*
 * Posts the invited-code login task, type "T11", to usertask/invitedCodeLoginTask at version v6.
 * The task id, update time and invite code come from the call arguments. The invite pid comes from
 * DataPref and the device id from the IMEI. The inherited parse fills a TaskResultInfo from the
 * response data.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInviteCodeTaskProtocol extends UserPostTaskProtocol {

    public static final String FIELD_INVITECODE = "inviteCode";
    public static final String FIELD_TASKINVITEPID = "invitePid";
    public static final String FIELD_UNIQUEDEVICEID = "devUniqNO";

    public UserInviteCodeTaskProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        // Expects at least three arguments. Unlike sibling tasks, the values are put as given
        // rather than through String.valueOf, so a Long argument is sent as a JSON number.
        reqObj.put(FIELD_TASKID, resultObjs[0]);
        reqObj.put(FIELD_TASKUPDATETIME, resultObjs[1]);
        reqObj.put(FIELD_INVITECODE, resultObjs[2]);
        // The inviter pid comes from stored preferences, not from the arguments.
        reqObj.put(FIELD_TASKINVITEPID, DataPref.getInstance(mContext).getInviteCodePid());
        reqObj.put(FIELD_UNIQUEDEVICEID, SystemUtils.getIMEI(mContext));
        reqObj.put(FIELD_TASKTYPE, "T11");
        return reqObj;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return "usertask/invitedCodeLoginTask";
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getRequestVersion()
     */
    @Override
    public String getRequestVersion() {
        return "v6";
    }

}
