/*
 * Sends a "FOLLOW_APP" request built from four positional params (id, package name, follow type,
 * type). It reads no response fields and returns the result code unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowAppLoader extends BannerListRequest {

	public FollowAppLoader(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "FOLLOW_APP";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params) throws JSONException {
		// All four indexes are read, so fewer than four params throws
		// ArrayIndexOutOfBoundsException.
		body.put("ID", params[0]);
		body.put("PACKAGE_NAME", params[1]);
		body.put("FOLLOW_TYPE", params[2]);
		body.put("TYPE", params[3]);
		return body;
	}

	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] params) throws JSONException {

		return resultCode;
	}
}
