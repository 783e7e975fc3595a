/*
 * Fetches the desktop recommended-game list and narrows it to games that are not installed. The
 * request adds no fields of its own. onParseResponse reads DATA as a string holding per-game
 * arrays and parses each one into an AppInfo. Up to 20 uninstalled games go into the caller's
 * first list, and every parsed entry is bound under the DATA path. When a second list is passed,
 * it is cleared and filled through the banner parser.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeskTopRecommandGameListProtocol extends AppListProtocol {

	public final static String KEY = "DESKTOP_RECOMMEND_GAME_LIST";

	public DeskTopRecommandGameListProtocol(Context context) {
		super(context);
	}

    @Override
    public int request() {
        return super.request();
    }

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] objArray)
			throws JSONException {
		return request;
	}

	@Override
	protected int onParseResponse(int httpStatus, JSONObject response,
			Object[] objArray) throws JSONException {

		if (response == null) {
			return httpStatus;
		}

		List<AppInfo> outList = (List<AppInfo>) objArray[0];
		outList.clear();
		// getString throws JSONException when DATA is absent, so any non-null response must carry
		// it.
		String jsonString = response.getString("DATA");
		if (!StringUtils.isEmpty(jsonString)) {
			JSONArray array = new JSONArray(jsonString);
			int max = array.length();

            List<AppInfo> allGames = new ArrayList<AppInfo>(max);

			for (int i = 0; i < max; i++) {
				JSONArray jsonItem = array.getJSONArray(i);
				if (jsonItem != null ) {
                    AppInfo appInfo = parseOneAppInfo(jsonItem);
                    // The last element of each item array is a flag. The value 1 turns the
                    // download-detail setting on; any other or missing value turns it off.
                    appInfo.setDownloadDetail(jsonItem.optInt(jsonItem.length() - 1) == 1);
                    allGames.add(appInfo);

                    // Only apps with no installed record reach outList, while allGames keeps every
                    // parsed one.
                    if (AppManager.getInstance(mContext).getInstalledApp(appInfo.getPackageName()) == null) {
                        outList.add(appInfo);
                        // The loop stops once 20 uninstalled games are collected, so allGames then
                        // holds only the items scanned so far. If the 20th uninstalled game is
                        // item 25, items 26 onward are neither parsed nor bound.
                        if(outList.size() == 20){
                            break;
                        }
                    }
				}
			}
            bindDataByPath(allGames, "DATA");
		}
		
		if (objArray.length >= 2) {
			List bannerList = (List) objArray[1];
			bannerList.clear();
			parseResponseBanner(response, objArray);
		}
		return httpStatus;
	}

	@Override
	protected String getCacheFileName(Object... objArray) {
		return KEY + "_v311";
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	@Override
	protected int getVersion() {
		return 32;
	}

}
