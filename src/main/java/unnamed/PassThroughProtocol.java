/*
 * Sends its request body unchanged and forwards the reply's "DATA_PASSTHROUGH" array to the
 * sub-protocols passed with the task, index by index. Each entry is wrapped under "data" to suit
 * the sub-protocol's response type and handed to its onResult with code 200; the status code that
 * comes back is stored on that sub-protocol.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传请求，把返回结果分发给各个子协议
 */
public abstract class PassThroughProtocol extends ProtocolRequest {

    public PassThroughProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected int parseResponseBody(int resCode, JSONObject response, Object[] taskProtocols) throws JSONException {
        // Logs the raw response before checking the status, so failed replies are logged too.
        Logger.log("PassThroughProtocol onParseResponse " + (response == null ? null : response.toString()));
        if (resCode != 200) {
            return resCode;
        }
        
        TmsProtocol protocol = null;
        JSONArray jsonArr = response.optJSONArray("DATA_PASSTHROUGH");
        int len = jsonArr == null ? 0 : jsonArr.length();
        // Entry idx goes to taskProtocols[idx], so taskProtocols must be at least as long as the
        // passthrough array.
        for (int idx = 0; idx < len; ++idx) {
            protocol = (TmsProtocol) taskProtocols[idx];
            JSONObject data = new JSONObject();
            if (protocol.getResponseType() == TmsProtocol.ResponseType.JSONOBJECT) {
                data.put("data", jsonArr.optJSONObject(idx));
            } else if (protocol.getResponseType() == TmsProtocol.ResponseType.JSONARRAY) {
                data.put("data", jsonArr.optJSONArray(idx));
            }
            // A failure marks only that sub-protocol -3 and makes the overall result -3, while the
            // remaining entries are still dispatched.
            try {
                protocol.statusCode = protocol.onResult(200, data);
            } catch (JSONException e) {
                Logger.error(e);
                protocol.statusCode = -3;
                resCode = -3;
            }
        }
        return resCode;
    }
    
    @Override
    protected JSONObject buildRequestBody(JSONObject reqBody, Object[] processes) throws JSONException {
        // Adds no fields to the request body.
        return reqBody;
    }
}
