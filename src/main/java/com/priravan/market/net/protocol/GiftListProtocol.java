/*
 * Requests one page of gift rows by type and gift type and turns each row into a GiftInfo through
 * a shared parser, which GiftCenterProtocol and GiftMoreListProtocol also call. The parser reads
 * fixed array positions. Adapter positions 10 and 11 select a layout without a gift type column,
 * where the SDK range sits at position 19 and the type is fixed at 2. A newer server timestamp is
 * saved to DataPref and marks the list unread.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包中心列表
 *
 */
public class GiftListProtocol extends JSONProtocol {

    public static final String KEY = "GIFT_LIST";
    public static final String FIELD_TYPE = "TYPE";
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    public static final String FIELD_GIFT_TYPE = "GIFT_TYPE";
    public static final String TIMESTEMP = "TIMESTEMP";

    /**
     * Request version, also returned by GiftMoreListProtocol.
     */
    public static final int GIFT_VR = 6;


    public GiftListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] inputArgs) throws JSONException {
        // inputArgs order: type, start index, page size, gift type.
        data.put(FIELD_TYPE, inputArgs[0]);
        data.put(FIELD_LIST_INDEX_START, inputArgs[1]);
        data.put(FIELD_LIST_INDEX_SIZE, inputArgs[2]);
        data.put(FIELD_GIFT_TYPE, inputArgs[3]);
        return data;
    }


    @Override
    protected int onParseResponse(int status, JSONObject obj, Object[] outputArgs) throws JSONException {
       if(obj != null)
        {
            List<GiftInfo> list = (List<GiftInfo>) outputArgs[0];
            // Cleared for any non-null response whatever the status, before getJSONArray can throw
            // on a missing DATA.
            list.clear();
            String timestemp = obj.optString(TIMESTEMP);
            long ts = DataPref.getInstance(mContext).getGiftListTimestemp();
            // Only a strictly larger value is saved: with 100 stored, "120" stores 120 and sets
            // unread, and a second "120" changes nothing.
            if (!StringUtils.isEmpty(timestemp) && Long.valueOf(timestemp) > ts) {
                DataPref.getInstance(mContext).setGiftListTimestemp(
                        Long.valueOf(timestemp));
                DataPref.getInstance(mContext).setGiftListUnReaded(true);
            }
            JSONArray responArr = obj.getJSONArray("DATA");
            int length = responArr.length();

            for (int i = 0; i < length; i++) {
                JSONArray safe = responArr.getJSONArray(i);
                // outputArgs[1] carries the adapter position; its toString is parsed, so either an
                // Integer or a numeric String works.
                GiftInfo info = getGiftInfoFromData(safe, timestemp, Integer.parseInt(outputArgs[1].toString()));
                list.add(info);
            }
            bindDataByPath(list, "DATA");
        }

        return status;
    }




    /**
     * 解析礼包数据
     */
    public static void parseGiftInfoFromData(JSONArray safe, GiftInfo info, String timestemp){
    	// Uses adapter position 0, so position 19 is read as the gift type and 20 as the SDK
    	// range.
    	parseGiftInfoFromData(safe, info, timestemp, 0);
    }
    
    /**
     * 解析礼包数据
     */
    public static void parseGiftInfoFromData(JSONArray safe, GiftInfo info, String timestemp, int adapterPos){
    	// A null info is ignored.
    	if(info != null){
    		info.setGiftId(safe.optString(0));
      		String imgUrl = safe.optString(1);
      		// An empty icon URL keeps whatever icon the GiftInfo already had.
      		if(!TextUtils.isEmpty(imgUrl)){
      			info.setIconUrl(imgUrl);
      		}
      		info.setGiftName(safe.optString(2));
      		info.setGamePkg(safe.optString(3));
      		info.setStartTime(safe.optString(4));
      		info.setEndTime(safe.optString(5));
      		info.setState(safe.optString(6));
      		info.setSurplus(safe.optString(7));
      		info.setReserveCount(safe.optInt(8));
     		info.setIsObtain(safe.optInt(9));
     		info.setTotalGift(safe.optString(10));
     		info.setAppSize(safe.optInt(11));
    		info.setAppVersionCode(safe.optInt(12));
    		
    		// Libraries are read only when position 13 is non-empty; a value that is not an array
    		// is logged and skipped instead of failing the row.
    		if(!StringUtils.isEmpty(safe.optString(13))){
    			try {
					info.setLibs(safe.getJSONArray(13));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		
    		info.setSignature(safe.optString(14, ""));
    		info.setAid(safe.optLong(15));
    		// Spaces are stripped from the download URL.
    		info.setDownloadUrl(safe.optString(16).replace( " ", ""));
    		info.setGameName(safe.optString(17));
    		info.setAppVersionName(safe.optString(18));
    		// For example, adapterPos 10 reads the SDK string from 19 and sets type 2, while
    		// adapterPos 0 parses 19 as the type and reads the SDK string from 20; in that branch
    		// a non-integer value at 19 throws NumberFormatException.
    		if (adapterPos == 10 ||adapterPos == 11) {
				AppListProtocol.parseMaxMinSdk(safe.optString(19), info);
				info.setGiftType(2);
			} else {
				info.setGiftType(Integer.parseInt(safe.optString(19)));
				AppListProtocol.parseMaxMinSdk(safe.optString(20), info);
			}
    		
    		info.setAdapterPos(adapterPos);
    		info.setIconGifUrl(safe.optString(21));
    		info.setDownloadFlg(safe.optInt(22));
    		info.setCk256Md5(safe.optString(23));
    		// Keeps the current extra info when position 24 is missing.
    		info.setExtraInfo(safe.optString(24, info.getExtraInfo()));
    		
    		info.setTimestemp(timestemp);
    	}
    }
    

    /**
     * Builds a new GiftInfo so that callers in other protocols get a filled object in one call.
     */
    public static GiftInfo getGiftInfoFromData(JSONArray safe, String timestemp, int adapterPos) {
    	GiftInfo info = new GiftInfo();
    	parseGiftInfoFromData(safe, info, timestemp, adapterPos);
        return info;
    }

    @Override
    protected String getCacheFileName(Object... key) {
        // The cache name is KEY plus the first key, e.g. GIFT_LIST_3.
        return KEY + "_" + key[0];
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return GIFT_VR;
    }

}
