/*
 * Sends a user gift id and a gift info string to userdraw/submitTel, then copies the reply's
 * retCode and msg into the ResultStateInfo passed as the first process argument.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTelProtocol extends TmsProtocol {

	public SubmitTelProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildData(JSONObject object, Object[] params)
			throws JSONException {
		// With fewer than two params no fields are added; params[0] must be a Long and params[1] a
		// String, or the cast throws.
		if (params.length >= 2) {
			object.put("userGiftId", (Long) params[0]);
			object.put("giftInfos", (String) params[1]);
		}
		return object;
	}

	@Override
	protected int handleResult(int resCode, JSONObject response,
			Object[] process) throws JSONException {
		if (response != null && process != null && process.length > 0) {
			JSONObject data = response.optJSONObject("data");
			// For any other process type nothing is written, and resCode is returned as given.
			if (process[0] instanceof ResultStateInfo) {
				if (null != data) {
					ResultStateInfo result = (ResultStateInfo) process[0];
					result.setState(data.optInt("retCode"));
					result.setMessage(data.optString("msg"));
				}
			}
		}
		return resCode;
	}

	@Override
	public String getActionName() {
		return "userdraw/submitTel";
	}

}
