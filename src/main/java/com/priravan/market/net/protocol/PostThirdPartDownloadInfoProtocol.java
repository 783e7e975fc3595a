/*
 * Reports a third-party download's details as a POST_THIRDPART_DOWNLOAD_INFO request at version 2.
 * When the first input is a DownloadInfo, onMakeRequest sends its partner id as FROM, its aid as
 * ID, an INFO array, and both the integrate URL and the real APK URL. Any other first input leaves
 * the request unchanged. Only the response code is kept.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostThirdPartDownloadInfoProtocol extends JSONProtocol 
{
	public static final String POST_THIRDPART_DOWNLOAD_INFO = "POST_THIRDPART_DOWNLOAD_INFO";
	public static final String FIELD_FROM = "FROM";
	public static final String FIELD_ID = "ID";
	public static final String FIELD_INFO="INFO";
	public static final String FIELD_DOWNLOAD_URL = "DOWNLOAD_URL";
	public static final String FIELD_REAL_DOWNLOAD_URL = "REAL_DOWNLOAD_URL";
	
	public PostThirdPartDownloadInfoProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		if(inputs[0] instanceof DownloadInfo){
			DownloadInfo info = (DownloadInfo) inputs[0];
			request.put(FIELD_FROM, info.getPartnerId());
			request.put(FIELD_ID, info.getAid());
			JSONArray array = new JSONArray();
			// INFO is a positional array holding the app name, package name, version name, version
			// code and size, in that order.
			array.put(info.getAppName())
					.put(info.getPackageName())
					.put(info.getAppVersionName())
					.put(info.getAppVersionCode())
					.put(info.getAppSize());
			request.put(FIELD_INFO, array);
			request.put(FIELD_DOWNLOAD_URL,info.getIntegrateUrl());
			request.put(FIELD_REAL_DOWNLOAD_URL,info.getRealApkDownloadUrl());
		}

		return request;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		return code;
	}

	@Override
	public String getKey() {
		return POST_THIRDPART_DOWNLOAD_INFO;
	}
	
	@Override
	public int getVersion() {
		return 2;
	}
}
