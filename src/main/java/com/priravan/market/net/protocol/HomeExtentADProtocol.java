/*
 * Parses the home-page extension response into FeaturedExtentInfo entries, and provides static
 * helpers that convert banner JSON arrays to SingleColumnsBanner objects and back. onParseResponse
 * walks the DATA array. Each element can add an app entry (type 1) from its DATA key, a banner
 * entry (type 2) from its DATA_BANNER key, both, or neither. When an element's FILTER is 1, items
 * whose app is already installed become null placeholders, so slot positions still match the
 * server's layout. parseAppToBanner and createAppBannerJsonArray share an eleven-slot layout that
 * differs from the eight-slot one convertAppToBanner reads.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FeaturedExtentInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.persist.DataPref;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeExtentADProtocol extends AppListProtocol
{
	/**
	 * getKey returns this value.
	 */
	public static final String KEY="HOME_EXTENT_AD_V1";
	
	public static final String FIELD_ID = "ID";
	public static final String FIELD_DATA_BANNER="DATA_BANNER";
	public static final String FIELD_FILTER = "FILTER";
	public static final String HIDE_RECOMMEND="HIDE_RECOMMEND";
	public static final String FIELD_OLD_STYLE="OLD_STYLE";
	public HomeExtentADProtocol(Context context)
	{
		super(context);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject hostObj, Object[] params) throws JSONException
	{
		// Every request carries OLD_STYLE set to "1", whatever params hold.
		hostObj.put(FIELD_OLD_STYLE, "1");
		return hostObj;
	}
	
	@Override
	protected int onParseResponse(int status, JSONObject response, Object[] output) throws JSONException
	{
		// A non-200 status returns before the response is read, so the caller's output stays
		// untouched.
		if(status != HttpURLConnection.HTTP_OK) return status;
		FeaturedExtentInfo mFeaturedExtentInfo=null;
		// output[0] must be the caller's List<FeaturedExtentInfo>; entries are appended to it and
		// it is never cleared.
		final List<FeaturedExtentInfo> mHomeExtentList=(List<FeaturedExtentInfo>)output[0];
		int hideRecommend = response.optInt(HIDE_RECOMMEND);
		// Only a value of exactly 1 stores true; a missing field reads as 0 through optInt and
		// stores false.
		DataPref.getInstance(mContext).setHideRecommend(hideRecommend==1);
		String resp=response.optString("DATA");
		// DATA is read as a string and parsed again; when it is absent, optString yields "" and
		// the JSONArray constructor throws JSONException.
		JSONArray objs = new JSONArray(resp);
		for(int i = 0; i < objs.length(); i++)
		{
			JSONObject obj = objs.optJSONObject(i);
			// These are reset for every element, so a null element keeps the defaults and adds
			// nothing.
			int filterInt = 0;
			boolean isFilterInstalledApp = false;
			List<AppInfo> apList=null;
			if(obj != null)
			{
				String extentId = obj.optString(FIELD_ID);
				filterInt = obj.optInt(FIELD_FILTER);
				isFilterInstalledApp = (filterInt == 1)?true:false;
				if (obj.has("DATA")) {
					mFeaturedExtentInfo =new FeaturedExtentInfo(extentId, isFilterInstalledApp);
					mFeaturedExtentInfo.setType(1);
					JSONArray extentobjs = obj.optJSONArray("DATA");
					// An empty DATA array leaves apList null, but the entry is still added below
					// with null items.
					if (extentobjs.length() > 0) {
						apList=new ArrayList<AppInfo>(extentobjs.length());
						for ( int extentindex = 0; extentindex < extentobjs.length(); extentindex++) {
							JSONArray appObjs=extentobjs.optJSONArray(extentindex);
							// A null or empty slot still takes a null place, so later items keep
							// their index.
							if(appObjs==null||appObjs.length()==0)
							{
								apList.add(null);
								continue;
							}
							AppInfo mAppInfo =parseOneAppInfo(appObjs);
							// With filtering on, an installed app is swapped for null; for
							// example, three slots with the second one installed give [a, null,
							// c].
							if (isFilterInstalledApp&&AppManager.getInstance(mContext).isInstalled(mAppInfo.getPackageName(), mAppInfo.getAppVersionCode(), true)) {
								// 被安装了，设置为null，并且在应用item的位置将数据置为空
								apList.add(null);
								LogUtils.i("the featured app " + mAppInfo.getAppName() + " is installed! replace with null. loop index " + i);
							} else {
								apList.add(mAppInfo);
							}
							
						}
						//让应用绑定下.
						bindDataByPath(apList,"DATA", String.valueOf(i), "DATA");
					}
					mFeaturedExtentInfo.setExtentItems(apList);
					mHomeExtentList.add(mFeaturedExtentInfo);
				}
				// This check is independent of the DATA branch, so an element with both keys
				// yields two entries with the same id, the app entry first.
				if(obj.has(FIELD_DATA_BANNER)){
					mFeaturedExtentInfo=new FeaturedExtentInfo(extentId, isFilterInstalledApp);
					mFeaturedExtentInfo.setType(2);
					List<SingleColumnsBanner> bannerinfolist=null;
					JSONArray extentobjs = obj.optJSONArray(FIELD_DATA_BANNER);
					if (extentobjs.length() > 0) {
						bannerinfolist=new ArrayList<SingleColumnsBanner>(extentobjs.length());
						for (int extentindex = 0; extentindex < extentobjs.length(); extentindex++) {
							JSONArray bannerObj=extentobjs.optJSONArray(extentindex);
							if(bannerObj==null||bannerObj.length()==0){
								bannerinfolist.add(null);
								continue;
							}
							// convertAppToBanner returns null when its launch rules hide the
							// banner, and that case falls into the null branch below.
							SingleColumnsBanner mSingleColumnsBanner=convertAppToBanner(mContext,bannerObj);
							AppInfo mAppInfo=null;
							if(mSingleColumnsBanner!=null){
								mAppInfo=mSingleColumnsBanner.getAppInfo();
							}
							// A banner is kept only when it exists and either filtering is off or
							// its app is not installed.
							if (mSingleColumnsBanner!=null &&(!isFilterInstalledApp||!AppManager.getInstance(mContext).isInstalled(mAppInfo.getPackageName(), mAppInfo.getAppVersionCode(), true))) {
								bannerinfolist.add(mSingleColumnsBanner);
							} else {
								// 被安装了，设置为null，并且在应用item的位置将数据置为空
								bannerinfolist.add(null);
								// A null app means convertAppToBanner rejected the banner, so the
								// log names the launch flag rather than an installed app.
								if(mAppInfo==null){
									LogUtils.i("the featured app filter by launch FLAG");
								}else{
							    	LogUtils.i("the featured app " + mAppInfo.getAppName() + " is installed! replace with null.");
								}
							}
						}
						//让应用绑定下.
						bindDataByPath(bannerinfolist,"DATA", String.valueOf(i), FIELD_DATA_BANNER);
					}
					mFeaturedExtentInfo.setBannerList(bannerinfolist);
					mHomeExtentList.add(mFeaturedExtentInfo);
				}
			}
		}
		//banner
		parseResponseBanner(response, output);
		//top
		if(output.length >= 3){
			// The optional third output slot gets BANNER copied as a string, or "" when it is
			// absent, and only when that slot is a JSONObject.
			if(output[2] instanceof JSONObject){
				((JSONObject)output[2]).put("BANNER", response.optString("BANNER"));
			}
		}
		
		//add rp field to rp list
		if(output.length >= 4){
			// The optional fourth slot is filled only when it is an Object[].
			if(output[3] instanceof Object[]){
				parseRP(response, (Object[])output[3]);
			}
		}
		
		return status;
	}
	
	
	/**
	 * Builds a single-app banner from an eight-slot array: 0 3G image, 1 title, 2 app info array,
	 * 3 launch info string, 4 Wi-Fi image, 5 GIF icon, 6 label, 7 label launch string. It returns
	 * null before parsing anything else if LaunchManager says either launch info should be hidden.
	 * The id comes from the launch id only when launch info exists. Both launch infos take the
	 * app's extraInfo. An empty Wi-Fi image falls back to the 3G image. The style is 4 only when
	 * both label and label launch string are non-empty, otherwise 1.
	 */
	public static SingleColumnsBanner convertAppToBanner(Context context,JSONArray bannerArr)
	{
		SingleColumnsBanner mSingleColumnsBanner=new SingleColumnsBanner();
		mSingleColumnsBanner.setLaunchInfoStr(bannerArr.optString(3));
		String labelLaunchStr=bannerArr.optString(7);
		mSingleColumnsBanner.setLabelLaunchStr(labelLaunchStr);
		//条件判断
		if(LaunchManager.getInstance().checkBannerShouldHiden(context, mSingleColumnsBanner.getLaunchInfo())||LaunchManager.getInstance().checkBannerShouldHiden(context, mSingleColumnsBanner.getLabelLaunchInfo())){
			return null;
		}
		//代表每个位置只用一个应用
		mSingleColumnsBanner.setType(26);
		if(mSingleColumnsBanner.getLaunchInfo()!=null){
			mSingleColumnsBanner.setId(String.valueOf(mSingleColumnsBanner.getLaunchInfo().getLaunchId()));
		}
		mSingleColumnsBanner.setImage3GUrl(bannerArr.optString(0));
		mSingleColumnsBanner.setTitle(bannerArr.optString(1));
		final AppInfo mAppInfo=AppListProtocol.parseOneAppInfoCom(bannerArr.optJSONArray(2), AppInfo.class);
		mSingleColumnsBanner.setAppInfo(mAppInfo);
		if(mSingleColumnsBanner.getLabelLaunchInfo()!=null){
			mSingleColumnsBanner.getLabelLaunchInfo().setExtraInfo(mAppInfo.getExtraInfo());
		}
		//启动信息沿用应用的extraInfo
		if(mSingleColumnsBanner.getLaunchInfo()!=null){
			mSingleColumnsBanner.getLaunchInfo().setExtraInfo(mAppInfo.getExtraInfo());
		}
		String imageWifiUrl=bannerArr.optString(4);
		if(StringUtils.isEmpty(imageWifiUrl)){
			mSingleColumnsBanner.setImageWifiUrl(mSingleColumnsBanner.getImage3GURL());
		}else{
			mSingleColumnsBanner.setImageWifiUrl(imageWifiUrl);
		}
		mSingleColumnsBanner.setIconGifUrl(bannerArr.optString(5));
		String labelStr=bannerArr.optString(6);
		mSingleColumnsBanner.setLabelStr(labelStr);
		if(!StringUtils.isEmpty(labelStr)&&!StringUtils.isEmpty(labelLaunchStr)){
			mSingleColumnsBanner.setStyle(4);
		}else{
			mSingleColumnsBanner.setStyle(1);
		}
		mSingleColumnsBanner.setSource(1);
		mSingleColumnsBanner.setSingleAppItem(true);
		return mSingleColumnsBanner;
	}
	
	/**
	 * Reads the eleven-slot layout that createAppBannerJsonArray writes. Unlike
	 * convertAppToBanner, it takes style and id straight from the array, runs no hide check and
	 * never returns null; an empty Wi-Fi image slot still falls back to the 3G image.
	 */
	public static SingleColumnsBanner parseAppToBanner(JSONArray bannerArr)
	{
		SingleColumnsBanner mSingleColumnsBanner=new SingleColumnsBanner();
		//代表每个位置只用一个应用
		mSingleColumnsBanner.setType(26);
		mSingleColumnsBanner.setPosition(bannerArr.optInt(0));
		mSingleColumnsBanner.setImage3GUrl(bannerArr.optString(1));
		mSingleColumnsBanner.setTitle(bannerArr.optString(2));
		final AppInfo mAppInfo=AppListProtocol.parseOneAppInfoCom(bannerArr.optJSONArray(3), AppInfo.class);
		mSingleColumnsBanner.setAppInfo(mAppInfo);
		mSingleColumnsBanner.setLaunchInfoStr(bannerArr.optString(4));
		//启动信息沿用应用的extraInfo
		if(mSingleColumnsBanner.getLaunchInfo()!=null){
			mSingleColumnsBanner.getLaunchInfo().setExtraInfo(mAppInfo.getExtraInfo());
		}
		String imageWifiUrl=bannerArr.optString(5);
		if(StringUtils.isEmpty(imageWifiUrl)){
			mSingleColumnsBanner.setImageWifiUrl(mSingleColumnsBanner.getImage3GURL());
		}else{
			mSingleColumnsBanner.setImageWifiUrl(imageWifiUrl);
		}
		mSingleColumnsBanner.setIconGifUrl(bannerArr.optString(6));
		mSingleColumnsBanner.setStyle(bannerArr.optInt(7));
		mSingleColumnsBanner.setLabelStr(bannerArr.optString(8));
		mSingleColumnsBanner.setLabelLaunchStr(bannerArr.optString(9));
		if(mSingleColumnsBanner.getLabelLaunchInfo()!=null){
			mSingleColumnsBanner.getLabelLaunchInfo().setExtraInfo(mAppInfo.getExtraInfo());
		}
		mSingleColumnsBanner.setId(bannerArr.optString(10));
		mSingleColumnsBanner.setSource(1);
		mSingleColumnsBanner.setSingleAppItem(true);
		return mSingleColumnsBanner;
	}
	
	/**
	 * Writes the same slot indexes that parseAppToBanner reads, so a banner written here parses
	 * back to the same fields.
	 */
	public static JSONArray createAppBannerJsonArray(SingleColumnsBanner banner) throws JSONException{
		JSONArray jsonArray=new JSONArray();
		jsonArray.put(0, banner.getPosition())
		.put(1, banner.getImage3GURL())
		.put(2, banner.getTitle())
		.put(3, AppListProtocol.createAppInfoJsonArray(banner.getAppInfo()))
		.put(4, banner.getLaunchInfoStr())
		.put(5, banner.getImageWifiUrl())
		.put(6, banner.getIconGifUrl())
		.put(7, banner.getStyle())
		.put(8, banner.getLabelStr())
		.put(9, banner.getLabelLaunchStr())
		.put(10, banner.getId());
		return jsonArray;
	}
	

	@Override
	public String getKey()
	{
		return KEY;
	}

}
