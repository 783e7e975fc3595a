/*
 * Builds an account-registration request for the user-center JSON protocol and turns a successful
 * reply into a user-info model. The constructor keeps the password, type, login name, phone,
 * validation code and code. creatDataJson copies these into the request body under fixed keys.
 * getRequestUrl and getUrlToken select the HTTPS base and the register endpoint. onResponse reads
 * the reply's data object back into a fresh model.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterRegisterProtocol extends UcenterJsonProtocol<AnzhiUserInfo> {

    private static final String REGISTER_URL = "register";

    private static final String PASSWORD = "password";
    private static final String TYPE = "type";
    private static final String LOGINNAME = "loginName";
    private static final String TELPHONE = "telphone";
    private static final String VALIDCODE = "validcode";
    private static final String CODE = "code";

    private static final String USERTOKEN = "usertoken";
    private static final String PID = "pid";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String E_MAIL = "email";
    private static final String HEADURL = "headurl";
    private static final String ACCOUNT = "account";

    public static final String SESSIONID = "sessionId";
    public static final String SESSIONSIGN = "sessionSign";

    private String pwd;
    private String type;
    private String loginName;
    private String tel;
    private String validcode;
    private String code;

    /**
     * All six strings are stored as given, including nulls. A null value later leaves its key out
     * of the request body, because org.json's put removes a key when the value is null.
     */
    public UcenterRegisterProtocol(Context context,CPInfo pInfo,String pwd,String type,String loginName,String tel,String validcode,String code) {
        super(context);
        this.pwd = pwd;
        this.type = type;
        this.loginName = loginName;
        this.tel = tel;
        this.validcode = validcode;
        this.code = code;
    }
    
    @Override
    protected boolean isCancelable() {
        return true;
    }

    @Override
    public String getRequestUrl() {
        return REQUEST_URL_HTTPS;
    }

    @Override
    public String getUrlToken() {
        return REGISTER_URL;
    }

    @Override
    public AnzhiUserInfo onResponse(int stateCode, JSONObject mDataJson) {
        AnzhiUserInfo anzhiUserInfo = new AnzhiUserInfo();
        // Only a 200 status fills the model. Any other status still returns a non-null but empty
        // object, so a null check alone cannot tell a failure from a success.
        if (stateCode == 200) {
            // optString yields an empty string for an absent key, so missing reply fields become
            // "" rather than null.
            anzhiUserInfo.setLoginName(mDataJson.optString(LOGINNAME));
            anzhiUserInfo.setUserToken(mDataJson.optString(USERTOKEN));
            anzhiUserInfo.setPid(mDataJson.optString(PID));
            anzhiUserInfo.setSid(mDataJson.optString(SESSIONTOKEN));
            anzhiUserInfo.setTel(mDataJson.optString(TELPHONE));
            anzhiUserInfo.setEmail(mDataJson.optString(E_MAIL));
            anzhiUserInfo.setImage(mDataJson.optString(HEADURL));
            anzhiUserInfo.setNickname(mDataJson.optString("nickname"));
            // The login time is the device clock at parse time, not a value from the server.
            anzhiUserInfo.setLoginTime(System.currentTimeMillis());
            anzhiUserInfo.setAccount(mDataJson.optString(ACCOUNT));
            anzhiUserInfo.setSessionId(mDataJson.optString(SESSIONID));
            anzhiUserInfo.setSessionSign(mDataJson.optString(SESSIONSIGN));
        } 
        return anzhiUserInfo;
    }

    @Override
    public void creatDataJson(JSONObject mDataJson) throws Exception {
        try {
            mDataJson.put(PASSWORD, pwd);
            mDataJson.put(TYPE, type);
            mDataJson.put(LOGINNAME, loginName);
            mDataJson.put(TELPHONE, tel);
            mDataJson.put(VALIDCODE, validcode);
            mDataJson.put(CODE, code);
        } catch (JSONException e) {
            // A JSONException is only logged, so a failed put sends whatever keys were already
            // added.
            LogUtils.e(e);
        }
    }

    @Override
    public boolean isputSign() {
        return false ;
    }

    @Override
    public boolean isuPdataUserInfo() {
        return false;
    }

}
