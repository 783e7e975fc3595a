/*
 * Builds a DELETE_GIFTS request that carries the gift IDs from a caller-supplied list of GiftInfo
 * objects as a JSON array. It reads nothing from the reply and hands back the HTTP status
 * unchanged. The list arrives as the first element of the argument array.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteLocalGiftProtocol extends JSONProtocol {

    public final static String KEY = "DELETE_GIFTS";

    public final static String GIFTS_ID = "GIFTS_ID";

    public DeleteLocalGiftProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request,
            Object[] objArray) throws JSONException {
        // objArray[0] must be a List of GiftInfo. A null or empty list still adds GIFTS_ID,
        // holding an empty array. Two gifts give a two-element array in list order.
        List<GiftInfo> gitises = (List<GiftInfo>) objArray[0];
        JSONArray giftIds = new JSONArray();
        if (gitises != null && gitises.size() > 0) {
            Iterator<GiftInfo> iterator = gitises.iterator();
            while (iterator.hasNext()) {
                GiftInfo info = iterator.next();
                giftIds.put(info.getGiftId());
            }
        }
        request.put(GIFTS_ID, giftIds);
        return request;
    }

    @Override
    protected int onParseResponse(int httpStatus, JSONObject response,
            Object[] objArray) throws JSONException {
        // The response body is ignored, so callers learn the outcome only from the returned
        // status.
        return httpStatus;
    }
    @Override
    protected int getVersion() {
    	return 1;
    }
}
