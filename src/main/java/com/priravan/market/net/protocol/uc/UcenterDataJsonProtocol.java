/*
 * Base for user-center requests whose message payload is encrypted. request builds an envelope
 * holding service ID "014", the subclass's getVersion value, service type "0", a head entry and a
 * device object from getDeviceJson. It then encrypts the subclass's getMsgJson output with
 * Des3Util and DATA_SECRET into the data field. executePost posts the envelope to the primary data
 * URL with a backup URL, reads code, msg and data from the reply, and passes the parsed data
 * object to onResponse, storing the result in mData.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.CPInfo;
import com.priravan.market.net.UcenterHttpEngine;
import com.priravan.market.util.Des3Util;

import org.json.JSONObject;

/**
 * 所有请求客户端封装格式为json格式协议类的父类
 */
public abstract class UcenterDataJsonProtocol<T> extends UcenterJsonProtocol<T> {

	public static final String DEVICE_ID = "deviceid";
	public static final String OS = "os";
	public static final String OS_VERSION = "os_ver";
	public static final String NET_TYPE = "net_type";
	public static final String APP_VERSION = "appversion";
	public static final String CHANNEL = "channel";
	public static final String DEVICE_TYPE = "device_type";
	public static final String NET_SERVER = "net_server";
	public static final String MAC = "mac";
	public static final String IMSI = "imsi";
	public static final String SCREEN = "screen";
	public static final String SDK = "sdk";
	
	public static final String SERVICE_ID = "014";
	public static final String SERVICE_TYPE = "0";
	public static final String HEADER = "head";
	public static final String DATA = "data";
	
	public static final String SERVICEVERSION = "serviceVersion";
	public static final String SERVICETYPE = "serviceType";
	public static final String SERVICEID = "serviceId";
	
	public static final String CODE = "code";

	public UcenterDataJsonProtocol(Context context,CPInfo cpInfo) {
		super(context);
	}

	/**
	 * 获取uc所需json构造的设备信息内容
	 */
	protected JSONObject getDeviceJson(){
		// All puts share one try block, so a failing lookup skips every later field, but the
		// partly filled object is still returned.
		JSONObject result = new JSONObject();
		try{
			result.put(DEVICE_ID, UcenterProtocolManager.getIMEI(mContext));
			
			result.put(OS, "android");
			result.put(OS_VERSION, android.os.Build.VERSION.RELEASE);
			result.put(NET_TYPE, UcenterProtocolManager.getNetType(mContext));
			result.put(APP_VERSION, MarketApplication.getVersionCode());
			result.put(CHANNEL, "anzhi");
			result.put(DEVICE_TYPE, android.os.Build.MODEL);
			result.put(NET_SERVER, UcenterProtocolManager.getNetOP(mContext));
			result.put(SCREEN, UcenterProtocolManager.getScreenSize(mContext));
			result.put(IMSI, SystemUtils.getIMSI(mContext));
			result.put(MAC, SystemUtils.getWifiMacAddress(mContext));
			result.put(SDK, android.os.Build.VERSION.SDK);
		}catch(Exception e){
			LogUtils.e(e);
		}
		return result;
	}
	
	@Override
	public int request() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put(SERVICEID, SERVICE_ID);
			requestJson.put(SERVICEVERSION, getVersion());
			requestJson.put(SERVICETYPE, SERVICE_TYPE);
			// In org.json, putting a null value removes the key, so no head entry is actually
			// sent.
			requestJson.put(HEADER, null);
			requestJson.put("device", getDeviceJson());
			JSONObject dataJson = getMsgJson();
			// A null message becomes an empty object, so the encrypted data field is always
			// present.
			if (null == dataJson) {
				dataJson = new JSONObject();
			}
			// This log runs before data is added, so it shows the envelope and device info but
			// never the plaintext message.
			LogUtils.d("req data :" + requestJson);
			String data3Des = Des3Util.encrypt(dataJson.toString(), DATA_SECRET);
			requestJson.put(DATA, data3Des);
			return executePost(requestJson);
		} catch (Exception e) {
			// On any exception the method falls back to mCode, which still holds whatever an
			// earlier executePost set, or the field's initial value if none ran.
			LogUtils.e(e);
		}
		
		return mCode;
	}
	
	@Override
	protected int executePost(JSONObject data) throws Exception {
		final String url = UcenterJsonProtocol.getDataRequestUrl() + getUrlToken();
		final String backupServerUrl = UcenterJsonProtocol.getBakDataRequestUrl() + getUrlToken();
		String resultStr = new UcenterHttpEngine(mContext.getApplicationContext())
				.executeWapPost(data, "YOUR_APP_KEY", "YOUR_APP_SECRET", url,
						backupServerUrl, null);
		// A null or empty reply counts as a connection failure: the code becomes -100 and the
		// message comes from the service_connection_error_title string.
		if (!TextUtils.isEmpty(resultStr)) {
			mResponse = new JSONObject(resultStr);
			mCode = mResponse.optInt(CODE);
			mCodeDesc = mResponse.optString("msg");
			String dataJson = mResponse.optString(DATA);
			// Without a data string, onResponse receives null, so subclasses must accept a null
			// data object. Exceptions thrown while parsing data or in onResponse are logged here
			// and leave mData unchanged, but those thrown in the null branch propagate to request.
			if (!TextUtils.isEmpty(dataJson)) {
				try {
					if (!TextUtils.isEmpty(dataJson)) {
						mData = onResponse(mCode, new JSONObject(dataJson));
					}
				} catch (Exception e) {
					LogUtils.e(e);
				}
			} else {
				mData = onResponse(mCode, null);
			}
		} else {
			mCode = -100;
			mCodeDesc = mContext.getString(R.string.service_connection_error_title);
		}

		return mCode;
	}

	public JSONObject getHeadJson() {
		return null;
	}
	
	public abstract JSONObject getMsgJson();

	protected abstract String getVersion();
	
}
