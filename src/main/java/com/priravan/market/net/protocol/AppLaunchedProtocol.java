/*
 * Reports to the server that an app was launched and from which entry point, such as a push,
 * event, popup or banner. The caller passes four inputs in a fixed order: the entry point, the
 * related item id, the app id and the package name. onMakeRequest copies them into the request,
 * leaving out an app id of 0 and an empty package name. The response code is returned as is and no
 * data is parsed.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchedProtocol extends JSONProtocol {

	public static final String KEY = "POST_LAUNCHED";

	public static final String FROM = "FROM";
	public static final String ID = "ID";
	public static final String AID = "AID";
	public static final String PACKAGENAME = "PACKAGENAME";

	public static final int FROM_PUSH = 0x01;

	public static final int FROM_EVENT = 0x02;

	public static final int FROM_WEB_EVENT = 0x03;

	public static final int FROM_POPUP = 0x04;

	public static final int FROM_GIFT = 0x05;

	public static final int FROM_BANNER = 0x06;

	public static final int FROM_OPEN_TEST = 0x07;

	public static final int FROM_SUBSCRIBE = 0x08;


	public AppLaunchedProtocol(Context context) {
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
	protected JSONObject onMakeRequest(JSONObject request, Object[] inData)
			throws JSONException {

		// The casts need the exact boxed types: Integer for the entry point and Long for both ids,
		// otherwise a ClassCastException is thrown.
		int from = (Integer) inData[0];
		//push，event，webEvent的id,appid
		long id = (Long) inData[1];
		long appId = (Long) inData[2];
		String packageName = (String) inData[3];
		
		request.put(FROM, from);
		request.put(ID, id);
		if(appId != 0){
			request.put(AID, appId);
		}
		if(!TextUtils.isEmpty(packageName))
		   request.put(PACKAGENAME, packageName);
		
		return request;
	}

	@Override
	protected int onParseResponse(int code, JSONObject respData,
			Object[] outData) throws JSONException {

		return code;
	}

}
