/*
 * Looks up an app from a third-party source by mapping id and source. On HTTP 200 it copies the
 * returned name, package, size, version, icons and download URL onto an AppInfo supplied by the
 * caller. Both request params are required, and caching is disabled.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAppDetailProtocol extends JSONProtocol {

	/**
	 * 第三方来源字段
	 */
	public static final String THIRD_FROM = "THIRD_FROM";
	public static final String DOWNLOAD_MAPPING_ID = "DOWNLOAD_MAPPING_ID";
	
	public static final String SOFT_PACKAGENAME = "PACKAGE_NAME";
	public static final String KEY = "THIRD_DETAIL_PKGNAME";

	private static final String SOFT_NAME = "SOFT_NAME";
	private static final String SOFT_SIZE = "SOFT_SIZE";
	private static final String ICON = "ICON";
	protected static final String ICON_GIF = "SOFT_ICON_GIF";
	private static final String SOFT_VERSION_CODE = "SOFT_VERSION_CODE";
	private static final String SOFT_VERSION = "SOFT_VERSION";
	private static final String DOWNLOAD_URL = "DOWNLOAD_URL";

	public ThirdAppDetailProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		// params here is the input: params[0] is the mapping id. onParseResponse gets the output,
		// whose params[0] is the AppInfo to fill in.
		json.put(DOWNLOAD_MAPPING_ID, params[0]);
		json.put(THIRD_FROM, params[1]);
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json, Object[] params)
			throws JSONException {
		if(httpCode == 200) {
			// The caller must place an AppInfo in the output's params[0]; the opt getters below
			// fill absent fields with empty strings or zero instead of throwing.
			AppInfo appInfo = (AppInfo)params[0];
			appInfo.setAppName(json.optString(SOFT_NAME));
			appInfo.setPackageName(json.optString(SOFT_PACKAGENAME));
			appInfo.setAppSize(json.optLong(SOFT_SIZE));
			appInfo.setAppVersionCode(json.optInt(SOFT_VERSION_CODE));
			appInfo.setAppVersionName(json.optString(SOFT_VERSION));
			appInfo.setIconUrl(json.optString(ICON));
			appInfo.setIconGifUrl(json.optString(ICON_GIF));
			// Every space is removed, not just leading or trailing ones, so "a b.apk " becomes
			// "ab.apk".
			appInfo.setIntegrateUrl(json.optString(DOWNLOAD_URL).replace(" ", "")); // 三方的可能会有空格
		}
		return httpCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected boolean isCacheEnabled() {
		return false;
	}

	@Override
	protected int getVersion() {
		return 2;
	}
}
