/*
 * Asks for update cross-recommendations for one package name and appends the parsed entries to a
 * caller's list; results are cached per package name. On HTTP 200, the DATA string is parsed as an
 * array of positional arrays.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.UpdateRecommedInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器请求更新的交叉推荐.
 */
public class UpdateRecommendProtocol extends JSONProtocol {
	public static final String KEY = "UPDATE_RECOMMEND";

	public static final String PACKAGE_NAME = "PACKAGE_NAME";

	public static final String DATA = "DATA";

	public UpdateRecommendProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		return json.put(PACKAGE_NAME, params[0]);
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json,
			Object[] params) throws JSONException {
		// The output's params[0] must be a List. It is cast before the status check, so a wrong
		// type fails even on non-200 codes, and the list is appended to, never cleared.
		List<UpdateRecommedInfo> list = (List<UpdateRecommedInfo>) params[0];

		if (200 == httpCode) {
			String dataJson = json.optString(DATA);
			if (!StringUtils.isEmpty(dataJson)) {
				JSONArray jsonArray = new JSONArray(dataJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					UpdateRecommedInfo info = new UpdateRecommedInfo();
					JSONArray array = jsonArray.getJSONArray(i);
					// Slots are package name, content when not installed, version code and content
					// when installed; missing slots give empty strings or 0.
					info.setPackageName(array.optString(0));
					info.setUninstalledRecommContent(array.optString(1));
					info.setAppVersionCode(array.optInt(2));
					info.setInstalledRecommContent(array.optString(3));
					list.add(info);
				}
			}
		}

		return httpCode;
	}

	@Override
	protected String getCacheFileName(Object... params) {
		return getKey() + "_" + (String) params[0];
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
