/*
 * Requests a phone verification code from the getcode endpoint. Unlike the email variant, the
 * session ID and login name come from the constructor rather than DataPref. On a 200 reply,
 * onResponse returns validcode; any other code, or a missing key, gives null after logging.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterGetValidCodeProtocol extends UcenterJsonProtocol<String> {

	private static final String GETCODE_URL = "getcode";
	
	private static final String TELEPHONE = "telphone";
	
	private static final String TYPE = "type";
	
	private static final String VALID_CODE = "validcode";
	private static final String SESSIONTOKEN = "sessiontoken";
	private static final String LOGINNAME = "loginName";
	
	private String mTel, mType, mLoginName, mSid;
	
	public UcenterGetValidCodeProtocol(Context context, CPInfo cpInfo, String tel, 
			String type, String sid, String loginName) {
		super(context);
		mTel = tel;
		mType = type;
		mSid = sid;
		mLoginName = loginName;
	}

	@Override
	public void creatDataJson(JSONObject data) throws Exception{
		try {
			//使用session认证
			data.put(SESSIONTOKEN, mSid == null ? "" : mSid);
			data.put(LOGINNAME, mLoginName == null ? "" : mLoginName);
		
			data.put(TELEPHONE, mTel);
			data.put(TYPE, mType);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String onResponse(int code, JSONObject data) {
		if (code == 200) {
			try {
				return data.getString(VALID_CODE);
			} catch (JSONException e) {
				LogUtils.e(e);
			}
		}
		return null;
	}

	@Override
	public String getUrlToken() {
		return GETCODE_URL;
	}
}
