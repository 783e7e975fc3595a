/*
 * Fetches exchange gifts without login through a pass-through endpoint. It wraps the
 * DATA_PASSTHROUGH array under data and hands it to another TmsProtocol task, as if that task had
 * received a status 200 reply of its own.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnloginExchangeGiftInfoTask extends PassThroughProtocol {

    public UnloginExchangeGiftInfoTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "GET_UNLOGIN_EXCHANGEGIFTINFO";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jo, Object[] args)
            throws JSONException {
        if (args.length >= 3) {
            jo.put("GIFT_FROM", (Integer) args[0]);
            jo.put("LIST_INDEX_START", (Integer) args[1]);
            jo.put("LIST_INDEX_SIZE", (Integer) args[2]);
        }
        return jo;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject body,
                                    Object[] args) throws JSONException {
        if (body != null && args != null && args.length > 0) {
            JSONArray result = body.optJSONArray("DATA_PASSTHROUGH");
            // The first argument must be the TmsProtocol whose result handling should run on this
            // data.
            TmsProtocol task = (TmsProtocol) args[0];
            JSONObject msg = new JSONObject();
            msg.put("data", result);
            try {
                task.statusCode = task.onResult(200, msg);
            } catch (JSONException e) {
                Logger.error(e);
                // A parse failure marks both that task and this call with -3.
                task.statusCode = -3;
                statusCode = -3;
            }
        }
        return statusCode;
    }
}
