/*
 * Reports an app launch to the server. buildRequestBody writes the source, the app ID and, when
 * present, the ad ID and the package name. The reply is reduced to its status code, under protocol
 * version 1.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLaunchedProtocol extends ProtocolRequest {
    
    public PostLaunchedProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        // input must hold, in order, an Integer source, a Long app ID, a Long ad ID and a String
        // package name; any other types fail the casts.
        int from = (Integer)input[0];
        long appId = (Long)input[1];
        long adId = (Long)input[2];
        String packageName = (String)input[3];
        request.put("FROM", from);
        request.put("ID", appId);
        
        // An ad ID of 0 and an empty package name are left out of the request.
        if (adId != 0) {
            request.put("AID", adId);
        }
        
        if (!TextUtils.isEmpty(packageName)) {
            request.put("PACKAGENAME", packageName);
        }
        
        return request;
    }
    
    @Override
    protected int parseResponseBody(int statusCode, JSONObject response, Object[] output)
            throws JSONException {
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "POST_LAUNCHED";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

}
