/*
 * Asks the server whether a download source is allowed and writes the verdict into atomic holders
 * supplied by the caller. The request packs five positional arguments. The output array carries an
 * AtomicBoolean at slot 0, with optional AtomicInteger and AtomicBoolean holders at slots 1 and 2.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterRequestProtocol extends ProtocolRequest {

    public FilterRequestProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("FILTER_TYPE", input[0]);
        request.put("FROM_DOWNLOAD_URL", input[1]);
        request.put("FROM_WHO", input[2]);
        request.put("FROM_CHANNEL", input[3]);
        request.put("COOPERATION", input[4]);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        // Holders are written only on status 200; otherwise they keep whatever values the caller
        // put in them. A missing ALLOW_STATE reads as 0, which means false.
        if (status == 200) {
            int allowState = response.optInt("ALLOW_STATE", 0);
            ((AtomicBoolean)input[0]).set((allowState == 1) ? true : false);
            // Optional slots are touched only when the caller passed them and the key is present,
            // so a shorter output array works.
            if (input.length > 1 && response.has("HOOK_REQ_INTERVAL")) {
                int interval = response.optInt("HOOK_REQ_INTERVAL");
                ((AtomicInteger)input[1]).set(interval);
            }
            if (input.length > 2 && response.has("ALLOW_LAUNCH_STATE")) {
                int allowLaunch = response.optInt("ALLOW_LAUNCH_STATE", 0);
                ((AtomicBoolean)input[2]).set((allowLaunch == 1) ? true : false);
            }
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "FILTER_REQUEST";
    }
}
