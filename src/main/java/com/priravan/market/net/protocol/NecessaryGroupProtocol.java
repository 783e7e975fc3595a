/*
 * Requests one window of grouped "necessary" apps, given a start index and a size. Each entry
 * under DATA is parsed into a NecessaryGroupInfo holding AppInfo items, and each group's apps are
 * bound to their path in the response. Optional parameters also collect the server's filtered
 * package names into a caller-supplied set and parse BANNER into a caller-supplied banner list.
 * The cache is used only for the window that starts at 0. Two private helpers build fixed sample
 * banner objects in memory.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.NecessaryGroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NecessaryGroupProtocol extends JSONProtocol {

	/**
	 * These keys name the paging window in the request body.
	 */
	public static final String LIST_INDEX_START = "LIST_INDEX_START";
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	
	public static final String KEY = "NECESSARYSOFT";

	/**
	 * These keys are read from the response; PARENT_GROUP and CHILD_GROUP are fields of each DATA
	 * entry.
	 */
	public static final String DATA = "DATA";
	public static final String BANNER = "BANNER";
	public static final String PATH = "PATH";
	public static final String FILTER_PKG = "FILTER_PKG";

	public static final String PARENT_GROUP = "PARENT_GROUP";
	public static final String CHILD_GROUP = "CHILD_GROUP";
	public static final String FILTER_GROUPNAME = "实用工具";

	/**
	 * Kept for the call to parseBannerInfo.
	 */
	private Context ctx;

	public NecessaryGroupProtocol(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestAll, Object[] params)
			throws JSONException {
		// params[0] is the start index and params[1] the window size; both are written as given.
		requestAll.put(LIST_INDEX_START, params[0]);
		requestAll.put(LIST_INDEX_SIZE, params[1]);
		return requestAll;
	}

	@Override
	protected int onParseResponse(int result, JSONObject responseAll,
			Object[] params) throws JSONException {
		if (responseAll == null) {
			return result;
		}

		// params[0] is the caller's list of groups to fill.
		List<NecessaryGroupInfo> outputData = (List<NecessaryGroupInfo>) params[0];
		
		// 平滑升级 兼容新老版本的
		if (isCacheExpiredRes(responseAll)) {
			// When the response is marked cache-expired, a new list is swapped into params[0], so
			// the caller's existing list is left untouched. Otherwise the caller's list is emptied
			// and refilled in place.
			outputData = new ArrayList<NecessaryGroupInfo>();
			params[0] = outputData;
		} else {
			outputData.clear();
		}
		Set<String> filterPkgSet = null;
		// The filter set is read only when exactly three parameters are given; with any other
		// count it stays null and FILTER_PKG is ignored.
		if (params.length == 3) {
			// 此版本为有过滤pkg的结果
			filterPkgSet = (Set<String>) params[1];
		}

		JSONArray jaFilterPkg = responseAll.optJSONArray(FILTER_PKG);
		// Packages are added only when a set was supplied and the response carries a non-empty
		// FILTER_PKG array.
		if (filterPkgSet != null && jaFilterPkg != null && jaFilterPkg.length() > 0) {
			for (int i = 0; i < jaFilterPkg.length(); i ++) {
				filterPkgSet.add(jaFilterPkg.optString(i));
			}
			LogUtils.w("Filter pkg in necessary " + jaFilterPkg.toString());
		}
		// DATA is read as text and re-parsed, so an empty value or the literal text null yields no
		// groups; a missing key throws JSONException.
		String data = responseAll.getString(DATA);
		if (!StringUtils.isEmpty(data) && !"null".equals(data)) {
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				// Each entry must be an object carrying PARENT_GROUP and CHILD_GROUP; each child
				// is itself an array in the layout that parseOneAppInfoCom reads.
				JSONObject jo = (JSONObject) ja.opt(i);
				String groupName = jo.getString(PARENT_GROUP);
				JSONArray jaChild = jo.getJSONArray(CHILD_GROUP);
				List<AppInfo> appInfoList = new Vector<AppInfo>();
				for (int j = 0; j < jaChild.length(); j ++) {
					JSONArray jaSub = jaChild.getJSONArray(j);
					AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(jaSub);
					appInfoList.add(appInfo);
				}
				// Groups with no apps are dropped, but binding uses the response index i. If entry
				// 0 is empty and entry 1 has apps, the first output group is bound at
				// DATA/1/CHILD_GROUP.
				if (appInfoList.size() > 0) {
					NecessaryGroupInfo necessaryGroupInfo = new NecessaryGroupInfo();
					necessaryGroupInfo.setGroupName(groupName);
					necessaryGroupInfo.setItems(appInfoList);
					outputData.add(necessaryGroupInfo);
					bindDataByPath(appInfoList, DATA, String.valueOf(i), CHILD_GROUP);
				}
			}
		}
		
		// Banners are parsed only when a List sits at params[2]; in that case a missing BANNER key
		// throws JSONException.
		if (params != null && params.length > 2 && params[2] instanceof List) {
			 List<BannerInfo> bannerList = (List<BannerInfo>) (params[2]);
			 String bannerRes = responseAll.getString(BANNER);
			 if (bannerList != null) {
				 bannerList.clear();
				 // optBoolean gives false when CACHE_EXPIRED_RES is absent.
				 AppListProtocol.parseBannerInfo(this, bannerRes, bannerList, null, false, null, ctx, responseAll.optBoolean("CACHE_EXPIRED_RES"), 0);
			 }
		}
		return result;
	}

	@Override
	public String getKey() {
		return KEY;
	}
	
	/**
	 * Builds a type 10 label banner with four fixed titled items; only the first item gets a
	 * launch parameter.
	 */
	private BannerMultipleLabelInfo createDoubleLabelData() {
		BannerMultipleLabelInfo labelInfo = new BannerMultipleLabelInfo();
		
		LabelItemInfo labelItemInfo1 = new LabelItemInfo();
		labelItemInfo1.setTitle("休闲专区");
		labelItemInfo1.setIconUrl("http://img3.appstore.example/img/201402/13/53165300.jpg");
		labelInfo.addLadelItem(labelItemInfo1);
		
		LaunchBaseInfo launchBaseInfo1 = new LaunchBaseInfo();
		launchBaseInfo1.setFlag(4653056);
		labelItemInfo1.setLaunchParam(launchBaseInfo1);
		
		LabelItemInfo labelItemInfo2 = new LabelItemInfo();
		labelItemInfo2.setTitle("大厂专区");
		labelItemInfo2.setIconUrl("http://img3.appstore.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
		labelInfo.addLadelItem(labelItemInfo2);
		
		LabelItemInfo labelItemInfo3 = new LabelItemInfo();
		labelItemInfo3.setTitle("支持专题");
		labelItemInfo3.setIconUrl("http://img3.appstore.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
		labelInfo.addLadelItem(labelItemInfo3);
		
		LabelItemInfo labelItemInfo4 = new LabelItemInfo();
		labelItemInfo4.setTitle("支持分类");
		labelItemInfo4.setIconUrl("http://img3.appstore.example/img/201402/13/53165300.jpg");
		labelInfo.addLadelItem(labelItemInfo4);
		
		labelInfo.setType(10);
		
		return labelInfo;
	}
	
	/**
	 * Builds a type 8 four-column banner from fixed sample text and apps. The position doubles as
	 * its id, and the given time is stored as is.
	 */
	private BannerInfo createFourData(int position, long time) {
		List<AppInfo> appInfoList = new ArrayList<AppInfo>();
		
		FourColumnsBanner fourColumnsBanner = new FourColumnsBanner();
		fourColumnsBanner.setType(8);
		fourColumnsBanner.setTitle("四列标题");
		fourColumnsBanner.setDescription("四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容");
		fourColumnsBanner.setPosition(position);
		fourColumnsBanner.setId("" + position);
		fourColumnsBanner.setTime(time);
		fourColumnsBanner.setSource(2);
		fourColumnsBanner.setAppCount(4);
		
		AppInfo appInfo1 = new AppInfo();
		appInfo1.setAid(1214636);
		appInfo1.setPackageName("cn.amazon.mShop.android");
		appInfo1.setIconUrl("http://img3.appstore.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
		appInfo1.setAppName("亚马逊购物");
		appInfo1.setAppStars(7.0f);
		appInfo1.setCommentsNumber("85");
		appInfo1.setAuthor("亚马逊");
		appInfo1.setSafeState(1);
		appInfo1.setAppSize(6125439L);
		appInfo1.setAppCategoryId(48);
		appInfo1.setDownloadNumber("70万+");
		appInfo1.setIntegrateUrl("http://am.apk.appstore.example/data1/apk/201311/26/cn.amazon.mShop.android_89370900.apk");
		appInfo1.setAppVersionCode(2801);
		appInfo1.setAppVersionName("2.8.0");
		appInfo1.setAppPromulgateTime("最新上架");
		appInfo1.setLibs(new ArrayList());
		appInfo1.setCornerIconUrl("");
		appInfo1.setSignature("-1066965417,-1800060917");
		appInfo1.setOfficial(false);
		appInfo1.setOfficialIconUrl("");
		appInfo1.setFileType(1);
		appInfo1.setBriefDescription("[亚马逊]不仅可以让用户通");

		AppInfo appInfo2 = new AppInfo();
		appInfo2.setAid(1348729);
		appInfo2.setPackageName("com.baidu.video");
		appInfo2.setIconUrl("http://img3.appstore.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
		appInfo2.setAppName("百度视频");
		appInfo2.setAppStars(7.0f);
		appInfo2.setCommentsNumber("12243");
		appInfo2.setAuthor("百度");
		appInfo2.setSafeState(1);
		appInfo2.setAppSize(14601351L);
		appInfo2.setAppCategoryId(45);
		appInfo2.setDownloadNumber("2000万+");
		appInfo2.setIntegrateUrl("http://am.apk.appstore.example/data1/apk/201401/28/com.baidu.video_48479100.apk");
		appInfo2.setAppVersionCode(1050800710);
		appInfo2.setAppVersionName("5.8.0");
		appInfo2.setAppPromulgateTime("最新上架");
		appInfo2.setLibs(new ArrayList());
		appInfo2.setCornerIconUrl("");
		appInfo2.setSignature("1495749276,845175829");
		appInfo2.setOfficial(true);
		appInfo2.setOfficialIconUrl("http://img3.appstore.example/img/201302/22/57875300.png");
		appInfo2.setFileType(1);
		appInfo2.setBriefDescription("★全新推出★ ");
		
		AppInfo appInfo3 = new AppInfo();
		appInfo3.setAid(1357869);
		appInfo3.setPackageName("com.hongda.ccd");
		appInfo3.setIconUrl("http://img3.appstore.example/data1/icon/201402/13/com.hongda.ccd_53946200_72.jpg");
		appInfo3.setAppName("七彩来显");
		appInfo3.setAppStars(8.0f);
		appInfo3.setCommentsNumber("596");
		appInfo3.setAuthor("浙江省通信产业服务有限公司");
		appInfo3.setSafeState(1);
		appInfo3.setAppSize(4778542L);
		appInfo3.setAppCategoryId(51);
		appInfo3.setDownloadNumber("100万+");
		appInfo3.setIntegrateUrl("http://am.apk.appstore.example/data1/apk/201402/13/com.hongda.ccd_53946200.apk");
		appInfo3.setAppVersionCode(146);
		appInfo3.setAppVersionName("3.0.5.1");
		appInfo3.setAppPromulgateTime("最新上架");
		appInfo3.setLibs(new ArrayList());
		appInfo3.setCornerIconUrl("http://img3.appstore.example/img/201401/23/30025200.png");
		appInfo3.setSignature("-2128663842,-1003730887");
		appInfo3.setOfficial(true);
		appInfo3.setOfficialIconUrl("http://img3.appstore.example/img/201302/22/57875300.png");
		appInfo3.setFileType(1);
		appInfo3.setBriefDescription("七彩来显是一款风靡全球的来电即时分享应用!在不同分类中随心选择");
		
		AppInfo appInfo4 = new AppInfo();
		appInfo4.setAid(1323950);
		appInfo4.setPackageName("com.mapbar.android.mapbarmap");
		appInfo4.setIconUrl("http://img3.appstore.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
		appInfo4.setAppName("图吧导航");
		appInfo4.setAppStars(7.0f);
		appInfo4.setCommentsNumber("2320");
		appInfo4.setAuthor("mapbar");
		appInfo4.setSafeState(1);
		appInfo4.setAppSize(20037152L);
		appInfo4.setAppCategoryId(47);
		appInfo4.setDownloadNumber("700万+");
		appInfo4.setIntegrateUrl("http://am.apk.appstore.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
		appInfo4.setAppVersionCode(795178333);
		appInfo4.setAppVersionName("7.9.5.178333");
		appInfo4.setAppPromulgateTime("最新上架");
		appInfo4.setLibs(new ArrayList());
		appInfo4.setCornerIconUrl("");
		appInfo4.setSignature("435377564,346485384");
		appInfo4.setOfficial(true);
		appInfo4.setOfficialIconUrl("http://img3.appstore.example/img/201302/22/57875300.png");
		appInfo4.setFileType(1);
		appInfo4.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
		
		
		appInfoList.add(appInfo1);
		appInfoList.add(appInfo2);
		appInfoList.add(appInfo3);
		appInfoList.add(appInfo4);
		// This fifth, blank AppInfo follows the four filled records, so the list holds five
		// entries while setAppCount is 4.
		appInfoList.add(new AppInfo());
		
		
		fourColumnsBanner.setAppInfoList(appInfoList);
		fourColumnsBanner.setLaunchParam(new LaunchBaseInfo(4915200));
		
		return fourColumnsBanner;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	protected boolean isCacheEnabled() {
		try {
			boolean isRefresh = false;
			// Only a request whose start index is 0, the first window, uses the cache. If the
			// first input is not an Integer, the ClassCastException falls back to the superclass
			// rule.
			if (mInput != null && mInput.length > 0 && (Integer) mInput[0] == 0) {
				isRefresh = true;
			}
			return isRefresh;
		} catch (ClassCastException e) {
			return super.isCacheEnabled();
		}
	}
	
	@Override
	protected boolean notifyUseCache() {
		// Always true, so the caller is told whenever cached data was used.
		return true;
	}
	
}
