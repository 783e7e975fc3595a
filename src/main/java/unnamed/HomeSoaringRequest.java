/*
 * Requests the home soaring list for an ID with an optional TYPE. parseBannerResponse reads
 * banners from the body before the parent parse, and each app's soaring rank comes from the last
 * element of its row.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSoaringRequest extends BannerListRequest {
	
	public HomeSoaringRequest(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params)
			throws JSONException {
		body = super.buildRequestBody(body, params);
		body.put("ID", (String)params[2]);
		// TYPE is sent only when a fourth param exists and is a String, while params[2] is cast to
		// String with no such check.
		if(params.length > 3 && params[3] instanceof String)
		{
			body.put("TYPE", (String)params[3]);
		}
		return body;
	}
	
	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		parseBannerResponse(body,output);
		return super.parseResponseBody(statusCode, body, output);
	}
	
	@Override
	protected AppInfo parseAppInfoItem(JSONArray array) throws JSONException {
		AppInfo appInfo = parseAppInfoOfType(array,AppInfo.class);
		appInfo.setSoaringRank(array.optInt(array.length() - 1));
		return appInfo;
	}

	@Override
	public String getProtocolKey() {
		return "HOME_SOARING";
	}

	@Override
	protected boolean isCacheable() {
		return super.isCacheable();
	}

	@Override
	public boolean hasMoreBanner() {
		return true;
	}

	@Override
	protected boolean shouldResend() {
		return true;
	}
}
