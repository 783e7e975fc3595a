/*
 * Reports the result of loading a web page under key POST_WEB_LOAD_COMPLETE at version 2: the URL,
 * an error code and optional ID and TYPE values.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoadCompleteRequest extends ProtocolRequest {

	public WebLoadCompleteRequest(Context context) {
		super(context);
	}

	/**
	 * 基类在这个方法产生request body
	 */
	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		// URL and ERROR_CODE are required, so fewer than two arguments throws.
		root.put("URL", args[0]);
		root.put("ERROR_CODE", args[1]);
		// ID is sent only with a third argument, and TYPE only with a fourth.
		if (args.length > 2) {
			root.put("ID", args[2]);
			if (args.length > 3) {
				root.put("TYPE", args[3]);
			}
		}

		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)
			throws JSONException {
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "POST_WEB_LOAD_COMPLETE";
	}

	@Override
	protected int getVersion() {
		return 2;
	}
}
