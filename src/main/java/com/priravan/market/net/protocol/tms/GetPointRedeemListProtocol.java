/*
 * Builds a paged request for a gift list and turns the response's "data" array into
 * PointRedeemInfo objects, which it appends to a list the caller supplies. onMakeRequest fills
 * giftFrom, page and pageSize from three positional inputs. onParseResponse reads the list from
 * output slot 0 and an optional new-page flag from slot 1, and clears the list first only on a
 * fresh page with status 200. While parsing, it collects the package names of type-2 gifts that
 * GlobalData has no download info for. If any were found, it fetches that info on a background
 * executor and writes it into the same GlobalData map.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.net.protocol.GetPrizeGiftDownloadInfoProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPointRedeemListProtocol extends TMSJSONProtocol 
{
	/**
	 * Request key for the list source, set to GIFT_FROM_LOTTERY or GIFT_FROM_REDEEM. It is the
	 * same "giftFrom" string as FIELD_PRIZE_FROM, and the parser reads each item's source through
	 * this constant.
	 */
	public static final String FIELD_GIFT_FROM = "giftFrom";
	
	public static final int GIFT_FROM_LOTTERY = 1;
	public static final int GIFT_FROM_REDEEM = 2;
	
	public static final String FIELD_PAGE = "page";
	public static final String FIELD_PAGESIZE = "pageSize";

	public static final String FIELD_PRIZE_ID = "giftId";
	public static final String FIELD_PRIZE_TYPE = "giftType";
	public static final String FIELD_PRIZE_FROM = "giftFrom";
	public static final String FIELD_PRIZE_NAME = "giftName";
	public static final String FIELD_PRIZE_PRIMAG = "giftImage";
	public static final String FIELD_PRIZE_REMARK = "remark";
	public static final String FIELD_PRIZE_USEWAY= "useWay";
	public static final String FIELD_PRIZE_USERANGE= "useRange";
	public static final String FIELD_PRIZE_CREATETIME= "createTime";
	public static final String FIELD_PRIZE_USAGETIME= "usageTime";
	public static final String FIELD_PRIZE_PACKAGENAME= "softPack";
	public static final String FIELD_PRIZE_QTY = "giftQty";
	
	public static final String FIELD_PRIZE_VALUE = "giftValue";
	
	public static final String FIELD_PRIZE_MORE = "more";
	
	public GetPointRedeemListProtocol(Context context) 
	{
		super(context);
	}

	/**
	 * Declares the payload as a JSON array, matching the optJSONArray("data") read below;
	 * GetTodayPrizeProtocol inherits this.
	 */
	@Override
	protected EJSON_DATA_TYPE getJsonDataType() 
	{
		return EJSON_DATA_TYPE.JSONARRAY;
	}

	/**
	 * 兼容兑换列表以及抽奖列表接口
	 * input Object[]: int giftFrom, int page, int pageSize
	 */
	@Override
	protected JSONObject onMakeRequest(JSONObject jsonReq, Object[] inputArgs) throws JSONException
	{
		// With fewer than three inputs no paging fields are added; each input must be an Integer
		// or the cast throws. Example: {GIFT_FROM_REDEEM, 1, 20} asks for the first page of 20
		// redeemable gifts.
		if(inputArgs.length >= 3) {
			jsonReq.put(FIELD_GIFT_FROM, (Integer)inputArgs[0]);
			jsonReq.put(FIELD_PAGE, (Integer)inputArgs[1]);
			jsonReq.put(FIELD_PAGESIZE, (Integer)inputArgs[2]);
		}
		return jsonReq;
	}

	/**
	 * output Object[]: List<PointRedeemInfo>, boolean bNewPage
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int status, JSONObject rawObject, Object[] outObjectArray) throws JSONException 
	{
		if(rawObject != null && outObjectArray != null && outObjectArray.length > 0) {
			List<PointRedeemInfo> reedemList = (List<PointRedeemInfo>)outObjectArray[0];
			
			boolean newPage = false;
			if(outObjectArray.length > 1) {
				newPage = (Boolean)outObjectArray[1];
			}
			
			// A failed response never clears the list, so a new-page call with status 500 keeps
			// the old entries and appends whatever the response holds.
			if(newPage && status == 200) {
				reedemList.clear();
			}

			JSONArray jsonArray = rawObject.optJSONArray("data");

			// A missing or non-array "data" counts as zero items.
			int arrayLen = jsonArray == null ? 0: jsonArray.length();
			// Collects the package names to look up; the background task below captures it only
			// after the loop has filled it.
			JSONArray giftArray = new JSONArray(); 
			for (int i = 0; i < arrayLen; i++) 
			{
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				PointRedeemInfo prizeInfo = new PointRedeemInfo();
				prizeInfo.setPrId(jsonObject.optLong(FIELD_PRIZE_ID));
				prizeInfo.setPrType(jsonObject.optInt(FIELD_PRIZE_TYPE));
				prizeInfo.setPrFrom(jsonObject.optInt(FIELD_GIFT_FROM));
				prizeInfo.setPrName(jsonObject.optString(FIELD_PRIZE_NAME));
				prizeInfo.setPrImgUrl(jsonObject.optString(FIELD_PRIZE_PRIMAG));
				prizeInfo.setPrRemark(jsonObject.optString(FIELD_PRIZE_REMARK));
				prizeInfo.setUseWay(jsonObject.optString(FIELD_PRIZE_USEWAY));
				prizeInfo.setUseRange(jsonObject.optString(FIELD_PRIZE_USERANGE));
				prizeInfo.setCreateTime(jsonObject.optString(FIELD_PRIZE_CREATETIME));
				prizeInfo.setUsageTime(jsonObject.optString(FIELD_PRIZE_USAGETIME));
				prizeInfo.setSoftPkgName(jsonObject.optString(FIELD_PRIZE_PACKAGENAME));
				prizeInfo.setPrQty(jsonObject.optString(FIELD_PRIZE_QTY));
				prizeInfo.setPrValue(jsonObject.optInt(FIELD_PRIZE_VALUE));
				prizeInfo.setHasMore(jsonObject.optBoolean(FIELD_PRIZE_MORE));
				reedemList.add(prizeInfo);
				
				// 有兑换礼品且尚无下载信息，则获取下载信息
				if (prizeInfo.getPrType() == 2 
						&&GlobalData.getInstance().getPrizeGiftInfos().get(prizeInfo.getSoftPkgName()) == null) 
				{
					giftArray.put(prizeInfo.getSoftPkgName());
				}
			}

			// The lookup runs only when at least one name was collected, and off the parsing
			// thread. Its results land in GlobalData's prize-gift map, not in this protocol's
			// output.
			if(giftArray.length() > 0) {
				UnimportantTaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						LogUtils.i("giftArray.toString() "+giftArray.toString());
						GetPrizeGiftDownloadInfoProtocol downloadprotocol = new GetPrizeGiftDownloadInfoProtocol(MarketApplication.getApplication());
						downloadprotocol.setInput(giftArray).setOutput(GlobalData.getInstance().getPrizeGiftInfos()).request();
					}
				});
			}
		}

		return status;
	}

	@Override
	public String getKey() 
	{
		return "exchangegifts/getExchangeGifts";
	}

}
