/*
 * Loads a paged excellent-selection list. The request sends the start index and page size from the
 * first two arguments. Each item in the reply's DATA array has its fields at fixed positions; they
 * are mapped into ExcellentSelectInfo objects in the caller's first list, which is then bound
 * under DATA. Caching is on only for the first page, and notifyUseCache returns true.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.ExcellentSelectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentSelectListProtocol extends JSONProtocol {

	private static final String KEY = "EXCELLENT_SELECTION";

	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	private static final String FIELD_DATA = "DATA";

	public ExcellentSelectListProtocol(Context context) {
		super(context);
	}
	
	/**
	 * @param context
	 * @param cachePath 自定义缓存路径
	 */
	public ExcellentSelectListProtocol(Context context, String cachePath) {
		super(context, cachePath);
	}
	
	@Override
	protected boolean isCacheEnabled() {
	    try{
            // The cache is used only when the first input is the Integer 0. A start of 20 disables
            // it, and a non-Integer first input falls back to the parent's choice.
            return mInput != null && mInput.length > 0 && (Integer) mInput[0] == 0;
        }catch(ClassCastException e){
            return super.isCacheEnabled();
        }
    }
	
	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] objArray)
			throws JSONException {

		request.put(LIST_INDEX_START, objArray[0]);
		request.put(LIST_INDEX_SIZE, objArray[1]);

		return request;
	}

	@Override
	protected int onParseResponse(int httpStatus, JSONObject response,
			Object[] objArray) throws JSONException {

		// 返回空消息则直接返回。
		if (response == null) {
			return httpStatus;
		}

		List<ExcellentSelectInfo> outList = (List<ExcellentSelectInfo>) objArray[0];
		// For a response flagged as expired cache, a new list replaces objArray[0] instead of
		// clearing the caller's list. The caller's original list keeps its earlier contents, and
		// the new items are reached through objArray[0].
		if (isCacheExpiredRes(response)) {
	        objArray[0] = outList = new ArrayList<ExcellentSelectInfo>();
		} else {
			outList.clear();
		}

		JSONArray array = response.getJSONArray(FIELD_DATA);
		int max = array.length();

		for (int i = 0; i < max; i++) {
			JSONArray jsonItem = array.optJSONArray(i);
			// Elements that are not arrays are skipped.
			if (jsonItem != null) {
				ExcellentSelectInfo appInfo = new ExcellentSelectInfo();
				// Positions 0 to 7 hold ID, title, date, icon URL, reply count, image URL, content
				// description and detail URL. Missing positions become 0 or empty strings through
				// the opt getters.
				appInfo.setId(jsonItem.optLong(0));
				appInfo.setTitle(jsonItem.optString(1));
				appInfo.setDate(jsonItem.optString(2));
				appInfo.setIconUrl(jsonItem.optString(3));
				appInfo.setReplyNum(jsonItem.optString(4));
				appInfo.setImgUrl(jsonItem.optString(5));
				appInfo.setContentDes(jsonItem.optString(6));
				appInfo.setDetailUrl(jsonItem.optString(7));

				outList.add(appInfo);

			}
		}
		bindDataByPath(outList, FIELD_DATA);

		return httpStatus;
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
    @Override
    protected int getVersion() {
        return 1;
    }


	@Override
	protected boolean notifyUseCache() {
		return true;
	}

}
