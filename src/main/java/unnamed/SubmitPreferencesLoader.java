/*
 * Submits a "SUBMIT_PREFERENCES" request with id, package name and version, a passthrough JSON
 * object and a fixed REQ_INFO of 1. On a 200 result it rebuilds the caller's list from DATA and
 * hands DATA_PASSTHROUGH to a TaskSyncResult.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPreferencesLoader extends BannerListRequest {

	public SubmitPreferencesLoader(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "SUBMIT_PREFERENCES";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params) throws JSONException {
		body.put("ID", params[0]);
		body.put("PACKAGE_NAME", params[1]);
		body.put("PACKAGE_VERSIONNAME", params[2]);
		// params[3] must be a JSONObject or null; any other type fails the cast.
		body.put("PASSTHROUGH", (JSONObject)params[3]);
		body.put("REQ_INFO", 1);
		return body;
	}

	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] params) throws JSONException {
		// Only a 200 result is parsed; other codes leave the output list untouched.
		if(200 == resultCode){
			@SuppressWarnings("unchecked")
			List<Object> applist = (List<Object>)params[0];
			applist.clear();
			// DATA is read as a string and reparsed as an array. At most one item is added, and a
			// non-empty value that is not an array throws JSONException.
			String data = root.optString("DATA");
			if( !StringUtils.isEmpty(data) )
				applist.add(parseAppInfoItem(new JSONArray(data)));

			JSONObject data_passthrough = root.optJSONObject("DATA_PASSTHROUGH");
			// The passthrough is delivered only when it exists and the second param is a
			// TaskSyncResult.
			if( params.length > 1 && data_passthrough != null && params[1] instanceof TaskSyncResult ){
				TaskSyncResult result = (TaskSyncResult) params[1];
				result.setPassthrough(data_passthrough);
			}
		}
		return resultCode;
	}
}
