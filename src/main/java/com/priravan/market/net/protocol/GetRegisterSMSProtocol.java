/*
 * Asks the server which SMS to send for registration, filling the SMSInfo in args[0] with
 * destination, content, send count and interval. It returns the STATE field rather than the HTTP
 * status.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.SMSInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取需要发送的短信内容、发送目的地址、发送次数及发送间隔等相关信息。
 */
public class GetRegisterSMSProtocol extends JSONProtocol {

	public static final String KEY = "GET_SEND_NUMBER";
	public final static String IMSI = "IMSI";
	public final static String TYPE = "TYPE";

	public final static String STATE = "STATE";
	public final static String DEST_ADDRESS = "DEST_ADDRESS";
	public final static String CONTENT = "CONTENT";
	public final static String SEND_TIMES = "SEND_TIMES";
	public final static String INTERVAL = "INTERVAL";

	public GetRegisterSMSProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] args)
			throws JSONException {
		// The request carries the device IMSI from DataPref together with type 1.
		jsonObject.put(IMSI, DataPref.getInstance(mContext).getIMSI(true));
		jsonObject.put(TYPE, 1);

		return jsonObject;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {

		// Returns 0 when the HTTP status is not 200, so a caller gets 200 only when both the
		// transport and STATE report success.
		int state = 0;
		if (statusCode == 200) {
			state = resultObject.optInt(STATE);
			// The SMSInfo is filled only when STATE is 200; otherwise it is left untouched.
			if (state == 200) {
				SMSInfo sms = (SMSInfo) args[0];
				sms.setDestAddress(resultObject.optString(DEST_ADDRESS));
				sms.setContent(resultObject.optString(CONTENT));
				sms.setSendCount(resultObject.optInt(SEND_TIMES));
				sms.setInterval(resultObject.optInt(INTERVAL));
			}
		}
		return state;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
