/*
 * Sends a user token to the getMobile endpoint under the v5/ URL version and returns the SMS retry
 * count and interval from the reply.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.market.model.SMSInfo;

import org.json.JSONObject;

public class UcenterCmccRegisterProtocol extends UcenterJsonProtocol<SMSInfo>{

	private static final String USER_TOKEN = "userToken";
	private String userToken;

	public UcenterCmccRegisterProtocol(Context context, String userToken){
		super(context);
		this.userToken = userToken;
	}

	@Override
	public void creatDataJson(JSONObject data) throws Exception{
		data.put(USER_TOKEN, userToken);
	}
	
	@Override
	public String getUrlToken() {
		return "getMobile";
	}
	
	@Override
	protected String getUrlVersion() {
		return "v5/";
	}
	
	@Override
	public SMSInfo onResponse(int code, JSONObject data) throws Exception {
		// A non-null SMSInfo is returned even on failure, with neither setter applied. On a 200
		// reply, a missing retryNum or timeOut key gives 0 through optInt.
		SMSInfo smsInfo = new SMSInfo();
		if(code == 200){
			smsInfo.setSendCount(data.optInt("retryNum"));
			smsInfo.setInterval(data.optInt("timeOut"));
		}
		return smsInfo;
	}
}
