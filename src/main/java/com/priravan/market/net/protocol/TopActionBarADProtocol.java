/*
 * Fetches the top navigation ad and, on HTTP 200 with a body, stores the raw DATA string in
 * DataPrefBranch. onMakeRequest adds no fields. Parsing is left to parseActionBarADInfo, which
 * turns a stored string into an ActionBarADInfo when one is needed.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.ActionBarADInfo;
import com.priravan.market.persist.DataPrefBranch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopActionBarADProtocol extends JSONProtocol {

	public static final String KEY = "TOP_NAVIGATION_AD";

	public TopActionBarADProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json,
			Object[] params) throws JSONException {
		if(200 == httpCode) {
			if(json != null) {
				String content = json.optString("DATA");
				
				DataPrefBranch dataPref = DataPrefBranch.getInstance(mContext.getApplicationContext());
				dataPref.cacheMainActionBarBannerJSON(content);
			}
		}
		return httpCode;
	}
	
	/**
	 * Expects a JSON array of at least four strings: id, icon URL, GIF icon URL and launch data.
	 * Returns null for an empty string or a shorter array. It also returns null for malformed
	 * JSON, which is logged, for launch data LaunchManager cannot parse, and for a launch
	 * LaunchManager says to hide.
	 */
	public static ActionBarADInfo parseActionBarADInfo(Context context, String jsonString) {
		if(StringUtils.isEmpty(jsonString)) {
			return null;
		}
		
		try {
			JSONArray array = new JSONArray(jsonString);
			if(array.length() > 3) {
				
				ActionBarADInfo adInfo = new ActionBarADInfo();
				adInfo.setId(array.optString(0));
				adInfo.setIconUrl(array.optString(1));
				adInfo.setIconGifUrl(array.optString(2));
				adInfo.setLaunchInfo(LaunchManager.getInstance().parseLaunch(array.optString(3)));
				
				if(adInfo.getLaunchInfo() == null) {
					return null;
				}
				
				// 过滤应当隐藏的活动
				if(LaunchManager.getInstance().checkBannerShouldHiden(context, adInfo.getLaunchInfo())) {
					return null;
				}
				
				return adInfo;
			}
		}catch(JSONException e) {
			LogUtils.e(e);
		}
		return null;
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
