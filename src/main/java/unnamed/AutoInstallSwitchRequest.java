/*
 * Sends the caller's switch value as SWITCH under POST_AUTO_INSTALL_SWITCH and returns the status
 * code without reading the body. `supportsOffline` always returns true.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoInstallSwitchRequest extends ProtocolRequest {

    public AutoInstallSwitchRequest(Context c) {
        super(c);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject holder, Object[] params) throws JSONException {
        holder.put("SWITCH", params[0]);
        return holder;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject holder, Object[] values) throws JSONException {
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "POST_AUTO_INSTALL_SWITCH";
    }
    
    @Override
    protected boolean supportsOffline() {
        return true;
    }
}
