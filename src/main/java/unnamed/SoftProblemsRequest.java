/*
 * Sends an ID and a soft problems value and returns the status code without reading the response
 * body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftProblemsRequest extends ProtocolRequest {

    public SoftProblemsRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody,
            Object[] params) throws JSONException {
        // params must hold at least two entries in this order. A shorter array throws
        // ArrayIndexOutOfBoundsException while the body is built.
        requestBody.put("ID", params[0]);
        requestBody.put("SOFT_PROBLEMS_VALUE", params[1]);
        return requestBody;
    }

    @Override
    protected int parseResponseBody(int statusCode,
            JSONObject responseBody, Object[] output) throws JSONException {
        
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "SOFT_PROBLEMS";
    }

}
