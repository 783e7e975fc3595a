/*
 * Requests a page of one app category for the featured list and parses each banner row into a
 * NewListAppInfo. It also updates the card state of the adapter passed in as the fourth request
 * parameter. A row can ask for installed apps to be filtered out, and the full list is kept next
 * to the filtered one.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.ui.adapter.NewFeaturedListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotAppBannersProtocol extends AppListProtocol{
	private static final String KEY="HOT_APP_BANNERS";
	public static final String CATEGORY="CATEGORY";
	private NewFeaturedListAdapter adapter;
	private boolean mHasLabelInfo = false;
	public HotAppBannersProtocol(Context context){
		super(context);
	}
	
	public boolean hasBannerLabelInfo() {
		return mHasLabelInfo;
	}
	 
	public void setHasLabelInfo(boolean hasLabelInfo) {
		this.mHasLabelInfo = hasLabelInfo;
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject object, Object[] params) throws JSONException {
		// Params are, in order, the start index, page size, category and adapter; the adapter is
		// kept for onParseResponse.
		object.put("LIST_INDEX_START", params[0]);
		object.put("LIST_INDEX_SIZE", params[1]);
		object.put(CATEGORY, params[2]);
		adapter = (NewFeaturedListAdapter) params[3];
		return object;
	}
	@Override
	protected int onParseResponse(int responseCode, JSONObject response, Object[] outputParams) throws JSONException {
		parseResponseBanner(response, outputParams);
		int code = super.onParseResponse(responseCode, response, outputParams);
		if (outputParams.length > 3 && outputParams[3] instanceof Object[]) {
			parseRP(response, (Object[]) (outputParams[3]));
		}
		
		// The card is marked over unless the code is 200 with at least 4 entries. For example, 200
		// with 3 entries ends it, and so does 204 or any other code.
		if (adapter != null) {
			List<?> list = (List<?>) outputParams[0];
			if (code == 200) {
				if (list.size() < 4) {
					adapter.setCardOver(true);
				} else {
					adapter.setCardOver(false);
				}
			} else if (code == 204) {
				adapter.setCardOver(true);
			} else {
				adapter.setCardOver(true);
			}

			// An expired-cache response for the first page (start 0) resets the card end to this
			// page's size and clears the filter and banner counters. Any other response moves the
			// end forward by this page's size.
			if (isCacheExpiredRes(response) && mInput != null && mInput.length > 0
					&& (Integer)mInput[0] == 0) {
				adapter.setPosCardEnd(list.size());
				adapter.setFilterCnt(0);
				adapter.setNewBanenrCnt(0);
			} else {
				adapter.setPosCardEnd(adapter.getPosCardEnd() + list.size());
			}
		}
		
		return code;
	}
	
	@Override
	protected BaseInfo getParseInfo(JSONArray rawarray) throws JSONException {
		// Row layout: 0 is the title, 1 the filter flag, 2 the app rows, 3 the launch info string
		// and 4 the more-button flag. An empty row parses to null.
		if(rawarray == null || rawarray.length()<=0 )
			return null;
		NewListAppInfo newListAppInfo = new NewListAppInfo();
		newListAppInfo.setTypeStyle(1);
		newListAppInfo.setTitle(rawarray.optString(0));
		//实现过滤
		int isFilter = rawarray.optInt(1);
		JSONArray array = rawarray.optJSONArray(2);
		
		List<AppInfo> infos = new ArrayList<AppInfo>();
		List<AppInfo> allInfos = new ArrayList<AppInfo>();
		if (array != null) {
			for(int x =0;x<array.length();x++){
				JSONArray infoarray = array.optJSONArray(x);
				AppInfo info = parseOneAppInfoCom(infoarray);
				if(info!= null){
					// With filter flag 1, installed apps stay out of the shown list but are still
					// added to allInfos.
					if(isFilter == 1&& AppManager.getInstance(mContext).isInstalled(info.getPackageName(),info.getAppVersionCode(),true)){
						
					}else {
						infos.add(info);		
					}
					allInfos.add(info);
				}
			}
		}
		newListAppInfo.setInfo(infos);
		newListAppInfo.setAllAppInfos(allInfos);
		String launchStr = rawarray.optString(3);
		newListAppInfo.setLaunchInfoStr(launchStr);
		// 配置了LaunchInfo但该banner应隐藏时，去掉LaunchInfo的内容
		if(!StringUtils.isEmpty(newListAppInfo.getLaunchInfoStr())&&!LaunchManager.getInstance().checkBannerShouldHiden(mContext, newListAppInfo.getLaunchInfo())){
			// The row takes the launch id as its own id only in the case where the launch info is
			// kept.
			newListAppInfo.setId(String.valueOf(newListAppInfo.getLaunchInfo().getLaunchId()));
		}else{
			newListAppInfo.setLaunchInfo(null);
		}
 		int moreEnable = rawarray.optInt(4);//是否可以加载更多
 		newListAppInfo.setMoreBtnVisible(moreEnable == 1);
 		
 		newListAppInfo.setBannerFlg(false);
		return newListAppInfo;
	}
	@Override
	public String getKey() {
		return KEY;
	}
	@Override
	public boolean reqMoreBanner() {
		return true;
	}
	
	
	
}
