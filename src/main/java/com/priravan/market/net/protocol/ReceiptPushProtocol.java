/*
 * Acknowledges a push by sending its id, and optionally where it came from, using one shared
 * instance that getInstance creates on first call; the reply is ignored beyond its code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptPushProtocol extends JSONProtocol {

    public static final String KEY = "RECEIPT_PUSH";

    public static final String FIELD_FROM = "FROM";
    public static final String FIELD_PUSHIDS = "FIELD_PUSHIDS";

    private static ReceiptPushProtocol sInstance;

    private ReceiptPushProtocol(Context ctx) {
        super(ctx);
    }

    public static ReceiptPushProtocol getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ReceiptPushProtocol(ctx);
        }
        return sInstance;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj) throws JSONException {

        // obj[0] must be a String or null; with null the request carries neither the id array nor
        // FROM, even when obj[1] is given.
        String pushId = (String) obj[0];

        if (pushId != null) {

            JSONArray nsidArr = new JSONArray();
            // The single id goes into a one-element array under FIELD_PUSHIDS, and FROM is added
            // only when a second slot exists.
            nsidArr.put(pushId);
            data.put(FIELD_PUSHIDS, nsidArr);

            if (obj.length >= 2) {
                data.put(FIELD_FROM, obj[1]);
            }
        }

        return data;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj)
            throws JSONException {
        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
