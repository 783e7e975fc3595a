/*
 * Acknowledges a received push message to the server under key RECEIPT_PUSH at version 2.
 * clearUserInfo returns one shared instance, built on its first call. The body wraps the push id
 * string in an array and can add a FROM value.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到推送消息后,通知服务器推送消息已经到达
 * 
 * 
 */
public class PushReceiptRequest extends ProtocolRequest {

	private static PushReceiptRequest instance = null;

	public static PushReceiptRequest clearUserInfo(Context ctx) {
		if (instance == null) {
			instance = new PushReceiptRequest(ctx);
		}
		return instance;
	}

	private PushReceiptRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {

		// args must be non-null and hold a String or null at index 0; a null string returns root
		// with no fields added.
		String guids = (String) args[0];
		if (guids == null) {
			return root;
		}

		JSONArray guidValues = new JSONArray();

		// The whole string goes in as one element and is not split, so "a,b" gives ["a,b"].
		guidValues.put(guids);

		root.put("FIELD_PUSHIDS", guidValues);
		// FROM is sent only when a second argument is passed.
		if (args.length >= 2) {
			root.put("FROM", args[1]);
		}
		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)

	{
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "RECEIPT_PUSH";
	}

	@Override
	protected int getVersion() {
		return 2;
	}
}
