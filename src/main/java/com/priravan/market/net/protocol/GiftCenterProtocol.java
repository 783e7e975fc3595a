/*
 * Requests gifts for a set of game packages and turns each returned row into a GiftInfo. The
 * request sends the package names together with a paging start and size. The response fills the
 * caller's list with ordinary rows tagged adapter position 10, then any recommended rows from
 * HOT_DATA tagged 11. A newer server timestamp is saved to DataPref and marks the gift center
 * unread.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCenterProtocol extends JSONProtocol {

	public static final String KEY = "GIFT_CENTER_LIST";
	public static final String FIELD_GAME_DATA = "GAME_DATA";
	public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
	public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	public static final String FIELD_HOT_DATA = "HOT_DATA";
	public static final String TIMESTEMP = "TIMESTEMP";

    /**
     * Set true by onParseResponse once HOT_DATA holds at least one row; nothing here resets it, so
     * it stays true for this instance.
     */
    private boolean isHasRcmdGifts = false;

	public GiftCenterProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject data, Object[] inputArgs)
			throws JSONException {
		// inputArgs must be the package name list, then the start index, then the page size; the
		// two numbers go into the request as given.
		List<String> gamePkgNames = (List<String>) inputArgs[0];
		JSONArray jsArr = new JSONArray();
		for (String pkg : gamePkgNames) {
			jsArr.put(pkg);
		}
		data.put(FIELD_GAME_DATA, jsArr);
		data.put(FIELD_LIST_INDEX_START, inputArgs[1]);
		data.put(FIELD_LIST_INDEX_SIZE, inputArgs[2]);
		return data;
	}

	@Override
	protected int onParseResponse(int status, JSONObject obj,
			Object[] outputArgs) throws JSONException {
		if (obj != null) {
			if (status == 200) {
				String timestemp = obj.optString(TIMESTEMP);
				long ts = DataPref.getInstance(mContext)
						.getGiftCenterTimestemp();
				// Only a strictly larger value moves the stored timestamp, so a repeated response
				// does not mark the list unread again; a non-numeric value makes Long.valueOf
				// throw NumberFormatException.
				if (!StringUtils.isEmpty(timestemp)
						&& Long.valueOf(timestemp) > ts) {
					DataPref.getInstance(mContext).setGiftCenterTimestemp(
							Long.valueOf(timestemp));
					DataPref.getInstance(mContext).setGiftCenterUnReaded(true);
				}
				List<GiftInfo> list = (List<GiftInfo>) outputArgs[0];
				// Cleared only on a 200 response, so any other status leaves the caller's earlier
				// rows in place.
				list.clear();

				JSONArray dataJSA = obj.getJSONArray("DATA");
				int len = dataJSA.length();
				for (int i = 0; i < len; i++) {
					JSONArray appInfoJSA = dataJSA.getJSONArray(i);
					// Position 10 selects the parser layout without a gift type column, so every
					// ordinary row gets gift type 2.
					GiftInfo info = GiftListProtocol.getGiftInfoFromData(appInfoJSA, timestemp, 10);
					list.add(info);
				}
				bindDataByPath(list, "DATA");

				if (obj.has(FIELD_HOT_DATA)) {
					
					//用来存放推荐的礼包
					JSONArray hotDataJSA = obj.getJSONArray(FIELD_HOT_DATA);
					len = hotDataJSA.length();
					List<GiftInfo> hotList = new ArrayList<GiftInfo>();
					for (int i = 0; i < len; i++) {
						JSONArray safe = hotDataJSA.getJSONArray(i);
						GiftInfo info = GiftListProtocol.getGiftInfoFromData(safe, timestemp, 11);
						// Recommended rows follow the ordinary ones in the shared output list and
						// are also collected in hotList, which is bound separately under HOT_DATA.
						list.add(info);
						hotList.add(info);
					}
					if (len > 0) {
                        isHasRcmdGifts = true;
						bindDataByPath(hotList, FIELD_HOT_DATA);
						hotList.clear();
					}
				}
			}
		}
		return status;
	}

    /**
     * Returns false once any response carried recommended gifts, true before that.
     */
    public boolean isHasMore(){
        if(isHasRcmdGifts){
            return false;
        }else{
            return true;
        }
    }

	@Override
	protected String getCacheFileName(Object... key) {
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
		return 6;
	}

}
