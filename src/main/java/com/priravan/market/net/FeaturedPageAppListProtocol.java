/*
 * Requests and parses the recommend-page list. onMakeRequest adds the MainActivity.getSemPostBack
 * value under SEM_INFO, and onParseResponse fills caller-supplied holders in the output array by
 * position. Slot 0 gets FeaturedAppInfo entries from getFeaturedAppInfo, slot 1 the raw DATA
 * length and slot 2 the REQ_CNT value. Slots 3 and 4 get banners and banner ids from BANNER, and
 * slots 5 and 6 get the SEM_BANNER banners and pop banner. While parsing SEM_BANNER,
 * parseSingleAppStyle and parseVideoBanner collect package names, and filterRepeate then removes
 * those packages from type-9 banners.
 */
package com.priravan.market.net;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页的协议
 */
public class FeaturedPageAppListProtocol extends AppListProtocol {

	//应用广告栏的[推荐页]列表key
	public static final String KEY = "HOME_RECOMMEND_PAGE_LIST";

	/**
	 * Request field carrying the value from MainActivity.getSemPostBack.
	 */
	public static final String SEM_INFO = "SEM_INFO";


	/**
	 * Keys read from the pop-banner object, which is the second element of the SEM_BANNER array.
	 */
	public static final String FIELD_BANNER_TYPE = "BANNER_TYPE";
	public static final String FIELD_IAMGE_TYPE = "IMAGE_TYPE";
	public static final String FIELD_DISPLAY_FLG = "DISPLAY_FLG";
	public static final String FIELD_GIFENDTIME = "GIFENDTIME";
	public static final String FIELD_GIFURL = "GIFURL";
	public static final String FIELD_BANNERID = "BANNERID";
	public static final String FIELD_JUMP_DEFINE = "JUMP_DEFINE";


	/**
	 * Response key for the count written to output slot 2; 10 is used when it is absent.
	 */
	public static final String REQ_CNT = "REQ_CNT";
	/**
	 * Response key whose nonzero value turns the extra-report preference on.
	 */
	public static final String FIELD_EXTRA_REPORT = "EXTRA_REPORT";
	
	
	/**
	 * Response key holding a two-element array: the banner rows, then the pop-banner object.
	 */
	public static final String FIELD_SEM_BANNER = "SEM_BANNER";
	public FeaturedPageAppListProtocol(Context context) {
		super(context);
	}

	//不基于缓存
	@Override
	protected boolean isCacheEnabled(){
		// Responses for this protocol are not served from the protocol cache.
		return false;
	}

	/**
	 * Adds the single-app banner and its package name only when an app was parsed; the package
	 * list later feeds filterRepeate. The parsed banner is cast to SingleColumnsBanner.
	 */
	public static void parseSingleAppStyle(Context context,JSONArray singleAppArray, List<BannerInfo> bannerList,List<String> packageNames) throws JSONException{
		if(singleAppArray!=null){
			BannerInfo bannerInfo = parseSingleAppStyle(singleAppArray, context);
			AppInfo appInfo = ((SingleColumnsBanner)bannerInfo).getAppInfo();
			if(appInfo!=null){
				bannerList.add(bannerInfo);
				packageNames.add(appInfo.getPackageName());
				LogUtils.e("SemBanner protocol 单软件单图--"+appInfo.getAppName());
			}
			
		}
	}
	
	/**
	 * Adds at most one video banner. Entries whose first element is 32 are parsed in order, and
	 * the first one whose app is not both flagged with bit 2 and installed is taken. If every such
	 * entry is skipped, the first parsed entry with an app is used instead. For example, entries A
	 * (flagged and installed) and B (not installed) add B, while A alone adds A.
	 */
	public static void parseVideoBanner(Context context,JSONArray videoBannerArray,  List<BannerInfo> bannerList,List<String> packageNames) throws JSONException{
		if(videoBannerArray!=null){
			boolean hasAllowedOne =false;
			BannerInfo defaultBanner  = null;
			for (int i = 0; i < videoBannerArray.length(); i++) {
				JSONArray oneBanner = videoBannerArray.optJSONArray(i);
				if (oneBanner != null && oneBanner.optInt(0) == 32) {//视频推广栏
					BannerInfo bannerInfo = parseSingleVideoWithApp(oneBanner, context);
					AppInfo mAppInfo = ((BannerVideoInfo) bannerInfo).getmAppInfo();
					if (mAppInfo != null) {
						if((defaultBanner==null)){
							defaultBanner = bannerInfo;
						}

						//已安装
						if ((mAppInfo.getAppFlg() & 2) != 0
								&& AppManager.getInstance(context).isInstalled(mAppInfo.getPackageName(), mAppInfo.getAppVersionCode(), true)) {
							// An installed, flagged app is skipped here but may still have been
							// kept above as the fallback.
							continue;
						}

						bannerList.add(bannerInfo);
						packageNames.add(mAppInfo.getPackageName());
						LogUtils.e("SemBanner protocol 视频--"+mAppInfo.getAppName());
						hasAllowedOne = true;
						// Stops at the first acceptable entry so only one video banner is added.
						break;
					}
						
				}
				}
			// Fallback when every candidate was skipped; nothing is added if no entry produced an
			// app.
			if(!hasAllowedOne){
				if(defaultBanner!=null){
					bannerList.add(defaultBanner);
					packageNames.add(((BannerVideoInfo)defaultBanner).getmAppInfo().getPackageName());
					LogUtils.e("SemBanner protocol 视频--"+((BannerVideoInfo)defaultBanner).getmAppInfo().getAppName());
				}
			}
		}
	}
	
	/**
	 * Removes, in place, null apps and apps whose package is in packageNames from each type-9
	 * banner, then drops any such banner left with fewer than four apps. Indices step back after
	 * each removal so the element that shifts into the freed slot is still checked. For example, a
	 * five-app banner with two matches keeps three apps and is then dropped. Nothing changes when
	 * packageNames is null or empty.
	 */
	public static void filterRepeate(List<BannerInfo> bannerInfoList,List<String> packageNames){
		if(bannerInfoList!=null&&bannerInfoList.size()>0){
			if(packageNames!=null&&packageNames.size()>0){
				for (int i = 0; i < bannerInfoList.size(); i++) {
					BannerInfo bannerInfo = bannerInfoList.get(i);
					if(bannerInfo!=null&&bannerInfo.getType() ==9){
						List<AppInfo> appInfoList = ((FourColumnsBanner)bannerInfo).getAppInfoList();
						if(appInfoList!=null&&appInfoList.size()>0){
							for (int j = 0; j < appInfoList.size(); j++) {
								AppInfo appInfo = appInfoList.get(j);
								if(appInfo==null||packageNames.contains(appInfo.getPackageName())){
									appInfoList.remove(j);
									j--;
									LogUtils.e("SemBanner protocol 多排，过滤软件="+(appInfo == null ? null : appInfo.getAppName()));
								}
							}
						}
						if(appInfoList==null||appInfoList.size()<4){
							bannerInfoList.remove(i);
							i--;
							LogUtils.e("SemBanner protocol 多排过滤后少于4个不展示");
						}
					}
				}
			}			
			
		
		}
	}
	
	
	/**
	 * Adds SEM_INFO before the superclass builds the rest of the request.
	 */
	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] formal)
			throws JSONException {

		request.put(SEM_INFO,MainActivity.getSemPostBack());
		return super.onMakeRequest(request, formal);
	}



	@Override
	protected int onParseResponse(int result, JSONObject parsedData,
								  Object[] mOutput) throws JSONException {
		if (parsedData != null&&mOutput!=null&&mOutput.length>=0) {

			// 实际数据列表
			if(mOutput.length>1&&mOutput[0]!=null&&mOutput[1]!=null){
				// Slots 0 and 1 are filled only when both holders are present and DATA is an
				// array.
				JSONArray responseArray = parsedData.optJSONArray("DATA");
				if (responseArray != null) {
					@SuppressWarnings("unchecked")
					List<Object> featuredAppList = (List<Object>)mOutput[0];
					AtomicInteger countObj = (AtomicInteger)mOutput[1];
					featuredAppList.clear();
					// The count is the raw DATA length, which includes entries that are later
					// dropped because they are not arrays, failed to parse, or are hidden.
					countObj.set(responseArray.length());
					// Collects the parsed app or banner for each kept entry, and null for entries
					// that are not arrays, for bindDataByPath.
					@SuppressWarnings("rawtypes")
					List listObj = new ArrayList<Object>();
					for (int i = 0; i < responseArray.length(); i++) {
						JSONArray featuredApp = responseArray.optJSONArray(i);
						if (featuredApp != null) {
							FeaturedAppInfo featuredAppInfo = getFeaturedAppInfo(this,featuredApp,mContext,i);
							if (featuredAppInfo != null) {
								featuredAppList.add(featuredAppInfo);
								if (featuredAppInfo.getType() == 0) {
									listObj.add(featuredAppInfo.getAppInfo());
								} else {
									listObj.add(featuredAppInfo.getBannerInfo());
									// Type-36 banners are replaced with an empty array in the
									// response so they are not serialised.
									if(featuredAppInfo.getBannerInfo().getType() == 36){//视频类型，不序列化
										responseArray.put(i, new JSONArray());//置空该项
									}
								}
							}
						}else{
							listObj.add(null);
						}
						// Called once per entry, each time with the list built so far.
						bindDataByPath(listObj, "DATA");//更新json对象
					}
				}
			}

			if(mOutput.length>2&&mOutput[2]!=null){
				AtomicInteger outRequestCount = (AtomicInteger) mOutput[2];
				// Defaults to 10 when REQ_CNT is missing.
				outRequestCount.set(parsedData.optInt(REQ_CNT,10));
			}
			
			// Requires at least five slots because slot 4 is read as well; slot 4 may be null, and
			// then no ids are collected.
			if(mOutput.length>4&&mOutput[3]!=null){
				String bannerString = parsedData.optString("BANNER");
				
				@SuppressWarnings("unchecked")
				List<BannerInfo> bannerInfoList = (List<BannerInfo>)mOutput[3];
				bannerInfoList.clear();
				@SuppressWarnings("unchecked")
				List<String> outBannerIdList = (List<String>)mOutput[4];
				if(outBannerIdList!=null){
					outBannerIdList.clear();
				}
				//解析广告图
				if (!StringUtils.isEmpty(bannerString)) {
					// Skipped when BANNER is empty, which leaves the cleared lists empty.
					parseBannerInfo(this, bannerString, bannerInfoList, outBannerIdList, false, null, mContext,
							parsedData.optBoolean("CACHE_EXPIRED_RES"),0);
				}
			}	
			
			// Runs only when the preference allows SEM banners. When this block runs, SEM_BANNER
			// is removed from the parsed data even if the array does not have exactly two
			// elements.
			if(mOutput.length>6&&mOutput[5]!=null&&mOutput[6]!=null&&DataPrefBranch.getInstance(mContext).isSemBannerShow()){//sem置底图
				JSONArray semBannerArray = parsedData.optJSONArray(FIELD_SEM_BANNER);
				if(semBannerArray!=null&&semBannerArray.length()==2){
					@SuppressWarnings("unchecked")
					List<BannerInfo> bannerInfoList = (List<BannerInfo>) this.mOutput[5];
					bannerInfoList.clear();
					@SuppressWarnings("unchecked")
					List<PopBannerInfo> popBannerInfoList = (List<PopBannerInfo>) this.mOutput[6];
					popBannerInfoList.clear();
					List<String> packages = new ArrayList<String>();
					//广告栏的解析
					
					
					JSONArray bannerArray = semBannerArray.optJSONArray(0);
							BannerInfo bannerInfo = null;
							if(bannerArray!=null){
								for (int j = 0; j < bannerArray.length(); j++) {
									JSONArray singleBanner = bannerArray.optJSONArray(j);
									if(singleBanner!=null){
										// The first element of each row picks the parser: integer
										// 9 goes to the multi-row parser, 26 to the single-app
										// parser, and a nested array marks a list of video
										// banners. Other integers are ignored.
										Object type = singleBanner.opt(0);
										if(type instanceof Integer){
											int t = (Integer)type;
											switch (t) {
											case 9:
												LogUtils.e("SemBanner protocol 多排--");
												// Added as returned, without contributing a package
												// name; filterRepeate later trims its apps.
												bannerInfo = FeaturedPageAppListProtocol.parseFourImg(singleBanner, mContext);
												bannerInfoList.add(bannerInfo);
												break;
												
											case 26:
												parseSingleAppStyle(mContext, singleBanner, bannerInfoList, packages);
												break;
											}
										}else if(type instanceof JSONArray){
											parseVideoBanner(mContext, singleBanner, bannerInfoList, packages);
										}
										
									}
								}
								
								// Runs after all rows, so packages from single-app and video rows
								// are removed from type-9 banners regardless of row order.
								filterRepeate(bannerInfoList,packages);
								LogUtils.e("SemBanner protocol bannerInfoList size="+bannerInfoList.size());
							}
							
							
							//置底图解析
							JSONObject popBanner = semBannerArray.optJSONObject(1);
							
							if(popBanner!=null){
								LaunchBaseInfo info = LaunchManager.getInstance().parseLaunch(popBanner.optJSONObject(FIELD_JUMP_DEFINE));
								
								// The pop banner is built only when LaunchManager reports that it
								// need not be hidden.
								if(!LaunchManager.getInstance().checkBannerShouldHiden(mContext,info)){//无需隐藏时才展示
									PopBannerInfo popBannerInfo = new PopBannerInfo();
									popBannerInfo.setBannerId(popBanner.optString(FIELD_BANNERID));
									popBannerInfo.setIconUrl(popBanner.optString(FIELD_GIFURL));									
									try {
										// BANNER_TYPE defaults to 1. The value 6 maps to GifType,
										// and any other n maps to enum constant n-1 (2 gives
										// values()[1]). An out-of-range value falls back to
										// PopType through the catch.
										int bannerTypeInt = popBanner.optInt(FIELD_BANNER_TYPE, 1);
										if(bannerTypeInt==6){//6为GIF类型
											popBannerInfo.setBannerType(PopBannerInfo.EBannerType.GifType);
										}else{
											popBannerInfo.setBannerType(PopBannerInfo.EBannerType.values()[bannerTypeInt-1]);
										}
									} catch (Exception e) {
										popBannerInfo.setBannerType(PopBannerInfo.EBannerType.PopType);
									}
									try {
										// IMAGE_TYPE uses the same n-1 mapping with a default of
										// 1, and falls back to StaticType when out of range.
										popBannerInfo.setImageType(PopBannerInfo.EImageType.values()[popBanner.optInt(FIELD_IAMGE_TYPE,1)-1]);
									} catch (Exception e) {
										popBannerInfo.setImageType(PopBannerInfo.EImageType.StaticType);
									}
									popBannerInfo.setCloseFlg(popBanner.optInt(FIELD_DISPLAY_FLG));
									// Fixed at 4 instead of being read from the response.
									popBannerInfo.setPopShow(4);//取消服务器下发
									// Converts seconds to milliseconds in int arithmetic, so 30
									// becomes 30000.
									popBannerInfo.setEndTime(popBanner.optInt(FIELD_GIFENDTIME)*1000);
									popBannerInfo.setLaunchInfo(info);
									popBannerInfo.setLaunchString(popBanner.optString(FIELD_JUMP_DEFINE));
									popBannerInfoList.add(popBannerInfo);
								}
							}
					
				}
				parsedData.remove(FIELD_SEM_BANNER);//移除SEM_BANNER数据
			}
			
			// Updated only when the key is present; a missing key leaves the previous setting in
			// place.
			if(parsedData.has(FIELD_EXTRA_REPORT)){
				DataPrefBranch.getInstance(mContext).setExtraReport(parsedData.optInt(FIELD_EXTRA_REPORT, 0)!=0);
			}
		}
		
		return result;
	}


	/**
	 * 将JSON数组转换为FeaturedApp对象
	 * @return 一个FeaturedApp对象，解析出错或不需展示时返回NULL
	 */
	public static FeaturedAppInfo getFeaturedAppInfo(JSONProtocol handle,JSONArray array, Context context, int index)
			throws JSONException {
		// Element 0 of the array is the type, element 1 the payload array and element 2 the id.
		// Type 0 parses an app, and every other type parses a banner. Returns null when parsing
		// fails or the banner should be hidden, and onParseResponse then leaves that entry out.
		FeaturedAppInfo featuredApp = new FeaturedAppInfo();
		featuredApp.setType(array.optInt(0));
		if (featuredApp.getType() == 0) {//软件实例化
			AppInfo app = parseOneAppInfoCom(array.optJSONArray(1));
			if (app == null) {
				return null;
			}
			featuredApp.setAppInfo(app);
			featuredApp.setId(array.optString(2));
		} else {
			//类型为广告，创建广告实例
			BannerInfo bannerInfo = parseOneBannerInfoCom(handle,array.optJSONArray(1),null, false, context,index);
			if(bannerInfo == null || LaunchManager.getInstance().checkBannerShouldHiden(context, bannerInfo)){
				//实例化失败，或者需要隐藏，则不展示
				return null;
			}
			
			featuredApp.setBannerInfo(bannerInfo);
			featuredApp.setId(array.optString(2));
		}
		return featuredApp;
	}

	@Override
	public String getKey() {
		return KEY;
	}



}
