/*
 * Batches personal-center sub-requests into one gzip-enabled v64 call to
 * usertask/getUseCenterInfo. It reuses TMSBatchProtocol's response splitting by position. It
 * replaces the parent's request builder so that a GetNumBoxProtocol sub-request gets the fixed
 * type 5 instead of its index.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.net.protocol.GetNumBoxProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPersonalCenterProtocol extends TMSBatchProtocol {

    public UserPersonalCenterProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < resultObjs.length; i++) {
            TMSJSONProtocol protocol = (TMSJSONProtocol)resultObjs[i];
            JSONObject object = protocol.getInnerReq();
            // For sub-requests [A, GetNumBox, B], the types sent are 0, 5 and 2. The reply is
            // still split by array position in the parent's parse.
            if(protocol instanceof GetNumBoxProtocol) {
                object.put("type", 5);
            } else {
                object.put("type", i);
            }
            array.put(object);
        }
        reqObj.put("batchReq", array);
        return reqObj;
    }

    @Override
    protected boolean isGZip() {
        // Marks this request for gzip, while the parent keeps its own setting.
        return true;
    }

    @Override
    public String getKey() {
        return "usertask/getUseCenterInfo";
    }

    @Override
    protected String getRequestVersion() {
        return "v64";
    }

}
