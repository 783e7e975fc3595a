/*
 * Reports an exception text and a ROM version string, taken from the first two arguments, under
 * KEY_EXCEPTION. It returns the HTTP status without reading the reply.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionProtocol extends JSONProtocol {

	public final static String KEY = "KEY_EXCEPTION";

	public final static String EXCEPTION = "EXCEPTION";
	
	public final static String ROMVERSION = "ROMVERSION";

	public ExceptionProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] objArray)
			throws JSONException {
		// Both arguments must be Strings or null, because any other type throws ClassCastException
		// here.
		request.put(EXCEPTION, (String)objArray[0]);
		request.put(ROMVERSION, (String)objArray[1]);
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
