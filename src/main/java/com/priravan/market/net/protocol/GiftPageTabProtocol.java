/*
 * Fetches the names of the gift page tabs with an empty request body. Only a 200 response with a
 * body is parsed. It fills two caller lists: output[0] from DATA and output[1] from DATA_APP. Each
 * entry in either array is a small positional array holding a category id and a tab name.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GiftPageTabNameInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPageTabProtocol extends JSONProtocol {

	private static final String KEY = "GIFT_PAGE_TAB" ;
	private static final String FIELD_DATA = "DATA";
	private static final String FIELD_DATA_APP = "DATA_APP" ;
	
	public GiftPageTabProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object... args)
			throws JSONException {
		return request;
	}

	
	@Override
	protected int onParseResponse(int errorCode, JSONObject response,
			Object... output) throws JSONException {
		if (null == response || errorCode != 200) {
			return errorCode;
		}
		JSONArray giftNameArray = response.optJSONArray(FIELD_DATA);
		// Both output[0] and output[1] are read, so the caller must pass two slots. A null list or
		// a missing array only skips that section.
		List<GiftPageTabNameInfo> lists = (List<GiftPageTabNameInfo>) output[0];
		if (null != giftNameArray && null != lists) {
			for (int i = 0; i < giftNameArray.length() ; i ++ ) {
				// Rows are read by position: index 0 is the category id and index 1 is the tab
				// name. Missing values fall back to 0 and the empty string.
				JSONArray arr = giftNameArray.optJSONArray(i);
				GiftPageTabNameInfo info = new GiftPageTabNameInfo();
				info.setCategoryId(arr.optInt(0));
				info.setTabName(arr.optString(1));
				lists.add(info);
			}
		}
		
		// DATA_APP has the same row layout as DATA but goes into its own list, so the two tab sets
		// never mix.
		JSONArray giftNameArrayApp = response.optJSONArray(FIELD_DATA_APP);
		List<GiftPageTabNameInfo> listsApp = (List<GiftPageTabNameInfo>) output[1];
		if (null != giftNameArrayApp && null != listsApp) {
			for (int i = 0; i < giftNameArrayApp.length() ; i ++ ) {
				JSONArray arr = giftNameArrayApp.optJSONArray(i);
				GiftPageTabNameInfo info = new GiftPageTabNameInfo();
				info.setCategoryId(arr.optInt(0));
				info.setTabName(arr.optString(1));
				listsApp.add(info);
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
		return 0x02;
	}

}
