/*
 * Fetches the gold-mall entry list and caches the whole reply in DataPrefBranch. onMakeRequest
 * sends the timestamp saved from the last good reply. On a 200, onParseResponse stores the reply
 * text and its new TIMESTAMP. parseGoldList later turns that stored text back into PointRedeemInfo
 * items. The saved data and timestamp are the only state shared between the request and the
 * display side.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.persist.DataPrefBranch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求金币商城入口列表，发送上次保存的时间戳；成功的响应整体保存，供账户页解析展示。
 */
public class ReqGoldMallFromDuibaProtocol extends JSONProtocol {

    public static final String KEY = "REQ_GOLD_MALL_FROM_DUIBA";

    private static final String FIELD_TIMESTAMP = "TIMESTAMP";
    private static final String FIELD_DATA = "DATA";

    public ReqGoldMallFromDuibaProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] input) throws JSONException {
        // Sends 0 until a reply carrying TIMESTAMP has been saved, since that is the store's
        // default.
        request.put(FIELD_TIMESTAMP, DataPrefBranch.getInstance(mContext).getGoldMallFromDuibaTimestamp());
        return request;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject response, Object[] output) throws JSONException {
        // Any other code leaves both the cached data and the timestamp untouched, and the code is
        // returned as is.
        if (responseCode == 200) {
            DataPrefBranch pref = DataPrefBranch.getInstance(mContext);
            // A 200 without DATA clears the saved copy.
            if (response.optJSONArray(FIELD_DATA) == null) {
                pref.setGoldMallFromDuibaData("");
            } else {
                // The whole reply is kept, not just DATA, which is why parseGoldList has to read
                // DATA out of an object again.
                pref.setGoldMallFromDuibaData(response.toString());
                // The timestamp only moves together with stored data, so a 200 without DATA
                // empties the data but keeps the old timestamp.
                if (response.has(FIELD_TIMESTAMP)) {
                    pref.setGoldMallFromDuibaTimestamp(response.optLong(FIELD_TIMESTAMP));
                }
            }
        }
        return responseCode;
    }

    /**
     * Parses a saved response: DATA holds [id, name, image url, link] arrays. Returns null for
     * null input, for a missing or empty DATA array, or for text that does not parse.
     */
    public static List<PointRedeemInfo> parseGoldList(String data) {
        List<PointRedeemInfo> list = null;
        try {
            if (data != null) {
                JSONArray items = new JSONObject(data).optJSONArray(FIELD_DATA);
                if (items != null && items.length() > 0) {
                    list = new ArrayList<PointRedeemInfo>(items.length());
                    for (int i = 0; i < items.length(); i++) {
                        JSONArray item = items.optJSONArray(i);
                        // Entries that are not arrays are skipped, so the list can be shorter than
                        // DATA; if none qualify, an empty list is returned rather than null.
                        if (item != null) {
                            PointRedeemInfo info = new PointRedeemInfo();
                            // Missing positions fall back to 0 or the empty string. For example,
                            // [5, "Mall"] gives id 5, name "Mall", and an empty image and link.
                            info.setPrId(item.optLong(0));
                            info.setPrName(item.optString(1));
                            info.setPrImgUrl(item.optString(2));
                            info.setUseWay(item.optString(3));
                            list.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
        return list;
    }
}
