/*
 * Asks how many draws the user has left and writes that count into the state of a ResultStateInfo.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDrawTimesTask extends TmsProtocol {

    public UserDrawTimesTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userdraw/getUserDrawTimes";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            if (args[0] instanceof ResultStateInfo && data != null) {
                ResultStateInfo ret = (ResultStateInfo) args[0];
                // When data lacks times, the state becomes 1, not 0; a first argument that is not
                // a ResultStateInfo, or missing data, leaves the state unchanged.
                ret.setState(data.optInt("times", 1));
            }
        }
        return statusCode;
    }
}
