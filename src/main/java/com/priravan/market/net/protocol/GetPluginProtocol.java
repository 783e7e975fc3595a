/*
 * Asks the server about the app whose package name is args[0] and, on status 200, fills
 * caller-owned holders. At parse time args[0] and args[1] must be AtomicBooleans for download
 * permission and forced update, and args[2] the AppInfo to fill. The DATA array holds app fields
 * followed by plugin fields indexed from its end. When PreDownloadManager approves, those trailing
 * fields are repacked into a compact JSON array stored as the AppInfo's extra info.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.PreDownloadManager;
import com.priravan.market.model.AppInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPluginProtocol extends JSONProtocol {

	public static final String KEY = "GET_PLUGIN";
	
	/** 当前包名 */
	public static final String FIELD_PACKAGE_NAME = "PKG_NAME";
	/** 版本强制更新标识字段，1为强制更新，返回其他值为不强制更新标识 */
	public static final String FIELD_FORCE_UPDATE = "FORCE_UPDATE";
	/** 插件包下载地址 */
	public static final String FIELD_DOWNLOAD_URL = "DOWNLOAD_URL";
	/** 是否静默下载标识 */
	public static final String FIELD_SILENT_DOWNLOAD = "SILENT_DOWNLOAD";
	/** 当前包名对应应用的ID */
	public static final String FIELD_AID = "AID";
	/** 当前包名对应应用的版本码 */
	public static final String FIELD_VC = "VERSION_CODE";
	/** 当前包名对应应用的版本名 */
	public static final String FIELD_VR = "VERSION_NAME";
	/** 插件软件包大小 */
	public static final String FIELD_SIZE = "SIZE";
	
	public GetPluginProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args) throws JSONException {
		headerJson.put(FIELD_PACKAGE_NAME, args[0]);
		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject, Object[] args) throws JSONException {
		
		if (resultObject == null) {
			return statusCode;
		}
		
		if (statusCode == 200) {
			AtomicBoolean canDownloadPlug = (AtomicBoolean) args[0];
			AtomicBoolean forceUpdate = (AtomicBoolean) args[1];
			// Forced update is set only when FORCE_UPDATE equals 1; any other or missing value
			// clears it.
			forceUpdate.set(resultObject.optInt(FIELD_FORCE_UPDATE) == 1);
			JSONArray jArray = resultObject.optJSONArray("DATA");
			AppInfo ai = (AppInfo) args[2];
			AppListProtocol.parseOneAppInfoCom(jArray, ai);
			
			// The last DATA element is the multi-silent-update flag, which is also passed to the
			// pre-download decision.
			int ifMulti = jArray.optInt(jArray.length() - 1);
			if (PreDownloadManager.getInstance(mContext).shouldPreDownload(ai.getPackageName(), ai.getAppVersionCode(), ifMulti)) {
				canDownloadPlug.set(true);
				
				// Trailing layout, shown for a DATA length of 20: index 13 is the type, 14 the
				// payload, 15 the creation time, 16 the version code, 17 and 18 the two sizes, and
				// 19 the multi flag.
				int pluginType = jArray.optInt(jArray.length() - 7);
				LogUtils.e("get plugin type " + pluginType);
				if (pluginType > 0) {
					// 有数据
					JSONArray dataArr = new JSONArray();
					// The packed order is type, payload, creation time, version code, scaled size,
					// raw size and multi flag. A type above 3 adds no payload, so the later
					// positions shift down by one.
					dataArr.put(pluginType);
					
					switch (pluginType) {
					case 1:
						// patch
						JSONArray jArr = jArray.optJSONArray(jArray.length() - 6);
						dataArr.put(jArr);
						break;
						
					case 2:
						// plugin
						JSONObject jPluginObj = jArray.optJSONObject(jArray.length() - 6);
						dataArr.put(jPluginObj);
						break;
						
					case 3:
						// client
						long ca = jArray.optLong(jArray.length() - 6) * 1000;
						dataArr.put(ca);
						break;

					default:
						break;
					}
					
					long createdat = jArray.optLong(jArray.length() - 5) * 1000;
					dataArr.put(createdat);
					
					int vc = jArray.optInt(jArray.length() - 4);
					dataArr.put(vc);
					
					long casize = jArray.optLong(jArray.length() - 3) * 1000;
					dataArr.put(casize);

					long cadSize = jArray.optLong(jArray.length() - 2);
					dataArr.put(cadSize);
					
					// 插入cIsMulti，是否允许多静默更新
					dataArr.put(ifMulti);
					
					ai.setExtraInnerInfo(dataArr.toString());
					ai.setExtraType(1);
				} else {
					LogUtils.e("get plugin dataArr " + jArray);
				}
				
			} else {
				// The flag is set false explicitly, so a holder reused from an earlier call does
				// not keep a stale true.
				canDownloadPlug.set(false);
			}
			
			// Runs for every 200 response, whether or not pre-download was approved.
			bindDataByPath(ai, "DATA");
			
		}
		
		return statusCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

}
