/*
 * Requests download info for a JSONArray of package names and, on status 200, fills the caller's
 * map with one AppInfo per returned row, keyed by package name. Rows that are not arrays are
 * skipped, and a missing APP_INFO array leaves the map unchanged.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPrizeGiftDownloadInfoProtocol extends JSONProtocol {
	public static final String KEY = "GET_PRIZE_GIFT_INFO";
	private static final String FIELD_PACKAGE_NAME_ARRAY = "PACKAGE_NAME_ARRAY";
	private static final String FIELD_APP_INFO = "APP_INFO";
	private JSONArray packageNames;

	public GetPrizeGiftDownloadInfoProtocol(Context context) {
		super(context);
	}

	public GetPrizeGiftDownloadInfoProtocol(Context context, String cacheDir) {
		super(context, cacheDir);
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
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		// args[0] must be a JSONArray of package names; it is also kept in packageNames.
		packageNames = (JSONArray) args[0];

		headerJson.put(FIELD_PACKAGE_NAME_ARRAY, packageNames);

		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {

		if (statusCode == 200) {
			// At parse time args[0] must be a HashMap that the caller owns and reads afterwards.
			HashMap<String, AppInfo> appInfoMap = (HashMap<String, AppInfo>) args[0];
			JSONArray jArray = resultObject.optJSONArray(FIELD_APP_INFO);
			int length = jArray == null ? 0 : jArray.length();

			for (int i = 0; i < length; i++) {
				JSONArray appObj = jArray.optJSONArray(i);
				if (appObj != null) {
					AppInfo ai = new AppInfo();
					// Positional row layout: id, icon, name, package, author, version code,
					// version name, size and animated icon. The version name defaults to empty
					// when missing.
					ai.setAid(appObj.optLong(0));
					ai.setIconUrl(appObj.optString(1));
					ai.setAppName(appObj.optString(2));
					ai.setPackageName(appObj.optString(3));
					ai.setAuthor(appObj.optString(4));
					ai.setAppVersionCode(appObj.optInt(5));
					ai.setAppVersionName(appObj.optString(6, ""));
					ai.setAppSize(appObj.optLong(7));
					ai.setIconGifUrl(appObj.optString(8));

					// A later row with the same package name replaces the earlier AppInfo.
					appInfoMap.put(appObj.optString(3), ai);
				}
			}
		}

		return statusCode;
	}
}
