/*
 * Fetches the logged-in user's favourite, recent-game and gift counts into the int array in
 * args[0], using the protocol cache under a single file named by the key.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户登录后的个人中心相关数据汇总
 * 
 */
public class GetUserCenterDataCountProtocol extends JSONProtocol {

	public GetUserCenterDataCountProtocol(Context context) {
		super(context);
	}

	/**
	 * Positions in the caller's int array; it needs at least three elements.
	 */
	public final static int INDEX_FAV = 0;
	public final static int INDEX_RECENT_GAME = 1;
	public final static int INDEX_GIFT = 2;
	private static final String FILED_FAV = "FAV";
	private static final String FILED_RECENT_GAME = "RECENT_GAME";
	private static final String FILED_GIFT = "GIFT";

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		// The request sends only the common header.
		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {
		int[] datas = (int[]) args[0];
		// Missing fields become 0, so absent data reads as an empty count.
		datas[INDEX_FAV] = resultObject.optInt(FILED_FAV, 0);
		datas[INDEX_RECENT_GAME] = resultObject.optInt(FILED_RECENT_GAME, 0);
		datas[INDEX_GIFT] = resultObject.optInt(FILED_GIFT, 0);
		return statusCode;
	}

	public final static String KEY = "GET_DATA_CNT";

	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Responses are cached; getCacheFileName returns the key, so every call shares one cache file
	 * regardless of parameters.
	 */
	@Override
	protected boolean isCacheEnabled() {
		return true;
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected String getCacheFileName(Object... params) {
		return getKey();
	}

}
