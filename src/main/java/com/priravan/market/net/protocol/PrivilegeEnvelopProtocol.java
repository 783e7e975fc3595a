/*
 * Parses a page of privileged gift apps from the server's JSON and keeps only entries whose
 * deadline is still ahead of server time. Each DATA row is an array whose last element is a
 * deadline in seconds. Both the bulk parse and the single-row override turn that value into
 * milliseconds. Caching is turned off, so every request goes to the network.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeEnvelopProtocol extends AppListProtocol {

    public final static String KEY = "PRIVILEGE_GIFT";

    public PrivilegeEnvelopProtocol(Context context) {
        super(context);
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res,
            Object[] obj) throws JSONException {

        if (res == null) {
            return resultCode;
        }

        if(resultCode == 200) {

            parseResponseBanner(res,obj);
            List<AppInfo> list = (List<AppInfo>) obj[0];

            // getJSONArray throws JSONException when DATA is missing, so a 200 reply without DATA
            // aborts the parse.
            JSONArray dataArr = res.getJSONArray("DATA");
            List<AppInfo> tempList = new ArrayList<AppInfo>();
            JSONArray extraData = null;
            for (int i = 0; i < dataArr.length(); i++) {
                extraData = dataArr.getJSONArray(i);
                AppInfo appInfo = new AppInfo();
                // tempList gets every parsed row, expired or not, and is what bindDataByPath
                // receives; only the caller's list in obj[0] is filtered.
                tempList.add(appInfo);

                parseOneAppInfoCom(extraData, appInfo);
                // the deadline comes in seconds as the last element
                appInfo.setDeadline(extraData.optLong(extraData.length() - 1) * 1000);
                // Example: a last element of 90 becomes a deadline of 90000; the entry is kept
                // only if that is strictly greater than currentServerTMS(), so a missing value (0)
                // is never kept.
                if (appInfo.getDeadline() > JSONProtocol.currentServerTMS()) {
                    list.add(appInfo);
                }
            }
            bindDataByPath(tempList, "DATA");
            parseNextStartIndex(res);
        }

        return resultCode;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected AppInfo parseOneAppInfo(JSONArray dataArr) throws JSONException {
        AppInfo info = super.parseOneAppInfo(dataArr);
        info.setDeadline(dataArr.optLong(dataArr.length() - 1) * 1000);
        return info;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
