/*
 * Requests a web page by the id in args[0] and copies its title and URL into the ActionInfo in
 * args[0].
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.ActionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebPageDetail extends JSONProtocol {
	private static final String KEY = "GET_WEBPAGE_DETAIL";

	private static final String FIELD_WEBPAGE_ID = "WEBPAGEID";
	private static final String FIELD_WEBPAGE_TITLE = "WEBPAGE_TITLE";
	private static final String FIELD_WEBPAGE_URL = "WEBPAGE_URL";

	public GetWebPageDetail(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		headerJson.put(FIELD_WEBPAGE_ID, args[0]);
		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {
		// A null result or empty args leaves the ActionInfo untouched.
		if (resultObject != null && args.length > 0) {
			ActionInfo info = (ActionInfo) args[0];
			// Missing fields are set as empty strings rather than keeping old values.
			info.setActionName(resultObject.optString(FIELD_WEBPAGE_TITLE));
			info.setActUrl(resultObject.optString(FIELD_WEBPAGE_URL));
		}
		return statusCode;
	}
}
