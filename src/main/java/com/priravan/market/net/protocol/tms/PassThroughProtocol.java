/*
 * Base for requests whose reply carries a DATA_PASSTHROUGH array holding one sub-response per
 * protocol passed in objs. Element i is wrapped as {"data": element} in the shape the i-th
 * protocol declares, then parsed by that protocol's onParseInnerResponse with code 200. The result
 * is stored in the protocol's mCode. The default request body is reqObj as given.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.net.protocol.JSONProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PassThroughProtocol extends JSONProtocol {

    public static final String FIELD_DATA = "DATA_PASSTHROUGH";

    public PassThroughProtocol(Context context) {
        super(context);
    }

    @Override
    protected int onParseResponse(int httpCode, JSONObject json, Object[] objs) throws JSONException {
        LogUtils.i("PassThroughProtocol onParseResponse " + (json == null? null : json.toString()));
        // A non-200 code returns at once, so no sub-protocol is parsed and each mCode keeps its
        // earlier value.
        if(httpCode != 200) {
            return httpCode;
        }
        
        JSONArray array = json.optJSONArray(FIELD_DATA);
        // A missing array means no iterations. Otherwise, objs must hold a TMSJSONProtocol at each
        // index the array has, matched by position.
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < count; i++) {
            TMSJSONProtocol protocol = (TMSJSONProtocol)objs[i];
            JSONObject object = new JSONObject();
            // If the declared type is neither value, the wrapper has no data key.
            if(protocol.getJsonDataType() == TMSJSONProtocol.EJSON_DATA_TYPE.JSONOBJECT) {
                object.put("data", array.optJSONObject(i));
            } else if(protocol.getJsonDataType() == TMSJSONProtocol.EJSON_DATA_TYPE.JSONARRAY) {
                object.put("data", array.optJSONArray(i));
            }
            // A failure in one element sets only that protocol's mCode to -3 and makes the overall
            // result -3, and the loop goes on. With three elements where the second fails, the
            // mCodes are parsed, -3, parsed, and -3 is returned.
            try {
                protocol.mCode = protocol.onParseInnerResponse(200, object);
            } catch(JSONException e) {
                LogUtils.e(e);
                protocol.mCode = -3;
                httpCode = -3;
            }
        }
        return httpCode;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        return reqObj;
    }
    
    
}
