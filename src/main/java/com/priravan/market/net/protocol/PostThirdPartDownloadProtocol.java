/*
 * Asks the server to identify a third-party download, sending FROM and DOWNLOAD_URL either from a
 * DownloadInfo or from two raw inputs. When the caller passes a DownloadInfo as outputs[0],
 * onParseResponse fills it in place from the positional INFO array in the response. Otherwise the
 * response yields only its code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可获取包名，软件名，版本号等
 * 
 * <pre>
 * PARAMS:{
	    "FROM":"12",
		"DOWNLOAD_URL": ""
	}
	
	RES:{
		INFO=["xxxx/Yxxxxxxx","包名"，"软件名"，"版本 号","版本 码"，"软件大小"，"200"，"apkUrl"，"minsdk-maxsdk"], 
	}
 * </pre>
 */
public class PostThirdPartDownloadProtocol extends JSONProtocol {
	public static final String POST_THIRDPART_DOWNLOAD = "POST_THIRDPART_DOWNLOAD";
	public static final String FIELD_FROM = "FROM";
	public static final String FIELD_DOWNLOAD_URL = "DOWNLOAD_URL";
	public static final String FIELD_INFO="INFO";

	public PostThirdPartDownloadProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		if(inputs[0] instanceof DownloadInfo){
			DownloadInfo info = (DownloadInfo) inputs[0];
			request.put(FIELD_FROM, info.getPartnerId());
			request.put(FIELD_DOWNLOAD_URL, info.getIntegrateUrl());
		}else{
			// The raw form needs two inputs: the partner id, then the download URL.
			request.put(FIELD_FROM, inputs[0]);
			request.put(FIELD_DOWNLOAD_URL, inputs[1]);
		}

		return request;
	}

	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		if(outputs != null && outputs.length > 0 && outputs[0] instanceof DownloadInfo){
			DownloadInfo info = (DownloadInfo) outputs[0];
			if(response!=null){
				// Index 0 is never read. Indexes 1 to 8 map to the app name, package, version
				// name, version code, size, icon URL, integrate URL, and the SDK range string
				// passed to AppListProtocol.parseMaxMinSdk. Missing entries become empty strings
				// or 0 through the opt getters.
				JSONArray array = response.optJSONArray(FIELD_INFO);
				if(array!=null){
					info.setAppName(array.optString(1));
					info.setPackageName(array.optString(2));
					info.setAppVersionName(array.optString(3));
					info.setAppVersionCode(array.optInt(4));
					info.setAppSize(array.optLong(5));
					info.setIconUrl(array.optString(6));
					info.setIntegrateUrl(array.optString(7));
					AppListProtocol.parseMaxMinSdk(array.optString(8),info);
				}
			}
		}

		return code;
	}

	@Override
	public String getKey() {
		return POST_THIRDPART_DOWNLOAD;
	}
	
	@Override
	public int getVersion() {
		return 1;
	}
}
