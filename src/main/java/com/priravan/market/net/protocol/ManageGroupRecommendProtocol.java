/*
 * Sends an empty request and, on status 200, replaces the contents of the list in out[0] with apps
 * parsed from DATA. An app whose flag has bit 0x2 set is skipped when AppManager reports it
 * installed at its version code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageGroupRecommendProtocol extends AppListProtocol {
    private static final String KEY = "MANAGE_GROUP_RECOMMEND";

    public ManageGroupRecommendProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] out) throws JSONException {
        return request;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject response, Object[] out)
            throws JSONException {
        if (resCode == 200) {
            if (response != null) {
                String dataArray =
                        response.optString("DATA");
                if (!StringUtils.isEmpty(dataArray)) {
                    JSONArray array = new JSONArray(dataArray);
                    List<AppInfo> appList = (List<AppInfo>) out[0];
                    // The list is cleared only when DATA has at least one entry, so a missing or
                    // empty array keeps the earlier contents.
                    if (array.length() > 0 && appList != null) {
                        appList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            AppInfo appInfo = parseOneAppInfo(array.optJSONArray(i));
                            if (appInfo != null) {
                                // Only flagged apps are checked for install. For example, appFlg 3
                                // gives 3 & 2 = 2, so the app is checked, while appFlg 1 gives 0
                                // and the app is added directly.
                                if ((appInfo.getAppFlg() & 0x2) > 0) {
                                    boolean isLocalFileValid =
                                            AppManager.getInstance(mContext).isInstalled(
                                                    appInfo.getPackageName(),
                                                    appInfo.getAppVersionCode(), true);
                                    if (isLocalFileValid)
                                        continue;
                                }
                                appList.add(appInfo);
                            }
                        }
                    }
                }
            }
        }
        return resCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
