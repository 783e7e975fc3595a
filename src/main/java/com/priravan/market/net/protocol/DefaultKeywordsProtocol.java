/*
 * Parses the default search keywords reply into SearchKeywordsInfo objects, using the shared
 * KeywordsProtocol flow and requesting protocol version 2.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.SearchKeywordsInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DefaultKeywordsProtocol extends KeywordsProtocol{

	public static final String KEY = "DEFAULT_KEYWORDS";
	
	public DefaultKeywordsProtocol(Context context) {
		
		super(context);
	}

	@Override
	protected void doParseData(String listStr, List<SearchKeywordsInfo> outList)
			throws JSONException {
		// Each row is [keywords, isRecommend]. Rows that are not arrays are skipped, and a listStr
		// that cannot be parsed throws JSONException.
		JSONArray data = new JSONArray(listStr);
		
		for(int index = 0; index < data.length(); index++){
			JSONArray obj = data.optJSONArray(index);
			if(obj == null){
				continue;
			}
			
			SearchKeywordsInfo keyword = new SearchKeywordsInfo();
			int indexTmp = 0;
			keyword.setKeywords(obj.optString(indexTmp++));
			keyword.setIsRecommend(obj.optInt(indexTmp++));
			
			outList.add(keyword);
			
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	@Override
	protected int getVersion() {
		return 2;
	}
}
