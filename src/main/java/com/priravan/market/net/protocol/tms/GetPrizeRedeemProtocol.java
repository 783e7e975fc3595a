/*
 * Redeems a gift and fills a PrizeUserDataInfo that the caller supplies with the result: remaining
 * quantity, current points and, when a nested giftObject is present, card number, secret, validity
 * dates and point values. onMakeRequest takes the gift id and a quantity. onParseResponse copies
 * fields only on status 200, and only when output slot 0 holds a PrizeUserDataInfo and the
 * response has a "data" object. isRedeemError then lets callers tell a refusal that carries a
 * server message apart from other failures.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.PrizeUserDataInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取刮刮卡或者虚拟兑换码接口
 */
public class GetPrizeRedeemProtocol extends TMSJSONProtocol {

	public static final String FIELD_GIFT = "gift";
	public static final String FIELD_PID = "pid";
	public static final String FIELD_REDEEM_QTY = "giftQty";

	public static final String FIELD_PRIZE_ID = "giftId";
	public static final String FIELD_PRIZE_TYPE = "giftType";
	public static final String FIELD_PRIZE_NAME = "giftName";
	public static final String FIELD_PRIZE_PRIMAG = "giftImage";
	public static final String FIELD_PRIZE_MORE = "more";
	public static final String FIELD_PRIZE_USERGIFTID = "userGiftId";
	public static final String FIELD_PRIZE_NOTUSEDQTY = "notUsedQty";
	public static final String FIELD_PRIZE_CURPOINTS = "curPoints";
	
	public static final String FIELD_PRIZE_GIFTOBJECT = "giftObject";
	public static final String FIELD_PRIZE_CARDNO = "cardNo";
	public static final String FIELD_PRIZE_SECRECTS = "secrects";
	public static final String FIELD_PRIZE_STARTDATE = "startDate";
	public static final String FIELD_PRIZE_ENDDATE = "endDate";
	public static final String FIELD_PRIZE_CARDVALUE = "cardValue";
	public static final String FIELD_PRIZE_USEPOINTS = "usePoints";
	public static final String FIELD_PRIZE_GETPOINTS = "points";
	public static final String FIELD_PRIZE_SOFTPACK = "softPack";

	public GetPrizeRedeemProtocol(Context context) {
		super(context);
	}

	/**
	 * inputArgs[0] must be a Long gift id and inputArgs[1] an Integer quantity, otherwise the
	 * casts throw. With fewer than two inputs the request carries neither field.
	 */
	@Override
	protected JSONObject onMakeRequest(JSONObject jsonReq, Object[] inputArgs)
			throws JSONException {
		if (inputArgs.length >= 2) {
			jsonReq.put(FIELD_GIFT, (Long)inputArgs[0]);
			jsonReq.put(FIELD_REDEEM_QTY, (Integer)inputArgs[1]);
		}
		return jsonReq;
	}

	@Override
	protected int onParseResponse(int status, JSONObject rawObject,
			Object[] outObjectArray) throws JSONException {

		// Any non-200 status leaves the output object untouched, so callers must check the
		// returned code before reading it.
		if (status != 200) {
			return status;
		}

		if (rawObject != null && outObjectArray != null
				&& outObjectArray.length > 0) {
			JSONObject jobj = rawObject.optJSONObject("data");
			if (outObjectArray[0] instanceof PrizeUserDataInfo && jobj != null) 
			{
				PrizeUserDataInfo prizeInfo = (PrizeUserDataInfo) outObjectArray[0];
				prizeInfo.setPrId(jobj.optLong(FIELD_PRIZE_ID));
				prizeInfo.setPrType(jobj.optInt(FIELD_PRIZE_TYPE));
				prizeInfo.setPrName(jobj.optString(FIELD_PRIZE_NAME));
				prizeInfo.setUserGiftId(jobj.optLong(FIELD_PRIZE_USERGIFTID));
				prizeInfo.setPrImgUrl(jobj.optString(FIELD_PRIZE_PRIMAG));
				// The quantity stored here is the server's notUsedQty, not the giftQty sent in the
				// request.
				prizeInfo.setPrQty(jobj.optString(FIELD_PRIZE_NOTUSEDQTY));
				prizeInfo.setHasMore(jobj.optBoolean(FIELD_PRIZE_MORE));
				prizeInfo.setCurPoints(jobj.optLong(FIELD_PRIZE_CURPOINTS));
				
				// The nested giftObject is optional; without it the card, date and point fields
				// keep whatever values the object already had.
				JSONObject giftobjct = jobj.optJSONObject(FIELD_PRIZE_GIFTOBJECT);
				if (giftobjct != null) {
					prizeInfo.setCardNo(giftobjct.optString(FIELD_PRIZE_CARDNO));
					prizeInfo.setSecrects(giftobjct.optString(FIELD_PRIZE_SECRECTS));
					prizeInfo.setStartDate(giftobjct.optString(FIELD_PRIZE_STARTDATE));
					prizeInfo.setEndDate(giftobjct.optString(FIELD_PRIZE_ENDDATE));
					prizeInfo.setCardValue(giftobjct.optInt(FIELD_PRIZE_CARDVALUE));
					prizeInfo.setCostPoints(giftobjct.optInt(FIELD_PRIZE_USEPOINTS));
					prizeInfo.setGetPoints(giftobjct.optInt(FIELD_PRIZE_GETPOINTS));
					prizeInfo.setSoftPkgName(giftobjct.optString(FIELD_PRIZE_SOFTPACK));
				}
			}
		}

		return status;
	}

	@Override
	protected String getRequestVersion() 
	{
		return "v6";
	}
	
	@Override
	public String getKey() {
		return "exchangegifts/userExchangeGift";
	}


	/** A redeem the server refused with a message of its own. */
	public boolean isRedeemError(int code) {
		return code != CODE_HTTP_OK && getResultMessage() != null && getResultMessage().length() > 0;
	}
}
