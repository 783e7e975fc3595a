/*
 * Sends the ids of the gifts the caller already holds and reads back two lists. DATA_A holds gift
 * records that the caller should add. DATA_D holds bare ids that the caller should delete. Parsed
 * results are appended to the two list parameters and never replace them.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.model.GiftInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftProtocol extends JSONProtocol {

	public static final String KEY = "MY_GIFTS";

	public static final String DATA_A = "DATA_A";
	public static final String DATA_D = "DATA_D";

	public MyGiftProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestAll, Object[] params)
			throws JSONException {
		// A null or empty list still sends an empty DATA array.
		List<GiftInfo> allGiftList = (List<GiftInfo>) params[0];
		JSONArray jsonArray =  new JSONArray();
		if (allGiftList != null && allGiftList.size() > 0) {
			for (GiftInfo info : allGiftList) {
				jsonArray.put(info.getGiftId());
			}
		}
		requestAll.put("DATA", jsonArray);
		return requestAll;
	}

	@Override
	protected int onParseResponse(int result, JSONObject responseAll, Object[] params) throws JSONException {
		if (responseAll == null) {
			return result;
		}
		// Both lists must be non-null; entries are appended, so the caller should pass them empty.
		List<GiftInfo> outputMy = (List<GiftInfo>) params[0];
		List<GiftInfo> outputDel = (List<GiftInfo>) params[1];
		// getJSONArray throws JSONException if DATA_A or DATA_D is missing.
		JSONArray ja = responseAll.getJSONArray(DATA_A);
		for (int i = 0; i < ja.length(); i ++) {
			// Each row is a positional array: id, icon, name, package, end time, key, type, aid,
			// gif icon.
			JSONArray jao = ja.getJSONArray(i);
			GiftInfo giftInfo = new GiftInfo();
			giftInfo.setGiftId(jao.optString(0));
			String iconUrl = jao.optString(1);
			// An empty icon leaves GiftInfo's own default in place.
			if (!TextUtils.isEmpty(iconUrl)) {
				giftInfo.setIconUrl(iconUrl);
			}
			giftInfo.setGiftName(jao.optString(2));
			giftInfo.setGamePkg(jao.optString(3));
			giftInfo.setEndTime(jao.optString(4));
			giftInfo.setKey(jao.optString(5));
			// A missing or non-numeric column 6 makes parseInt throw NumberFormatException.
			giftInfo.setGiftType(Integer.parseInt(jao.optString(6)));
			giftInfo.setAid(jao.optLong(7));
			giftInfo.setIconGifUrl(jao.optString(8));
			outputMy.add(giftInfo);
		}
		ja = responseAll.getJSONArray(DATA_D);
		for (int i = 0; i < ja.length(); i ++) {
			GiftInfo giftInfo = new GiftInfo();
			// DATA_D entries are plain ids, so only the gift id is set.
			giftInfo.setGiftId(ja.optString(i));
			outputDel.add(giftInfo);
		}
		return result;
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
