/*
 * Builds a three-field analytics report under the key ONLINE_ANALYSIS_MULTIPLE and fills
 * JSONProtocol's hooks for it. onMakeRequest copies the first three inputs into BK, FLAG and
 * VALUE, and the response is reduced to its code. A failed request is flagged for caching under a
 * file suffix made from the first two inputs.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOnlineAnalysisMultiProtocol extends JSONProtocol {
	public static final String KEY = "ONLINE_ANALYSIS_MULTIPLE";
	public static final String BK_ACTIVITY_REPORT_ANALYSIS = "BK_ACTIVITY_REPORT_ANALYSIS";//活动页面访问统计
	private static final String BK = "BK";
	private static final String FLAG = "FLAG";
	private static final String VALUE = "VALUE";

	public PostOnlineAnalysisMultiProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected String getRequestCacheFileNameSuffix() {
		if(mInput.length > 1) {
			return mInput[0] + "_" + mInput[1];
		}
		return "";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		// Needs at least three inputs; a shorter array throws ArrayIndexOutOfBoundsException
		// before anything is sent.
		request.put(BK, inputs[0]);
		request.put(FLAG, inputs[1]);
		request.put(VALUE, inputs[2]);
		return request;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		return code;
	}

	@Override
	protected boolean cacheRequestOnFailed() {
		return true;
	}

}
