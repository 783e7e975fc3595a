/*
 * Sends a report under the key POST_ACTIVITY built from four request arguments, in order: id, URL,
 * error code and origin. The response is not parsed, and only the request code is returned.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动加载页面完毕通知协议
 */
public class ActionLoadCompleteProtocol extends JSONProtocol {

	private static final String KEY = "POST_ACTIVITY";
	private static final String ID = "ID";
	private static final String URL = "URL";
	private static final String ERROR_CODE = "ERROR_CODE";
	private static final String FROM = "FROM";

	/**
	 * The URL goes to the superclass; the one-argument constructor passes null.
	 */
	public ActionLoadCompleteProtocol(Context context, String url) {
		super(context, url);
	}

	public ActionLoadCompleteProtocol(Context context) {
		this(context, null);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestBody, Object... pObjects) throws JSONException {
		// Needs at least four arguments, otherwise ArrayIndexOutOfBoundsException; each value is
		// put into the body as given.
		requestBody.put(ID, pObjects[0]);
		requestBody.put(URL, pObjects[1]);
		requestBody.put(ERROR_CODE, pObjects[2]);
		requestBody.put(FROM, pObjects[3]);
		return requestBody;
	}

	@Override
	protected int onParseResponse(int requestCode, JSONObject responseObject, Object... pObjects) throws JSONException {
		return requestCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
