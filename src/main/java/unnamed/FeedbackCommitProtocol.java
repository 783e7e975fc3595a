/*
 * Sends user feedback text together with the device MAC address and a fixed custom tag. The
 * response body is ignored and the status is returned unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.util.BuildOption;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCommitProtocol extends ProtocolRequest {

    private AppSettings deviceInfo;

    public FeedbackCommitProtocol(Context context) {
        super(context);
        deviceInfo = AppSettings.getInstance(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("MAC", deviceInfo.getMacAddress());
        request.put("CONTENT", input[0]);
        // The tag is the literal prefix 6680 joined with the build-time suffix from BuildOption,
        // so builds with different suffixes send different values.
        request.put("CUSTOM", "6680" + BuildOption.CUSTOM_SUFFIX);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "COMMIT_FEEDBACK";
    }
}
