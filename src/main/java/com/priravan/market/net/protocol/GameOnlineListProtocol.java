/*
 * Parses an online game list by first extracting banners with parseResponseBanner and then running
 * the base app-list parsing on the same response and arguments; reqMoreBanner returns true.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOnlineListProtocol extends AppListProtocol {

	private static final String KEY = "ONLINE_GAME_LIST";

	public GameOnlineListProtocol(Context context) {
		super(context);
	}

	@Override
	protected int onParseResponse(int status, JSONObject joResponse, Object[] args) throws JSONException {
		parseResponseBanner(joResponse, args);	//解析banner数据
		return super.onParseResponse(status, joResponse, args);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public boolean reqMoreBanner() {
		return true;
	}
}
