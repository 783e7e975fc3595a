/*
 * Fetches text link data with no request fields of its own. On HTTP 200, the whole response,
 * serialized as a string, goes to AppManager; any other code is returned without using the body.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TextLinkProtocol extends JSONProtocol {
	public static final String KEY = "TEXT_LINK_TIP";
	
	public TextLinkProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json,
			Object[] params) throws JSONException {
		if(httpCode == 200) {
			AppManager am = AppManager.getInstance(mContext);
			am.initTextLinkData(json.toString());
		}
		return httpCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public int getVersion() {
		return 6;
	}

}
