/*
 * Builds the password recovery request and collects the server's message on failure. The password
 * is optional and sent RSA-encrypted as PWF with the email. On response code 203 or 401 the MSG
 * text is appended to a StringBuilder given by the caller.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.util.RSACryption;

import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码接口 */
public class RecoverPasswordProtocol extends JSONProtocol {

	private static final String KEY = "RECOVER_PASSWORD";

	/** 邮箱 */
	private static final String EMAIL = "EMAIL";
	/** 自样响应码 */
	private static final String CUSTOM_RESPONSE_CODE = "CUSTOM_RESPONSE_CODE";

	private static final String MSG = "MSG";

	public RecoverPasswordProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputParams)
			throws JSONException {
		// inputParams[0] may be null, and then no PWF field is sent; inputParams[1] is the email.
		String oldPwd = (String) inputParams[0];
		if (oldPwd != null) {
			String encrypt = RSACryption.rsaEncrypt(oldPwd);
			request.put("PWF", encrypt);// 加密传输
		}

		request.put(EMAIL, (String) inputParams[1]);
		request.put(CUSTOM_RESPONSE_CODE, 1);
		return request;
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject response,
			Object[] outputParams) throws JSONException {
		// For any other code the builder is left untouched.
		if (203 == responseCode || 401 == responseCode) {
			((StringBuilder) outputParams[0]).append(response.optString(MSG));
		}
		return responseCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
