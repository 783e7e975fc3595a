/*
 * Requests a login address for the points mall. The destination and an optional redirect go into
 * the request, and the response's login URL and point count are appended to the caller's list.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGoldMallAddressProtocol extends TMSJSONProtocol {
	public static final String FIELD_DEST          = "dest";
	public static final String FIELD_REDIRECT      = "redirectUrl";
	public static final String FIELD_LOGIN_URL = "loginUrl"; 
	public static final String FIELD_POINT = "point"; 
	
	
	public GetGoldMallAddressProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "duiba/scoreMarket/login";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		// params must hold at least one element here; with exactly one, the redirect field is left
		// out.
		json.put(FIELD_DEST, params[0]);
		if (params.length > 1) {
			json.put(FIELD_REDIRECT, params[1]);
		}
		return json;
	}

	@Override
	protected String getRequestVersion() {
		return "v6";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		JSONObject data;
		if (obj != null && params != null && params.length > 0) {
			data = obj.optJSONObject("data");
			if (data != null && params.length > 0) {
				// params here is the output, not the input that carried the destination: params[0]
				// is the caller's list.
				ArrayList<Object> list = (ArrayList<Object>)params[0];
				// The URL is added before the point count, so callers reading by position find
				// them in that order. A missing loginUrl becomes an empty string and a missing
				// point becomes 0.
				list.add(data.optString(FIELD_LOGIN_URL));
				list.add(data.optInt(FIELD_POINT));
			}
		}
		return statusCode;
	}
}
