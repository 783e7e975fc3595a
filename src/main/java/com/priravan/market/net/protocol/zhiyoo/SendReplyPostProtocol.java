/*
 * Posts a reply, sending FID, TID, PID and CONTENT from params[0] to params[3]; on parse, the
 * server's MSG is appended to the StringBuilder passed as params[0].
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReplyPostProtocol extends ZhiyooJSONProtocol{
	private final static String KEY = "REPLYPOST";
	private final static String FID = "FID";
	private final static String TID = "TID";
	private final static String PID = "PID";
	private final static String CONTENT = "CONTENT";

	public SendReplyPostProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonRequest,
			Object[] params) throws JSONException {
		jsonRequest.put(FID, params[0]);
		jsonRequest.put(TID, params[1]);
		jsonRequest.put(PID, params[2]);
		jsonRequest.put(CONTENT, params[3]);
		return jsonRequest;
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject jsonResponse,
			Object[] params) throws JSONException {
		StringBuilder sb = (StringBuilder)params[0];
		// The message is appended before the code is checked, so a failed reply still leaves the
		// server's text in the builder; the value returned is always responseCode.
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
