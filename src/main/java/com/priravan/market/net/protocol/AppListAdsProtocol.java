/*
 * Requests recommended apps through GetAdsProtocol's logic under its own key.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class AppListAdsProtocol extends GetAdsProtocol {
	
	
	public static final String KEY = "GET_RECOMMEND_APP";

	public AppListAdsProtocol(Context context) {
		super(context);
	}
	

	@Override
	public String getKey() {
		return KEY;
	}

}
