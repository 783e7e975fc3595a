/*
 * Asks the user center over HTTPS, through the validatelogin endpoint, whether the stored session
 * is still valid. creatDataJson reads the session ID from DataPref at request time, so the value
 * sent is whatever was saved last, not something passed to the constructor. onResponse ignores the
 * body and returns null, so the outcome is only the response code kept by the base class.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.CPInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterCheckUserOnlineProtocol extends UcenterJsonProtocol<Object> {

	private static final String TAG = "CheckUserOnlineProtocol";

	private static final String URL_TOKEN = "validatelogin";

	private static final String LOGINNAME = "loginName";
	private static final String SESSIONTOKEN = "sessiontoken";
	private static final String USERTOKEN = "usertoken";

	private static final String DEVICE_INFO = "DI";
	private static final String SDK = "sdk";
	private static final String SIMSN = "ICCID";
	private static final String IMSI = "imsi";
	private static final String DEVICE_TYPE = "device_type";
	private static final String OS_VERSION = "os_ver";

	private static final String SCREEN = "screen";
	private static final String NET_SERVER = "net_server";
	private static final String NET_TYPE = "net_type";
	private static final String APP_VERSION = "appversion";
	private static final String MAC = "mac";
	private static final String ABI = "ABI";
	/**
	 * 用户手机号
	 */
	private static final String TEL = "tel";
	
	public UcenterCheckUserOnlineProtocol(Context context,CPInfo cpInfo){
		super(context);
	}

	@Override
	public String getRequestUrl() {
		return REQUEST_URL_HTTPS;
	}
	
	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public void creatDataJson(JSONObject data) throws Exception{
		try {
			data.put(SESSIONTOKEN, DataPref.getInstance(mContext).getSID());
		} catch (final JSONException e) {
			LogUtils.e(e);
		}
	}

	@Override
	public Object onResponse(final int code, final JSONObject data) {
		return null;
	}
	
}
