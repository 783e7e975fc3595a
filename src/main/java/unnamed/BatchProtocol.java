/*
 * Combines several sub-protocols into one request and splits the reply back among them. buildData
 * asks each TmsProtocol in the params array for its own data JSON, tags it with its array index
 * and sends the list as "batchReq". handleResult walks "batchRes" in the same order, wraps each
 * entry under "data" to suit that sub-protocol's response type, and passes it to the
 * sub-protocol's onResult, storing the returned status code on it. The protocols array must keep
 * the same order for the request and the response.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量请求
 */
public abstract class BatchProtocol extends TmsProtocol {

    public BatchProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildData(JSONObject object, Object[] protocols) throws JSONException {
        TmsProtocol protocol;
        JSONObject json;
        JSONArray jsonArr = new JSONArray();
        for (int idx = 0; idx < protocols.length; ++idx) {
            protocol = (TmsProtocol) protocols[idx];
            json = protocol.buildDataJson();
            // The position in the array becomes "type", so the third protocol is sent with type 2.
            json.put("type", idx);
            jsonArr.put(json);
        }
        object.put("batchReq", jsonArr);
        return object;
    }

    @Override
    protected int handleResult(int resCode, JSONObject response, Object[] taskProtocols) throws JSONException {
        if (resCode != 200) {
            return resCode;
        }
        JSONObject data = response.optJSONObject("data");
        
        if (null != data) {
            JSONArray jsonArr = data.optJSONArray("batchRes");
            TmsProtocol protocol;
            int len = jsonArr == null ? 0 : jsonArr.length();
            for (int idx = 0; idx < len; ++idx) {
                // Entry idx goes to taskProtocols[idx], so batchRes must be in request order and
                // hold no more entries than taskProtocols.
                protocol = (TmsProtocol) taskProtocols[idx];
                JSONObject info = new JSONObject();
                // Response types other than these two leave info empty, so onResult gets an object
                // without "data".
                if (protocol.getResponseType() == ResponseType.JSONOBJECT) {
                    info.put("data", jsonArr.optJSONObject(idx));
                } else if (protocol.getResponseType() == ResponseType.JSONARRAY) {
                    info.put("data", jsonArr.optJSONArray(idx));
                }
                // A parse failure marks only that sub-protocol -3 and makes the batch return -3;
                // the loop still goes on to the remaining entries.
                try {
                    protocol.statusCode = protocol.onResult(200, info);
                } catch (JSONException e) {
                    Logger.error(e);
                    protocol.statusCode = -3;
                    resCode = -3;
                }
            }
        }
        return resCode;
    }
    
}
