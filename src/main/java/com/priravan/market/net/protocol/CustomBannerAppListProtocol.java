/*
 * Loads a page of a custom banner list that mixes apps and banners, along with optional tabs.
 * onMakeRequest sends start, size, channel id, tab id and the tab-need flag from params 0 to 4.
 * onParseResponse fills the tab list, then turns each DATA row into a NewBannerThemeInfo through
 * getParseInfo. A running position counter, set by setPosition and advanced for each kept row,
 * numbers the entries across pages. Rows of unknown type, excluded banners and flagged apps that
 * are already installed are dropped from the output.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.ui.BannerThemeNewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomBannerAppListProtocol extends AppListProtocol{

	public static final String KEY = "CUSTOM_APP_BANNER_LIST";
	public static final String KEY_CHANNEL_ID = "CHANNEL_ID";
	public static final String KEY_TAB = "TAB";
	public static final String KEY_TAB_NEED = "TAB_NEED";
	public static final String KEY_TAB_ID = "TAB_ID";
	

	public CustomBannerAppListProtocol(Context context) {
		super(context);
	}
	
	/**
	 * Starts at -1. setPosition(p) stores p - 1, so with p = 1 the first kept app raises it to 1
	 * and a banner right after that gets position 2.
	 */
	private int position = -1;
	
	public void setPosition(int p){
		position = p - 1;
	}
	
	@Override
	protected String getCacheFileName(Object... params){
		// The name joins the key, params[2] and params[3] with underscores, plus params[4] when
		// given; for params (0, 20, 5, 3, 1) it is CUSTOM_APP_BANNER_LIST_5_3_1.
		StringBuffer sb = new StringBuffer();
		sb.append(getKey());
		sb.append("_");
		sb.append(params[2]);
		sb.append("_");
		sb.append(params[3]);
		if(params.length >= 5){
			sb.append("_");
			sb.append(params[4]);
		}
		return sb.toString();
	}
	
	protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {

		jsonObject.put("LIST_INDEX_START", params[0]);
		jsonObject.put("LIST_INDEX_SIZE", params[1]);
		jsonObject.put(KEY_CHANNEL_ID, params[2]);
		jsonObject.put(KEY_TAB_ID, params[3]);
		jsonObject.put(KEY_TAB_NEED, params[4]);

		return jsonObject;
	}
	
	protected BaseInfo getParseInfo(JSONArray jsonArray,
			boolean cacheExpiredRes, int index) throws JSONException {

		BaseInfo info = null;
		if (jsonArray != null) {
			NewBannerThemeInfo infoT = new NewBannerThemeInfo();
			// A row is [infoType, data, postback]; without a data array the method returns null.
			infoT.setInfoType(jsonArray.optInt(0));
			JSONArray dataArray = jsonArray.optJSONArray(1); 
			infoT.setPostback(jsonArray.optJSONArray(2));
			
			if(dataArray != null){
				if(infoT.getInfoType() == 1){
					// app info
					parseOneAppInfoCom(dataArray, infoT);
					// Apps with flag bit 0x2 are dropped when AppManager reports them installed,
					// and they do not advance position.
					if((infoT.getAppFlg() & 0x2) > 0){
						// 已安装则跳过
						if(AppManager.getInstance(mContext.getApplicationContext()).isInstalled(infoT.getPackageName(), infoT.getAppVersionCode(), true, false)){
							return null;
						}
					}
					position++;
				}else if(infoT.getInfoType() == 2){
					BannerInfo bannerInfo = AppListProtocol.parseOneBannerInfoCom(this, dataArray, null, cacheExpiredRes, mContext, index);
					// Banners of type 24 and banners that fail to parse are dropped without taking
					// a position.
					if(bannerInfo != null && bannerInfo.getType() != 24){
						bannerInfo.setPosition(++position);
						infoT.setBannerInfo(bannerInfo);
					}else{
						return null;
					}
				}else{
					return null;
				}
				
				return infoT;
			}
			
		}
		return info;
	}
	
	private NewBannerThemeInfo getRandomInfo(){
		NewBannerThemeInfo infoT = new NewBannerThemeInfo();
		Random ran = new Random(System.currentTimeMillis());
		int ret = ran.nextInt();
		if(ret % 2 == 1){
			LogUtils.e("------------");
			infoT.setInfoType(1);
			infoT.setAid(1323950L);
			infoT.setPackageName("com.mapbar.android.mapbarmap");
			infoT.setIconUrl("http://img.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
			infoT.setAppName("图吧导航");
			infoT.setAppStars(7.0F);
			infoT.setCommentsNumber("2320");
			infoT.setAuthor("mapbar");
			infoT.setSafeState(1);
			infoT.setAppSize(20037152L);
			infoT.setAppCategoryId(47);
			infoT.setDownloadNumber("700万+");
			infoT.setIntegrateUrl("http://apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
			infoT.setAppVersionCode(795178333);
			infoT.setAppVersionName("7.9.5.178333");
			infoT.setAppPromulgateTime("最新上架");
			infoT.setLibs(new ArrayList<String>());
			infoT.setCornerIconUrl("");
			infoT.setSignature("435377564,346485384");
			infoT.setOfficial(true);
			infoT.setOfficialIconUrl("http://img.market.example/img/201302/22/57875300.png");
			infoT.setFileType(1);
			infoT.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
		}else{
			infoT.setInfoType(2);
			infoT.setBannerInfo(createSingleAppData(1));
		}
		
		return infoT;
	}

	@Override
	protected int onParseResponse(int status, JSONObject jsonObject,
			Object[] outData) throws JSONException {

		if(jsonObject == null){
			return status;
		}

		List<BaseInfo> outList;
		List<TabInfo> tabOutList = null;
		
		// outData needs at least three slots; outData[1] may be null to skip tabs.
		outList = (List<BaseInfo>) outData[0];
		tabOutList = (List<TabInfo>) outData[1];
		
		boolean ifRealTime = isCacheExpiredRes(jsonObject);
		// For a reply marked cache-expired, fresh lists are put into outData[0] and outData[1], so
		// the caller must read the lists back from outData rather than keep its own references.
		// Otherwise the lists passed in are cleared and refilled.
		if(ifRealTime){
			// 重新获取
			outList = new ArrayList<BaseInfo>(20);
			outData[0] = outList;
			if(tabOutList != null){
				tabOutList = new ArrayList<TabInfo>(20);
				outData[1] = tabOutList;
			}
			LogUtils.i("A new request for expired!" + getKey());
		}else{
			outList.clear();
			if(tabOutList != null){
				tabOutList.clear();
				LogUtils.i("Clear before parse cache." + getKey());
			}
		}
		
		// 先去填写Tab
		String tabStr = jsonObject.optString(KEY_TAB);
		if(!StringUtils.isEmpty(tabStr) && tabOutList != null){
			JSONArray tabArray = new JSONArray(tabStr); 
			for (int index = 0; index < tabArray.length(); index++) {
				JSONArray tab = tabArray.getJSONArray(index);
				TabInfo tabInfo = new TabInfo();
				int tmpIndex = 0;
				tabInfo.setTabId(tab.optInt(tmpIndex++));
				tabInfo.setTabName(tab.optString(tmpIndex++));
				tabInfo.setType(tab.optInt(tmpIndex++));
				tabOutList.add(tabInfo);
			}
		}

		String listStr = jsonObject.optString("DATA");
		if(!StringUtils.isEmpty(listStr)){
			JSONArray data = new JSONArray(listStr);
			List<BaseInfo> list = new ArrayList<BaseInfo>();
			// outData[2] receives the raw row count, taken before any rows are dropped: a
			// StringBuilder has it appended, and an adapter has it added to its loaded count.
			if(outData[2] instanceof StringBuilder){
				StringBuilder sb = (StringBuilder) outData[2];
				sb.append(data.length());
			}else if(outData[2] instanceof BannerThemeNewActivity.BannerListAdapter){
				((BannerThemeNewActivity.BannerListAdapter)outData[2]).addLoadedCount(data.length());
			}
			for (int index = 0; index < data.length(); index++) {
				BaseInfo baseInfo = getParseInfo(data.getJSONArray(index),ifRealTime, index);
				
				if(baseInfo != null){
					fillAppInfoExtroData(baseInfo);
					outList.add(baseInfo);
				}
				// list also takes null results, so its indexes line up with the DATA rows passed
				// to bindDataByPath.
				list.add(baseInfo);
			}
			bindDataByPath(list, "DATA");
		}
		
		
		parseNextStartIndex(jsonObject);
		
		return status;
	}
	
	@Override
	public String getKey() {

		return KEY;
	}
	
	@Override
	protected boolean isCacheEnabled() {
		
		// Returns false, so this protocol reports caching as disabled even though getCacheFileName
		// builds a name.
		return false;
	}
	
}
