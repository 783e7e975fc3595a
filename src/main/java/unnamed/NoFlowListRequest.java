/*
 * Requests an activity's no-flow list, optionally paged, and hands a 200 response back as raw
 * text.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NoFlowListRequest extends ProtocolRequest {

	public NoFlowListRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "REQ_NO_FLOW_LIST";
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject param, Object[] args)
			throws JSONException {
		param.put("ACTIVITY_ID", args[0]);
		// Paging fields are sent only when there are at least three args; with exactly two,
		// args[1] is ignored.
		if (args.length > 2) {
			param.put("LIST_INDEX_START", args[1]);
			param.put("LIST_INDEX_SIZE", args[2]);
		}
		return param;
	}

	@Override
	protected int parseResponseBody(int rc, JSONObject data, Object[] args)
			throws JSONException {
		if (rc == 200) {
			// args[0] must be the caller's StringBuilder, which is emptied and then refilled with
			// the response text.
			StringBuilder sb = (StringBuilder) args[0];
			sb.setLength(0);
			sb.append(data.toString());
		}
		return rc;
	}
}
