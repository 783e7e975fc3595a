/*
 * Requests the device's message list, identifying the device by IMSI, MAC, user and IMEI from
 * AppSettings. One FeedbackInfo per returned row is appended to the list in the first output slot.
 * Version 3 is requested, and responses are never cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListProtocol extends ProtocolRequest {

    private AppSettings deviceInfo;

    public MessageListProtocol(Context context) {
        super(context);
        deviceInfo = AppSettings.getInstance(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("IMSI", deviceInfo.getIMSI());
        request.put("MAC", deviceInfo.getMacAddress());
        request.put("USER", deviceInfo.getLand());
        request.put("IMEI", deviceInfo.getIMEI());
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        if (response == null) {
            return status;
        }
        List<FeedbackInfo> feedbackInfos = (List<FeedbackInfo>)input[0];
        // getJSONArray throws when DATA is missing or is not an array, so a body without it fails
        // instead of giving an empty list.
        JSONArray infoArr = response.getJSONArray("DATA");
        int total = infoArr.length();
        JSONArray itemArr;
        for (int i = 0; i < total; i++) {
            itemArr = infoArr.getJSONArray(i);
            FeedbackInfo fbInfo = new FeedbackInfo();
            // Each row is positional: id, content, type, status, time and category at 0 to 5, and
            // the reply at 8. Positions 6 and 7 are not read, and the raw row text is kept
            // alongside.
            fbInfo.setRawJson(itemArr.toString());
            fbInfo.setId(itemArr.optString(0));
            fbInfo.setContent(itemArr.optString(1));
            fbInfo.setType(itemArr.optInt(2));
            fbInfo.setStatus(itemArr.optInt(3));
            fbInfo.setTime(itemArr.optString(4));
            fbInfo.setCategory(itemArr.optInt(5));
            fbInfo.setReply(itemArr.optString(8));
            feedbackInfos.add(fbInfo);
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "MESSAGE_LIST";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
