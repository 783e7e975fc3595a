/*
 * Sends USER_MESSAGE_DELETE with the body unchanged and returns the status without reading the
 * response.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageDeleteRequest extends ProtocolRequest {

	public UserMessageDeleteRequest(Context context) {
		super(context);
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input)
			throws JSONException {
		// The response body is ignored; callers learn the outcome only from the status.
		return status;
	}

	@Override
	public String getProtocolKey() {
		return "USER_MESSAGE_DELETE";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input)
			throws JSONException {
		return jo;
	}
}
