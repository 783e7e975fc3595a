/*
 * Answers a server-ID request locally without sending anything. getData returns the mServerId
 * field instead of the parent's stored data, while the empty creatDataJson and the null onResponse
 * contribute nothing to the result.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterGetServerIdProtocol extends UcenterJsonProtocol<String> {

	private static final String URL_TOKEN = "getserverid";
	private String mServerId;

	public UcenterGetServerIdProtocol(Context context,CPInfo cpInfo) {
		super(context);
	}

	@Override
	protected int executePost(JSONObject data) throws JSONException {
		// No request is sent; always reports success
		return 200;
	}
	
	@Override
	public void creatDataJson(JSONObject data) throws Exception{
	}

	@Override
	public String onResponse(int code, JSONObject data) {
		return null;
	}
	
	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public String getData() {
		return mServerId;
	}
}
