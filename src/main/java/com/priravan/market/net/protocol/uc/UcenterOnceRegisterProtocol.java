/*
 * One check in the SMS registration flow. creatDataJson sends this SIM's IMSI and the device id.
 * onResponse builds the new user info only for code 200, and the base class then stores the
 * returned sid. For any other code getData stays null and the reply's message is available from
 * getCodeDesc.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.CPInfo;

import org.json.JSONObject;

/**
 * One-step registration: after the phone has sent the registration SMS, asks the user center
 * whether the SMS of this SIM has arrived and the account exists. 200 gives the new user; other
 * codes (205, 208, 210, 211) end the polling with the reply's message.
 */
public class UcenterOnceRegisterProtocol extends UcenterJsonProtocol<AnzhiUserInfo> {

    private static final String URL_TOKEN = "onceregister";

    private static final String IMSI = "imsi";
    private static final String DEVICEID = "deviceid";

    private static final String LOGINNAME = "loginName";
    private static final String USERTOKEN = "usertoken";
    private static final String PID = "pid";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String TELPHONE = "telphone";
    private static final String NICKNAME = "nickname";
    private static final String ACCOUNT = "account";
    private static final String SESSIONID = "sessionId";
    private static final String SESSIONSIGN = "sessionSign";

    public UcenterOnceRegisterProtocol(Context context, CPInfo cpInfo) {
        super(context);
    }

    @Override
    protected boolean isCancelable() {
        // Cancelable, so a pending check can be stopped through cancel().
        return true;
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public void creatDataJson(JSONObject data) throws Exception {
        // Only these two identifiers are sent; nothing the user typed is included.
        data.put(IMSI, SystemUtils.getIMSI(mContext));
        data.put(DEVICEID, SystemUtils.getIMEI(mContext));
    }

    @Override
    public AnzhiUserInfo onResponse(int code, JSONObject data) {
        // Non-200 codes give null. Unlike login, there is no local fallback for loginName, so a
        // missing one becomes an empty string.
        if (code != 200) {
            return null;
        }
        AnzhiUserInfo info = new AnzhiUserInfo();
        info.setLoginName(data.optString(LOGINNAME));
        info.setUserToken(data.optString(USERTOKEN));
        info.setPid(data.optString(PID));
        info.setSid(data.optString(SESSIONTOKEN));
        info.setTel(data.optString(TELPHONE));
        info.setNickname(data.optString(NICKNAME));
        info.setAccount(data.optString(ACCOUNT));
        info.setSessionId(data.optString(SESSIONID));
        info.setSessionSign(data.optString(SESSIONSIGN));
        // Registration time comes from the device clock through getSysTime.
        info.setLoginTime(getSysTime());
        return info;
    }
}
