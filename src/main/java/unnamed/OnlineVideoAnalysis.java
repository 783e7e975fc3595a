/*
 * Sends an ONLINE_VIDEO_ANALYSIS request whose body maps data[0] to data[6], in order, onto the
 * keys BANNERID through SOFTID. The response body is ignored, and base is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineVideoAnalysis extends ProtocolRequest {

	public OnlineVideoAnalysis(Context context) {
		super(context);
	}

	@Override
	protected String getCacheSuffix() {
		// The suffix joins the first two inputs with an underscore, or is empty with fewer than
		// two.
		if (input.length > 1) {
			String suffix = input[0] + "_" + input[1];
			return suffix;
		}
		return "";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] data) throws JSONException {
		// data must hold at least seven entries, or an ArrayIndexOutOfBoundsException is thrown
		// here.
		jsonObject.put("BANNERID", data[0]);
		jsonObject.put("VIDEOID", data[1]);
		jsonObject.put("PKG", data[2]);
		jsonObject.put("PLAYSTATE", data[3]);
		jsonObject.put("PLACE", data[4]);
		jsonObject.put("AUTOPLAY", data[5]);
		jsonObject.put("SOFTID", data[6]);
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int base, JSONObject json, Object[] data) throws JSONException {
		return base;
	}

	@Override
	public String getProtocolKey() {
		return "ONLINE_VIDEO_ANALYSIS";
	}

	@Override
	protected boolean supportsOffline() {
		return true;
	}

}
