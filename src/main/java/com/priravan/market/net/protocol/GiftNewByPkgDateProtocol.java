/*
 * Builds a paged gift-list request that also carries installed-game data saved in preferences.
 * Only the request body and the key are replaced here; everything else comes from
 * GiftMoreListProtocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftNewByPkgDateProtocol extends GiftMoreListProtocol {
	private static final String KEY = "GIFTS_INSTALL_NEW";

	private static final String INSTALLED_GAME = "INSTALLED_GAME";
	private static final String DELTA_GAME = "DELTA_GAME";
	private static final String TIMESTAMP = "TIMESTAMP";

	public GiftNewByPkgDateProtocol(Context context) {
		super(context);
	}
	
	
	/**
	 * 传入 2个 arg,分别是起始位置和条数
	 */
	@Override
    protected JSONObject onMakeRequest(JSONObject request, Object... args)
			throws JSONException {
		// Paging and the saved fields are added only when at least two args are given; with fewer,
		// the request goes out unchanged.
		if (null != args && args.length > 1 ) {
			request.put("LIST_INDEX_START", args[0]);
			request.put("LIST_INDEX_SIZE", args[1]);
			DataPrefBranch dpb = DataPrefBranch.getInstance(mContext);
			String pkgParams = dpb.getGiftPkgNewParams() ;
			// The saved string must be valid JSON with an INSTALLED_GAME array, because
			// getJSONArray throws JSONException otherwise. DELTA_GAME may be absent, giving null,
			// and TIMESTAMP may be absent, giving 0.
			JSONObject jo = new JSONObject(pkgParams) ;
			JSONArray arr1 = jo.getJSONArray(INSTALLED_GAME) ;
			JSONArray arr2 = jo.optJSONArray(DELTA_GAME) ;
			long l = jo.optLong(TIMESTAMP) ;
			request.put(INSTALLED_GAME, arr1);
			request.put(DELTA_GAME, arr2);
			request.put(TIMESTAMP, l);
		}
		return request;
	}

	@Override
	public String getKey() {
          return KEY;
	}

	
}
