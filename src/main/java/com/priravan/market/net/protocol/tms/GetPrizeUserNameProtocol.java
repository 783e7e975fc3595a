/*
 * Fetches a list of recent winners without adding any request fields, and appends one
 * PrizeUserNameInfo per element of the response's "data" array to the list in output slot 0. As in
 * the gift-list parser, an optional Boolean in slot 1 marks a fresh page. The list is cleared
 * first only when that flag is set and the status is 200.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.market.model.PrizeUserNameInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取中奖用户名
public class GetPrizeUserNameProtocol extends TMSJSONProtocol{
	
	
	public static final String FIELD_PRIZE_ID = "giftId";
	public static final String FIELD_PRIZE_TYPE = "giftType";
	public static final String FIELD_PRIZE_NAME = "giftName";
	public static final String FIELD_PRIZE_USERNAME = "userName";
	public static final String FIELD_PRIZE_DRAWTIME = "drawTime";

	public GetPrizeUserNameProtocol(Context context) 
	{
		super(context);
	}

	@Override
	protected EJSON_DATA_TYPE getJsonDataType() 
	{
		return EJSON_DATA_TYPE.JSONARRAY;
	}

	/**
	 * The request goes out exactly as the base class built it; any inputs are ignored.
	 */
	@Override
	protected JSONObject onMakeRequest(JSONObject jsonReq, Object[] inputArgs) throws JSONException {
		
		return jsonReq;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int status, JSONObject rawObject, Object[] outObjectArray) throws JSONException 
	{
		if(rawObject != null && outObjectArray != null && outObjectArray.length > 0) {
			List<PrizeUserNameInfo> reedemList = (List<PrizeUserNameInfo>)outObjectArray[0];
			
			boolean newPage = false;
			if(outObjectArray.length > 1) {
				newPage = (Boolean)outObjectArray[1];
			}
			
			if(newPage && status == 200) {
				reedemList.clear();
			}

			// A missing "data" array adds nothing, so a fresh-page call with status 200 and no
			// data leaves the list empty.
			JSONArray jsonArray = rawObject.optJSONArray("data");

			int arrayLen = jsonArray == null ? 0: jsonArray.length();
			
			for (int i = 0; i < arrayLen; i++) 
			{
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				PrizeUserNameInfo prizeInfo = new PrizeUserNameInfo();
				prizeInfo.setPrId(jsonObject.optLong(FIELD_PRIZE_ID));
				prizeInfo.setPrType(jsonObject.optInt(FIELD_PRIZE_TYPE));
				prizeInfo.setPrName(jsonObject.optString(FIELD_PRIZE_NAME));
				prizeInfo.setUserName(jsonObject.optString(FIELD_PRIZE_USERNAME));
				prizeInfo.setDrawTime(jsonObject.optString(FIELD_PRIZE_DRAWTIME));
				reedemList.add(prizeInfo);
				
			}
		}

		return status;
	}

	@Override
	public String getKey() 
	{
		return "userdraw/getTopWinners";
	}

}
