/*
 * Requests an email verification code from the getemailcode endpoint. The request authenticates
 * with the session ID and user name saved in DataPref and adds the email and type given to the
 * constructor. On a 200 reply, onResponse returns the validcode string; any other code, or a reply
 * lacking that key, gives null.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.CPInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterGetEmailCodeProtocol extends UcenterJsonProtocol<String> {

	private static final String GETCODE_URL = "getemailcode";
	
	private String mEmail, mType;

	private static final String EMAIL = "email";
	
	private static final String TYPE = "type";
	
	private static final String VALID_CODE = "validcode";
	private static final String SESSIONTOKEN = "sessiontoken";
	private static final String LOGINNAME = "loginName";
	
	public UcenterGetEmailCodeProtocol(Context context, CPInfo cpInfo, String email,
			String type) {
		super(context);
		mEmail = email;
		mType = type;
	}

	@Override
	public void creatDataJson(JSONObject data) throws Exception{
		try {
			//使用session认证
			data.put(SESSIONTOKEN, DataPref.getInstance(mContext).getSID());
			data.put(LOGINNAME, DataPref.getInstance(mContext).getUserName());

			data.put(EMAIL, mEmail);
			data.put(TYPE, mType);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String onResponse(int code, JSONObject data) {
		if (200 == code) {
			try {
				// getString, unlike optString, throws when the key is absent, which is how a
				// missing code becomes a logged null here.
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
