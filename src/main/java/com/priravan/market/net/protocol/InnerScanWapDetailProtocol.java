/*
 * Fetches one detail entry by ID with caching turned off and turns the reply into a single
 * InnerScanInfo. onMakeRequest sends the first argument as ID. On status 200, onParseResponse
 * empties the caller's list in out[0] and adds one entry built from TITLE, DATA (parsed as an
 * app), EXTRA_INFO and URL.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.InnerScanInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerScanWapDetailProtocol extends AppListProtocol {
	private static final String KEY = "INNERSCAN_WAP_DETAIL";
	private static final String ID = "ID";
	private static final String DATA = "DATA";
	private static final String EXTRA_INFO = "EXTRA_INFO";
	private static final String TITLE = "TITLE";
	private static final String URL = "URL";

	public InnerScanWapDetailProtocol(Context context) {
		super(context);
	}

	@Override
	protected boolean isCacheEnabled() {
		return false;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] out)
			throws JSONException {
		request.put(ID, out[0]);
		return request;
	}

	@Override
	protected int onParseResponse(int resCode, JSONObject response, Object[] out)
			throws JSONException {
		// Any status other than 200 returns the code and leaves the caller's list as it was.
		if (resCode == 200) {
			if (out != null && out.length > 0) {
				List<InnerScanInfo> list = (List<InnerScanInfo>) out[0];
				if (list != null) {
					list.clear();
				}

				// The entry is built even when the list is null; in that case it is simply
				// dropped. Missing text fields become empty strings through optString.
				InnerScanInfo wapInfo = new InnerScanInfo();
				wapInfo.setTitle(response.optString(TITLE));

				wapInfo.setAppInfo(parseOneAppInfoCom(response
						.optJSONArray(DATA)));
				wapInfo.setExtraInfo(response.optString(EXTRA_INFO));
				wapInfo.setUrl(response.optString(URL));
				if (list != null) {
					list.add(wapInfo);
				}
			}

		}
		return resCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
