/*
 * Extends the action list request with an app id and a package name, then hands request building
 * and response parsing to ActionListProtocol under key SOFT_ACTIVITY_DATA_LIST, version 1.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActionListProtocol extends ActionListProtocol {
	private static final String KEY = "SOFT_ACTIVITY_DATA_LIST";
	private static final String AID = "AID";
	private static final String PACKAGE_NAME = "PACKAGE_NAME";

	public AppActionListProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject base, final Object[] input)
			throws JSONException {
		// The two extra fields are added only when there are at least four inputs; with three or
		// fewer, the request is exactly the parent one.
		if (input.length > 3) {
			base.put(AID, input[2]);
			base.put(PACKAGE_NAME, input[3]);
		}
		return super.onMakeRequest(base, input);
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject data,
			Object[] output) throws JSONException {
		return super.onParseResponse(responseCode, data, output);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
