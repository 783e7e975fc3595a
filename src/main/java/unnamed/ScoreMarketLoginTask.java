/*
 * Requests a login URL for the score market, sending a destination and an optional redirect URL,
 * and returns the URL and the user's point balance through a caller list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreMarketLoginTask extends TmsProtocol {

    public ScoreMarketLoginTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "duiba/scoreMarket/login";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // The first argument is required; a call with no arguments throws here.
        jo.put("dest", args[0]);
        if (args.length > 1) {
            jo.put("redirectUrl", args[1]);
        }
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            if (data != null && args.length > 0) {
                @SuppressWarnings("unchecked")
                ArrayList<Object> list = (ArrayList<Object>) args[0];
                /* 0.URL, 1.用户积分 */
                list.add(data.optString("loginUrl"));
                list.add(data.optInt("point"));
            }
        }
        return statusCode;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }
}
