/*
 * Base for requests that bundle several TMSJSONProtocol sub-requests into one call. onMakeRequest
 * collects each sub-protocol's inner request, tags it under type, and sends the list as batchReq.
 * onParseResponse reads data.batchRes and gives element i back to the protocol at index i. The
 * objs passed at parse time must therefore be in the same order as resultObjs at request time.
 * Subclasses supply the key.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TMSBatchProtocol extends TMSJSONProtocol {


    public static final String FIELD_BATCH_REQ = "batchReq";
    public static final String FIELD_BATCH_RES = "batchRes";
    public static final String FIELD_TYPE = "type";

    public TMSBatchProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < resultObjs.length; i++) {
            TMSJSONProtocol protocol = (TMSJSONProtocol)resultObjs[i];
            JSONObject object = protocol.getInnerReq();
            // The type tag is the position in resultObjs, so the third sub-request carries type 2.
            object.put(FIELD_TYPE, i);
            array.put(object);
        }
        reqObj.put(FIELD_BATCH_REQ, array);
        return reqObj;
    }

    @Override
    protected int onParseResponse(int httpCode, JSONObject json, Object[] objs) throws JSONException {
        // A non-200 code or a missing data object returns without parsing any sub-protocol.
        if(httpCode != 200) {
            return httpCode;
        }
        JSONObject data = json.optJSONObject("data");
        if(data == null) {
            return httpCode;
        }
        JSONArray array = data.optJSONArray(FIELD_BATCH_RES);
        int count = array == null ? 0 : array.length();
        // Element i is wrapped as {"data": ...} in the shape objs[i] declares and parsed with code
        // 200. If the declared shape matches neither branch, the wrapper has no data key.
        for (int i = 0; i < count; i++) {
            TMSJSONProtocol protocol = (TMSJSONProtocol)objs[i];
            JSONObject object = new JSONObject();
            if(protocol.getJsonDataType() == EJSON_DATA_TYPE.JSONOBJECT) {
                object.put("data", array.optJSONObject(i));
            } else if(protocol.getJsonDataType() == EJSON_DATA_TYPE.JSONARRAY) {
                object.put("data", array.optJSONArray(i));
            }
            // A failing element sets only its own mCode to -3 and turns the overall result into
            // -3, while the remaining elements are still parsed.
            try {
                protocol.mCode = protocol.onParseInnerResponse(200, object);
            } catch (JSONException e) {
                LogUtils.e(e);
                protocol.mCode = -3;
                httpCode = -3;
            }
        }
        return httpCode;
    }

    /**
     * Declared abstract again so each concrete batch must name its endpoint.
     */
    @Override
    public abstract String getKey();

}
