/*
 * Lists a user's threads using the paged base, with an optional USER_ID from input[2]. On 300 the
 * server MSG replaces the text in output[1]; other non-200 statuses return untouched, and 200 goes
 * on to the parent's parsing. The view count is read from slot 11 instead of 4, and these requests
 * are never cacheable.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThreadListTask extends ThreadListTask {

    public UserThreadListTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        // USER_ID is sent only when there are exactly three inputs; with a fourth entry it is left
        // out.
        if (input.length == 3) {
            body.put("USER_ID", input[2]);
        }
        return super.buildRequestBody(body, input);
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (status != HttpURLConnection.HTTP_OK) {
            if (status == HttpURLConnection.HTTP_MULT_CHOICE) {
                StringBuilder sb = (StringBuilder) output[1];
                // Clearing first makes the StringBuilder hold only the latest message.
                sb.delete(0, sb.length());
                sb.append(json.optString("MSG"));
            }
            return status;
        }

        return super.parseResponseBody(status, json, output);
    }

    @Override
    protected CommonInfo parseCommonInfo(JSONArray array) {
        CommonInfo item = super.parseCommonInfo(array);
        item.setViewCount(array.optString(11, "0"));
        return item;
    }

    @Override
    public String getProtocolKey() {
        return "USER_THREAD_LIST";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
