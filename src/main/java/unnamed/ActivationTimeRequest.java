/*
 * Asks for the activation timestamp only while none is stored, and saves a positive ATC_TMS from
 * the response into AppSettings.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活当天时间
 * 
 * 
 */
public class ActivationTimeRequest extends ProtocolRequest {
	
	public ActivationTimeRequest(Context context) {
		super(context);
	}
	
	@Override
	public String getProtocolKey() {
		return "GET_ACTIVATION_TIME";
	}
	
	@Override
	protected int getVersion() {
		return 1;
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
		AppSettings setting = AppSettings.getInstance(context);
		// A stored value of 0 means no activation time yet, and only then is REQ_ATC_TMS set to 1.
		if (setting.getActTms() == 0) {
			req.put("REQ_ATC_TMS", 1);
		}
		return req;
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
		if (res == null) {
			return status;
		}
		// A zero, negative or missing ATC_TMS leaves the stored value untouched.
		if (res.optLong("ATC_TMS", 0) > 0) {
			AppSettings.getInstance(context).setActTms(res.optLong("ATC_TMS"));
		}
		return status;
	}
	
}
