/*
 * Sends the caller's timestamp and, when the body's CODE is 200, adds each DATA entry to
 * TipManager. The whole response is then cached under the protocol key.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsRequest extends ProtocolRequest {

	public TipsRequest(Context context) {
		super(context);
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input) throws JSONException {
		if(jo == null)
			return status;
		
		CacheStore cacheStore = new CacheStore(context, getProtocolKey());

		// Success is read from the CODE field of the body, not from the HTTP status.
		if (200 == jo.optInt("CODE")) {
			
			//Cleanup all the past cache
			if (cacheStore.exists()) {
				// The old cache entry is removed before the new response is saved.
				cacheStore.delete();
			}
			
			TipManager mgr = TipManager.getInstance(context);
			JSONArray jarray = jo.getJSONArray("DATA");
			for (int i = 0; i < jarray.length(); i++) {
				// Each entry is an array [int, string, int], passed in that order to addTip.
				JSONArray array = jarray.getJSONArray(i);
				mgr.addTip(array.optInt(0), array.optString(1), array.optInt(2));
			}
			// The cache is stamped with the local clock, not a server TIMESTAMP.
			cacheStore.save(System.currentTimeMillis(), 0, jo.toString());
		}
		return status;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
		jo.put("TIMESTAMP", input[0]);
		return jo;
	}

	@Override
	public String getProtocolKey() {
		return "TIPS";
	}

}
