/*
 * Sends a like for a thread, taking TID from params[0] and UID from params[1]. The server's STATE
 * comes back as text appended to the StringBuilder at params[0] of the output.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ZanProtocol extends ZhiyooJSONProtocol {

    private final static String KEY = "POST_ZAN";

    private final static String FIELD_TID = "TID";
    private final static String FIELD_UID = "UID";

    public ZanProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonRequest, Object[] params) throws JSONException {
        jsonRequest.put(FIELD_TID, params[0]);
        jsonRequest.put(FIELD_UID, params[1]);
        return jsonRequest;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject jsonResponse, Object[] params) throws JSONException {
        if (jsonResponse != null) {
            StringBuilder result = (StringBuilder) params[0];
            // A missing STATE appends "0". The value is appended rather than replacing the
            // content, so a reused builder keeps its earlier text; a null response leaves the
            // builder untouched.
            result.append(jsonResponse.optInt("STATE", 0));
        }
        return responseCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
