/*
 * Sends an empty LOGOUT request and then tells ZhiyooLoginProtocol that the market login state
 * changed. cacheRequestOnFailed returns true to the parent's hook for failed requests.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.net.protocol.zhiyoo.ZhiyooLoginProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutProtocol extends JSONProtocol {

    public static final String KEY = "LOGOUT";

    public LogoutProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        return request;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject response, Object[] out)
            throws JSONException {
        // Runs for every status code that reaches this method, not only 200.
        ZhiyooLoginProtocol.onMarketLoginStateChanged(mContext);
        return resCode;
    }

    @Override
    protected boolean cacheRequestOnFailed() {
        return true;
    }
}
