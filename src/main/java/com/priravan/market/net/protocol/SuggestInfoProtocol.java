/*
 * Requests app suggestions for a package name and fills the caller's list with apps parsed by the
 * inherited parseOneAppInfo. The package name is the only request field and is also appended to
 * the cache file name after SEARCH_SUGGEST_, so each package is cached separately.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestInfoProtocol extends AppListProtocol {

    public static final String KEY = "SEARCH_SUGGEST";

    public static final String PACKAGE_NAME = "PACKAGE_NAME"; // 包名

    public SuggestInfoProtocol(Context context) {
        super(context);
    }

    public SuggestInfoProtocol(Context context, String accessToken) {
        super(context, accessToken);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected String getCacheFileName(Object... params) {
        return getKey() + "_" + params[0];
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject json, Object[] params)
            throws JSONException {
        json.put(PACKAGE_NAME, params[0]);
        return json;
    }

    @Override
    protected int onParseResponse(int status, JSONObject json, Object[] params)
            throws JSONException {
        // A null body returns the status and leaves the list as it was. Otherwise the caller's
        // list in params[0] is cleared and refilled, and an absent DATA key throws from getString.
        if (json == null) {
            return status;
        }

        List<AppInfo> appInfoList = (List<AppInfo>) params[0];
        appInfoList.clear();
        String data = json.getString("DATA");
        if (!StringUtils.isEmpty(data)) {
            JSONArray jsonArray = new JSONArray(data);

            // Rows that are not arrays, or that parse to null, are skipped instead of failing the
            // whole list.
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONArray appJSONArray = jsonArray.optJSONArray(i);
                if (appJSONArray != null) {
                    AppInfo appInfo = parseOneAppInfo(appJSONArray);
                    if (appInfo != null) {
                        appInfoList.add(appInfo);
                    }
                }
            }
        }

        return status;
    }

}
