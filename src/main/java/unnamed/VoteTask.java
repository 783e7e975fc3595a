/*
 * Sends a vote as TID and CHOICE from input[0] and input[1]. On 300 a non-empty MSG is shown as a
 * long toast via showToastSafe; the status is returned unchanged and no output slot is used.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteTask extends ApiTask {

    public VoteTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("TID", input[0]);
        body.put("CHOICE", input[1]);
        return body;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (status == HttpURLConnection.HTTP_MULT_CHOICE) {
            String error = json.optString("MSG");
            if (!StringUtils.isEmpty(error)) {
                MarketApplication.getInstance().showToastSafe(error, Toast.LENGTH_LONG);
            }
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "VOTE";
    }
}
