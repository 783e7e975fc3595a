/*
 * Fetches a page of recommended gifts, sending only start index and page size. On code 200 each
 * DATA row becomes a GiftInfo through GiftListProtocol's static helper, given the reply's
 * TIMESTEMP string. The gifts are appended to the caller's list in obj[0].
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGiftProtocol extends JSONProtocol {

    private static final String KEY = "RECOMMEND_GIFTS";

    private static final String LIST_INDEX_START = "LIST_INDEX_START";
    private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    public RecommendGiftProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected int getVersion() {
        return 6;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj)
            throws JSONException {
        data.put(LIST_INDEX_START, obj[0]);
        data.put(LIST_INDEX_SIZE, obj[1]);
        return data;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj)
            throws JSONException {
        // Only code 200 is parsed, and the list is appended to, not cleared, so the caller decides
        // when to reset it between pages.
        if (resultCode == 200) {

            @SuppressWarnings("unchecked")
            List<GiftInfo> info = (List<GiftInfo>) obj[0];

            JSONArray data = res.optJSONArray("DATA");

            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // TIMESTEMP is read as a string and is "" when absent; the same value and a 0
                    // are passed for every row.
                    GiftInfo gift = GiftListProtocol.getGiftInfoFromData(data.optJSONArray(i),res.optString("TIMESTEMP"),0);

                    info.add(gift);
                }
            }
        }

        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
