/*
 * Performs a social-network sign-in and turns a successful reply into a user-info model. The
 * request sends the caller's app id, app type, open id, access token, user info and an optional
 * flag to account/snsLogin. getMsgJson and creatDataJson emit the same body: the first builds a
 * new object, the second fills the one it is handed. onResponse yields a model only when the
 * status is 200 and the reply holds an onlineManage object; otherwise it returns null.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterSNSLoginProtocol extends UcenterDataJsonProtocol<AnzhiUserInfo> {
    private static final String URL_KEY = "account/" + "snsLogin";

    public static final String APPID = "appId";
    public static final String APPTYPE = "appType";
    public static final String OPENID = "openid";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String USERINFO = "userInfo";
    public static final String FLAG = "flag";

    public static final String LOGINACCOUNT = "loginAccount";
    public static final String PID = "pid";
    public static final String SID = "sid";
    public static final String ONLINEMANAGE = "onlineManage";
    public static final String ACCOUNT = "account";
    public static final String UID = "uid";
    public static final String ACCOUNTTYPE = "accountType";
    public static final String NICKNAME = "nickName";
    public static final String TELEPHONE = "telphone";
    public static final String EMAIL = "email";
    public static final String AVATARURL = "album";

    private String mAppId;
    private String mAppType;
    private String mOpenId;
    private String mAccessToken;
    private String mUserInfo;
    private String mFlag = null;

    /**
     * Parameters are positional: appId, appType, openid, accessToken and userInfo, then an
     * optional flag.
     */
    public UcenterSNSLoginProtocol(Context context, CPInfo pInfo,
                                   String... params) {
        super(context, pInfo);
        // Six values store the flag, then fall through to store the first five. Exactly five
        // values skip the flag. Any other count leaves every field null.
        switch (params.length) {
            case 6: {
                this.mFlag = params[5];
            }
            case 5: {
                this.mAppId = params[0];
                this.mAppType = params[1];
                this.mOpenId = params[2];
                this.mAccessToken = params[3];
                this.mUserInfo = params[4];
            }
            default:
                break;
        }
    }

    @Override
    public String getUrlToken() {
        return URL_KEY;
    }

    @Override
    public JSONObject getMsgJson() {
        JSONObject datJson = new JSONObject();
        try {
            datJson.put(APPID, mAppId);
            datJson.put(APPTYPE, mAppType);
            datJson.put(OPENID, mOpenId);
            datJson.put(ACCESSTOKEN, mAccessToken);
            datJson.put(USERINFO, mUserInfo);
            // The flag key is added only when a sixth constructor value was given, so
            // five-argument instances send no flag.
            if (mFlag != null) {
                datJson.put(FLAG, mFlag);
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return datJson;
    }

    @Override
    protected String getVersion() {
        // The version string is a constant literal, so it does not change with the installed app
        // version.
        return "AnzhiMarket.1.0.0";
    }

    @Override
    public AnzhiUserInfo onResponse(int stateCode, JSONObject mDataJson) {
        AnzhiUserInfo anzhiUserInfo = null;
        if (200 == stateCode) {
            LogUtils.e("UcenterSNSLoginProtocol--response=" + mDataJson.toString());
            anzhiUserInfo = new AnzhiUserInfo();
            // Profile fields come from the top level of the reply, while the session fields come
            // from the nested onlineManage object.
            anzhiUserInfo.setAccount(mDataJson.optString(ACCOUNT));
            anzhiUserInfo.setNickname(mDataJson.optString(NICKNAME));
            anzhiUserInfo.setTel(mDataJson.optString(TELEPHONE));
            anzhiUserInfo.setEmail(mDataJson.optString(EMAIL));
            anzhiUserInfo.setImage(mDataJson.optString(AVATARURL));
            JSONObject mOnlineManageJson = mDataJson.optJSONObject(ONLINEMANAGE);
            if (mOnlineManageJson != null) {
                // loginAccount becomes the login name and pid becomes the user token. These keys
                // differ from those the register reply uses for the same model fields.
                anzhiUserInfo.setLoginName(mOnlineManageJson.optString(LOGINACCOUNT));
                anzhiUserInfo.setLoginTime(System.currentTimeMillis());
                anzhiUserInfo.setUserToken(mOnlineManageJson.optString(PID));
                anzhiUserInfo.setSid(mOnlineManageJson.optString(SID));
            }else {
                // Without onlineManage, the partly filled model is dropped, so a 200 reply that
                // lacks session data gives the same null as a failure.
                anzhiUserInfo = null;
            }
        }
        return anzhiUserInfo;
    }

    @Override
    public void creatDataJson(JSONObject mDataJson) throws Exception {
        try {
            mDataJson.put(APPID, mAppId);
            mDataJson.put(APPTYPE, mAppType);
            mDataJson.put(OPENID, mOpenId);
            mDataJson.put(ACCESSTOKEN, mAccessToken);
            mDataJson.put(USERINFO, mUserInfo);
            if (mFlag != null) {
                mDataJson.put(FLAG, mFlag);
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

}
