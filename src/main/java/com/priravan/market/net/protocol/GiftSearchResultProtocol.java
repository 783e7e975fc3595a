/*
 * Searches gifts by a query with paging. On a 200 response it fills output[0] with games from
 * GAME_DATA and output[1] with gifts from GIFT_DATA. Game rows are parsed here by position. Each
 * gift row is passed to GiftListProtocol.getGiftInfoFromData with an empty timestamp and 0, and
 * the resulting GiftInfo is added to the list.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GameBriefInfo;
import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftSearchResultProtocol extends JSONProtocol {

	private static final String KEY = "GIFT_SEARCH_RESULT";
	private static final String SEARCH_QUERY = "SEARCH_QUERY";
	private static final String RESULT_FOR_TYPE = "RESULT_FOR_TYPE";
	private static final String TIPS = "TIPS";
	private static final String GAME_DATA = "GAME_DATA";
	private static final String GIFT_DATA = "GIFT_DATA";
	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	
	public GiftSearchResultProtocol(Context context) {
		super(context);
	}

	@Override
    protected JSONObject onMakeRequest(JSONObject request, Object... args)
			throws JSONException {
		// args must be the query, the start index and the page size, in that order.
		request.put(SEARCH_QUERY, args[0]);
		request.put(LIST_INDEX_START, args[1]);
		request.put(LIST_INDEX_SIZE, args[2]);
		return request;
	}

	@Override
    protected int onParseResponse(int errorCode, JSONObject response,
			Object... output) throws JSONException {
		// Any other code leaves both lists untouched. On 200 the response is used without a null
		// check.
		if (errorCode == 200 ) {
			List<GameBriefInfo> gameList = (List<GameBriefInfo>) output[0];
			List<GiftInfo> giftList = (List<GiftInfo>) output[1];
			JSONArray gameArr = response.optJSONArray(GAME_DATA);
			if (gameArr != null) {
				// 最多取前 2 个游戏
				int size = gameArr.length() >= 2 ? 2 : gameArr.length();
				for ( int i = 0 ; i < size ; i ++ ) {
					JSONArray gArr = gameArr.optJSONArray(i);
					GameBriefInfo info = new GameBriefInfo();
					// Game row layout: 0 id, 1 package name, 2 name, 3 icon URL, 4 added count, 5
					// total gift count, 6 animated icon URL.
					info.setId(gArr.optLong(0));
					info.setGamePkgName(gArr.optString(1));
					info.setGameName(gArr.optString(2));
					info.setIconUrl(gArr.optString(3));
					info.setAddedCount(gArr.optInt(4));
					info.setTotalGiftCount(gArr.optInt(5));
					info.setIconGifUrl(gArr.optString(6));
					gameList.add(info);
				}
			}
			JSONArray giftArr = response.optJSONArray(GIFT_DATA);
			if (giftArr != null) {
				int cnt  = giftArr.length();
				for ( int i = 0 ; i < cnt ; i++) {
					JSONArray gArr = giftArr.optJSONArray(i);
					// The empty string is passed as the timestamp for every gift row in this
					// response.
					String ts = "";
					GiftInfo gi = GiftListProtocol.getGiftInfoFromData(gArr, ts, 0);
					giftList.add(gi);
				}
			}
		}
		return errorCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 0x06;
	}
}
