/*
 * Sends a token taken from args[0] in the TOKEN field under the GET_PHONE_CMCC_TOKEN key, and
 * returns the status code without reading the response body.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneCmccToken extends JSONProtocol {
	public static final String KEY = "GET_PHONE_CMCC_TOKEN";

	public static final String FIELD_TOKEN = "TOKEN";
	
	public GetPhoneCmccToken(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args) throws JSONException {
		// args needs at least one element, or this throws before the request is built.
		headerJson.put(FIELD_TOKEN, args[0]);
		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {
		return statusCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
