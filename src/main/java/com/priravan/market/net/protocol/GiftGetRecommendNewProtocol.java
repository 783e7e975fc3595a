/*
 * Reuses GetAdsProtocol's request and parsing unchanged and only sends them under its own key.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class GiftGetRecommendNewProtocol extends GetAdsProtocol {
	private static final String KEY = "GIFT_GET_RECOMMEND_NEW";

	public GiftGetRecommendNewProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
