/*
 * Fetches the changing part of one gift's details by id and writes it into a GiftInfo the caller
 * supplies. Its DATA array starts at state and stock, so fields such as the id, icon and download
 * data already on the GiftInfo stay as they are. Other gifts and GIFT_TYPE are parsed the same way
 * as in GiftDetailCompleteProtocol.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailProtocol extends JSONProtocol {

	public static final String KEY = "GIFT_DETAIL";

	public static final String GIFT_ID = "GIFT_ID";
	public static final String OTHER_GIFTS = "OTHER_GIFTS";
	public static final String OTHER_GIFTS_TOTAL_NUM = "OTHER_GIFTS_TOTAL_NUM";
	public static final String GIFT_TYPE = "GIFT_TYPE";

	public GiftDetailProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request,
			Object[] params) throws JSONException {
		// params[0] goes under GIFT_ID as is, with no cast, so any value JSONObject accepts passes
		// through.
		request.put(GIFT_ID, params[0]);
		return request;
	}

	@Override
	protected int onParseResponse(int status, JSONObject response,
			Object[] params) throws JSONException {
		if (response != null) {
			if (status == 200) {
				// The GiftInfo travels in params[0] of the output args; when it is null, nothing
				// is parsed.
				GiftInfo gInfo = (GiftInfo) params[0];
				if (gInfo != null) {
					String data = response.getString("DATA");
					if (!TextUtils.isEmpty(data)) {
						JSONArray jsonArrayData = new JSONArray(data);
						for (int i = 0; i < jsonArrayData.length(); i++) {
							// 基本信息
							gInfo.setState(jsonArrayData.optString(0));
							gInfo.setSurplus(jsonArrayData
									.optString(1));
							gInfo.setReserveCount(jsonArrayData
									.optInt(2));
							gInfo.setIsObtain(jsonArrayData
									.optInt(3));
							gInfo.setTotalGift(jsonArrayData
									.optString(4));

							// 详细信息
							gInfo.setGiftDetial(jsonArrayData
									.optString(5));
							gInfo.setExchangeTime(jsonArrayData
									.optString(6));
							gInfo.setUsage(jsonArrayData.optString(7));
							gInfo.setUseRange(jsonArrayData
									.optString(8));

							gInfo.setGameName(jsonArrayData
									.optString(9));
							AppListProtocol.parseMaxMinSdk(
									jsonArrayData.optString(10),
									gInfo);
						}
					}

					// other gifts

					int num = response.optInt(OTHER_GIFTS_TOTAL_NUM, 0);
					// Defaults to 0 when OTHER_GIFTS_TOTAL_NUM is missing.
					gInfo.setOtherGiftTotalNum(num);

					// getString throws if OTHER_GIFTS is missing; an empty value keeps the earlier
					// other-gift list.
					String otherGiftJsArr = response.getString(OTHER_GIFTS);
					if (!TextUtils.isEmpty(otherGiftJsArr)) {
						JSONArray extJs = new JSONArray(otherGiftJsArr);
						List<GiftInfo> otherList = new ArrayList<GiftInfo>();
						for (int i = 0; i < extJs.length(); i++) {
							String dArrJs = extJs.optString(i);
							if (!TextUtils.isEmpty(dArrJs)) {
								JSONArray dJs = new JSONArray(dArrJs);
								GiftInfo info = new GiftInfo();
								info.setGiftId(dJs.optString(0));
								info.setGiftName(dJs.optString(1));
								otherList.add(info);
							}
						}
						gInfo.setOtherGift(otherList);
					}

					// A GIFT_TYPE that is not an integer makes Integer.parseInt throw
					// NumberFormatException.
					gInfo.setGiftType(Integer.parseInt(response
							.optString(GIFT_TYPE)));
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
		return 6;
	}
}
