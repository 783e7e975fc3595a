/*
 * Posts the invite-install login task, type "T3", to usertask/userLoginTask. The task id and
 * update time come from the arguments as strings. The install-invite pid comes from DataPref and
 * the device id is the IMEI. Parsing is inherited and fills a TaskResultInfo.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInviteInstallTaskProtocol extends UserPostTaskProtocol {

    public static final String FIELD_INVITEPID = "invitePid";
    public static final String FIELD_UNIQUE_DEVICEID = "devUniqNO";

    public UserInviteInstallTaskProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        super.onMakeRequest(reqObj, resultObjs);
        // Expects at least two arguments, in the order task id, update time.
        reqObj.put(FIELD_TASKID, String.valueOf(resultObjs[0]));
        reqObj.put(FIELD_TASKUPDATETIME, String.valueOf(resultObjs[1]));
        reqObj.put(FIELD_INVITEPID, DataPref.getInstance(mContext).getInviteInstallPid());
        reqObj.put(FIELD_UNIQUE_DEVICEID, SystemUtils.getIMEI(mContext));
        reqObj.put(FIELD_TASKTYPE, "T3");
        return reqObj;
    }

    @Override
    public String getKey() {
        return "usertask/userLoginTask";
    }
    
}
