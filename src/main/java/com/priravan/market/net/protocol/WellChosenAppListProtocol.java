/*
 * Fetches a page of the well-chosen app list from a start index and size, without caching. An app
 * is dropped, by returning null from the per-app parse, if the task center reports it as
 * downloaded or its installed version is higher than the listed one.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选应用列表，过滤掉已下载或已安装更高版本的应用.
 */
public class WellChosenAppListProtocol extends AppListProtocol {

    public static final String KEY = "WELL_CHOSEN_APP_LIST";

    public WellChosenAppListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {
        jsonObject.put("LIST_INDEX_START", params[0]);
        jsonObject.put("LIST_INDEX_SIZE", params[1]);
        return jsonObject;
    }

    @Override
    protected boolean isCacheEnabled() {
        // 不做缓存
        return false;
    }

    @Override
    protected AppInfo parseOneAppInfo(JSONArray jsonArray) throws JSONException {
        AppInfo appInfo = super.parseOneAppInfo(jsonArray);
        // 如果下载管理中有这个软件或者已经安装更高版本，则不显示
        Integer ver = AppManager.getInstance(mContext).getInstalledVersion(appInfo.getPackageName());
        // Example: installed version 12 with listed version 10 drops the app. A listed 12 or 13
        // keeps it, as does having no installed version, unless the download check matches.
        if (TaskCenterManager.getInstance(mContext)
                .isDownloadedSoft(appInfo) || (ver != null && appInfo.getAppVersionCode() < ver)) {
            return null;
        } else {
            return appInfo;
        }
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
