/*
 * Sends a banner-list request with a category added, tags each parsed app with the last element of
 * its row, and caches results by category and page. Both cache-key parts are stored while the body
 * is built, so that step must run before buildCacheKey.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotDepotAll extends BannerListRequest {
	private int pageIndex = 0;
	private String category = "";

	public HotDepotAll(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input)
			throws JSONException {
		// The start offset is divided by ten to give the page, so start 20 becomes page 2.
		pageIndex = (Integer) input[0] / 10;
		body = super.buildRequestBody(body, input);
		category = (String) input[2];
		body.put("CATEGORY", input[2]);
		return body;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		statusCode = super.parseResponseBody(statusCode, body, output);
		return statusCode;
	}

	@Override
	protected AppInfo parseAppInfoItem(JSONArray appList) throws JSONException {
		AppInfo ai = parseAppInfoOfType(appList, AppInfo.class);
		String tag = appList.optString(appList.length() - 1);
		ai.setCategory(tag);
		return ai;
	}

	@Override
	protected String buildCacheKey(Object... square) {
		return "HOT_DEPOT_ALL_" + category + "_" + pageIndex + "_v31";
	}

	@Override
	public String getProtocolKey() {
		return "HOT_DEPOT_ALL";
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}

	@Override
	protected boolean isForceRefresh() {
		return true;
	}

}
