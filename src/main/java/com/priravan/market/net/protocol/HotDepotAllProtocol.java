/*
 * Requests one page of the hot app depot for a category and caches each page under its own name,
 * built from the category and the page number that onMakeRequest records.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类分页请求应用库
 *
 */
public class HotDepotAllProtocol extends AppListProtocol{
	public static final String KEY="HOT_DEPOT_ALL";
	public static final int DEFAULT_INCREMENT_SIZE=10;
	public static final String CATEGORY="CATEGORY";

	private int mPageIndex = 0;
	private String mCategory = "";

	public HotDepotAllProtocol(Context context){
		super(context);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject object, Object[] params) throws JSONException {
		// The start offset becomes a page number by integer division by 10, so start 25 gives page
		// 2; this happens before the base request is built.
		mPageIndex = (Integer)params[0] / DEFAULT_INCREMENT_SIZE;
		JSONObject jsonObject = super.onMakeRequest(object, params);
		mCategory = (String)params[2];
		jsonObject.put(CATEGORY, params[2]);
		return jsonObject;
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject response, Object[] outputParams) throws JSONException {
		return super.onParseResponse(responseCode, response, outputParams);
	}
	
	@Override
	protected AppInfo parseOneAppInfo(JSONArray infoarray) throws JSONException {
		AppInfo info = parseOneAppInfoCom(infoarray,AppInfo.class);
		if (info != null) {
			// The last element of each app row is taken as its group name.
			info.setGroupName(infoarray.optString(infoarray.length()-1));
		}
		return info;
	}

	@Override
	protected String getCacheFileName(Object... objects) {
		// Example: category "1" with start 20 gives HOT_DEPOT_ALL_1_2_v31. The name reads the
		// fields that onMakeRequest last set.
		return KEY + "_" + mCategory + "_" + mPageIndex +"_v31";
	}

	@Override
	protected boolean directReqWhenExpired() {
		return true;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected boolean isCacheEnabled() {
		return true;
	}
}
