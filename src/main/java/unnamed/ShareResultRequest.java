/*
 * Reports a share result with its type, ID, passthrough object and share type, and hands any
 * DATA_PASSTHROUGH object in the response to a TaskSyncResult in slot 0.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareResultRequest extends ProtocolRequest{

	public ShareResultRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params)
			throws JSONException {
		body.put("TYPE",params[0]);
		body.put("ID",params[1]);
		body.put("PASSTHROUGH",(JSONObject)params[2]);
		body.put("SHARE_TYPE",params[3]);
		return body;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		if(body == null || output == null || output.length <= 0) {
			return statusCode;
		}
		JSONObject rawData = body.optJSONObject("DATA_PASSTHROUGH");
		// Without that object, or when slot 0 is not a TaskSyncResult, nothing is parsed; the
		// status code is returned either way.
		if(rawData != null && output[0] instanceof TaskSyncResult) {
			((TaskSyncResult)output[0]).parse(rawData);
		}
		return statusCode;
	}

	@Override
	public String getProtocolKey() {
		return "SHARE_RESULT";
	}
	
}
