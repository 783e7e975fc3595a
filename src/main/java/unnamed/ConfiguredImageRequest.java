/*
 * Requests the configured image texts and unpacks the reply into three caller-supplied holders
 * plus a stored timestamp. The caller passes output as [StringBuilder, StringBuilder,
 * List<TimedMessage>], and parseResponseBody appends to them rather than replacing them, so they
 * should start empty. The cache key is just the protocol key, so every call shares one cached
 * entry whatever its input.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguredImageRequest extends ProtocolRequest {


    public ConfiguredImageRequest(Context context) {
        super(context);
    }


    @Override
    protected String buildKey(Object... input) {
        return getProtocolKey();
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody == null) {
            return statusCode;
        }

        // optLong returns 0 when TIMESTAMP is absent, so a reply without it resets the stored
        // timestamp to 0.
        AppPrefs.getInstance(context).setConfiguredImgTimestamp(responseBody.optLong("TIMESTAMP"));

        String dataDefaultOffline = responseBody.optString("DATA_DEFAULT_OFFLINE");
        if (!StringUtils.isEmpty(dataDefaultOffline)) {
            StringBuilder stringBuilder = (StringBuilder) output[0];
            stringBuilder.append(dataDefaultOffline);
        }
        String dataDefaultNoContent = responseBody.optString("DATA_DEFAULT_NO_CONTENT");
        if (!StringUtils.isEmpty(dataDefaultNoContent)) {
            StringBuilder stringBuilder = (StringBuilder) output[1];
            stringBuilder.append(dataDefaultNoContent);
        }
        List<TimedMessage> messages = (List<TimedMessage>) output[2];
        JSONArray timedMessages = responseBody.optJSONArray("DATA_OTHER_NO_CONTENT");
        if (timedMessages != null) {
            // Each row is a two-element array [timestamp, message]; getInt and getString throw
            // JSONException on a missing or mistyped entry, which aborts the whole parse after the
            // earlier rows were already added to the list.
            for (int i = 0, length = timedMessages.length(); i < length; ++i) {
                JSONArray JSONArr = timedMessages.optJSONArray(i);
                TimedMessage timedMessage = new TimedMessage();
                timedMessage.setTimestamp(JSONArr.getInt(0));
                timedMessage.setMessage(JSONArr.getString(1));
                messages.add(timedMessage);
            }
        }

        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "GET_CONFIGURED_IMG";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        return params;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected int getVersion() {
        return 3;
    }
}
