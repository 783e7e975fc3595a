/*
 * Posts a reply from positional inputs sent as FID, TID, PID and CONTENT. MSG from the response is
 * appended to the StringBuilder in output[0] before the status check, so callers receive it on
 * success or failure; the status is returned unchanged.
 */
package unnamed;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPostTask extends ApiTask {

    public ReplyPostTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("FID", input[0]);
        body.put("TID", input[1]);
        body.put("PID", input[2]);
        body.put("CONTENT", input[3]);
        return body;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        StringBuilder sb = (StringBuilder) output[0];
        sb.append(json.optString("MSG"));

        if (status != HttpURLConnection.HTTP_OK) {
            return status;
        }

        status = HttpURLConnection.HTTP_OK;
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "REPLYPOST";
    }
}
