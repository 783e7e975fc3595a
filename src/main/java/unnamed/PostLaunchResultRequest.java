/*
 * Reports a launch result under protocol key POST_LAUNCH_RESULT. It copies four positional input
 * values into the request body and returns the response code unchanged, without reading the
 * response body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLaunchResultRequest extends ProtocolRequest {
    
    public PostLaunchResultRequest(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    @Override
    public String getProtocolKey() {
        return "POST_LAUNCH_RESULT";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody,
            Object[] input) throws JSONException {
        // Input must hold at least four elements. A shorter array throws
        // ArrayIndexOutOfBoundsException before any body is returned.
        requestBody.put("FLAG", input[0]);
        requestBody.put("FROM_TYPE", input[1]);
        requestBody.put("ID", input[2]);
        requestBody.put("COOPERATION", input[3]); 
        return requestBody;
    }

    @Override
    protected int parseResponseBody(int code, JSONObject jsonObject,
            Object[] output) throws JSONException {
        return code;
    }
}
