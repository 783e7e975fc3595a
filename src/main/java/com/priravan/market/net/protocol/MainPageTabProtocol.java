/*
 * Fetches the main-page tab setup and stores it in DataPrefBranch. The four DATA_* sections are
 * saved as separate strings, removed from the reply, and the rest is saved as metadata.
 * parseOneTabInfo turns one tab array of id, name, launch text and position into a DynamicTabInfo.
 * It rejects tabs that LaunchManager says to hide and tabs whose launch flag is not in
 * sLaunchInfo.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.TabInfo;
import com.priravan.market.persist.DataPrefBranch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageTabProtocol extends JSONProtocol {
    public static final String KEY = "MAIN_PAGE_TAB";

    public static final String DATA_HOME = "DATA_HOME";
    public static final String DATA_APP = "DATA_APP";
    public static final String DATA_GAME = "DATA_GAME";
    public static final String DATA_COORPERATE = "DATA_COORPERATE";

    public MainPageTabProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        return request;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject response, Object[] out)
            throws JSONException {

        if (response != null) {
            DataPrefBranch pb = DataPrefBranch.getInstance(mContext);
            // The "" default stores an empty string for any missing section.
            pb.setMainPageTabHomeInfo(response.optString(DATA_HOME, ""));
            pb.setMainPageTabAppInfo(response.optString(DATA_APP, ""));
            pb.setMainPageTabGameInfo(response.optString(DATA_GAME, ""));
            pb.setMainPageTabCoorperateInfo(response.optString(DATA_COORPERATE, ""));

            // Removing the sections changes the passed reply object, so the saved metadata holds
            // every other field but not these four.
            response.remove(DATA_HOME);
            response.remove(DATA_APP);
            response.remove(DATA_GAME);
            response.remove(DATA_COORPERATE);

            pb.setMainPageTabMetadata(response.toString());
        }
        return resCode;
    }

    // 允许作为动态标签页的启动标识
    public static final int[] sLaunchInfo = new int[] {55640064,
            65552, 1507328,
            1703936, 4718592,
            55705600};

    /**
     * Returns null for a null or empty array, a hidden launch, or a flag outside sLaunchInfo;
     * otherwise it reads position from index 3 and sets type 1.
     */
    public static TabInfo.DynamicTabInfo parseOneTabInfo(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }

        TabInfo.DynamicTabInfo tabInfo = new TabInfo.DynamicTabInfo();
        tabInfo.setTabId(array.optInt(0));
        tabInfo.setTabName(array.optString(1));
        tabInfo.setLaunchBaseInfo(LaunchManager.getInstance().parseLaunch(array.optString(2)));

        if (LaunchManager.getInstance().checkBannerShouldHiden(
                MarketApplication.getApplication().getApplicationContext(),
                tabInfo.getLaunchBaseInfo())) {
            LogUtils.e("filter not support h5 tab: " + tabInfo.getTabName());
            return null;
        }

        boolean match = false;
        // A linear scan over the six allowed flags; a tab passes only on an exact match.
        for (int flag : sLaunchInfo) {
            if (tabInfo.getLaunchBaseInfo().getFlag() == flag) {
                match = true;
                break;
            }
        }
        if (!match) {
            return null;
        }

        tabInfo.setPos(array.optInt(3));
        tabInfo.setType(1);
        return tabInfo;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
