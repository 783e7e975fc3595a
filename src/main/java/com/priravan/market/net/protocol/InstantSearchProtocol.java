/*
 * Sends the typed text as SUGGEST_STRING and fills the InstantSearchInfo passed in out[0] with
 * keyword suggestions, matched apps and colors from the reply. DATA is read as array text of
 * keywords. Each keyword becomes a SearchKeywordsInfo that shares the reply's suggest color and
 * echoed search string. HIT_ITEMS, when present, is an array of app arrays, and the last element
 * of each serves as its hit description. Both lists pass through bindDataByPath and are then set
 * on the info object together with both colors.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstantSearchInfo;
import com.priravan.market.model.SearchKeywordsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时搜索
 */
public class InstantSearchProtocol extends AppListProtocol {

    public static final String KEY = "INSTANT_SEARCH_SUGGEST";
    public static final String SUGGEST_STRING = "SUGGEST_STRING";
    public static final String SUGGEST_COLOR = "SUGGEST_COLOR";
    public static final String DESCRIBE_COLOR = "DESCRIBE_COLOR";
    public static final String HIT_ITEMS = "HIT_ITEMS";

    public InstantSearchProtocol(Context context) {
        super(context);
    }

    public InstantSearchProtocol(Context context, String rps) {
        super(context, rps);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        request.put(SUGGEST_STRING, params[0]);
        return request;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject responseJo, Object[] out)
            throws JSONException {
        // A null reply returns at once and leaves out[0] untouched.
        if (responseJo == null) {
            return resCode;
        }
        InstantSearchInfo instantSearchinfo = (InstantSearchInfo) out[0];
        // DATA must hold JSON array text; otherwise this constructor throws JSONException and
        // nothing is set on the info object.
        JSONArray array = new JSONArray(responseJo.optString("DATA"));


        String suggestColor = responseJo.optString(SUGGEST_COLOR);
        String searchSuggest = responseJo.optString(SUGGEST_STRING);
        // 创建搜索关键字数据
        List<SearchKeywordsInfo> searchList = new ArrayList<SearchKeywordsInfo>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            SearchKeywordsInfo searchKeywordsInfo = new SearchKeywordsInfo();
            searchKeywordsInfo.setKeywords(array.optString(i));
            searchKeywordsInfo.setSuggestColor(suggestColor);
            searchKeywordsInfo.setSearchString(searchSuggest);
            searchList.add(searchKeywordsInfo);
        }
        bindDataByPath(searchList, "DATA");
        instantSearchinfo.setSearchString(searchSuggest);

        // 创建命中数据
        List<AppInfo> appList = new ArrayList<AppInfo>();
        String hitItems = responseJo.optString(HIT_ITEMS);
        if (!StringUtils.isEmpty(hitItems)) {
            JSONArray temp = new JSONArray(hitItems);
            int hitLen = temp.length();
            for (int i = 0; i < hitLen; i++) {
                JSONArray item = temp.optJSONArray(i);
                AppInfo appInfo = parseOneAppInfo(item);
                // The description is taken from the last element of the hit array, and only when
                // it is not empty; the app is kept either way.
                if (appInfo != null && !StringUtils.isEmpty(item.optString(item.length() - 1)))
                    appInfo.setSuggestHitDesc(item.optString(item.length() - 1));
                if (appInfo != null) {
                    appList.add(appInfo);
                }
            }
            // Hits are bound only when HIT_ITEMS is present, but setHitItems always receives a
            // list, which is empty when there are no hits.
            bindDataByPath(appList, HIT_ITEMS);
        }
        instantSearchinfo.setHitItems(appList);
        instantSearchinfo.setSearchResult(searchList);
        instantSearchinfo.setSuggestColor(suggestColor);
        instantSearchinfo.setDescribeColor(responseJo.optString(DESCRIBE_COLOR));



        return resCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
