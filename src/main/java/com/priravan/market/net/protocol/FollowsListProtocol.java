/*
 * Fetches the full follow list with no paging fields and appends each parsed FollowsInfo to the
 * list in args[0]. It then refreshes the AppManager follow cache and stores any nonzero server
 * timestamp in DataPref.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowsListProtocol extends AppListProtocol {
	public static final String KEY = "FOLLOW_APP_LIST";
	public static final String DATA = "DATA";
	public static final String TIMESTAMP = "TIMESTAMP";

	public FollowsListProtocol(Context context) {
		super(context);
	}

	@Override
	protected int getVersion() {
		// Reports one above the base version for this request.
		return super.getVersion() + 1;
	}

	@Override
	protected int onParseResponse(int status, JSONObject joResponse, Object[] args) throws JSONException {
		if (joResponse == null) {
			return status;
		}

		if (args == null || args.length == 0) {
			return status;
		}

		List<AppInfo> list = (List<AppInfo>) args[0];
		if (joResponse.has(DATA) || joResponse.has(TIMESTAMP)) {
			String listJson = joResponse.optString(DATA);
			// The cache is refreshed only when DATA holds entries; a response carrying just
			// TIMESTAMP leaves it untouched.
			if (!StringUtils.isEmpty(listJson)) {
				JSONArray joList = new JSONArray(listJson);
				for (int i = 0; i < joList.length(); i++) {
					JSONArray appArray = joList.getJSONArray(i);
					list.add((FollowsInfo) super.parseOneAppInfo(appArray,FollowsInfo.class));
				}
				AppManager.getInstance(mContext).updateFollowAppCacheByFollowList(list);
			}
			// optLong gives 0 for a missing field, and 0 is never stored.
			Long timestamp = joResponse.optLong(TIMESTAMP);
			if(timestamp != null && timestamp != 0l) {// 同时更新联网时间戳
				DataPref dp= DataPref.getInstance(mContext);
				dp.setFollowReqTimestamp(timestamp);
			}
		}

		return status;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject joMsg, Object[] args) throws JSONException {
		// The request carries only the base message; no arguments are read.
		return joMsg;
	}

}
