/*
 * Sends a new thread to the server as FID, TYPEID, SUBJECT and MESSAGE, taken in that order from
 * params[0] to params[3]. The server's MSG text comes back by being appended to the StringBuilder
 * at params[0] of the output.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPostProtocol extends ZhiyooJSONProtocol{
	private final static String KEY = "NEWTHREAD";
	private final static String FID = "FID";
	private final static String TYPEID = "TYPEID";
	private final static String SUBJECT = "SUBJECT";
	private final static String MESSAGE = "MESSAGE";
	
	

	public SendPostProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonRequest,
			Object[] params) throws JSONException {
		jsonRequest.put(FID, params[0]);
		jsonRequest.put(TYPEID, params[1]);
		jsonRequest.put(SUBJECT, params[2]);
		jsonRequest.put(MESSAGE, params[3]);
		return jsonRequest;
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject jsonResponse,
			Object[] params) throws JSONException {
		StringBuilder sb = (StringBuilder)params[0];
		// The message is appended whatever the code, so callers get the server text on failures
		// too; both branches below return responseCode unchanged.
		sb.append(jsonResponse.optString(FIELD_MSG));
		if(responseCode != 200){
			return responseCode;
		}else{
			return 200;
		}	
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
