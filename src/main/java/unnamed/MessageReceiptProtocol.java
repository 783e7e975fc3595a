/*
 * Acknowledges a batch of messages by sending one two-element array per FeedbackInfo under
 * MESSAGEIDS. The response body is ignored.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiptProtocol extends ProtocolRequest {

    public MessageReceiptProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        List<FeedbackInfo> infoList = (List<FeedbackInfo>)input[0];
        JSONArray inputJsonArr = new JSONArray();
        JSONArray itemJsonArr;
        // Each entry is the info's email followed by its rating, in list order; an empty list
        // sends an empty array.
        for (FeedbackInfo info : infoList) {
            itemJsonArr = new JSONArray();
            itemJsonArr.put(info.getEmail());
            itemJsonArr.put(info.getRating());
            inputJsonArr.put(itemJsonArr);
        }

        request.put("MESSAGEIDS", inputJsonArr);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {

        // Only the status is returned, so callers learn nothing from the body.
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "MESSAGE_RECEIPT";
    }
}
