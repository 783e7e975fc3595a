/*
 * Sends a "POST_ACTIVITY" report of id, URL, error code and source from four positional params,
 * and returns the result code without reading the response. The one-argument constructor passes a
 * null key to the two-argument one.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostActivityLoader extends ProtocolRequest {

	public PostActivityLoader(Context context) {
		this(context, null);
	}

	public PostActivityLoader(Context context, String mKey) {
		super(context, mKey);
	}

	@Override
	public String getProtocolKey() {
		return "POST_ACTIVITY";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params) throws JSONException {
		body.put("ID", params[0]);
		body.put("URL",params[1]);
		body.put("ERROR_CODE",params[2]);
		body.put("FROM",params[3]);
		return body;
	}

	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] params) throws JSONException {
		return resultCode;
	}
}
