/*
 * A pass-through request keyed GET_UNLOGIN_TASKINFO that, unlike its parent, hands the whole
 * DATA_PASSTHROUGH array to the first sub-protocol only, wrapped under "data" and passed to its
 * onResult with code 200.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnloginTaskInfoProtocol extends PassThroughProtocol {

    public UnloginTaskInfoProtocol(Context context) {
        super(context);
    }

    @Override
    protected int parseResponseBody(int resCode, JSONObject response, Object[] taskProtocols) throws JSONException {
        // resCode is not checked here, so parsing runs whatever status code arrived.
        if (response != null) {
            if (null != taskProtocols && taskProtocols.length > 0) {
                JSONArray jsonArr = response.optJSONArray("DATA_PASSTHROUGH");
                TmsProtocol protocol = null;
                protocol = (TmsProtocol) taskProtocols[0];

                JSONObject data = new JSONObject();
                // When DATA_PASSTHROUGH is absent jsonArr is null, and putting null leaves "data"
                // out of the object.
                data.put("data", jsonArr);
                // A parse failure in the sub-protocol marks both it and the returned code -3.
                try {
                    protocol.statusCode = protocol.onResult(200, data);
                } catch (JSONException e) {
                    Logger.error(e);
                    protocol.statusCode = -3;
                    resCode = -3;
                }
            }
        }
        return resCode;
    }

    @Override
    public String getProtocolKey() {
        return "GET_UNLOGIN_TASKINFO";
    }
}
