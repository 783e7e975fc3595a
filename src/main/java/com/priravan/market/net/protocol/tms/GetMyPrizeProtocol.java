/*
 * Fetches a page of the user's prizes and appends them to the UserPrizeData passed as params[0].
 * The request carries a page, a page size and a status filter. The response gives a flag for
 * whether timed-out prizes exist, plus a list of prize objects. The static parsePrizeInfo turns
 * each object into a MyPrizeDataInfo; it is public, so it can also parse a single prize object
 * outside this request.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.MyPrizeDataInfo;
import com.priravan.market.model.UserPrizeData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyPrizeProtocol extends TMSJSONProtocol {
	public static final String FIELD_PID                = "pid";
	public static final String FIELD_PAGE               = "page";
	public static final String FIELD_PAGESIZE           = "pageSize";
	public static final String FIELD_PRIZE_TYPE         = "giftType";
	public static final String FIELD_PRIZE_ID           = "giftId";
	public static final String FIELD_PRIZE_NAME         = "giftName";
	public static final String FIELD_PRIZE_PRIMAG       = "giftImage";
	public static final String FIELD_PRIZE_FROM         = "giftFrom";
	public static final String FIELD_PRIZE_TELEPHONE    = "telephone";
	public static final String FIELD_PRIZE_GIF          = "fileName";
	
	public static final String FIELD_PRIZE_DRAWTIME     = "drawTime";
	
	public static final String FIELD_PRIZE_USERGIFTID   = "userGiftId";
	public static final String FIELD_PRIZE_THIRD_GIFT_ID   = "thirdGiftId";
	public static final String FIELD_PRIZE_STATUS       = "status";
	public static final String FIELD_PRIZE_SENDSTATUS   = "sendStatus";
	public static final String FIELD_PRIZE_REMARK       = "remark";
	public static final String FIELD_PRIZE_USEWAY   = "useWay";
	public static final String FIELD_PRIZE_USAGETIME   = "usageTime";
	public static final String FIELD_PRIZE_GIFTOBJECT   = "giftObject";
	public static final String FIELD_PRIZE_CARDNO       = "cardNo";
	public static final String FIELD_PRIZE_SECRECTS     = "secrects";
	public static final String FIELD_PRIZE_STARTDATE    = "startDate";
	public static final String FIELD_PRIZE_ENDDATE      = "endDate";
	public static final String FIELD_PRIZE_PACKAGENAME  = "softPack";
	public static final String FIELD_PRIZE_CARDVALUE = "cardValue";
	
	public static final String FIELD_DATA_HASTIMEOUTDATA = "hasTimeoutData";
	public static final String FIELD_DATA_LIST = "list";
	
	public GetMyPrizeProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "userGift/getUserGifts";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		// All three values must be Integers, in the order page, page size, status; with fewer than
		// three params the request carries none of them.
		if (params.length >= 3) {
			json.put(FIELD_PAGE, (Integer)(params[0]));
			json.put(FIELD_PAGESIZE, (Integer)(params[1]));
			json.put(FIELD_PRIZE_STATUS, (Integer)(params[2]));
		}
		return json;
	}

	@Override
	protected String getRequestVersion() {
		return "v6";
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {
		JSONObject data;
		JSONArray  list;
		int        ii, count;
		MyPrizeDataInfo prizeInfo;
		UserPrizeData userPrizeInfo;
		
		
		if (obj != null && params != null && params.length > 0) {
			// The cast happens before data is checked, so params[0] must be a UserPrizeData even
			// when the response has no data.
			userPrizeInfo = (UserPrizeData)params[0];
			data = obj.optJSONObject("data");
			if (data == null) {
				return statusCode;
			}
			
			// Set before the list is read, so the flag is stored even when the list is empty or
			// absent.
			userPrizeInfo.setHasTimeoutData(data.optBoolean(FIELD_DATA_HASTIMEOUTDATA));
			
			list = data.optJSONArray(FIELD_DATA_LIST);
			
			// A missing list counts as zero items, leaving the items unchanged.
			count = (list == null) ? 0 : list.length();
			for (ii = 0; ii < count; ii++) {
				prizeInfo = parsePrizeInfo(list.optJSONObject(ii));
				// Items are appended, not replaced: loading page 2 after page 1 into the same
				// object yields both pages unless the caller clears the list first.
				userPrizeInfo.getItems().add(prizeInfo);
			}
		}
		return statusCode;
	}

	/**
	 * Builds one prize from a JSON object in which every field is optional; numbers default to 0
	 * and strings to empty. jsonInfo itself must not be null.
	 */
	public static MyPrizeDataInfo parsePrizeInfo(JSONObject jsonInfo) {
		MyPrizeDataInfo prizeInfo = new MyPrizeDataInfo();
		JSONObject objdata;
		
		prizeInfo.setPrId(jsonInfo.optLong(FIELD_PRIZE_ID));
		prizeInfo.setPrType(jsonInfo.optInt(FIELD_PRIZE_TYPE));
		prizeInfo.setPrFrom(jsonInfo.optInt(FIELD_PRIZE_FROM));
		prizeInfo.setPrName(jsonInfo.optString(FIELD_PRIZE_NAME));
		prizeInfo.setPrImgUrl(jsonInfo.optString(FIELD_PRIZE_PRIMAG));
		prizeInfo.setTelephone(jsonInfo.optString(FIELD_PRIZE_TELEPHONE));
		// The server's drawTime is stored as the prize's creation time.
		prizeInfo.setCreateTime(jsonInfo.optString(FIELD_PRIZE_DRAWTIME));
		
		prizeInfo.setUserGiftId(jsonInfo.optLong(FIELD_PRIZE_USERGIFTID));
		prizeInfo.setStatus(jsonInfo.optInt(FIELD_PRIZE_STATUS));
		prizeInfo.setSendStatus(jsonInfo.optInt(FIELD_PRIZE_SENDSTATUS));
		prizeInfo.setPrRemark(jsonInfo.optString(FIELD_PRIZE_REMARK));
		prizeInfo.setUseWay(jsonInfo.optString(FIELD_PRIZE_USEWAY));
		prizeInfo.setUsageTime(jsonInfo.optString(FIELD_PRIZE_USAGETIME));
		prizeInfo.setThirdGiftId(jsonInfo.optLong(FIELD_PRIZE_THIRD_GIFT_ID));
		prizeInfo.setPrGifUrl(jsonInfo.optString(FIELD_PRIZE_GIF));
		
		objdata = jsonInfo.optJSONObject(FIELD_PRIZE_GIFTOBJECT);
		// Card details come from the nested giftObject; without it they stay at the new object's
		// defaults.
		if (objdata != null) {
			prizeInfo.setCardNo(objdata.optString(FIELD_PRIZE_CARDNO));
			prizeInfo.setSecrects(objdata.optString(FIELD_PRIZE_SECRECTS));
			prizeInfo.setStartDate(objdata.optString(FIELD_PRIZE_STARTDATE));
			prizeInfo.setEndDate(objdata.optString(FIELD_PRIZE_ENDDATE));
			prizeInfo.setSoftPkgName(objdata.optString(FIELD_PRIZE_PACKAGENAME));
			prizeInfo.setCardValue(objdata.optInt(FIELD_PRIZE_CARDVALUE));
		}
		
		return prizeInfo;
	}
}
