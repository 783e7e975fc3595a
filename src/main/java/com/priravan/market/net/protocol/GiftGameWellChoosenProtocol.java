/*
 * Pages through the chosen game list and appends a GameBriefInfo for each DATA row to the caller's
 * list. Missing input args skip the paging fields, and missing output args skip the parsing.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GameBriefInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftGameWellChoosenProtocol extends JSONProtocol {

	private static final String KEY = "GIFT_GAME_WELL_CHOSEN";

	private static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
	private static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

	public GiftGameWellChoosenProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject data, Object[] inputArgs)
			throws JSONException {
		if (inputArgs != null) {
			// inputArgs order: start index, then page size.
			data.put(FIELD_LIST_INDEX_START, inputArgs[0]);
			data.put(FIELD_LIST_INDEX_SIZE, inputArgs[1]);
		}

		return data;
	}

	@Override
	protected int onParseResponse(int status, JSONObject obj,
			Object[] outputArgs) throws JSONException {
		if (obj != null) {
			if (outputArgs != null && outputArgs.length > 0) {
				List<GameBriefInfo> list = (List<GameBriefInfo>) outputArgs[0];
				// The list is not cleared and the status is not checked, so rows add to whatever
				// the caller passed in; a missing DATA array binds nothing.
				JSONArray responArr = obj.optJSONArray("DATA");
				if(responArr != null){
					for (int i = 0; i < responArr.length(); i++) {
						list.add(GameBriefInfo.parseOneGameBriefInfo(responArr
								.optJSONArray(i)));
					}
					bindDataByPath(list, "DATA");
				}
			}

		}
		return status;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 2;
	}

}
