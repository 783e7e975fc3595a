/*
 * Requests a random gift and parses the DATA array into the GiftInfo given as args[0] through
 * GiftListProtocol.parseGiftInfoFromData.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.GiftInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRandomGiftProtocol extends JSONProtocol {
	public static final String KEY = "GET_RANDOM_GIFT";
	/** 获取随机礼包的类型 */
	public static final String FIELD_GIFT_TYPE = "GIFT_TYPE";

	public GetRandomGiftProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject headerJson, Object[] args)
			throws JSONException {
		// The gift type is always 1; request args are not read.
		headerJson.put(FIELD_GIFT_TYPE, 1);

		return headerJson;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject resultObject,
			Object[] args) throws JSONException {

		if (resultObject == null) {
			return statusCode;
		}

		GiftInfo giftInfo = (GiftInfo) args[0];
		// Unlike the optional lookups elsewhere, this throws JSONException when DATA is missing.
		JSONArray jsonArray = resultObject.getJSONArray("DATA");
		GiftListProtocol.parseGiftInfoFromData(jsonArray, giftInfo, null);

		return statusCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 6;
	}
}
