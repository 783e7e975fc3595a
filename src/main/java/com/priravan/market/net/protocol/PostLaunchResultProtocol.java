/*
 * Posts a launch result under POST_LAUNCH_RESULT, with a package name passed to the parent
 * constructor; the response body is ignored.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLaunchResultProtocol extends JSONProtocol {

    private static final String ID = "ID";
    private static final String FLAG = "FLAG";
    private static final String FROM_TYPE = "FROM_TYPE";
    private static final String KEY = "POST_LAUNCH_RESULT";

    public PostLaunchResultProtocol(Context ctx, String pkgName) {
        super(ctx, pkgName);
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

        // All four inputs are required, in the order FLAG, FROM_TYPE, ID, COOPERATION; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        request.put(FLAG, inputs[0]);
        request.put(FROM_TYPE, inputs[1]);
        request.put(ID, inputs[2]);
        request.put("COOPERATION", inputs[3]);
        return request;
    }
}
