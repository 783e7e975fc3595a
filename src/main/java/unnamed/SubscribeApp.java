/*
 * Sends a subscribe action for one ID together with the device IMEI and MAC. On a reply with a
 * DATA array it writes the done count and total into the caller's SubscribeResult.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeApp extends ProtocolRequest {
    public SubscribeApp(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        request.put("IMEI", AppPrefs.getInstance(mContext).getIMEI());
        request.put("MAC", DataPref.getInstance(mContext).getMacAddress());
        request.put("ID", pn[0]);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        // A null response or output returns the status without parsing.
        if (response == null || output == null) {
            return status;
        }
        JSONArray array = response.optJSONArray("DATA");
        // Without a DATA array the reply counts as an error, so the output is left alone and the
        // status is still returned.
        if (array == null) {
            // 后台返回错误，不用解析
        } else {
            AppActionView.SubscribeResult bannnerSubscribe=(AppActionView.SubscribeResult)output[0];
            // Index 0 is read as a string and index 1 as a long.
            bannnerSubscribe.setDoneNumber(array.optString(0));
            bannnerSubscribe.setTotal(array.optLong(1));
        }
        
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "SUBSCRIBE_ACTION_APP";
    }

 
    
}
