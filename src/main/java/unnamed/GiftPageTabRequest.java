/*
 * Fetches two tab lists for the gift page using an empty request body. DATA rows fill the
 * List<TabInfo> in output[0] and DATA_APP rows fill output[1]; each row holds a type number
 * followed by a title. A null list or a missing array skips that section, and rows are appended.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPageTabRequest extends ProtocolRequest {
	
	public GiftPageTabRequest(Context context) {
		super(context);
	}
	
	@Override
	protected int parseResponseBody(int responseCode, JSONObject json,
			Object[] outputData) throws JSONException {
		if (null == json || responseCode != 200) {
			return responseCode;
		}
		
		JSONArray data = json.optJSONArray("DATA");
		List<TabInfo> tabs = (List<TabInfo>) outputData[0];
		if (data != null && tabs != null) {
			for (int i = 0; i < data.length(); i++) {
				// A row that is not an array gives null here, and the next optInt call then throws
				// NullPointerException.
				JSONArray info = data.optJSONArray(i);
				TabInfo tab = new TabInfo();
				tab.setType(info.optInt(0));
				tab.setTitle(info.optString(1));
				tabs.add(tab);	
			}
		}
		
		data = json.optJSONArray("DATA_APP");
		// The same variable is reused for the second section, so the two checks run independently.
		tabs = (List<TabInfo>) outputData[1];
		if (data != null && tabs != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONArray info = data.optJSONArray(i);
				TabInfo tab = new TabInfo();
				tab.setType(info.optInt(0));
				tab.setTitle(info.optString(1));
				
				tabs.add(tab);
			}
		}
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_PAGE_TAB";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject,
			Object[] arg1) throws JSONException {
		return jsonObject;
	}

	@Override
	protected int getVersion() {
		return 2;
	}

}
