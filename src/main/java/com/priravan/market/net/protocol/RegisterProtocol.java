/*
 * Builds the registration request and returns the server's reason on failure. Both credential
 * strings are RSA-encrypted and sent only as a pair. Email, resolution, the stored device ID and
 * the SDK string are always added, and the gift fields only when given. On response code 203 or
 * 401 the DESCRIBE text is appended to the caller's StringBuilder.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.os.Build;

import com.priravan.market.persist.DataPref;
import com.priravan.market.util.RSACryption;

import org.json.JSONException;
import org.json.JSONObject;

/**注册协议*/
public class RegisterProtocol extends JSONProtocol {

	private static final String KEY = "REGISTER";

	/**邮箱*/
	private static final String EMAIL = "EMAIL";
	
	/**分辨率*/
	private static final String RESOLUTION = "RESOLUTION";
	/**设备ID*/
	private static final String DEVICEID = "DEVICEID";
	
	/**固件版本（sdk版本）*/
	private static final String FIRMWARE = "FIRMWARE";
	/**自样响应码*/
	private static final String CUSTOM_RESPONSE_CODE = "CUSTOM_RESPONSE_CODE";
	/**描述信息 */
	private static final String DESCRIBE = "DESCRIBE";
	
	private DataPref mDataPref;
	
	
	public RegisterProtocol(Context context) {
		super(context);
		mDataPref = DataPref.getInstance(context);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputParams) throws JSONException {
		// Caller must pass at least six inputs: two credentials, email, resolution, gift id and
		// gift package name.
		String pwf = (String) inputParams[0];
		String bwe = (String) inputParams[1];
		
		// If either credential is null, neither PWF nor BWE is sent.
		if (pwf != null && bwe != null) {
			String encryptPwf = RSACryption.rsaEncrypt(pwf);
			String encryptBwe = RSACryption.rsaEncrypt(bwe);
			
			request.put("PWF", encryptPwf);
			request.put("BWE", encryptBwe);
		}
        request.put(EMAIL, (String) inputParams[2]);
        request.put(RESOLUTION, (String) inputParams[3]);
        request.put(DEVICEID, mDataPref.getDeviceID());
        request.put(FIRMWARE, getSDKCode());
        request.put(CUSTOM_RESPONSE_CODE, 1);

		// The gift id and package name are independent: each is sent only when its slot is
		// non-null.
		if (inputParams[4] != null) {
			request.put(GIFT_ID,(String)inputParams[4]);
		}
		
		if (inputParams[5] != null) {
			request.put(GIFT_PACKAGE_NAME,(String)inputParams[5]);
		}

        return request;
	}
	
	@Override
	protected int onParseResponse(int responseCode, JSONObject response,
			Object[] outputParams) throws JSONException {
		if (203 == responseCode || 401 == responseCode) {
			((StringBuilder) outputParams[0]).append(response.optString(DESCRIBE));
		}
		return responseCode;
	}

	public String getSDKCode(){
		// Returns the SDK level as the string field Build.VERSION.SDK, not as an int.
		return Build.VERSION.SDK;
	}
	
	@Override
	public String getKey() {
		return KEY;
	}

	public static final String GIFT_ID = "GIFT_ID";
	public static final String GIFT_PACKAGE_NAME = "GIFT_PACKAGE_NAME";

}
