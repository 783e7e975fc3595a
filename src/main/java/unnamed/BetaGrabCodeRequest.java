/*
 * Sends one protocol request carrying an ID and, on a 200 response, writes the returned grab
 * state, activate code and error message into holders the caller supplies. Any other status is
 * returned untouched and leaves the holders as they were.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaGrabCodeRequest extends ProtocolRequest {

    public BetaGrabCodeRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody,
            Object[] params) throws JSONException {
        requestBody.put("ID", params[0]);
        return requestBody;
    }

    @Override
    protected int parseResponseBody(int statusCode,
            JSONObject responseBody, Object[] output) throws JSONException {
        // The output array must hold an AtomicInteger followed by two StringBuilders, in that
        // order. Text is appended rather than replaced, so anything already in a builder stays in
        // front of the new value.
        if (statusCode == 200) {
            AtomicInteger playState = (AtomicInteger)output[0];
            StringBuilder grabCode = (StringBuilder)output[1];
            StringBuilder errorInfo = (StringBuilder)output[2];
            playState.set(responseBody.optInt("GRAB_STATE"));
            grabCode.append(responseBody.optString("ACTIVATE_CODE"));
            errorInfo.append(responseBody.optString("ERROR_MSG", ""));
        }
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "BETA_GRAB_CODE";
    }

}
