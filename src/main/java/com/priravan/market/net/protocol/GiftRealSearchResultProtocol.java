/*
 * Sends the text typed so far and, on a 200 response, fills two caller outputs. The List in
 * output[0] gets suggested words from DATA. The HIT_ITEMS array and the response's TIMESTEMP
 * string go to GiftListProtocol.parseGiftInfoFromData, which fills the GiftInfo in output[1]. Any
 * other code leaves both outputs untouched.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRealSearchResultProtocol extends JSONProtocol {
	
	public static final String KEY = "GIFT_INSTANT_SEARCH_RESULT";

	private static final String SEARCH_STRING = "SEARCH_STRING";
	private static final String TIMESTEMP = "TIMESTEMP";
	private static final String HIT_ITEMS = "HIT_ITEMS";

	public GiftRealSearchResultProtocol(Context context) {
		super(context);
	}

	@Override
    protected JSONObject onMakeRequest(JSONObject request, Object... args)
			throws JSONException {
		request.put(SEARCH_STRING, args[0]);
		return request;
	}

	@Override
    protected int onParseResponse(int errorCode, JSONObject response,
			Object... output) throws JSONException {
		if (errorCode == 200) {
			List<String> hotWords = (List<String>) output[0];
			GiftInfo giftInfo = (GiftInfo) output[1];
			JSONArray arrayHottestWords = response.optJSONArray("DATA");
			if (arrayHottestWords != null) {
				int wordCnt = arrayHottestWords.length();
				for ( int i = 0 ; i < wordCnt; i ++ ) {
					// Words are appended, so a reused list keeps its old entries; a non-string
					// item is converted to its string form.
					hotWords.add(arrayHottestWords.optString(i));
				}
			}
			JSONArray gifts = response.optJSONArray(HIT_ITEMS);
			// When HIT_ITEMS is absent or empty, gift parsing is skipped and the GiftInfo keeps
			// whatever it already held.
			if (null != gifts && gifts.length() > 0 ) {
				String ts = response.optString(TIMESTEMP);
				GiftListProtocol.parseGiftInfoFromData(gifts, giftInfo, ts);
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
		return 0x00000006;
	}
	
}
