/*
 * Requests the code again for a gift the user has already claimed and writes the result into the
 * GiftInfo passed as output[0].
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.GiftInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经领取过礼包的界面调用
 * */
public class ObtainGiftOverObtainProtocol extends JSONProtocol{

	private static final String KEY = "GET_GIFT_AMOYNO";
	
	/**判断是否赠送成功(1表示成功 0表示失败)*/
	private static final String IS_SUCESSFUL="IS_SUCESSFUL";
	
	/**判断是否已经获取礼包 (0未获取1已获取2正在获取)*/
	private static final String IS_OBTAIN="IS_OBTAIN";
	
	/**获取的礼包口令*/
	private static final String GAME_KEY="GAME_KEY";
	
	/**礼包赠送状态*/
	private static final String STATE="STATE";
	
	/** 获取礼包信息的礼包id */
    private static final String FIELD_GIFT_ID = "GIFT_ID";
    
    /**提醒消息*/
    private static final String MESSAGE="MESSAGE";
    
    /**按钮状态*/
    private static final String BTN_STATE="BTN_STATE";
	
	public ObtainGiftOverObtainProtocol(Context context) {
		super(context);
	}


	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
			throws JSONException {
		// The gift ID is sent as a string, e.g. 123 becomes "123".
		requestData.put(FIELD_GIFT_ID,String.valueOf(input[0]));
		return requestData;
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject jsonData,
			Object[] output) throws JSONException {
		// Nothing is updated unless the response is present and output[0] is a GiftInfo.
		if((jsonData!=null)&&(output!=null)&&output.length>0&&(output[0] instanceof GiftInfo ) ){
			GiftInfo giftInfoItem=(GiftInfo) output[0];
			giftInfoItem.setGiftObtainState(jsonData.optInt(IS_SUCESSFUL));
			// A success flag of 1 maps to 1, 0 maps to 0, and any other value maps to 2.
			if(giftInfoItem.getGiftObtainState()==1){
				giftInfoItem.setIsObtain(1);
			}else if(giftInfoItem.getGiftObtainState()==0){
				giftInfoItem.setIsObtain(0);
			}else{
				giftInfoItem.setIsObtain(2);
			}
			
			
			/**
			 * 记录获取口令的时间
			 */
			giftInfoItem.setObtainTime(System.currentTimeMillis());
			giftInfoItem.setKey(jsonData.optString(GAME_KEY));
			giftInfoItem.setMsg(jsonData.optString(STATE));
			// The request count is reset to 0 on every response, and the obtain time above comes
			// from the device clock.
			giftInfoItem.setRequestCount(0);
			giftInfoItem.setIsObtain(jsonData.optInt(IS_OBTAIN));
			String m_btn_state = jsonData.optString(BTN_STATE);
			// An empty BTN_STATE keeps the gift's previous state text.
			if(!StringUtils.isEmpty(m_btn_state)){
				giftInfoItem.setState(m_btn_state);
			}
		}
		return statusCode;
	}


	@Override
	protected int getVersion() {
		return 6;
	}

}
