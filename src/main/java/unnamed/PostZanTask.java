/*
 * Sends TID and UID from input[0] and input[1]. When a JSON body comes back, its STATE integer, 0
 * if missing, is appended as text to the StringBuilder in output[0]; the status is returned as
 * given.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞协议
 *
 */
public class PostZanTask extends ApiTask {

    public PostZanTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TID", input[0]);
        body.put("UID", input[1]);
        return body;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (json != null) {
            StringBuilder sb = (StringBuilder) output[0];
            sb.append(json.optInt("STATE", 0));
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "POST_ZAN";
    }
}
