/*
 * Looks up one app by type and package name, with an optional numeric id. The output depends on
 * the class of params[0] in the response call: a StringBuilder receives the raw DATA string, and
 * an AppInfo is filled in place. Related search keywords in the response are passed to
 * SearchManager as recommended entries.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.SearchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SearchKeywordsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoProtocol extends JSONProtocol {
    public static final String KEY = "GET_APP_INFO";
    public static final String FIELD_TYPE = "TYPE";
    public static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String FIELD_AID = "ID";

    public static final String RELATED_KEYWORDS = "RELATED_KEYWORDS"; //相关词

    public static final int TYPE_NONE_ICON_URL = 1;

    public static final int TYPE_HAS_ICON_URL = 2;

    public GetAppInfoProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        // The type is parsed from params[0].toString(), so 2 and "2" both send TYPE 2, and
        // non-numeric text throws NumberFormatException.
        root.put(FIELD_TYPE, Integer.parseInt(params[0].toString()));
        root.put(FIELD_PACKAGE_NAME, params[1]);
        // ID is sent only when params[2] is a Long above zero; an Integer or a zero value leaves
        // it out.
        if (params.length > 2 && params[2] instanceof Long && ((Long) params[2]) > 0) {
            root.put(FIELD_AID, params[2]);
        }
        return root;
    }

    @Override
    protected int onParseResponse(int status, JSONObject output, Object[] params) throws JSONException {
        if (output == null) {
            return status;
        }
        // Any other class of params[0] skips the DATA parsing, but related keywords are still
        // handled.
        if (params[0] instanceof StringBuilder) {
            StringBuilder sb = (StringBuilder) params[0];
            String data = output.optString("DATA");
            sb.append(data);
        } else if (params[0] instanceof AppInfo) {
            //解析应用详情信息
            AppListProtocol.parseOneAppInfoCom(output.optJSONArray("DATA"), (AppInfo) params[0]);
        }

        //解析相关词
        List<SearchKeywordsInfo> keyList = new ArrayList<SearchKeywordsInfo>();
        JSONArray jsonKeywords = output.optJSONArray(RELATED_KEYWORDS);
        if (jsonKeywords != null && jsonKeywords.length() > 0) {
            for (int i = 0; i < jsonKeywords.length(); i++) {
                SearchKeywordsInfo info = new SearchKeywordsInfo();
                info.setKeywords(jsonKeywords.optString(i));
                info.setIsRecommend(1);
                keyList.add(info);
            }
            // Each keyword is marked recommended (1), and SearchManager is notified only when at
            // least one keyword was read.
            if (keyList.size() > 0) {
                SearchManager.getInstance(mContext).updateNotify(getKey(), keyList);
            }
        }

        return status;
    }

}
