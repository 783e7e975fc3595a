/*
 * Sends an ONLINE_ANALYSIS_MULTIPLE request, version 1, with data[0], data[1] and data[2] as BK,
 * FLAG and VALUE. The response body is ignored, and base is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMultipleAnalysis extends ProtocolRequest {

	public OnlineMultipleAnalysis(Context context) {
		super(context);
	}

	@Override
	protected String getCacheSuffix() {
		// The suffix is the first two inputs joined by an underscore, or empty when fewer than two
		// are given.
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
		jsonObject.put("VALUE", data[2]);
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int base, JSONObject json, Object[] data) throws JSONException {
		return base;
	}

	@Override
	public String getProtocolKey() {
		return "ONLINE_ANALYSIS_MULTIPLE";
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected boolean supportsOffline() {
		return true;
	}

}
