/*
 * Requests one combined app list for several tags by sending their ids as a JSON array, and leaves
 * response parsing to AppListProtocol unchanged.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取多个标签下的应用列表
 */
public class TagMoreAppsProtocol extends AppListProtocol {

	private static final String KEY = "TAG_MOREOVER_LIST";
	
	public static final String TAGS_ID = "TAGS_ID";  // 标签的Id数组
	
	public TagMoreAppsProtocol(Context ctx) {
		super(ctx);
	}
	
	public TagMoreAppsProtocol(Context ctx, String bannerEnteyId) {
		super(ctx, bannerEnteyId);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		// super.onMakeRequest is not called, so only TAGS_ID is added; params[0] is a list of tag
		// id strings, and a null list sends an empty array.
		JSONArray jsonArray = new JSONArray();
		List<String> list = (List<String>)params[0];
		if(null != list) {
			for(String str:list) {
				jsonArray.put(str);
			}
		}
		json.put(TAGS_ID, jsonArray);
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json, Object[] params)
			throws JSONException {
		return super.onParseResponse(httpCode, json, params);
	}
	
	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected boolean isCacheEnabled() {
		return false;
	}
}
