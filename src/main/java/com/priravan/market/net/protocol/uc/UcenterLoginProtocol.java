/*
 * Password login against the user center. creatDataJson sends the login name, password and server
 * id. getRequestUrl always picks the HTTPS address. onResponse maps a 200 data object to user info
 * stamped with the login time. Because the result is user info, the base class stores its sid
 * after success.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.CPInfo;

import org.json.JSONObject;

/**
 * Password login at the user center; a 200 reply gives the user and the session token (sid) that
 * LOGIN_NEW then takes to the market.
 */
public class UcenterLoginProtocol extends UcenterJsonProtocol<AnzhiUserInfo> {

    private static final String URL_TOKEN = "login";

    private static final String LOGINNAME = "loginName";
    private static final String PASSWORD = "password";
    private static final String SERVERID = "serverId";

    private static final String USERTOKEN = "usertoken";
    private static final String PID = "pid";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String TELPHONE = "telphone";
    private static final String EMAIL = "email";
    private static final String HEADURL = "headurl";
    private static final String NICKNAME = "nickname";
    private static final String ACCOUNT = "account";
    private static final String ACCOUNTTYPE = "accountType";
    private static final String SESSIONID = "sessionId";
    private static final String SESSIONSIGN = "sessionSign";

    private String mLoginName;
    private String mPwd;
    private String mServerId;

    public UcenterLoginProtocol(Context context, CPInfo cpInfo, String loginName, String pwd, String serverId) {
        super(context);
        // The three values are kept as given and read only when the request body is built.
        mLoginName = loginName;
        mPwd = pwd;
        mServerId = serverId;
    }

    @Override
    protected boolean isCancelable() {
        // Cancelable, so the base class hands its cancel callback to the engine and cancel() can
        // abort a running login.
        return true;
    }

    @Override
    public String getRequestUrl() {
        // Ignores any configured user-center URL and always uses HTTPS, unlike the base
        // getRequestUrl.
        return REQUEST_URL_HTTPS;
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public void creatDataJson(JSONObject data) throws Exception {
        data.put(LOGINNAME, mLoginName);
        data.put(PASSWORD, mPwd);
        data.put(SERVERID, mServerId);
    }

    @Override
    public AnzhiUserInfo onResponse(int code, JSONObject data) {
        // Any other code yields null, so getData returns null and no sid is saved.
        if (code != 200) {
            return null;
        }
        AnzhiUserInfo info = new AnzhiUserInfo();
        // Falls back to the name that was sent when the reply has no loginName.
        info.setLoginName(data.optString(LOGINNAME, mLoginName));
        info.setUserToken(data.optString(USERTOKEN));
        info.setPid(data.optString(PID));
        info.setSid(data.optString(SESSIONTOKEN));
        info.setTel(data.optString(TELPHONE));
        info.setEmail(data.optString(EMAIL));
        info.setImage(data.optString(HEADURL));
        info.setNickname(data.optString(NICKNAME));
        info.setAccount(data.optString(ACCOUNT));
        // accountType reads as 0 when absent; the other missing fields become empty strings.
        info.setLoginTpye(data.optInt(ACCOUNTTYPE));
        info.setSessionId(data.optString(SESSIONID));
        info.setSessionSign(data.optString(SESSIONSIGN));
        // Login time comes from the device clock through getSysTime.
        info.setLoginTime(getSysTime());
        return info;
    }
}
