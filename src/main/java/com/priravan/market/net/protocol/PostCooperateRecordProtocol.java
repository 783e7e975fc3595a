/*
 * Posts a cooperation scan record under COOPERATE_SCAN_RECORD, version 2, in one of two field
 * layouts chosen by the refresh flag fixed at construction. The response body is not read.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCooperateRecordProtocol extends JSONProtocol {
    private static final String KEY = "COOPERATE_SCAN_RECORD";
    private static final String TAG_ID = "ID";
    private static final String CONTENT_ID = "CID";
    private static final String COOPERATE_ID = "COOID";
    private static final String URL = "URL";
    private boolean mRefresh;

    public PostCooperateRecordProtocol(Context ctx) {
        // Defaults to the non-refresh layout.
        this(ctx, false);
    }

    public PostCooperateRecordProtocol(Context ctx, boolean isRefresh) {
        super(ctx);
        mRefresh = isRefresh;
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
        // In refresh mode inputs is [CID, URL]; otherwise it is [ID, CID, COOID], so inputs[0]
        // goes to a different field depending on the mode.
        if(mRefresh){
            request.put(CONTENT_ID, inputs[0]);
            request.put(URL, inputs[1]);
        }else{
            request.put(TAG_ID, inputs[0]);
            request.put(CONTENT_ID, inputs[1]);
            request.put(COOPERATE_ID, inputs[2]);
        }
        return request;
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
