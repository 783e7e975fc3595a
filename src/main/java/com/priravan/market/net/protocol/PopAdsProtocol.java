package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AdsManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.PopAdsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopAdsProtocol extends JSONProtocol{
	public static final String ADS_ID = "ads_id";
	public static final String TYPE = "type";
	public static final String APP_NAME="APP_NAME";
	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_SIZE="APP_SIZE";
	public static final String VERSION_CODE="VERSION_CODE";
	public static final String ICON_URL = "icon_url";
	public static final String BEGIN_TIME = "begin_time";
	public static final String END_TIME = "end_time";
	public static final String ACTION_URL ="action_url";
	public static final String ADS_TITLE="ads_title";
	public static final String KEY = "POP_AD";
	public static final String LAUNCH_PATH ="LAUNCH_PATH";
	public static final String OPT_FLG ="OPT_FLG";

	public PopAdsProtocol(Context context) {
		super(context);
	}

	@Override
	protected int onParseResponse(int statusCode, JSONObject responseJson,
			Object[] params) throws JSONException {
		// Only a 200 response is parsed; on any other status the caller's list is left as it was.
		if(statusCode==200){
			List<PopAdsInfo> details=(List<PopAdsInfo>)params[0];
			JSONArray array=responseJson.optJSONArray("DATA");
			List<PopAdsInfo> temp = new ArrayList<PopAdsInfo>();
			// array comes from optJSONArray with no null check, so a 200 response without DATA
			// throws here.
			for(int i=0;i<array.length();i++){
				JSONArray jsonArray=array.getJSONArray(i);
				
				PopAdsInfo ads =new PopAdsInfo();
				// Every entry goes into temp for path binding, including hidden ones that are
				// skipped before reaching details.
				temp.add(ads);
				ads.setId(jsonArray.optLong(0));
				int type = jsonArray.optInt(1);
				ads.setType(type);
				// Each type has its own column layout; indexes beyond 1 mean different fields
				// depending on type.
				if(type == 3){//应用
					ads.setAppId(jsonArray.optLong(2));
					ads.setPackageName(jsonArray.optString(3));
					ads.setIconURL(jsonArray.optString(4));
					ads.setBeginTime(jsonArray.optLong(5));
					ads.setEndTime(jsonArray.optLong(6));
					// Index 7 uses getString and index 8 getJSONObject, so for type 3 a missing
					// value throws instead of defaulting.
					ads.setInfo(jsonArray.getString(7));
					
					JSONObject launchJsonInfo =jsonArray.getJSONObject(8);
					int optFlg =launchJsonInfo.optInt(OPT_FLG);
					String launchPath=launchJsonInfo.optString(LAUNCH_PATH);
					ads.setOptFlg(optFlg);
					ads.setLaunchPath(launchPath);
					ads.setVersionCode(launchJsonInfo.optInt(VERSION_CODE));
					ads.setAppName(launchJsonInfo.optString(APP_NAME));
					ads.setAppSize(launchJsonInfo.optLong(APP_SIZE));
					
					// The hide check runs before theme, advertising and button label are read, so
					// a hidden ad stays out of details.
					if(AdsManager.getInstance(mContext).checkAdsShouldHiden(ads,2)){
						continue;
					}
					ads.setThemeType(jsonArray.optInt(9));
					ads.setAdvertising(jsonArray.optString(10));
					ads.setBtnLable(jsonArray.optString(11));
					
				}else if(type == 6){
					ads.setActivityId(jsonArray.optLong(2));
					ads.setIconURL(jsonArray.optString(3));
					ads.setAdsTitle(jsonArray.optString(4));
					ads.setPageName(jsonArray.optString(5));
					ads.setClickURL(jsonArray.optString(6));
					ads.setBeginTime(jsonArray.optLong(7));
					ads.setEndTime(jsonArray.optLong(8));
					ads.setInfo(jsonArray.optString(9));
					ads.setThemeType(jsonArray.optInt(10));
					ads.setAdvertising(jsonArray.optString(11));
					ads.setBtnLable(jsonArray.optString(12));
				}else if(type == 2){ //专题
					ads.setSubjectId(jsonArray.optLong(2));
					ads.setSubjectName(jsonArray.optString(3));					
					ads.setIconURL(jsonArray.optString(4));
					ads.setAdsTitle(jsonArray.optString(5));
					ads.setBeginTime(jsonArray.optLong(6));
					ads.setEndTime(jsonArray.optLong(7));
					ads.setInfo(jsonArray.optString(8));
					ads.setThemeType(jsonArray.optInt(9));
					ads.setAdvertising(jsonArray.optString(10));
					ads.setBtnLable(jsonArray.optString(11));					
				}else if(type == 8){
					ads.setIconURL(jsonArray.optString(2));
					ads.setAdsTitle(jsonArray.optString(3));
					ads.setPageName(jsonArray.optString(4));
					ads.setClickURL(jsonArray.optString(5));
					ads.setBeginTime(jsonArray.optLong(6));
					ads.setEndTime(jsonArray.optLong(7));
					ads.setInfo(jsonArray.optString(8));
					ads.setOpenBrowserType(jsonArray.optInt(9));
					ads.setThemeType(jsonArray.optInt(10));
					ads.setAdvertising(jsonArray.optString(11));
					ads.setBtnLable(jsonArray.optString(12));
				}else if(type == 10){
					// Type 10 reads its launch definition from index 8 first and is skipped if
					// LaunchManager says to hide it.
					String launchString=jsonArray.optString(8);
					LaunchBaseInfo launchInfo = LaunchManager.getInstance().parseLaunch(launchString);
					if(LaunchManager.getInstance().checkBannerShouldHiden(mContext,launchInfo)){
						continue;						
					}
					ads.setIconURL(jsonArray.optString(2));
					ads.setThemeType(jsonArray.optInt(3));
					ads.setAdvertising(jsonArray.optString(4));
					ads.setBtnLable(jsonArray.optString(5));
					ads.setBeginTime(jsonArray.optLong(6));
					ads.setEndTime(jsonArray.optLong(7));
					ads.setLaunchInfoStr(launchString);
				}
				// Types other than 2, 3, 6, 8 and 10 are still added with only id and type set.
				details.add(ads);
			}
			bindDataByPath(temp,"DATA");
		}
	
		return statusCode;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject constructJson, Object[] params)
			throws JSONException {
		
		return constructJson;
	}

	@Override
	public int getVersion() {
		return 4;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
