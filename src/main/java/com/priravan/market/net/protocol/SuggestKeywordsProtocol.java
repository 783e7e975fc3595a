/*
 * Keyword suggestion protocol that reuses KeywordsProtocol for the request and response flow. It
 * overrides only the key and how the data string is turned into SearchKeywordsInfo items.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.SearchKeywordsInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索关键词提示协议
 */
public class SuggestKeywordsProtocol extends KeywordsProtocol {

    public static final String KEY = "SEARCH_SUGGEST_KEYWORDS"; // 协议标识
    public SuggestKeywordsProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }


    @Override
    protected JSONObject onMakeRequest(JSONObject json, Object[] params) throws JSONException {
        return super.onMakeRequest(json, params);
    }

    @Override
    protected void doParseData(String jsonData, List<SearchKeywordsInfo> dataList) throws JSONException {
        // Each element is read as text and parsed again as an array, so an element may be an array
        // or a string holding one. Index 0 is the keyword, index 1 the package name, and every
        // item gets type 3. A malformed element throws and stops the loop, but items already added
        // stay in dataList.
        JSONArray jsonArray = new JSONArray(jsonData);
        for(int i = 0;i<jsonArray.length();i++) {
            SearchKeywordsInfo info = new SearchKeywordsInfo();
            JSONArray itemArr = new JSONArray(jsonArray.optString(i));
            info.setType(3);
            info.setKeywords(itemArr.optString(0)); // 提示文字
            info.setPackageName(itemArr.optString(1)); // 包名
            dataList.add(info);
        }
    }

    @Override
    protected int onParseResponse(int httpResponseStatus, JSONObject jsonObject, Object[] params) throws JSONException {
        return super.onParseResponse(httpResponseStatus, jsonObject, params);
    }

}
