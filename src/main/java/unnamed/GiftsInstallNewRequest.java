/*
 * Pages through new gifts for installed games while reusing the parsing in GiftsMoreRequest. The
 * body replays the installed list, the delta list and the timestamp that
 * GiftInstalledGameNewCountRequest saved through setGiftNewParams. That request must therefore
 * have run first.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsInstallNewRequest extends GiftsMoreRequest {
	
	public GiftsInstallNewRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject,
			Object[] input) throws JSONException {
		// With fewer than two inputs, the body is sent with no fields added.
		if (input != null && input.length > 1) {
			jsonObject.put("LIST_INDEX_START", input[0]);
			jsonObject.put("LIST_INDEX_SIZE", input[1]);
			AppSettings2 as = AppSettings2.getInstance(context);
			String params = as.getGiftNewParams();
			// If no parameters were saved, building this JSONObject or reading INSTALLED_GAME
			// throws JSONException.
			JSONObject json = new JSONObject(params);
			jsonObject.put("INSTALLED_GAME", json.getJSONArray("INSTALLED_GAME") );
			jsonObject.put("DELTA_GAME", json.optJSONArray("DELTA_GAME") );
			jsonObject.put("TIMESTAMP", json.optLong("TIMESTAMP"));
		}
		return jsonObject;
	}

	@Override
	public String getProtocolKey() {
		return "GIFTS_INSTALL_NEW";
	}
}
