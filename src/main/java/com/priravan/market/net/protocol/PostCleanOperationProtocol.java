/*
 * Reports a clean operation under POST_CLEAN_OPERATION with protocol version 2. OPT is required,
 * while TYPE and FROM are optional and positional. Failed requests are always cached, and the
 * response body is ignored.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCleanOperationProtocol extends JSONProtocol {
    public static final String KEY = "POST_CLEAN_OPERATION";

    private static final String OPT = "OPT";
    private static final String TYPE = "TYPE";
    
    /** 附加参数 */
    private static final String FROM = "FROM";

    public PostCleanOperationProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected boolean cacheRequestOnFailed() {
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
        request.put(OPT, inputs[0]);
        // FROM is read only when TYPE is present: one input sends OPT, two add TYPE, and three or
        // more add FROM; entries past index 2 are ignored.
        if (inputs.length > 1) {
            request.put(TYPE, inputs[1]);
            if (inputs.length > 2) {
                request.put(FROM, inputs[2]);
            }
        }
        return request;
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
