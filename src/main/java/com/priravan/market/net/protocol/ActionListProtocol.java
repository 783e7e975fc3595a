/*
 * Requests a page of activities and parses each DATA row into an ActionInfo, optionally along with
 * a tag list. Both getCacheFileName and onMakeRequest copy argument 4 into type, and
 * getCacheFileName uses it to name the cache as ACTIVITY_LIST plus the type. onParseResponse
 * rebuilds the caller's list, binds DATA when rows exist and, when given a second list, fills it
 * with up to 20 tags. parseActionInfoCom applies the same row layout to a single array for other
 * callers.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.ActionTagInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActionListProtocol extends JSONProtocol {

	private static final String KEY = "ACTIVITY_LIST";

	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

	private static final String ACTION_LIST_TYPE = "ACTION_LIST_TYPE";
	private static final String ACTION_TAG = "ACTION_TAG";
	private static final String ACTION_TAG_ID = "ACTION_TAG_ID";
	private static final String ACTION_LIST_TAB_INDEX = "ACTION_LIST_TAB_INDEX";

	/**
	 * Stays 0 until a call passes a fifth argument, so the default cache name is "ACTIVITY_LIST0";
	 * with p[4] = 3 it becomes "ACTIVITY_LIST3".
	 */
	private Integer type = 0;

	public Integer getType() {
		return type.intValue();
	}

	public ActionListProtocol(Context context) {
		super(context);
	}

	@Override
	protected String getCacheFileName(Object... p) {
		if (p.length >= 5){
			type = (Integer) p[4];
		}
		String cacheFileName = getKey() + getType();
		return cacheFileName + "";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestBody, Object... pObjects) throws JSONException {
		// Only arguments 0 (start) and 1 (size) are always sent; arguments 2 and 3 are never put
		// in the body.
		requestBody.put(LIST_INDEX_START, pObjects[0]);
		requestBody.put(LIST_INDEX_SIZE, pObjects[1]);
		if (pObjects.length >= 5) {
			requestBody.put(ACTION_LIST_TYPE, ((Integer) pObjects[4]).intValue());
			type = (Integer) pObjects[4];
		}
		// Index 5 is the tag and index 6 the tag id; each is sent only when it is given.
		if (pObjects.length >= 6) {
			requestBody.put(ACTION_TAG, pObjects[5]);
		}
		if (pObjects.length >= 7) {
			requestBody.put(ACTION_TAG_ID, pObjects[6]);
		}
		// Argument 7, when present, is sent as the tab index.
		if (pObjects.length>= 8){
			requestBody.put(ACTION_LIST_TAB_INDEX, pObjects[7]);	
		}
		return requestBody;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int requestCode, JSONObject responseObject, Object... pObjects) throws JSONException {
		if (responseObject == null)
			return requestCode;

		// pObjects[0] must be a List<ActionInfo>; it is cleared before parsing, so a failure
		// partway leaves only the rows parsed so far.
		List<ActionInfo> list = (List<ActionInfo>) pObjects[0];
		list.clear();
		JSONArray JsonOBJS = responseObject.optJSONArray("DATA");
		// A response without DATA yields an empty list; a non-array row at arr throws
		// NullPointerException.
		int jsonLength = JsonOBJS == null ? 0 : JsonOBJS.length();
		for (int index = 0; index < jsonLength; index++) {
			JSONArray arr = JsonOBJS.optJSONArray(index);
			ActionInfo adInfo = new ActionInfo();
			adInfo.setActId(arr.optLong(0));
			adInfo.setActionName(arr.optString(1));
			adInfo.setImage3GUrl(arr.optString(2));
			adInfo.setActUrl(arr.optString(3));
			adInfo.setStateCode(arr.optInt(4)); 
			adInfo.setState(arr.optString(5));
			adInfo.setIconUrl(arr.optString(6));
			// Begin and end values are multiplied by 1000, so a row value of 60 becomes 60000.
			adInfo.setBeginTime(arr.optLong(7)*1000);
			adInfo.setEndTime(arr.optLong(8)*1000);

			String wifiUrl = arr.optString(9);
			// An empty wifi image URL falls back to the 3G image URL.
			if (StringUtils.isEmpty(wifiUrl))
				adInfo.setImageWifiUrl(adInfo.getImage3GUrl());
			else
				adInfo.setImageWifiUrl(wifiUrl);

			list.add(adInfo);
		}
		if (jsonLength > 0) {
			bindDataByPath(list, "DATA");
		}
		
		// Tags are parsed only when exactly two output objects are passed; at most the first 20
		// rows of ACTION_TAG_LIST are kept, as [id, title, colour, corner icon].
		if (pObjects.length == 2) {
			List<ActionTagInfo> tagList = (List<ActionTagInfo>) pObjects[1];
			tagList.clear();
			JSONArray jsonList = responseObject.optJSONArray("ACTION_TAG_LIST");
			if (jsonList != null) {
				for(int index = 0; index < Math.min(20, jsonList.length()) ; index++) {
					JSONArray jsonTag = jsonList.optJSONArray(index);
					ActionTagInfo tag = new ActionTagInfo();
					tag.setId(jsonTag.optLong(0));
					tag.setTagTitle(jsonTag.optString(1));
					tag.setTagColor(jsonTag.optString(2));
					tag.setCornerIconUrl(jsonTag.optString(3));
					tagList.add(tag);
				}
			}
		}
		return requestCode;
	}

	/**
	 * Uses the same ten-field layout as onParseResponse; a null or empty array leaves adInfo
	 * unchanged.
	 */
	public static void parseActionInfoCom(JSONArray arr, ActionInfo adInfo) {
		if (arr != null && arr.length() > 0) {
			adInfo.setActId(arr.optLong(0));
			adInfo.setActionName(arr.optString(1));
			adInfo.setImage3GUrl(arr.optString(2));
			adInfo.setActUrl(arr.optString(3));
			adInfo.setStateCode(arr.optInt(4));
			adInfo.setState(arr.optString(5));
			adInfo.setIconUrl(arr.optString(6));
			adInfo.setBeginTime(arr.optLong(7)*1000);
			adInfo.setEndTime(arr.optLong(8)*1000);

			String wifiUrl = arr.optString(9);
			if (StringUtils.isEmpty(wifiUrl))
				adInfo.setImageWifiUrl(adInfo.getImage3GUrl());
			else
				adInfo.setImageWifiUrl(wifiUrl);
		}
	}

	@Override
	protected boolean isCacheEnabled() {
		return false;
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
	protected int getVersion() {
		return 5;
	}
}
