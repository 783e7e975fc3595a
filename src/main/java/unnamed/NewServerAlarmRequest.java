/*
 * Sends a new-server alarm setting (server id string in input[0], Integer state in input[1]) and
 * appends the reply's SERVER_STATE text to the StringBuffer in output[0].
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NewServerAlarmRequest extends ProtocolRequest {

    public NewServerAlarmRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "NEW_SERVER_ALARM";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        String reqServerId = (String) input[0];
        Integer reqServerState = (Integer) input[1];

        params.put("NEW_SERVER_ID", reqServerId);
        params.put("NEW_SERVER_STATE", reqServerState);
        return params;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody == null) {
            return statusCode;
        }

        StringBuffer state = (StringBuffer) output[0];
        // getString throws JSONException if SERVER_STATE is absent; the buffer is appended to, not
        // reset, so a reused buffer keeps its earlier text.
        state.append(responseBody.getString("SERVER_STATE"));
        return statusCode;
    }
}
