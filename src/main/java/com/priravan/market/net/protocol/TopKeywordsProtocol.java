/*
 * Turns the top search keywords, sent as a plain JSON array of strings, into SearchKeywordsInfo
 * entries through the doParseData hook of KeywordsProtocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.SearchKeywordsInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopKeywordsProtocol extends KeywordsProtocol {
	
	public static final String KEY = "TOP_KEYWORDS";
	
	public TopKeywordsProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected void doParseData(String json, List<SearchKeywordsInfo> infos)
			throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		for(int i=0;i<jsonArray.length();i++) {
			SearchKeywordsInfo info = new SearchKeywordsInfo();
			// Entries are appended to the given list without clearing it, one per array slot;
			// optString turns a non-string element into its string form.
			info.setKeywords(jsonArray.optString(i));
			
			infos.add(info);
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
