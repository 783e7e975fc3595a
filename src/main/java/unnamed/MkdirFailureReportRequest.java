/*
 * Sends the device id and a caller-supplied info string under MKDIR_FAILURE_REPORT, returns the
 * server's response code unchanged and is never cached.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MkdirFailureReportRequest extends ApiRequest{

	public MkdirFailureReportRequest(Context context) {
		super(context); 
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject postData, Object[] input) throws JSONException {
		
		// input[0] must be a String, or the cast throws.
		String info = (String) input[0];
		postData.put("DEVICEID", AppPrefs.getInstance(context).getImeiNonNull());
		postData.put("INFO", info);
		return postData;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject body, Object[] output) throws JSONException {
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "MKDIR_FAILURE_REPORT";
	}

	@Override
	public boolean shouldCache() {
		return false;
	}
	
}
