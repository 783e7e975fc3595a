package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailProtocol extends ProtocolRequest {

    public MessageDetailProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        // input[0] is the message id. parseResponseBody receives the output array, whose first
        // element must be a StringBuilder; it is cleared before the response is written.
        request.put("MESSAGEID", input[0]);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        ((StringBuilder)input[0]).setLength(0);
        ((StringBuilder)input[0]).append(response.toString());
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "MESSAGE_DETAIL";
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
