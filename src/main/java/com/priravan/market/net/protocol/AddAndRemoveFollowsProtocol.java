/*
 * Sends a follow or unfollow request under the key FOLLOW_APP, taking id, package name, follow
 * type and type from the four request arguments in that order. Although it extends
 * AppListProtocol, it parses nothing from the response and just returns the request code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAndRemoveFollowsProtocol extends AppListProtocol{
	
	public static final String KEY = "FOLLOW_APP";
	public static final String ID = "ID";
	/////请求时传
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String FOLLOW_TYPE = "FOLLOW_TYPE";
	public static final  String TYPE = "TYPE";
	public AddAndRemoveFollowsProtocol(Context context, String url) {
		super(context, url);
	}

	public AddAndRemoveFollowsProtocol(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject requestBody, Object... pObjects) throws JSONException {
		// All four arguments are required; fewer throw ArrayIndexOutOfBoundsException.
		requestBody.put(ID, pObjects[0]);
		requestBody.put(PACKAGE_NAME, pObjects[1]);
		requestBody.put(FOLLOW_TYPE, pObjects[2]);
		requestBody.put(TYPE, pObjects[3]);
		return requestBody;
	}
	
	@Override
	protected int onParseResponse(int requestCode, JSONObject responseObject, Object... pObjects) throws JSONException {
		
		return requestCode;
	}
	
	@Override
	public String getKey() {
		return KEY;
	}

}
