/*
 * Sends a configuration-sync request whose body is the shared request object unchanged. On a 200
 * reply it copies three string settings from the response into a three-slot output array supplied
 * by the caller. The request requires a token, and its result is never cached.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置同步协议
 *
 *
 */
public class ConfigSync extends ProtocolRequest {
    /**
     * 构造函数
     *
     * @param context
     *            上下文
     * @param threadName
     *            线程名字
     */
    public ConfigSync(Context context, String threadName) {
        super(context, threadName);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        return request;

    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        // The output array must hold exactly three slots. A null array, any other length or a
        // non-200 status leaves it untouched, and the status is still returned.
        if (200 == status && output != null && output.length == 3) {
            output[0] = response.optString("SYNC_CONFIG_FREQUENCY");
            output[1] = response.optString("CONFIG_TMS");
            output[2] = response.optString("SYNC_CONFIG_INTERVAL");
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "CONFIG_SYNC";
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public boolean isTokenRequired() {
        return true;
    }

}
