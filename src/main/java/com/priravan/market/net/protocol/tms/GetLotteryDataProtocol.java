/*
 * Performs a draw and copies the returned prize into the PrizeUserDataInfo passed as params[0].
 * Top-level fields give the prize id, type, name, image, user gift id and the user's current
 * points. A nested giftDetail object, when present, adds the card number, secrets, validity dates,
 * package name, card value and awarded points. The request is cancelable, and isSpecialCode lets
 * callers tell a failure that came with a server message from other failures.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.PrizeUserDataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLotteryDataProtocol extends TMSJSONProtocol {
	public static final String FIELD_PID                = "pid";
	public static final String FIELD_PAGE               = "page";
	public static final String FIELD_PAGESIZE           = "pageSize";
	public static final String FIELD_PRIZE_TYPE         = "giftType";
	public static final String FIELD_PRIZE_ID           = "giftId";
	public static final String FIELD_PRIZE_NAME         = "giftName";
	public static final String FIELD_PRIZE_PRIMAG       = "giftImage";
	
	public static final String FIELD_PRIZE_USERGIFTID   = "userGiftId";
	public static final String FIELD_PRIZE_GIFTDETAIL   = "giftDetail";
	public static final String FIELD_PRIZE_CARDNO       = "cardNo";
	public static final String FIELD_PRIZE_SECRECTS     = "secrects";
	public static final String FIELD_PRIZE_STARTDATE    = "startDate";
	public static final String FIELD_PRIZE_ENDDATE      = "endDate";
	public static final String FIELD_PRIZE_PACKAGENAME  = "softPack";
	public static final String FIELD_PRIZE_CARDVALUE = "cardValue";
	public static final String FIELD_PRIZE_POINTS = "points";
	public static final String FIELD_PRIZE_CURPOINTS   = "curPoints";
	
	
	public GetLotteryDataProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "userdraw/userDrawGift";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		return json;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		JSONObject data, detail;
		if (obj != null && params != null && params.length > 0) {
			data = obj.optJSONObject("data");
			if (data != null) {
				// params[0] is cast without a type check, so callers must pass a PrizeUserDataInfo
				// or this throws ClassCastException.
				PrizeUserDataInfo prizeInfo = (PrizeUserDataInfo)params[0];
				
				// Missing numbers read as 0 and missing strings as empty, so a partial response
				// still sets every top-level field.
				prizeInfo.setPrId(data.optLong(FIELD_PRIZE_ID));
				prizeInfo.setPrType(data.optInt(FIELD_PRIZE_TYPE));
				prizeInfo.setCurPoints(data.optLong(FIELD_PRIZE_CURPOINTS));
				prizeInfo.setUserGiftId(data.optLong(FIELD_PRIZE_USERGIFTID));
				prizeInfo.setPrName(data.optString(FIELD_PRIZE_NAME));
				prizeInfo.setPrImgUrl(data.optString(FIELD_PRIZE_PRIMAG));
				
				detail = data.optJSONObject(FIELD_PRIZE_GIFTDETAIL);
				// Without giftDetail, the card fields keep whatever values the info object already
				// held.
				if (detail != null) {
					prizeInfo.setCardNo(detail.optString(FIELD_PRIZE_CARDNO));
					prizeInfo.setSecrects(detail.optString(FIELD_PRIZE_SECRECTS));
					prizeInfo.setStartDate(detail.optString(FIELD_PRIZE_STARTDATE));
					prizeInfo.setEndDate(detail.optString(FIELD_PRIZE_ENDDATE));
					prizeInfo.setSoftPkgName(detail.optString(FIELD_PRIZE_PACKAGENAME));
					prizeInfo.setCardValue(detail.optInt(FIELD_PRIZE_CARDVALUE));
					prizeInfo.setGetPoints(detail.optInt(FIELD_PRIZE_POINTS));
				}
			}
		}
		return statusCode;
	}

	@Override
	protected String getRequestVersion() {
		return "v6";
	}

	@Override
	protected boolean isCancelable() {
		return true;
	}

	/** A draw the server refused with a message of its own. */
	public boolean isSpecialCode(int code) {
		// True only when the code is not CODE_HTTP_OK and a non-empty result message is present; a
		// non-OK code with an empty message returns false.
		return code != CODE_HTTP_OK && getResultMessage() != null && getResultMessage().length() > 0;
	}
}
