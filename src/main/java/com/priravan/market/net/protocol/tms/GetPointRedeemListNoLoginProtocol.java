/*
 * Fetches the lottery or redeem gift list through a pass-through request. The request carries the
 * gift source, a start index and a page size. The response's DATA_PASSTHROUGH array is handed to
 * another TMSJSONProtocol, passed as params[0], which parses it as though it were its own
 * response. The inner parse result is kept in that protocol's mCode.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取免登录的抽奖或兑换列表，不需要token和pid
 * */
public class GetPointRedeemListNoLoginProtocol extends PassThroughProtocol {
	/**
	 * Values for the GIFT_FROM request field: 1 for the lottery list, 2 for the redeem list.
	 */
	public static final int GIFT_FROM_LOTTERY = 1;
	public static final int GIFT_FROM_REDEEM = 2; 
	
	public static final String FIELD_GIFT_FROM = "GIFT_FROM";
	public static final String LIST_INDEX_START = "LIST_INDEX_START";
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	
	
	
	public GetPointRedeemListNoLoginProtocol(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		// The order is source, start, size, all Integers; with fewer than three params none of
		// them is sent.
		if (params.length >= 3) {
			json.put(FIELD_GIFT_FROM, (Integer)(params[0]));
			json.put(LIST_INDEX_START, (Integer)(params[1]));
			json.put(LIST_INDEX_SIZE, (Integer)(params[2]));
		}
		return json;
	}
	
	@Override
	protected int onParseResponse(int statusCode, JSONObject obj,
			Object[] params) throws JSONException {

		JSONArray data;
		TMSJSONProtocol p;
		JSONObject j;

		if (obj != null && params != null && params.length > 0) {
			data = obj.optJSONArray(FIELD_DATA_PASSTHROUGH); 
			p = (TMSJSONProtocol)params[0];
			// Rewraps the array as {"data": array}, the shape handed to the inner protocol's
			// parser.
			j = new JSONObject();
	        j.put("data", data);
	        try {
	            // The inner parse always sees code 200, whatever status this request got. Its
	            // result goes to p.mCode, while this method keeps returning statusCode.
	            p.mCode = p.onParseInnerResponse(200, j); 
			} catch (JSONException e) {
				LogUtils.e(e);
	            // A parse failure marks both the inner protocol and this call with -3.
	            p.mCode = -3;
	            statusCode = p.mCode;
			}
		}

		return statusCode;		
	}
	
	@Override
	public String getKey() {
		return "GET_UNLOGIN_EXCHANGEGIFTINFO";
	}
	
	/**
	 * Key under which the response carries the gift array.
	 */
	public static final String FIELD_DATA_PASSTHROUGH = "DATA_PASSTHROUGH";
	public static final String FIELD_PRIZE_ID = "giftId";
	public static final String FIELD_PRIZE_NAME = "giftName";
	public static final String FIELD_PRIZE_PRIMAG = "giftImage";
	public static final String FIELD_PRIZE_FROM = "giftFrom";
	public static final String FIELD_PRIZE_TYPE = "giftType";
	public static final String FIELD_PRIZE_VALUE = "giftValue";
	public static final String FIELD_PRIZE_QTY = "giftQty";
	public static final String FIELD_PRIZE_USERANGE = "useRange";
	public static final String FIELD_PRIZE_USEWAY = "useWay";
	public static final String FIELD_PRIZE_CREATETIME = "createTime";
	public static final String FIELD_PRIZE_UPDATETIME = "updateTime";
	public static final String FIELD_PRIZE_REMARK = "remark";
}
