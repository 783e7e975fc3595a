/*
 * Reads the per-draw lottery information (gift description, points cost, remark and display flag)
 * into the LotteryInfo passed as params[0]; nothing is added to the request.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.LotteryInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLotteryInfoProtocol extends TMSJSONProtocol {
	public static final String FIELD_GIFTDESC           = "giftDesc";
	public static final String FIELD_PAYPOINTS          = "payPoints";
	public static final String FIELD_DISPLAY            = "display";
	public static final String FIELD_REMARK             = "remark";
	public static final String FIELD_DRAWINFOID         = "drawInfoId";
	
	public GetLotteryInfoProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "userdraw/getEveryDrawInfo";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		return json;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		JSONObject data;
		LotteryInfo lotteryInfo;
		
		if (obj != null && params != null && params.length > 0) {
			data = obj.optJSONObject("data");
			// A params value of another type, or a missing data object, leaves the LotteryInfo
			// unchanged.
			if (params[0] instanceof LotteryInfo && data != null) {
				lotteryInfo = (LotteryInfo)params[0];
				lotteryInfo.setGiftDesc(data.optString(FIELD_GIFTDESC));
				// A missing payPoints reads as 0, and a missing display flag reads as false.
				lotteryInfo.setPayPoints(data.optInt(FIELD_PAYPOINTS));
				lotteryInfo.setRemark(data.optString(FIELD_REMARK));
				lotteryInfo.setDisplay(data.optBoolean(FIELD_DISPLAY));
			}
		}
		return statusCode;
	}
	
	@Override
	protected String[] getFilterFields() {
		// Lists the four fields this parser reads; drawInfoId, though declared, is not among them.
		return new String[] {FIELD_PAYPOINTS, FIELD_GIFTDESC, FIELD_REMARK, FIELD_DISPLAY};
	}
}
