/*
 * Sends a type, an id, a cooperation value and a first-install flag, and returns the server's INFO
 * object as JSON text in a caller-supplied StringBuilder.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取引导cpa的跳转信息接口
 */
public class GetExtraInfoProtocol extends JSONProtocol {
    private static final String KEY = "GET_EXTRA_INFO";
    private static final String FIELD_IS_INIT_INSTALL = "IS_INIT_INSTALL_MARKET";

    private static final String TYPE = "TYPE";
    private static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_INFO = "INFO";

    public static final int TYPE_REDIRECT_INFO = 1;

    public GetExtraInfoProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params)
            throws JSONException {
        // params[0] to params[3] must be present in this order: type, extra id, cooperation value,
        // first-install flag.
        request.put(TYPE, params[0]);
        request.put(EXTRA_ID, params[1]);
        request.put("COOPERATION", params[2]);
        request.put(FIELD_IS_INIT_INSTALL, params[3]);
        return request;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] result) throws JSONException {
        if (response != null) {
            JSONObject info = response.optJSONObject(EXTRA_INFO);
            StringBuilder ext = (StringBuilder) result[0];
            // The builder is cleared first, so it holds only this response's INFO. This runs for
            // any status code that comes with a body.
            ext.setLength(0);
            ext.append(info);

        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
