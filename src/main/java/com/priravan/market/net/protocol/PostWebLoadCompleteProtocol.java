/*
 * Reports the outcome of a web page load as a POST_WEB_LOAD_COMPLETE request at version 2. It
 * sends the URL and an error code, plus an optional ID and TYPE, and keeps only the response code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostWebLoadCompleteProtocol extends JSONProtocol {
	private static final String KEY = "POST_WEB_LOAD_COMPLETE";
	private static final String URL = "URL";
	private static final String ERROR_CODE = "ERROR_CODE";
	private static final String ID = "ID";
	private static final String TYPE = "TYPE";
	
	public PostWebLoadCompleteProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		return code;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		request.put(URL, inputs[0]);
		request.put(ERROR_CODE, inputs[1]);
		// Two inputs are required, and TYPE is read only when ID is. For example, {url, 404} sends
		// URL and ERROR_CODE, while {url, 0, id} also adds ID.
		if(inputs.length > 2){
			request.put(ID, inputs[2]);
			if (inputs.length > 3) {
				request.put(TYPE, inputs[3]);
			}
		}
		return request;
	}

}
