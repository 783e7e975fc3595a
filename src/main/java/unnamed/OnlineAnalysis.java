/*
 * Sends an ONLINE_ANALYSIS request, version 6, whose body holds data[0] as BK and data[1] as FLAG.
 * The response body is not read, and base is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAnalysis extends ProtocolRequest {

	public OnlineAnalysis(Context context) {
		super(context);
	}

	@Override
	protected String getCacheSuffix() {
		// The suffix joins the first two inputs with an underscore, so a and 3 give a_3. It is
		// empty with fewer than two inputs.
		if (input.length > 1) {
			String suffix = input[0] + "_" + input[1];
			return suffix;
		}
		return "";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] data) throws JSONException {
		jsonObject.put("BK", data[0]);
		jsonObject.put("FLAG", data[1]);
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int base, JSONObject json, Object[] data) throws JSONException {
		return base;
	}

	@Override
	public String getProtocolKey() {
		return "ONLINE_ANALYSIS";
	}

	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	protected boolean supportsOffline() {
		return true;
	}
}
