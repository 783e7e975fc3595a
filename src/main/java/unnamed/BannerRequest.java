/*
 * Requests banners for the page id in extras[0] and, on the response side, loads the BANNER string
 * into the caller's list through the inherited loadBannersInto. A second list in extras switches
 * on a mode in which the first list is either cleared or replaced, based on isCacheExpiredRes.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Banner
 * 
 * 
 */
public class BannerRequest extends BannerListRequest {
	
	public BannerRequest(Context context) {
		super(context);
	}
	
	@Override
	public String getProtocolKey() {
		return "GET_BANNER";
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
		req.put("PAGEID", extras[0]);
		return req;
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
		if (res == null) {
			return status;
		}
		
		// A missing extras array or an empty one ends parsing without touching any list.
		if (extras == null || extras.length < 1) {
			return status;
		}
		
		final String buffer = res.optString("BANNER");
		// An empty BANNER leaves the caller's list as it was, old entries included.
		if (StringUtils.isEmpty((CharSequence) buffer)) {
			return status;
		}
		
		List outList = (List) extras[0];
		if (extras.length >= 2) {
			// If the response is an expired cache, a new list replaces extras[0] so the caller's
			// original list keeps its entries. Otherwise the existing list is cleared and
			// refilled.
			if (isCacheExpiredRes(res)) {
			    outList = new ArrayList<>();
			    extras[0] = outList;
			} else {
			    outList.clear();
			}
			loadBannersInto(this, buffer, outList, (List) extras[1], true, null, context, res.optBoolean("CACHE_EXPIRED_RES"), 0);
		} else {
			loadBannersInto(this, buffer, outList, null, false, null, context, res.optBoolean("CACHE_EXPIRED_RES"), 0);
		}
		
		return status;
	}
}
