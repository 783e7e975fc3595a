/*
 * Requests the gold mall list and sends the last saved timestamp with it. On a 200 reply it stores
 * the whole response text and any new timestamp in preferences. parseGoldItems later turns that
 * stored text into ToggleItem rows.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldMallRequest extends ProtocolRequest {
	private AppPrefs2 prefs;

	public GoldMallRequest(Context context) {
		super(context);
		prefs = AppPrefs2.getInstance(context);
	}

	@Override
	public String getProtocolKey() {
		return "REQ_GOLD_MALL_FROM_DUIBA";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject param, Object[] args)
			throws JSONException {
		// The stored timestamp goes with every request; a 200 reply replaces it only when the
		// response has a TIMESTAMP field.
		param.put("TIMESTAMP", prefs.getGoldMallFromDuibaTimestamp());
		return param;
	}

	@Override
	protected int parseResponseBody(int rc, JSONObject data, Object[] args)
			throws JSONException {
		if (rc == 200) {
			JSONArray items = data.optJSONArray("DATA");
			// A 200 reply without a DATA array clears the stored data but leaves the saved
			// timestamp unchanged.
			if (items == null) {
				prefs.setGoldMallFromDuiba("");
			} else {
				// Data
				prefs.setGoldMallFromDuiba(data.toString());
				// Timestamp
				if (data.has("TIMESTAMP")) {
					long timestamp = data.optLong("TIMESTAMP");
					prefs.setGoldMallFromDuibaTimestamp(timestamp);
				}
			}
		}
		return rc;
	}
	
	/**
	 * Each DATA element that is itself an array becomes one ToggleItem built from its elements 0
	 * to 3, with missing ones read as empty strings, and non-array elements are skipped. Returns
	 * null for null input, a missing or empty DATA array, or any parse error.
	 */
	public static List<ToggleItem> parseGoldItems(String data) {
		List<ToggleItem> goldItems = null;
		try {
			if (data != null) {
				JSONObject json = new JSONObject(data);
				JSONArray json2 = json.optJSONArray("DATA");
				if (json2 != null && json2.length() > 0) {
					goldItems = new ArrayList<ToggleItem>(json2.length());
					for (int i = 0; i < json2.length(); i++) {
						JSONArray json3 = json2.optJSONArray(i);
						if (json3 != null) {
							ToggleItem item = new ToggleItem();
							item.setFirst(json3.optString(0));
							item.setSecond(json3.optString(1));
							item.setThird(json3.optString(2));
							item.setFourth(json3.optString(3));
							goldItems.add(item);
						}
					}
				}
			}

		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
		return goldItems;
	}
}
