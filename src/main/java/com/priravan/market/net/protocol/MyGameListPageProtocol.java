/*
 * Sends the package names in one page of installed apps under DELTA_DATA. Package names in the
 * response's GAME_DATA array are recorded in RecentGameManage with tag 1, and those in
 * OTHER_GAME_DATA with tag 2.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.InstalledAppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGameListPageProtocol extends JSONProtocol {

	private static final String KEY = "MY_GAME_LIST";
	private static final String DELTA_DATA = "DELTA_DATA";
	private static final String GAME_DATA = "GAME_DATA";
	private static final String OTHER_GAME_DATA = "OTHER_GAME_DATA";
	
	public MyGameListPageProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestAll, Object[] params)
			throws JSONException {
		// Without a List as the first input, the request goes out without DELTA_DATA.
		if (params != null && params.length > 0 && params[0] instanceof List) {
			JSONArray ja = new JSONArray();
			List<InstalledAppInfo> sendList = (List<InstalledAppInfo>) params[0];
			for (InstalledAppInfo appInfo : sendList) {
				ja.put(appInfo.getPackageName());
			}
			requestAll.put(DELTA_DATA, ja);
		}
		return requestAll;
	}

	@Override
	protected int onParseResponse(int result, JSONObject responseAll,
			Object[] params) throws JSONException {
		if (responseAll != null) {
			// optJSONArray yields null for a missing key, so either array may be absent and is
			// then skipped.
			JSONArray ja = responseAll.optJSONArray(GAME_DATA);
			RecentGameManage recentGameManage = RecentGameManage.getInstance(mContext);
			
			if (ja != null) {
				for (int i = 0; i < ja.length(); i ++) {
					recentGameManage.addGameAddSet(ja.getString(i), 1);
				}
			}
			
			ja = responseAll.optJSONArray(OTHER_GAME_DATA);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i ++) {
					recentGameManage.addGameAddSet(ja.getString(i), 2);
				}
			}
		}
		// The status code passes through unchanged; parsing only feeds RecentGameManage.
		return result;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
