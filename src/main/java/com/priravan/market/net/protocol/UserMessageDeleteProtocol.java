/*
 * Sends the USER_MESSAGE_DELETE request with the base JSON body unchanged, adding no fields of its
 * own. It ignores the response body and returns the transaction id as is.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageDeleteProtocol extends JSONProtocol {
    private static final String KEY = "USER_MESSAGE_DELETE";

    public UserMessageDeleteProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {
        return jsonObject;
    }

    @Override
    protected int onParseResponse(int transactId, JSONObject jsonObject, Object[] params) throws JSONException {
        return transactId;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
