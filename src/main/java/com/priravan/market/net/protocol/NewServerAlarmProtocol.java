/*
 * Sends a request that sets or cancels the open-server reminder for one server ID, then appends
 * the reminder state the server reports to a caller-supplied StringBuffer.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NewServerAlarmProtocol extends JSONProtocol {

	public static final String KEY = "NEW_SERVER_ALARM";

	/**
	 * 游戏ID
	 * */
	public static final String NEW_SERVER_ID = "NEW_SERVER_ID";
	/**
	 * 开新服提醒状态
	 * */
	public static final String NEW_SERVER_STATE = "NEW_SERVER_STATE";

	/**
	 * 服务器返回的开服提醒状态
	 * */
	public static final String SERVER_STATE = "SERVER_STATE";

	/** 取消预约状态 */
	public static final int CANCEL_NEW_SERVER_ALARM_STATE = 0;

	/** 预约状态 */
	public static final int NEW_SERVER_ALARM_STATE = 1;

	public NewServerAlarmProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
			throws JSONException {
		// input[0] must be the String server ID and input[1] an Integer, normally
		// CANCEL_NEW_SERVER_ALARM_STATE (0) or NEW_SERVER_ALARM_STATE (1); other types fail the
		// casts.
		String serverID = (String) input[0];
		Integer state = (Integer) input[1];
		requestData.put(NEW_SERVER_ID, serverID);
		requestData.put(NEW_SERVER_STATE, state);
		return requestData;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject jsonData,
			Object[] output) throws JSONException {
		if (jsonData == null) {
			return statusCode;
		}
		/* 服务器返回的预约提醒状态 */
		StringBuffer buffer = (StringBuffer) output[0];
		// output[0] must be a StringBuffer; getString throws JSONException when SERVER_STATE is
		// absent, so the buffer is then left unchanged.
		buffer.append(jsonData.getString(SERVER_STATE));
		return statusCode;
	}

}
