/*
 * Fetches how many draws the user has left and stores that count as the status of the
 * ResultStateInfo in params[0]; the request adds nothing to the base body.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.ResultStateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDrawTimesProtocol extends TMSJSONProtocol {
	public static final String FIELD_TIMES              = "times";
	
	public GetDrawTimesProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "userdraw/getUserDrawTimes";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		return json;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		if (obj != null && params != null && params.length > 0) {
			JSONObject data = obj.optJSONObject("data");
			if (params[0] instanceof ResultStateInfo && data != null) {
				ResultStateInfo resultInfo = (ResultStateInfo)params[0];
				// The count defaults to 1 when times is missing or not numeric, so {"data":{}}
				// reports one draw while {"data":{"times":0}} reports 0.
				resultInfo.setStatus(data.optInt(FIELD_TIMES, 1));
			}
		}
		return statusCode;
	}
}
