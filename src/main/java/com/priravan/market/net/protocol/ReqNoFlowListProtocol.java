/*
 * Requests a list for an activity ID, with optional paging, and on status 200 copies the whole raw
 * response JSON text into a StringBuilder supplied by the caller instead of parsing it. Slot 0
 * carries the activity ID in the request and must be that StringBuilder when the response is
 * parsed.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqNoFlowListProtocol extends JSONProtocol {
    
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE  = "LIST_INDEX_SIZE";
    public static final String ACTIVITY_ID            = "ACTIVITY_ID";
    
    public static final String KEY                    = "REQ_NO_FLOW_LIST";

    public ReqNoFlowListProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] data) throws JSONException {
        req.put(ACTIVITY_ID, data[0]);
        // Paging fields are sent only when data has at least three elements. With exactly two,
        // data[1] is ignored, so start and size are always sent together or not at all.
        if (data.length > 2) {
            req.put(FIELD_LIST_INDEX_START, data[1]);
            req.put(FIELD_LIST_INDEX_SIZE, data[2]);
        }

        return req;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] data) 
            throws JSONException {
        if (statusCode == 200) {
            StringBuilder sb = (StringBuilder)data[0];
            // Clearing first leaves the builder holding exactly this response text. On a non-200
            // status its earlier content is kept unchanged.
            sb.setLength(0);
            sb.append(response.toString());
            
        }
        
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 31;
    }
}
