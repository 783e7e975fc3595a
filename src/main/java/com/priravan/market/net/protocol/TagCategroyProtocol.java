/*
 * Requests the app list for one tag inside one category and, from the same response, fills a
 * caller's list with that category's tags. onMakeRequest stores the category and tag ids from
 * params[2] and params[3] in fields. parseOneAppInfo then stamps both ids onto every parsed app,
 * so a request must be built on the same instance before its response is parsed. After the tags
 * are read, banners and the app list are parsed by the inherited code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryTag;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagCategroyProtocol extends AppListProtocol {

	public static final String KEY = "TAG_APP_LIST";

	public static final String CATE_ID = "CATEGORY_ID";

	public static final String TAG_ID = "TAG_ID";

	public static final String ORDER = "ORDER";
	
	public static final String REQ_TAG_LIST = "REQ_TAG_LIST";

	public static final String TAG_LIST = "TAG_LIST";
	
	public static final String TAG_TYPE = "TAG_TYPE";
	
	/**
	 * Set by onMakeRequest and copied onto each parsed AppInfo; stays -1 until a request has been
	 * built.
	 */
	private int mTagId = -1;

	private int mCateId = -1;
	
	public TagCategroyProtocol(Context ctx) {
		super(ctx);
	}
	
	@Override
	protected boolean isCacheEnabled() {
		return false;
	}
	
	@Override
	protected String getCacheFileName(Object... params) {
		// Builds names from params[2], params[3] and params[4]; category 3, tag 7 and order 1 give
		// TAG_APP_LIST_3_7_1.
		return getKey() + "_" + params[2] + "_" + params[3] + "_" + params[4];
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params) throws JSONException {
		json = super.onMakeRequest(json, params);
		json.put(CATE_ID, params[2]);
		// The cast requires params[2] to be an Integer; any other type throws ClassCastException
		// after the value is already in the JSON.
		mCateId = (Integer) params[2];
		json.put(TAG_ID, params[3]);
		mTagId = (Integer) params[3];
		json.put(ORDER, params[4]);
		json.put(REQ_TAG_LIST, params[5]);
		// The tag type is optional and is sent only when a seventh parameter is present.
		if (params.length >= 7) {
			json.put(TAG_TYPE, params[6]);
		}
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json, Object[] params) throws JSONException {
		if (json == null) {
			return httpCode;
		}

		// params here is the output, whose params[2] is the list to fill with tags (the category id
		// is the input's params[2]); the tags are parsed only when that slot holds a List.
		if (json.isNull(TAG_LIST) == false && params.length >= 3 && params[2] instanceof List<?>) {
			List<CategoryTag> list = (List<CategoryTag>) params[2];
			if (list != null) {
				list.clear();
			}
			JSONArray jsonArray = json.optJSONArray(TAG_LIST);
			for (int i = 0; i < jsonArray.length(); i++) {
				CategoryTag tag = new CategoryTag();
				// Each tag arrives as a positional array of id, name, icon and label request type;
				// getString and getInt throw JSONException when a slot is missing.
				JSONArray array = jsonArray.getJSONArray(i);
				tag.setTagId(array.optInt(0));
				tag.setTagName(array.getString(1));
				tag.setTagIcon(array.getString(2));
				tag.setLableRequestType(array.getInt(3));
				list.add(tag);
			}
		}
		parseResponseBanner(json, params);
		return super.onParseResponse(httpCode, json, params);
	}

	@Override
	protected AppInfo parseOneAppInfo(JSONArray json) throws JSONException {
		AppInfo info = parseOneAppInfoCom(json, AppInfo.class);
		info.setTagId(mTagId);
		info.setCateId(mCateId);
		return info;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
