/*
 * Requests the SOFT_CATEGORY_ALL_LIST app list on top of AppListProtocol and adds an id, an order
 * and a source position taken from call parameters 2 to 4. Each id/order pair is cached in its own
 * file. Parsing extracts banner data through parseResponseBanner first, then passes the same
 * response to the inherited list parsing.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategroyProtocol extends AppListProtocol {
    public static final String KEY = "SOFT_CATEGORY_ALL_LIST";

    public static final String ID = "ID";
    public static final String ORDER = "ORDER";

    public SubCategroyProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * {"ID": 0,"ORDER": 0}
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject json, Object[] params)
            throws JSONException {

        // The inherited request fields are written first, so the three keys below go into that
        // same object. params must hold at least five entries or the indexing throws.
        json = super.onMakeRequest(json, params);

        json.put(ID, params[2]);
        json.put(ORDER, params[3]);
        json.put("SRC_POSITION", params[4]);

        return json;
    }

    @Override
    protected boolean notifyUseCache() {
        return true;
    }

    @Override
    protected String getCacheFileName(Object... params) {
        // For ID 7 and ORDER 1 the cache file is SOFT_CATEGORY_ALL_LIST_7_1. SRC_POSITION is not
        // part of the name, so requests that differ only in it share one file.
        return getKey() + "_" + params[2] + "_" + params[3];
    }

    @Override
    protected int onParseResponse(int status, JSONObject json, Object[] params)
            throws JSONException {
        parseResponseBanner(json, params);
        return super.onParseResponse(status, json, params);
    }

    @Override
    protected AppInfo parseOneAppInfo(JSONArray jsonArray) throws JSONException {
        AppInfo appInfo = super.parseOneAppInfo(jsonArray);

        return appInfo;
    }

}
