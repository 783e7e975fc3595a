/*
 * Asks the server to clear the user's gifts and reports the outcome through the ResultStateInfo
 * passed as params[0]. The status is 0 when data.ret is true and -1 otherwise.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.ResultStateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearPrizeProtocol extends TMSJSONProtocol {
	public static final String FIELD_RET = "ret";
	public static final String FIELD_USERGIFTIDS = "userGiftIds";
	
	public ClearPrizeProtocol(Context context) {
		super(context);
	}
	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		json.put(FIELD_USERGIFTIDS, null);
		return json;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		JSONObject data;
		if (obj != null && params != null && params.length > 0) {
			data = obj.optJSONObject("data");
			// Without a ResultStateInfo or a data object the status is left untouched, so the
			// caller's initial value stands.
			if (params[0] instanceof ResultStateInfo && data != null) {
				ResultStateInfo resultInfo = (ResultStateInfo)params[0];
				// optBoolean reads a missing or non-boolean ret as false, which lands in the -1
				// branch.
				if (data.optBoolean(FIELD_RET)) {
					resultInfo.setStatus(0);
				}
				else {
					resultInfo.setStatus(-1);
				}
			}
		}
		return statusCode;
	}

	@Override
	protected String getRequestVersion() {
		return "v6";
	}

	@Override
	public String getKey() {
		return "userGift/clean";
	}

}
