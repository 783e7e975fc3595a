/*
 * Fetches the full details of one gift by id and writes them into a GiftInfo the caller passes in,
 * rather than building a new one. DATA arrives as a string holding a JSON array whose fixed
 * positions map to basic fields (0 to 10) and to detail and app fields (11 to 27). OTHER_GIFTS,
 * also a string of arrays, becomes a list of GiftInfo objects that carry only an id and a name.
 * GIFT_TYPE is parsed last.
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

/**
 * 礼包详情全解析
 */
public class GiftDetailCompleteProtocol extends JSONProtocol {

	public static final String KEY = "GIFT_DETAIL_COMPLETE";
	
	public static final String GIFT_ID = "GIFT_ID";
	public static final String OTHER_GIFTS = "OTHER_GIFTS";
	public static final String OTHER_GIFTS_TOTAL_NUM = "OTHER_GIFTS_TOTAL_NUM";
	public static final String GIFT_TYPE = "GIFT_TYPE";
	

	public GiftDetailCompleteProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request,
			Object[] params) throws JSONException {
		// params[0] must be the gift id as a String; the cast fails on any other type.
		String giftID = (String) params[0];
		request.put(GIFT_ID, giftID);
		return request;
	}

	@Override
	protected int onParseResponse(int status, JSONObject response,
			Object[] params) throws JSONException {
		if (response != null) {
			if (status == 200) {
				// On the way back, params[0] carries the GiftInfo to fill; a null target skips all
				// parsing, but the status is still returned.
				GiftInfo gInfo = (GiftInfo) params[0];
				if(gInfo !=null){
					// getString throws JSONException when DATA is absent, whereas an empty string
					// just skips the field mapping.
					String data = response.getString("DATA");
					if(!TextUtils.isEmpty(data)) {
						JSONArray jsonArrayData = new JSONArray(data);
						for (int i = 0;i<jsonArrayData.length();i++) {
							// 基本信息
							gInfo.setGiftId(jsonArrayData.optString(0));
							gInfo.setIconUrl(jsonArrayData.optString(1));
							gInfo.setGiftName(jsonArrayData.optString(2));
							gInfo.setGamePkg(jsonArrayData.optString(3));
							gInfo.setStartTime(jsonArrayData.optString(4));
							gInfo.setEndTime(jsonArrayData.optString(5));
							gInfo.setState(jsonArrayData.optString(6));
							gInfo.setSurplus(jsonArrayData.optString(7));
							gInfo.setReserveCount(jsonArrayData.optInt(8));
							gInfo.setIsObtain(jsonArrayData.optInt(9));
							gInfo.setTotalGift(jsonArrayData.optString(10));
							
							// 详细信息
							gInfo.setGiftDetial(jsonArrayData.optString(11));
							gInfo.setExchangeTime(jsonArrayData.optString(12));
							gInfo.setUsage(jsonArrayData.optString(13));
							gInfo.setUseRange(jsonArrayData.optString(14));
							gInfo.setGameName(jsonArrayData.optString(15));
							gInfo.setAppSize(jsonArrayData.optInt(16));
							gInfo.setAppVersionCode(jsonArrayData.optInt(17));
							// Unlike its neighbours this uses getJSONArray, so a missing or
							// non-array value at position 18 throws JSONException.
							gInfo.setLibs(jsonArrayData.getJSONArray(18));
							gInfo.setSignature(jsonArrayData.optString(19, ""));
							gInfo.setAid(jsonArrayData.optLong(20));
							// Spaces are stripped from the download URL before it is stored.
							gInfo.setDownloadUrl(jsonArrayData.optString(21).replace( " ", ""));
							gInfo.setAppVersionName(jsonArrayData.optString(22));
							AppListProtocol.parseMaxMinSdk(jsonArrayData.optString(23), gInfo);
							gInfo.setIconGifUrl(jsonArrayData.optString(24));
							gInfo.setDownloadFlg(jsonArrayData.optInt(25));
							gInfo.setCk256Md5(jsonArrayData.optString(26));
							// Falls back to the GiftInfo's current extra info when position 27 is
							// absent.
							gInfo.setExtraInfo(jsonArrayData.optString(27, gInfo.getExtraInfo()));
						}	
					}
					
					// other gifts
					
					int num = response.optInt(OTHER_GIFTS_TOTAL_NUM, 0);
					// Defaults to 0 when OTHER_GIFTS_TOTAL_NUM is missing.
					gInfo.setOtherGiftTotalNum(num);
				
					// Each element is itself a JSON array string, with the id at position 0 and
					// the name at 1; empty elements are skipped, and an empty OTHER_GIFTS leaves
					// the earlier other-gift list untouched.
					String otherGiftJsArr = response.getString(OTHER_GIFTS);
					if(!TextUtils.isEmpty(otherGiftJsArr)){
						JSONArray extJs = new JSONArray(otherGiftJsArr);
						List<GiftInfo> otherList = new ArrayList<GiftInfo>();
						for(int i=0; i<extJs.length(); i++){
							String dArrJs = extJs.optString(i);
							if(!TextUtils.isEmpty(dArrJs)){
								JSONArray dJs = new JSONArray(dArrJs);
								GiftInfo info = new GiftInfo();
								info.setGiftId(dJs.optString(0));
								info.setGiftName(dJs.optString(1));
								otherList.add(info);
							}
						}
						gInfo.setOtherGift(otherList);
					}
					
					// Integer.parseInt throws NumberFormatException if GIFT_TYPE is not an
					// integer, and it is not caught here.
					gInfo.setGiftType(Integer.parseInt(response.optString(GIFT_TYPE)));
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
