/*
 * Reserves a gift or cancels its reservation. The request sends the gift id and RESERVE (1) or
 * CANCEL_RESERVE (0). On a 200 response with a body, the IS_SUCCESS value is appended to the
 * caller's StringBuilder. The caller's GiftInfo is then refreshed from the positional array in
 * DATA.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.GiftInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftReserveProtocol extends JSONProtocol {
	public static final String KEY = "GIFT_RESERVE";
	
	public static final String GIFT_ID = "GIFT_ID";
	public static final String RESERVE_STATE = "RESERVE_STATE";
	public static final String IS_SUCCESS = "IS_SUCCESS";
	
	public static final int RESERVE = 1;		//预约
	public static final int CANCEL_RESERVE = 0;	//取消预约

	public GiftReserveProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object... args)
			throws JSONException {
		// args[0] must be a String and args[1] an Integer, or the casts throw ClassCastException.
		String id = (String) args[0];
		Integer state = (Integer) args[1];
		request.put(GIFT_ID, id);
		request.put(RESERVE_STATE, state);
		return request;
	}

	@Override
	protected int onParseResponse(int errorCode, JSONObject response,
			Object... output) throws JSONException {
		if (errorCode == 200 ) {
			if (null != response) {
				StringBuilder sb = (StringBuilder) output[0];
				// Unlike the opt reads below, getInt throws JSONException when IS_SUCCESS is
				// missing. The value is appended: a builder already holding "0" that receives 1
				// reads "01".
				sb.append(response.getInt(IS_SUCCESS));
				GiftInfo info = (GiftInfo) output[1] ;
				// DATA holds a JSON array in string form and is parsed separately. When it is
				// empty, the GiftInfo is left as it was.
				String data = response.optString("DATA");
				if (!StringUtils.isEmpty(data)) {
					JSONArray giftDetailInfo = new JSONArray(data) ;
					info.setStartTime(giftDetailInfo.optString(0));
					info.setEndTime(giftDetailInfo.optString(1));
					String state = giftDetailInfo.optString(2);
					// State is overwritten only when non-empty. The other fields are overwritten
					// even with empty strings or 0.
					if (!StringUtils.isEmpty(state)) {
						info.setState(state);
					}
					info.setSurplus(giftDetailInfo.optString(3));
					info.setReserveCount(giftDetailInfo.optInt(4));
					info.setGiftObtainState(giftDetailInfo.optInt(5));
					info.setTotalGift(giftDetailInfo.optString(6));
				}
			}
		}
		return errorCode;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		return 0x00000006;
	}

}
