/*
 * Binds a telephone number to the account through the updatebindtel endpoint. The constructor
 * stores the tel, code, validCode and type values, and creatDataJson writes them as request
 * fields. On a 200 reply, onResponse saves the number locally through DataPref. The result value
 * is always null, so callers rely on the response code.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterBindTelProtocol extends UcenterJsonProtocol<String> {
	
	public static final String VALIDCODE = "validcode";
	private static final String URL = "updatebindtel";
	public static final String CODE = "code";
	public static final String SESSIONTOKEN = "sessiontoken";
	public static final String TELPHONE = "telphone";
	public static final String TYPE = "type";
	
	private String mTel;
	private String mCode;
	private String mValidCode;
	private String mType;

	public UcenterBindTelProtocol(Context context, String tel, String code, String validCode, String type) {
		super(context);
		mTel = tel;
		mCode = code;
		mValidCode = validCode;
		mType = type;
	}
	
	@Override
	public void creatDataJson(JSONObject data) {
		try {
			data.put(TELPHONE, mTel);
			data.put(CODE, mCode);
			data.put(VALIDCODE, mValidCode);
			data.put(TYPE, mType);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String onResponse(int code, JSONObject data) {
		if (200 == code) {
			// The number is saved only after the server accepts it, and only the number sent in
			// this request is saved.
			DataPref.getInstance(mContext).setBindTel(mTel);
		}
		return null;
	}

	@Override
	public String getUrlToken() {
		return URL;
	}
}
