/*
 * Fetches recommendations for an app detail page: apps others downloaded in the same category,
 * apps in the same tags, and the topic the app belongs to. onMakeRequest sends the app id, package
 * name, category tag id and tag ids. onParseResponse fills two AppInfo lists in output[0] and
 * output[1] and a DetailRecommendSubjectInfo in output[2]. Caching is on and the cache file name
 * carries the app id, so each app has its own cached reply.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailRecommendSubjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailRecommendProtocol extends AppListProtocol {

    private static final String KEY = "DETAIL_RECOMMEND_TAB";

    private static final String APP_ID = "APP_ID";
    private static final String APP_PACKAGENAME = "APP_PACKAGENAME";
    private static final String CATEGORY_TAG_ID = "CATEGORY_TAG_ID";
    private static final String TAGS_ID = "TAGS_ID";

    private static final String CATEGORY_MOREOVER_APPS = "CATEGORY_MOREOVER_APPS";
    private static final String TAG_MOREOVER_APPS = "TAG_MOREOVER_APPS";
    private static final String BELONG_SUBJECT_INFO = "BELONG_SUBJECT_INFO";

    private static final String TYPE = "TYPE";
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String URL = "URL";

    public AppDetailRecommendProtocol(Context context) {
        super(context);
    }

    public AppDetailRecommendProtocol(Context context, String input) {
        super(context, input);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObj, Object[] param) throws JSONException {
        // Param order is 0 app id, 1 package name, 2 category tag id, 3 list of tag ids; the
        // superclass's onMakeRequest is not called here.
        jsonObj.put(APP_ID, param[0]);
        jsonObj.put(APP_PACKAGENAME, param[1]);
        jsonObj.put(CATEGORY_TAG_ID, param[2]);

        JSONArray array = new JSONArray();
        List<String> tagIds = (List<String>) param[3];
        for (String s : tagIds) {
            array.put(s);
        }
        jsonObj.put(TAGS_ID, array);
        return jsonObj;
    }

    @Override
    protected String getCacheFileName(Object... param) {
        // The inherited cache name, then "_" and the app id in param[0].
        return super.getCacheFileName(param) + "_" + param[0];
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsonObj,
            Object[] output) throws JSONException {
        if (jsonObj == null) {
            return status;
        }
        List<AppInfo> categoryAppInfoList = (List<AppInfo>) output[0];
        List<AppInfo> tagAppInfoList = (List<AppInfo>) output[1];
        // When isCacheExpiredRes is true, new lists replace output[0] and output[1], and lists the
        // caller already holds keep their old contents. Otherwise the caller's lists are cleared
        // and refilled in place, so callers should read the lists back from output after parsing.
        if (isCacheExpiredRes(jsonObj)) {
            categoryAppInfoList = new ArrayList<AppInfo>();
            output[0] = categoryAppInfoList;
            tagAppInfoList = new ArrayList<AppInfo>();
            output[1] = tagAppInfoList;
            LogUtils.i("A new request for expired!" + getKey());
        } else {
            categoryAppInfoList.clear();
            tagAppInfoList.clear();
            LogUtils.i("Clear before parse cache." + getKey());
        }
        // Must be non-null when the reply has a subject, since parseOneSubjectInfo writes into it.
        DetailRecommendSubjectInfo subjectInfo = (DetailRecommendSubjectInfo) output[2];
        if (jsonObj.has(CATEGORY_MOREOVER_APPS)) {
            // Each list arrives as a string that is parsed into an array. Every element must
            // itself be an array or getJSONArray throws, and parseOneAppInfo results are added
            // without a null check.
            String json = jsonObj.optString(CATEGORY_MOREOVER_APPS);

            if (!StringUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                // 安分类下其他人还下载应用列表
                for (int i = 0; i < jsonArray.length(); i++) {
                    AppInfo appInfo = super.parseOneAppInfo(
                            jsonArray.getJSONArray(i), AppInfo.class);
                    categoryAppInfoList.add(appInfo);
                }
            }
        }
        if (jsonObj.has(TAG_MOREOVER_APPS)) {
            String json = jsonObj.optString(TAG_MOREOVER_APPS);

            if (!StringUtils.isEmpty(json)) {
                // 安标签下其他人还下载应用列表
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    AppInfo appInfo = super.parseOneAppInfo(
                            jsonArray.getJSONArray(i), AppInfo.class);
                    tagAppInfoList.add(appInfo);
                }
            }
        }
        if (jsonObj.has(BELONG_SUBJECT_INFO)) {
            String json = jsonObj.optString(BELONG_SUBJECT_INFO);
            // A JSON null subject is skipped and subjectInfo is left unchanged.
            if (!jsonObj.isNull(BELONG_SUBJECT_INFO) && !StringUtils.isEmpty(json)) {
                JSONObject tempJsonObj = new JSONObject(json);
                parseOneSubjectInfo(tempJsonObj, subjectInfo);
            }
        }
        return status;
    }

    /**
     * Sets subjectInfo's type, id, name and URL, which become 0 or "" when missing, and replaces
     * its app list with a new list built from DATA; a null jsonObj changes nothing.
     */
    public void parseOneSubjectInfo(JSONObject jsonObj,
            DetailRecommendSubjectInfo subjectInfo) throws JSONException {
        if (jsonObj == null) {
            return;
        }
        List<AppInfo> appList = new ArrayList<AppInfo>();
        subjectInfo.setSubType(jsonObj.optInt(TYPE));
        subjectInfo.setSubId(jsonObj.optLong(ID));
        subjectInfo.setSubName(jsonObj.optString(NAME));
        subjectInfo.setSubWapUrl(jsonObj.optString(URL));

        String json = jsonObj.optString("DATA");

        if (!StringUtils.isEmpty(json)) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                AppInfo appInfo = super.parseOneAppInfo(
                        jsonArray.optJSONArray(i), AppInfo.class);
                appList.add(appInfo);
            }
        }
        subjectInfo.setApps(appList);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Returns true whatever the superclass would decide.
        return true;
    }
}
