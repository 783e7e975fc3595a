/*
 * Requests a page of news search results together with the apps they come from. onMakeRequest
 * sends start index, page size and query. onParseResponse parses SOURCE_LIST into app entries,
 * reusing a caller-owned cache keyed by package name, then parses DATA into news items and hands
 * each list to bindDataByPath. Response caching is disabled.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewsItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListProtocol extends AppListProtocol
{

    private static final String SEARCH_NEWS_LIST = "SEARCH_NEWS_LIST";

    private static final String SEARCH_QUERY = "SEARCH_QUERY";

    private static final String SOURCE_LIST = "SOURCE_LIST";

    private static final String LIST_INDEX_START = "LIST_INDEX_START";

    private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    private static final String DATA = "DATA";

    public NewsListProtocol(Context context)
    {
        super(context);
    }

    public NewsListProtocol(Context context, String url)
    {
        super(context, url);
    }

    @Override
    public String getKey()
    {
        return SEARCH_NEWS_LIST;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
            throws JSONException
    {
        // Input order is start index, page size, then the query; input[2] must be a String.
        requestData.put(LIST_INDEX_START, input[0]);
        requestData.put(LIST_INDEX_SIZE, input[1]);
        requestData.put(SEARCH_QUERY, (String) input[2]);
        return requestData;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject jsonData,
            Object[] output) throws JSONException
    {
        if ((jsonData != null) && (output != null) && (output.length >= 0)
                && (output.length >= 2)) {
            // output[0] must be the List of NewsItemInfo to append to and output[1] the
            // package-to-AppInfo cache map. Nothing is parsed when either SOURCE_LIST or DATA is
            // empty.
            if ((output[0] != null) && (output[1] != null)) {
                String sourceListStr = jsonData.optString(SOURCE_LIST);
                String dataStr = jsonData.optString(DATA);
                if (StringUtils.isEmpty(sourceListStr)
                        || StringUtils.isEmpty(dataStr)) {
                    return statusCode;
                }
                HashMap<String, AppInfo> cacheMap = (HashMap<String, AppInfo>) output[1];
                JSONArray sourArr = new JSONArray(sourceListStr);
                List<AppInfo> objList = new ArrayList<AppInfo>();
                for (int x = 0; x < sourArr.length(); x++) {
                    JSONArray data = sourArr.optJSONArray(x);
                    if (data != null) {
                        // 包名
                        String pkgName = data.optString(0);
                        // Column 13 holds the version code that is compared with the cached entry.
                        int newVerionCode = data.optInt(13);
                        AppInfo cacheAppInfo = cacheMap.get(pkgName);
                        // When the cache already holds this package at the same or a newer
                        // version, a null placeholder is added instead of parsing again, so
                        // positions still match SOURCE_LIST. With cached 20 and incoming 20 the
                        // result is null; incoming 21 is parsed and replaces the cache entry.
                        if ((cacheAppInfo != null)
                                && (newVerionCode <= cacheAppInfo
                                        .getAppVersionCode())) {
                            objList.add(null);
                            continue;
                        }
                        AppInfo objItem = super.parseOneAppInfo(data);
                        // A null parse result is still added to keep positions aligned, but it is
                        // not cached.
                        objList.add(objItem);
                        if (objItem != null) {
                            cacheMap.put(pkgName, objItem);
                        }
                    }
                }
                bindDataByPath(objList, SOURCE_LIST);
                List<NewsItemInfo> newsItemList = (List<NewsItemInfo>) output[0];
                JSONArray dataArry = new JSONArray(dataStr);
                // News rows are appended to the caller's list, not replacing it; each is read by
                // position as title, time, content, detail URL, source app ID, scheme data and
                // share text.
                for (int i = 0; i < dataArry.length(); i++) {
                    JSONArray mNewsArray = dataArry.optJSONArray(i);
                    if (mNewsArray != null) {
                        NewsItemInfo newsItem = new NewsItemInfo();

                        newsItem.setNewsTitle(mNewsArray.optString(0));
                        newsItem.setNewsTime(mNewsArray.optString(1));
                        newsItem.setNewsContent(mNewsArray.optString(2));
                        newsItem.setNewsDetailUrl(mNewsArray.optString(3));
                        newsItem.setSourceAppId(mNewsArray.optLong(4));
                        newsItem.setSchemeData(mNewsArray.optString(5));
                        newsItem.setNewsShare(mNewsArray.optString(6));

                        newsItemList.add(newsItem);
                    }
                }
                bindDataByPath(newsItemList, DATA);
            }
        }
        return statusCode;
    }

    @Override
    protected boolean isCacheEnabled()
    {
        return false;
    }
}
