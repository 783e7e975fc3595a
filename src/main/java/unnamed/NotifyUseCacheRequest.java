/*
 * Tells the server a cached response was used, sending the JSONObject from input[0] as REQUEST,
 * and passes the returned SOFT_DETAIL_ACT_MASTER_TIME on to TaskCenterManager.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.TaskCenterManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUseCacheRequest extends ProtocolRequest {

    public NotifyUseCacheRequest(Context context, String key) {
        super(context, key);

    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        params.put("REQUEST", (JSONObject)input[0]);
        return params;
    }

    @Override
    public String getProtocolKey() {
        return "NOTIFY_USE_CACHE";
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        // optInt yields -1 when the time is absent or not numeric, and that -1 is passed to
        // notifyAppDetailWebMasterTask as it is.
        int newTime = responseBody.optInt("SOFT_DETAIL_ACT_MASTER_TIME", -1);
        TaskCenterManager.getInstance(context).notifyAppDetailWebMasterTask(newTime);
        return statusCode;
    }
}
