/*
 * Asks the server for the status of a set of gifts by numeric id and appends one GiftInfo per
 * returned entry to the caller's list.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftStatusProtocol extends JSONProtocol {
    private static final String KEY = "GET_GIFT_STATUS";
    private static final String FIELD_ID = "IDS";

    public GetGiftStatusProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params)
            throws JSONException {
        JSONArray jsonList = new JSONArray();
        // Every parameter is an id. Null or empty ones are skipped, and the others must parse as
        // int or Integer.parseInt throws NumberFormatException. For example, params "12", null,
        // "", "7" send IDS [12, 7].
        for (int i = 0; i < params.length; i++) {
            if (params[i] != null && !StringUtils.isEmpty(params[i].toString())) {
                jsonList.put(Integer.parseInt(params[i].toString()));
            }
        }
        request.put(FIELD_ID, jsonList);
        return request;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] result) throws JSONException {
        // Runs for any status that comes with a body. Results are appended, so the caller's list
        // is not cleared first.
        if (response != null && result.length > 0) {
            List<GiftInfo> giftInfos = (List<GiftInfo>) result[0];
            JSONArray array = response.optJSONArray("DATA");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONArray itemInfo = array.optJSONArray(i);
                    GiftInfo giftInfo = new GiftInfo();
                    // Each entry is [gift id, obtained flag, state]. The numeric id is turned back
                    // into a string, e.g. 305 becomes "305".
                    giftInfo.setGiftId("" + itemInfo.optInt(0));
                    giftInfo.setIsObtain(itemInfo.optInt(1));
                    giftInfo.setState(itemInfo.optString(2));
                    giftInfos.add(giftInfo);
                }
            }
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 6;
    }

}
