/*
 * Only supplies the GET_UNLOGIN_LOTTERYDRAWINFO key; request and response handling come from
 * PassThroughProtocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.net.protocol.tms.PassThroughProtocol;

/**
 * 未登录之前获取中奖信息
 */
public class GetUnLoginLotteryInfoProtocol extends PassThroughProtocol {

	public GetUnLoginLotteryInfoProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	public static final String KEY = "GET_UNLOGIN_LOTTERYDRAWINFO";

}
