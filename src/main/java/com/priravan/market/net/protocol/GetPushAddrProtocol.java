/*
 * Sends the push level from args[0] and appends each address row of the DATA array to the caller's
 * list in args[0] as a PushAddr, returning the status code unchanged.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.PushManager.PushAddr;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushAddrProtocol extends JSONProtocol {
	public static final String KEY = "GET_PUSH_ADDR";

	public static final String FIELD_PUSH_LEVEL = "LEVEL";
	public static final String FIELD_RECEIPT_FORMAT = "RECEIPT_FORMAT";

	public GetPushAddrProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		headerJson.put(FIELD_PUSH_LEVEL, args[0]);

		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {
		// Parsing runs whatever the status code is, so args[0] must be a List<PushAddr> on every
		// call.
		List<PushAddr> list = (List<PushAddr>) args[0];
		parsePushAddr(list, resultObject);

		return statusCode;
	}

	/**
	 * 解析推送地址
	 * 
	 * @param list
	 *            入参
	 * @param resultObject
	 *            原始json
	 */
	private void parsePushAddr(List<PushAddr> list, JSONObject resultObject) {
		// A missing DATA array leaves the list unchanged.
		JSONArray ja = resultObject.optJSONArray("DATA");

		if (ja != null) {
			JSONArray jOneAddr;
			for (int i = 0, len = ja.length(); i < len; i++) {
				jOneAddr = ja.optJSONArray(i);
				// Row elements are passed to the constructor in the order 0, 2, 1, which differs
				// from their position in the row.
				list.add(new PushAddr(
						jOneAddr.optString(0),
						jOneAddr.optString(2),
						jOneAddr.optInt(1)));
			}
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 1;
	}

}
