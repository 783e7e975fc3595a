/*
 * Keeps GetAdsProtocol's behavior but uses the key "GET_RECOMMEND_MANAGE".
 */
package com.priravan.market.net.protocol;

import android.content.Context;

public class ManageAdsProtocol extends GetAdsProtocol {
    private static final String KEY = "GET_RECOMMEND_MANAGE";

    public ManageAdsProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
