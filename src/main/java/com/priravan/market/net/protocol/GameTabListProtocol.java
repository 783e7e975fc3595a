/*
 * Fetches the game tab list and caches the raw response text in DataPref. parseTabList later
 * rebuilds TabInfo objects from that cached string, so both methods depend on the same DATA layout
 * of [id, name] rows.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.TabInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTabListProtocol extends JSONProtocol {
    private static final String KEY = "GAME_TAB_LIST";

    public GameTabListProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        return root;
    }

    @Override
    protected int onParseResponse(int status, JSONObject root, Object[] params) throws JSONException {
        // Only a 200 with a body replaces the cache, and 204 clears it. Any other status, or a 200
        // without a body, leaves the previous cached list in place.
        if (root != null && status == 200) {
            DataPref.getInstance(mContext).setGameTabList(root.toString());
        } else if (status == 204) {
            DataPref.getInstance(mContext).setGameTabList(null);
        }

        return status;
    }

    // 解析单机网游热榜top数据
    public static List<TabInfo> parseTabList(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONArray arr = new JSONObject(data).optJSONArray("DATA");
            // A missing or empty DATA array yields null, not an empty list, so callers must handle
            // null both here and on a parse error.
            if (arr == null || arr.length() <= 0) {
                return null;
            }
            List<TabInfo> res = new ArrayList<TabInfo>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONArray tabInfoArr = arr.optJSONArray(i);
                if (tabInfoArr == null) {
                    // Rows that are not arrays are skipped, so the result can be shorter than
                    // DATA.
                    continue;
                }
                TabInfo tabinfo = new TabInfo();
                // Server ids are shifted down by one: an id of 1 becomes tab 0, and a missing id
                // becomes -1.
                tabinfo.setTabId(tabInfoArr.optInt(0) - 1);
                tabinfo.setTabName(tabInfoArr.optString(1));
                tabinfo.setType(1);
                res.add(tabinfo);
            }
            return res;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

}
