/*
 * Reports the new value of the auto-install switch under the POST_AUTO_INSTALL_SWITCH key, sending
 * inputs[0] unchanged as SWITCH and returning the server code without reading the response body.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAutoInstallSwitchChangeProtocol extends JSONProtocol {
    public static final String KEY = "POST_AUTO_INSTALL_SWITCH";

    private static final String SWITCH = "SWITCH";

    public PostAutoInstallSwitchChangeProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected boolean cacheRequestOnFailed() {
        // Every failed request of this type is cached, whatever the switch value.
        return true;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int onParseResponse(int code, JSONObject content, Object[] ouputs)
            throws JSONException {

        return code;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] inputs) throws JSONException {

        request.put(SWITCH, inputs[0]);

        return request;
    }
}
