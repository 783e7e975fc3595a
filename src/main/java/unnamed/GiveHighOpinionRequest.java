/*
 * Sends an ID with optional type, category and subject fields. It ignores the response body and
 * returns only the status code.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveHighOpinionRequest extends ProtocolRequest {

    public GiveHighOpinionRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody,
            Object[] params) throws JSONException {
        requestBody.put("ID", params[0]);
        // The optional fields nest. A null type drops category and subject too, category needs at
        // least three params and subject needs four. For example, params {id, type} sends only ID
        // and TYPE.
        if (null != params[1]) {
            requestBody.put("TYPE", params[1]);
            if (params.length >= 3) {
                requestBody.put("CATEGORY", params[2]);
                if (params.length > 3) {
                    requestBody.put("SUBJECT_ID", params[3]);
                }
            }
        }
        return requestBody;
    }

    @Override
    protected int parseResponseBody(int statusCode,
            JSONObject responseBody, Object[] output) throws JSONException {
        
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "GIVE_HIGH_OPINION";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
