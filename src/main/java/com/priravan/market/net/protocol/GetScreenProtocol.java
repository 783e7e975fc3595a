/*
 * Requests the screenshot URLs for the item id in args[0] and, on status 200, appends the DATA
 * URLs to args[0] and the Wi-Fi URLs to args[1].
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScreenProtocol extends JSONProtocol {
	/**
	 * Per-instance private key returned by getKey.
	 */
	private final String KEY = "SCREENSHOTS";
	private final String SOFT_SCREENSHOT_WIFI_URL = "SOFT_SCREENSHOT_WIFI_URL";

	public GetScreenProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		headerJson.put("ID", args[0]);
		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {
		if (statusCode == 200) {

			// Both lists must be supplied by the caller; items are appended, never cleared.
			List<String> screenshots = (List<String>) args[0];
			List<String> screenshots_wifi = (List<String>) args[1];
			JSONArray jsonArray = resultObject.optJSONArray("DATA");
			// Either array may be missing, in which case its list is left unchanged.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					screenshots.add(jsonArray.optString(i));
				}
			}

			JSONArray jsonArrayWifi = resultObject
					.optJSONArray(SOFT_SCREENSHOT_WIFI_URL);
			if (jsonArrayWifi != null) {
				for (int i = 0; i < jsonArrayWifi.length(); i++) {
					screenshots_wifi.add(jsonArrayWifi.optString(i));
				}
			}
		}

		return statusCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
