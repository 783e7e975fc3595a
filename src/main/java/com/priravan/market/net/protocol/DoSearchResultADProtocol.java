/*
 * Sends a search-result ad click report carrying the caller's first two arguments as Id and Type.
 * It returns the HTTP status without reading the reply.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DoSearchResultADProtocol extends JSONProtocol {

	public final static String KEY = "SEARCH_RESULT_AD_CLICK";

	public DoSearchResultADProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] objArray)
			throws JSONException {
		// objArray needs at least two elements, and the values are put exactly as passed.
		request.put("Id", objArray[0]);
		request.put("Type", objArray[1]);		
		return request;
	}

	@Override
	protected int onParseResponse(int httpStatus, JSONObject response,
			Object[] objArray) throws JSONException {
		return httpStatus;

	}

	@Override
	public String getKey() {
		return KEY;
	}
}
