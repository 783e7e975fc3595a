/*
 * Requests the app list of one sub-category by its string ID, with an optional TYPE added to the
 * parent's list request. Banners are parsed before the parent parses the apps. The cache name
 * includes the same optional type, so typed and untyped requests for one ID are cached apart.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSubCategoryProtocol extends AppListProtocol {

	private static final String KEY = "TOP_SUB_CATEGORY";
	
	private static final String ID = "ID";
	
	private static final String TYPE = "TYPE";
	
	public TopSubCategoryProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		json = super.onMakeRequest(json, params);
		json.put(ID, (String) params[2]);
		
		if (params.length > 3 && params[3] instanceof String) { // 可选的类型字段
			String type = (String)params[3];
			json.put(TYPE, type);
		}		
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json, Object[] params)
			throws JSONException {
		parseResponseBanner(json, params);
		return super.onParseResponse(httpCode, json, params);
	}

	@Override
	protected String getCacheFileName(Object... params) {
		if (params.length > 3 && params[3] instanceof String) { // 可选的类型字段
			// For ID "12" and type "hot" the name is TOP_SUB_CATEGORY_12_hot; without a type it is
			// TOP_SUB_CATEGORY_12.
			return getKey() + "_" + (String) params[2] + "_" + (String) params[3];
		}
		return getKey() + "_" + (String) params[2];
	}
	
	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected boolean notifyUseCache() {
		return true;
	}

	@Override
	protected boolean isCacheEnabled() {
		return super.isCacheEnabled();
	}
}
