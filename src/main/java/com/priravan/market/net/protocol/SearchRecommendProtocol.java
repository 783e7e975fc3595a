/*
 * Fetches the search recommendation app list, with caching disabled. The base class parses each
 * app row. The last element of the row then gives the download introducer text, and the one before
 * it gives the hit-item flag, where only 1 means a hit.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchRecommendProtocol extends AppListProtocol {

	private static final String KEY = "SEARCH_RECOMMEND";

	public SearchRecommendProtocol(Context context) {
		super(context);
	}

	@Override
	protected AppInfo parseOneAppInfo(JSONArray array) throws JSONException {
		AppInfo info = super.parseOneAppInfo(array);
		info.setHitItem(array.optInt(array.length()-2) == 1);
		info.setDownloadIntroducerTxt(array.optString(array.length()-1));
		return info;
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
