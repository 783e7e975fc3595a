/*
 * Lists a user's replies using the paged base, optionally sending USER_ID from input[2] and
 * LASTPID from input[3]. On 300 the server MSG replaces the text in output[1]. On 200, PAGE_COUNT
 * goes into output[2][0] when that slot is an int array, before the parent fills output[0]. These
 * requests are never cacheable.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThreadReplyListTask extends ThreadListTask {

    public UserThreadReplyListTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        if (input.length >= 3) {
            body.put("USER_ID", input[2]);
        }
        if (input.length >= 4) {
            body.put("LASTPID", input[3]);
        }
        return super.buildRequestBody(body, input);
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (status != HttpURLConnection.HTTP_OK) {
            if (status == HttpURLConnection.HTTP_MULT_CHOICE) {
                StringBuilder sb = (StringBuilder) output[1];
                sb.delete(0, sb.length());
                sb.append(json.optString("MSG"));
            }
            return status;
        }

        if (output.length > 2 && output[2] instanceof int[]) {
            ((int[]) output[2])[0] = json.optInt("PAGE_COUNT");
        }
        return super.parseResponseBody(status, json, output);
    }

    @Override
    protected CommonInfo parseCommonInfo(JSONArray array) {
        CommonInfo item = super.parseCommonInfo(array);
        // The reply id and text come from the last two slots whatever the row length, e.g. a
        // 14-slot row uses slots 12 and 13.
        item.setCommentId(array.optLong(array.length() - 2));
        item.setComment(array.optString(array.length() - 1));
        return item;
    }

    @Override
    public String getProtocolKey() {
        return "USER_THREAD_REPLY_LIST";
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }
}
