/*
 * Sends an empty request body and, on status 200, hands the whole response JSON as a string to
 * AppManager.setTipJson. Other statuses are returned unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TextLinkTipRequest extends ProtocolRequest {
	
	public TextLinkTipRequest(Context context) {
		super(context);
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input)
			throws JSONException {
		if (status == 200) {
			AppManager am = AppManager.getInstance(context);
			// The full response is stored, not a single field, so readers of the tip JSON see
			// every key the server returned.
			am.setTipJson(jo.toString());
		}
		return status;
	}

	@Override
	public String getProtocolKey() {
		return "TEXT_LINK_TIP";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input)
			throws JSONException {
		return jo;
	}
	
	@Override
	public int getVersion() {
		return 6;
	}
}
