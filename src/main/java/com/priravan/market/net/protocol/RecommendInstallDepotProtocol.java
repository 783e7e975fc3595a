/*
 * Loads a page of recommended-install apps for one category id and appends each CHILD_GROUP row to
 * the caller's list as a RecommendInstallInfo. Rows are parsed with AppListProtocol's shared
 * helper. Two extra fields are then read by position.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.RecommendInstallInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendInstallDepotProtocol extends JSONProtocol {

    public static final String KEY = "RECOMMEND_INSTALL_DEPOT";

    public static final String CID = "CID";
    public static final String LIST_INDEX_START = "LIST_INDEX_START";
    public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    public static final String CHILD_GROUP = "CHILD_GROUP";

    public RecommendInstallDepotProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj)
            throws JSONException {
        // obj is category id, start index and page size, in that order.
        data.put(CID, obj[0]);
        data.put(LIST_INDEX_START, obj[1]);
        data.put(LIST_INDEX_SIZE, obj[2]);
        return data;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj)
            throws JSONException {
        if (resultCode == 200) {

            @SuppressWarnings("unchecked")
            List<RecommendInstallInfo> list = (List<RecommendInstallInfo>) obj[0];

            JSONArray dataArr = res.optJSONArray(CHILD_GROUP);
            JSONArray extraData = null;

            // Only code 200 is parsed; a missing CHILD_GROUP leaves the list unchanged and binds
            // nothing.
            if (dataArr != null) {
                for (int i = 0; i < dataArr.length(); i++) {
                    extraData = dataArr.optJSONArray(i);
                    RecommendInstallInfo info = new RecommendInstallInfo();
                    AppListProtocol.parseOneAppInfoCom(extraData, info);
                    // Editor words sit at fixed index 23, while the download order is the last
                    // element; a 25-element row gives words from index 23 and order from index 24.
                    info.setEditorWords(extraData.optString(23));
                    info.setDownloadOrder(extraData.optInt(extraData.length() - 1));
                    list.add(info);
                }
                // The whole list is bound, including items it held before this page, since it is
                // never cleared here.
                bindDataByPath(list, CHILD_GROUP);
            }
        }

        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
