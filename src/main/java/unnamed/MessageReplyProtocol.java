/*
 * Posts reply text for a message id. On return, it copies that text and the server's TMS time into
 * a FeedbackInfo passed as the only output element.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReplyProtocol extends ProtocolRequest {

    public MessageReplyProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("MESSAGEID", input[0]);
        request.put("CONTENT", input[1]);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        // The reply text is read through the inherited input field, not this parameter. A missing
        // TMS sets an empty time string.
        if (input != null && input.length == 1 && input[0] instanceof FeedbackInfo) {
            FeedbackInfo info = (FeedbackInfo)input[0];
            // 回复内容取自请求参数
            info.setReply((String)super.input[1]);
            info.setTime(response.optString("TMS"));
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "MESSAGE_REPLY";
    }
}
