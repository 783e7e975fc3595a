/*
 * Requests details for one ID. On status 200 it replaces the contents of the caller's list with a
 * single item built from the response. Results are not cached.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerScanWapDetail extends BannerListRequest {

	public InnerScanWapDetail(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input)
			throws JSONException {
		body.put("ID", input[0]);
		return body;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		if (statusCode == 200 && output != null
				&& output.length > 0) {
			// The previous result is cleared, so the list ends up holding just this one item. A
			// null list is left as it is.
			List<SearchHintInfo> results = (List<SearchHintInfo>) output[0];
			if (results != null) {
				results.clear();
			}
			SearchHintInfo item = new SearchHintInfo();
			// Response fields go to differently named setters: TITLE goes to the icon URL,
			// EXTRA_INFO to the title, and URL to the description.
			item.setIconUrl(body.optString("TITLE"));
			item.setAppInfo(parseAppInfo(body
					.optJSONArray("DATA")));
			item.setTitle(body.optString("EXTRA_INFO"));
			item.setDescription(body.optString("URL"));
			
			if (results != null) {
				results.add(item);
			}
		}
		return statusCode;
	}

	@Override
	public String getProtocolKey() {
		return "INNERSCAN_WAP_DETAIL";
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}
}
