/*
 * Asks the server to delete apps from the user's recent games, sending each as a [package name,
 * version code] pair under DATA; the reply is ignored beyond its code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.BaseAppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentGameUserDeleteProtocol extends JSONProtocol {

    private static final String KEY = "USER_RECENT_GAME_DELETE";

    public RecentGameUserDeleteProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj) throws JSONException {
        // obj[0] must be a non-null list; an empty list sends an empty DATA array.
        @SuppressWarnings("unchecked")
        List<BaseAppInfo> mPkgs = (List<BaseAppInfo>) obj[0];

        JSONArray pkgsArr = new JSONArray();

        for (BaseAppInfo info : mPkgs) {
            // Order inside each pair is package first, version code second, e.g. ["com.x", 12].
            JSONArray appInfo = new JSONArray();
            appInfo.put(info.getPackageName());
            appInfo.put(info.getAppVersionCode());
            pkgsArr.put(appInfo);
        }

        data.put("DATA", pkgsArr);

        return data;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj)
            throws JSONException {
        return resultCode;
    }

    @Override
    protected int getVersion() {
        return 1;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

}
