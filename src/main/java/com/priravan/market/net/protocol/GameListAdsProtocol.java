/*
 * Reuses GetAdsProtocol unchanged except for the key, which names the recommended-game request.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class GameListAdsProtocol extends GetAdsProtocol {

	public static final String KEY = "GET_RECOMMEND_GAME";
	
	public GameListAdsProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
