/*
 * Sends an exception text and a ROM version, both cast from input[0] and input[1] as Strings. The
 * reply body is ignored, and the response code is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyExceptionRequest extends ProtocolRequest {

	public KeyExceptionRequest(Context context) {
		super(context);
	
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		json.put("EXCEPTION", (String)input[0]);
		json.put("ROMVERSION", (String)input[1]);
		return json;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "KEY_EXCEPTION";
	}

}
