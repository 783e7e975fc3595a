/*
 * Asks the server whether a user may act on a forum, sending user ID, type and forum ID from the
 * first three inputs. On a 200 reply with a body, output[0] gets the STATE integer and output[1]
 * the MSG text; otherwise the output array is left as it was.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：权限验证协议
 */
public class CheckPermissionProtocol extends ApiTask {

    public CheckPermissionProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("USER_ID", input[0]);
        jsonObject.put("TYPE", input[1]);
        jsonObject.put("FID", input[2]);
        // TID is sent only when exactly four inputs are given, so with three or with five inputs
        // it is left out.
        if (input.length == 4) {
            jsonObject.put("TID", input[3]);
        }
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        if (responseCode == 200 && jsonObject != null) {
            // optInt gives 0 when STATE is missing or not numeric, so a missing state reads the
            // same as a zero one.
            output[0] = jsonObject.optInt("STATE");
            output[1] = jsonObject.optString("MSG");
        }
        return responseCode;
    }

    @Override
    public String getProtocolKey() {
        return "CHK_PERMISSION";
    }
}
