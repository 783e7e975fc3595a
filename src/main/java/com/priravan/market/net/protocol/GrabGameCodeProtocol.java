/*
 * Asks the server to grab a code for a given ID. On a 200 response it reports the grab state, the
 * activation code and any error message through caller-owned holders.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabGameCodeProtocol extends JSONProtocol {

	public GrabGameCodeProtocol(Context context) {
		super(context);
	}

	private static final String KEY = "BETA_GRAB_CODE";
	private static final String FIELD_ID = "ID"; // 抢号ID
	private static final String FIELD_ERROR_MSG = "ERROR_MSG"; // 错误消息
	private static final String FIELD_STATE = "GRAB_STATE"; // 抢号状态
	private static final String FIELD_ACTIVATE_CODE = "ACTIVATE_CODE"; // 激活码

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object... input)
			throws JSONException {
		request.put(FIELD_ID, input[0]);
		return request;
	}

	@Override
	protected int onParseResponse(int errorCode, JSONObject response,
			Object... output) throws JSONException {
		if (errorCode == 200) {
			// output must be, in order, an AtomicInteger for the state, a StringBuilder for the
			// code and a StringBuilder for the message; all three are read.
			AtomicInteger state = (AtomicInteger) output[0];
			StringBuilder code = (StringBuilder) output[1];
			// A missing state becomes 0 and a missing code or message becomes empty. Text is
			// appended, so the builders should start empty.
			state.set(response.optInt(FIELD_STATE));
			code.append(response.optString(FIELD_ACTIVATE_CODE));
			StringBuilder msg = (StringBuilder) output[2];
			msg.append(response.optString(FIELD_ERROR_MSG, ""));
		}

		return errorCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
