/*
 * Sends a login-validation request to the HTTPS user-center endpoint and turns a successful reply
 * into an AnzhiUserInfo. The only request field is a type of 2, added by creatDataJson. The base
 * class UcenterJsonProtocol drives the request and passes the response code and data object to
 * onResponse. On code 200 each field is read with optString, optInt or optLong, so a missing key
 * becomes an empty string or zero rather than an error; any other code yields null.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AnzhiUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AzucCheckUserOnlineProtocol extends UcenterJsonProtocol<AnzhiUserInfo>{

	private static final String TAG = "CheckUserOnlineProtocol";

	private static final String URL_TOKEN = "validatelogin";

	private static final String USERTOKEN = "usertoken";
	private static final String LOGINNAME = "loginName";
	private static final String LASTLOGINTIME = "lastlogintime";
	private static final String IPLOCATION = "iplocation";

	//用户详细信息
	private static final String TMAIL = "email";
	private static final String TELEPHONE = "telphone";
	private static final String ACCOUNTTYPE = "accountType";
	private static final String SESSIONTOKEN = "sessiontoken";
	private static final String NICKNAME = "nickname";
	private static final String ACCOUNT = "account";
	public static final String SESSIONID = "sessionId";
	public static final String SESSIONSIGN = "sessionSign";

	private static final String TYPE = "type";

	private String type = null;
	
	public AzucCheckUserOnlineProtocol(Context context){
		super(context);
	}

	@Override
	public String getRequestUrl() {
		return REQUEST_URL_HTTPS;
	}
	
	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public void creatDataJson(JSONObject data) {
		try {
			// With a non-null name and an int value, put does not fail in practice, so the catch
			// only logs.
			data.put(TYPE, 2);
		} catch (final JSONException e) {
			LogUtils.e(TAG, e);
		}
	}

	@Override
	public AnzhiUserInfo onResponse(final int code, final JSONObject data) {
		// Any code other than 200 returns null, so callers must treat a null result as a failed
		// check, not as an empty user.
		if(code == 200){
			// 获取数入token
			AnzhiUserInfo user = new AnzhiUserInfo();
			final String userToken = data.optString(USERTOKEN);
			final String loginName = data.optString(LOGINNAME);
			user.setLoginTime(data.optLong(LASTLOGINTIME));
			user.setLocation(data.optString(IPLOCATION));
			user.setUserToken(userToken);
			user.setLoginName(loginName);
			user.setAccount(data.optString(ACCOUNT));
			user.setLoginTime(getSysTime());
			// The pid key is read as a literal, unlike the other fields, which use the constants
			// above.
			user.setPid(data.optString("pid"));
			user.setTel(data.optString(TELEPHONE));
			user.setEmail(data.optString(TMAIL));
			user.setLoginTpye(data.optInt(ACCOUNTTYPE));
			// The server's sessiontoken value is stored as the user's sid.
			user.setSid(data.optString(SESSIONTOKEN));
			user.setNickname(data.optString(NICKNAME));
			user.setAccount(data.optString(ACCOUNT));
			user.setSessionId(data.optString(SESSIONID));
			user.setSessionSign(data.optString(SESSIONSIGN));
			return user;
		}
		return null;
	}
	
}
