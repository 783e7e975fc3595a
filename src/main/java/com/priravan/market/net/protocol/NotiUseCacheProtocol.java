/*
 * Sends a caller-built JSONObject to the server under REQUEST and passes the returned
 * SOFT_DETAIL_ACT_MASTER_TIME to the task center.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.TaskCenterManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiUseCacheProtocol extends JSONProtocol{
	
	public final static String KEY = "NOTIFY_USE_CACHE";
	public final static String FIELD_REQUEST = "REQUEST";

	public NotiUseCacheProtocol(Context context, String serverUrl) {
		super(context, serverUrl);
	}

	public NotiUseCacheProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
			throws JSONException {
		// input[0] must be a JSONObject, or the cast fails.
		requestData.put(FIELD_REQUEST, (JSONObject)input[0]);
		return requestData;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject jsonData,
			Object[] output) throws JSONException {
		// When the response lacks the field, -1 is passed; the status code is returned unchanged.
		TaskCenterManager.getInstance(mContext).notifyAppDetailWebMasterTask(jsonData.optInt("SOFT_DETAIL_ACT_MASTER_TIME", -1));
		return statusCode;
	}

}
