/*
 * Reuses GetAdsProtocol's request and parsing, changing only the request key to the forum
 * recommendation key.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class GameForumAdsProtocol extends GetAdsProtocol {

	public static final String KEY = "BBS_GET_RECOMMEND_NEW";
	
	public GameForumAdsProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
