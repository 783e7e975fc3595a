/*
 * Sends the userGift/clean request on API v6 and turns the reply's data.ret flag into a state on a
 * ResultStateInfo the caller passes first.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanUserGiftTask extends TmsProtocol {

    public CleanUserGiftTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userGift/clean";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        jo.put("userGiftIds", null);
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            // Any other first argument, or a reply without a data object, leaves the caller's
            // object untouched.
            if (args[0] instanceof ResultStateInfo && data != null) {
                ResultStateInfo ret = (ResultStateInfo) args[0];
                // A true ret gives state 0; false or missing gives -1.
                ret.setState(data.optBoolean("ret") ? 0 : -1);
            }
        }
        return statusCode;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }
}
