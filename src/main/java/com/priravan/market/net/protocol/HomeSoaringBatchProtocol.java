/*
 * Fetches the home soaring list with its banners and, when asked, replaces apps that are already
 * installed with picks from two paged hot-depot pools, one of apps and one of games. requestData
 * sends the list and both pools as one batch, then filterInstall drops installed entries and
 * inserts pool entries at a recorded position. Slots it cannot fill go to asyncFill, which pages
 * further through the depot on a background executor and hands the finished copy to the listener.
 * When the batch cache refreshes, onCacheRefreshed runs the same filter on the new data. mFillMode
 * is shared by all these steps: each fill carries the mode it started with and stops as soon as
 * the field no longer matches.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 加入根据本地库过滤已安装等功能
 *
 */

public class HomeSoaringBatchProtocol extends BatchProtocol implements JSONProtocol.OnCacheRefreshListener {

	/**
	 * Set by requestData and read later by onCacheRefreshed to decide whether refreshed data also
	 * goes through filterInstall.
	 */
	private boolean mFilterInstalled = false;

	/**
	 * Outside listener that gets expired-cache notices, refreshed data, and the result of an async
	 * fill with code 200.
	 */
	private JSONProtocol.OnCacheRefreshListener mOnCacheRefreshListener;

	private static final String CACHE_KEY = "HOME_SOARGING_BATCH";

	/**
	 * Fill generation: a fill started for the first request runs with FILL_FIRST_MODE, and one
	 * started from a cache refresh runs with FILL_MODE_PROTOCOL_DATA_REFRESH. onCacheRefreshed
	 * switches to the latter, so a first-request fill that is still running stops at its next
	 * check.
	 */
	private static final int FILL_FIRST_MODE = 0;
	private static final int FILL_MODE_PROTOCOL_DATA_REFRESH = 1;
	private int mFillMode = FILL_FIRST_MODE;
	/**
	 * 总数请求
	 */
	private int mReqCnt = 0;

	public HomeSoaringBatchProtocol(Context context) {
		super(context);
	}

	public void setOnHomeSoaringCacheRefreshListener(JSONProtocol.OnCacheRefreshListener onCacheRefreshListener) {
		this.mOnCacheRefreshListener = onCacheRefreshListener;
    }

	@Override
	protected boolean isCacheEnabled() {
		return true;
	}

	@Override
	protected String getCacheFileName(Object... objects) {
		// The name includes mReqCnt, so different counts keep separate caches: a request for 12
		// apps uses HOME_SOARGING_BATCH_v31_COUNT_12 and an unfiltered one uses the COUNT_20 name.
		// requestData sets mReqCnt before it calls request().
		return CACHE_KEY+"_v31_COUNT_"+mReqCnt;
	}

	/**
	 * 请求数据
	 * @param outAppList 最终返回应用列表
	 * @param outTopBanners top banner
	 * @param outOtherBanners banner
	 * @param category 软件分类
	 * @param needInstalledAppCount 请求个数，大于0时过滤已安装应用
	 * @return 网络请求成功、失败或者没有更新
	 */
	public int requestData(List<AppInfo> outAppList, List<BannerInfo> outTopBanners,
						   List<BannerInfo> outOtherBanners , String category, int needInstalledAppCount){

		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		ArrayList<BannerInfo> topBanner = new ArrayList<BannerInfo>();
		ArrayList<BannerInfo> otherBanner = new ArrayList<BannerInfo>();
		//应用候选库，游戏候选库
		LinkedList<AppInfo> candidateGameList = new LinkedList<AppInfo>();
		LinkedList<AppInfo> candidateAppList = new LinkedList<AppInfo>();

		// The soaring list always goes into the batch, but the two pool requests are built only
		// when installed apps are to be filtered.
		SoaringListProtocol awaking = new SoaringListProtocol(mContext);
		awaking.setPath(category);
		HotDepotAllProtocol hotApps = null;
		HotDepotAllProtocol hotGames = null;

		if(needInstalledAppCount > 0){
			mFilterInstalled = true;
			mFillMode = FILL_FIRST_MODE;
			//应用过滤
			hotGames = new HotDepotAllProtocol(mContext);
			// Both pools start at offset 0 with 10 rows, and fillApp later carries on from offset
			// 10. Type "0" is read as the game pool and "1" as the app pool, the same fileType
			// values that fillApp uses.
			hotGames.setInput(0, 10, "0");
			hotGames.setOutput(candidateGameList);
			hotApps = new HotDepotAllProtocol(mContext);
			hotApps.setInput(0, 10, "1");
			hotApps.setOutput(candidateAppList);

			mReqCnt = needInstalledAppCount;
			awaking.setInput(0, needInstalledAppCount , "1", "1");
		}else{
			//无需过滤
			mReqCnt = 20;
			mFilterInstalled = false;
			awaking.setInput(0, mReqCnt , "1", "1");
		}

		awaking.setOutput(appInfos, topBanner, otherBanner);
		// Registers this object, so cache refreshes of this batch pass through onCacheRefreshed,
		// which unpacks them before the outside listener sees them.
		setOnCacheRefreshListener(this);

		int response;
		if(hotGames != null && hotApps != null) {
			// Output order matters: onCacheRefreshed reads index 1 as the game pool and index 2 as
			// the app pool.
			response = setInput(awaking, hotGames, hotApps).
					setOutput(awaking, hotGames, hotApps).
					request();
        } else {
			LogUtils.d("filter>> No Filter!!!");
            response = setInput(awaking).setOutput(awaking).request();
		}
        /*log*/
		for(AppInfo app :candidateAppList){
			LogUtils.d("filter 备选库返回应用：-->>"+app.getAppName());
		}
		for(AppInfo app :candidateGameList){
			LogUtils.d("filter 备选库返回游戏：-->>"+app.getAppName());
		}
		/*结束*/

		if(mFilterInstalled) {
			// This fill is tagged FILL_FIRST_MODE, the value mFillMode was given above, so it runs
			// unless a cache refresh switches the mode in the meantime.
			outAppList.addAll(filterInstall(appInfos, candidateAppList, candidateGameList, FILL_FIRST_MODE));
		}else{
			outAppList.addAll(appInfos);
		}
		outTopBanners.addAll(topBanner);
		outOtherBanners.addAll(otherBanner);

		return response;
	}

	/**
	 * 过滤已安装
	 * @param apps 推荐列表
	 * @param candidateAppList 应用备选库
	 * @param candidateGameList 游戏备选库
	 * @return 过滤后应用列表
	 */
	public List<AppInfo> filterInstall(List<AppInfo> apps,
							   LinkedList<AppInfo> candidateAppList,
							   LinkedList<AppInfo> candidateGameList,
							   int mode){
		List<AppInfo> results = new ArrayList<AppInfo>();

		// Null or empty input gives a new empty list rather than the input.
		if(apps == null || apps.size() <= 0 ){
			return results;
		}
		//应用类型集合
		List<Integer> appTypes = new ArrayList<Integer>();

		//候选软件集合和候选游戏集合
		List<Integer> candidatePosApp = new ArrayList<Integer>();
		List<Integer> candidatePosGame = new ArrayList<Integer>();

		//计算出应该截取的应用个数，如果有更新应用需要排除
		int subCntApp = 0;
		int subCntGame = 0;

		int startUpdateViewPosition = 0;
		// The first pass splits the list. An entry whose flag has bit 2 set and that AppManager
		// reports as installed is dropped and its type queued for replacement; all other entries
		// are kept in order. An installed entry whose type is neither 1 nor 2 is dropped with no
		// replacement queued.
		for(int i =0; i<apps.size();i++){
			AppInfo app = apps.get(i);
			if(app != null){
				//终止条件
				if(mFillMode != mode){
					LogUtils.d("Cancel local fill operate,mFillMode=" + mFillMode + ",mode=" + mode);
					// On cancel, the unfiltered input is returned as it is.
					return apps;
				}
				//已安装，剔除
				if((app.getAppFlg() & 2) > 0 &&
						AppManager.getInstance(mContext).isInstalled(app.getPackageName(), app.getAppVersionCode(), true)){
					int appType = app.getFileType();
					if(appType == 1){//应用
						subCntApp++;
						appTypes.add(appType);
						LogUtils.d("filter>> type=[" + appType + "]应用,appName=[" + app.getAppName() + "],index=[" + i + "]");
					}else if(appType == 2){//游戏
                        subCntGame++;
						appTypes.add(appType);
						LogUtils.d("filter>> type=[" + appType + "]游戏,appName=[" + app.getAppName() + "],index=[" + i + "]");
					}
				}else{
					//未安装
					results.add(app);
				}

				//记录depot中更新应用的位置
				if((app.getAppFlg() & 1)>0){
					// If several entries carry flag bit 1, the last one wins, so replacements go
					// right after it in the kept list; with none, they go at the front. Example: A
					// kept with bit 1, installed app B dropped, C kept gives insert position 1.
					startUpdateViewPosition = results.size();
					LogUtils.d("filter>> update insert position="+startUpdateViewPosition);
				}
            }
		}

		LogUtils.d("filter>> count="+appTypes.size()+",type=应用->count=["+subCntApp + "],type=游戏 ->count=[" + subCntGame
				+"],insertPos="+startUpdateViewPosition);
		//填充列表，用备选库补齐已安装应用 startUpdateViewPosition 记录本次列表开始填充的位置
		int realIndex = startUpdateViewPosition;
		for(int i =0;i<appTypes.size();i++){
			int tag = appTypes.get(i);
			if(tag == 1){
				boolean isFill = true;
				// Candidates are taken from the head. Skipped ones (null, installed, or already in
				// results by equals) are discarded, not put back into the pool.
				while(candidateAppList.size() > 0 && isFill){
					//终止条件
					if(mFillMode != mode){
						LogUtils.d("Cancel local fill operate,mFillMode=" + mFillMode + ",mode=" + mode);
						return apps;
					}
                    AppInfo tmpApp = candidateAppList.removeFirst();
					if(tmpApp == null){
						continue;
					}
                    LogUtils.d("filter find app is" + tmpApp.getAppName() +"can fill?");
                    if ((!AppManager.getInstance(mContext).isInstalled(tmpApp.getPackageName(),tmpApp.getAppVersionCode(),true))
							&& !results.contains(tmpApp)) {
						LogUtils.d("filter>> fill " + realIndex + " appName=" + tmpApp.getAppName());
						results.add(realIndex, tmpApp);
						startUpdateViewPosition ++;
						realIndex ++;
						isFill = false;
					}
				}
				// The pool ran dry without a match, so this slot index is saved for the background
				// fill.
				if(isFill&&candidateAppList.size() == 0){
					LogUtils.d("filter>> type=[应用],save insertPos=" + startUpdateViewPosition + " will async fill");
					candidatePosApp.add(startUpdateViewPosition);
					startUpdateViewPosition ++;
					continue;
				}
			}else if(tag == 2){
				boolean isFill = true;
				while(candidateGameList.size() > 0 && isFill){
					if(mFillMode != mode){
						LogUtils.d("Cancel local fill operate,mFillMode=" + mFillMode + ",mode=" + mode);
						return apps;
					}
                    AppInfo tmpApp = candidateGameList.removeFirst();
					if(tmpApp == null){
						continue;
					}
                    LogUtils.d("fetch find game is" + tmpApp.getAppName() + "can fill?");
                    if ((!AppManager.getInstance(mContext).isInstalled(tmpApp.getPackageName(),tmpApp.getAppVersionCode(),true)
							&& !results.contains(tmpApp))) {
						LogUtils.d("filter>> fill " + realIndex + " appName=" + tmpApp.getAppName());
						results.add(realIndex, tmpApp);

						startUpdateViewPosition ++;
						realIndex ++;
						isFill = false;
					}
				}
				if(isFill&&candidateGameList.size() == 0){
					LogUtils.d("filter>> type=[游戏],save insertPos=" + startUpdateViewPosition + " will async fill");
					candidatePosGame.add(startUpdateViewPosition);
					startUpdateViewPosition ++;
					continue;
				}
			}
			// Checked again after each dropped entry, so a mode change between replacements stops
			// the fill.
			if(mFillMode != mode){
				LogUtils.d("Cancel local fill operate,mFillMode=" + mFillMode + ",mode=" + mode);
				return apps;
			}
		}

		//异步填充操作
		if(candidatePosApp.size()!=0 ||candidatePosGame.size() !=0){
			// Results are returned before the background fill ends, so the fill works on a copy,
			// which the listener then gets with code 200.
			asyncFill(new ArrayList<AppInfo>(results),candidatePosApp,candidatePosGame,realIndex,mode);
		}
		return results;
	}

	/**
	 * 异步填充操作
	 * @param apps 原始列表数据
	 * @param indexAppList 应用被截取后的填充位置列表
	 * @param indexGameList 游戏截取后的填充位置
	 */
	public void asyncFill(final List<AppInfo> apps,
						   final List<Integer> indexAppList,
						   final List<Integer> indexGameList,
						   final int realIndex,
						   final int mode
						   ){
		// Runs on a background executor. App slots are filled first, and the games carry on from
		// the index fillApp returns, so the two fills do not use the same insert point. If the app
		// fill returns -1, the game fill is skipped.
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				//禁止本地过滤
				if(mFillMode != mode){
					LogUtils.d("Cancel async fill operation,fillMode="+mFillMode+",local mode="+mode);
					return;
				}
				if(indexAppList.size()!=0 && indexGameList.size()!=0) {
					int startIndex = realIndex;
					startIndex = fillApp(apps,indexAppList,"1", startIndex,mode);
					if(startIndex!=-1){
						fillApp(apps,indexGameList,"0", startIndex,mode);
					}
				} else if(indexAppList.size()!=0){
					fillApp(apps,indexAppList,"1", realIndex,mode);
				} else if(indexGameList.size()!=0) {
					fillApp(apps,indexGameList,"0", realIndex,mode);
				}
				// The copy is not reported if the mode changed while the fill ran.
				if(mOnCacheRefreshListener!=null && mFillMode == mode)
					mOnCacheRefreshListener.onCacheRefreshed(200,apps);
			}
		});
	}

	/**
	 * fill 操作
	 * @param target 目标列表
	 * @param indexList 需要填充位置
	 * @param fileType 文件类型: 1应用 0游戏
	 * @param totalIndex 初始填充位置，部分已经被 本地过滤操作填充了
	 */
	public int fillApp(List<AppInfo> target,List<Integer> indexList,String fileType,int totalIndex,int mode){
		//应用填充
		if(indexList == null || indexList.size() == 0){
			// -1 tells asyncFill there is nothing to chain from; the same value also marks a
			// cancel.
			return -1;
		}
		int realIndex = totalIndex;
		LinkedList<AppInfo> cacheList = new LinkedList<AppInfo>();
		int indexTmp = 0;

		// Pages through the depot ten rows at a time, for at most ten pages. indexTmp is raised
		// before the first call, so offsets run 10, 20 up to 100, after the page at offset 0 that
		// requestData already loaded.
		for(int i=0;i<10;i++){
			if(mFillMode != mode){
				LogUtils.d("Cancel local fill operation! mFillMode " + mFillMode + ",mode " + mode);
				return -1;
			}
			indexTmp += 10;
            HotDepotAllProtocol hotDepot = new HotDepotAllProtocol(mContext);
            int response = hotDepot.setInput(indexTmp, 10, fileType).setOutput(cacheList).request();
			int rows = cacheList.size();

			// Stops on a server error or an empty page.
			if(JSONProtocol.isServerError(response) || rows == 0){
				break;
			}

			// Fills saved slots in order. When a page runs out of usable entries before every slot
			// is filled, the break below moves on to the next page.
			while(indexList.size() > 0){
				int pos = indexList.get(0);
				boolean isFill = true;
				while(cacheList.size()>0 && isFill){
					if(mFillMode != mode){
						LogUtils.d("Cancel local fill operation,fillMode="+mFillMode+",local mode="+mode);
						return -1;
					}
					AppInfo tmpApp = cacheList.removeFirst();
					if(tmpApp == null){
						continue;
					}
					LogUtils.d("filter async find appName is" + tmpApp.getAppName() +"can fill?");
					if((!AppManager.getInstance(mContext).isInstalled(tmpApp.getPackageName(),tmpApp.getAppVersionCode(),true))
							&& !target.contains(tmpApp)){
						// A slot at or before realIndex is used as it is; a later one goes in at
						// realIndex instead. Example: slot 7 with realIndex 5 puts the entry at 5.
						if(pos <= realIndex) {
							LogUtils.d("filter>> Async fill " + pos + ",totalIndex=" + realIndex + ",appName=" + tmpApp.getAppName());
							target.add(pos, tmpApp);
							realIndex ++;
						}else{
							LogUtils.d("filter>> Async fill "+realIndex+" but totalIndex="+realIndex+",append at the last, appName="+tmpApp.getAppName());
							target.add(realIndex, tmpApp);
							realIndex ++;
						}
						isFill = false;
						indexList.remove(0);
					}
				}
				if(isFill == true){
					break;
				}
			}
			// A page with fewer than 10 rows is taken as the end of the depot.
			if(indexList.size() == 0 || rows<10) {
				break;
			}
		}
		// Returned as the insert point after the last added entry, and asyncFill passes it to the
		// game fill.
		return realIndex;
	}

	@Override
	public void onCacheExpired() {
		if(mOnCacheRefreshListener!=null)
			mOnCacheRefreshListener.onCacheExpired();
	}

	@Override
	public void onCacheRefreshed(int responseCode, Object... outputParams) {
		// Nothing happens without an outside listener, and null params or a server error are
		// dropped.
		if(mOnCacheRefreshListener!=null) {
			if(outputParams == null || isServerError(responseCode)) return;

			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			List<BannerInfo> topBanner = new ArrayList<BannerInfo>();
			List<BannerInfo> otherBanner = new ArrayList<BannerInfo>();

			LinkedList<AppInfo> candidateAppList = new LinkedList<AppInfo>();
			LinkedList<AppInfo> candidateGameList = new LinkedList<AppInfo>();

			// Unpacks the batch outputs in the order requestData set them: list outputs (apps, top
			// banners, other banners) at 0, the game pool at 1 and the app pool at 2.
			if(outputParams.length > 0 &&
					outputParams[0] instanceof SoaringListProtocol){
				SoaringListProtocol homeSoaring = (SoaringListProtocol) outputParams[0];
				Object[] tmp = homeSoaring.getOutputParams();
				if(tmp != null && tmp.length > 2) {
					if(tmp[0] instanceof List)
						appInfos.addAll((List<AppInfo>)tmp[0]);
					if(tmp[1] instanceof List)
						topBanner.addAll((List<BannerInfo>)tmp[1]);
					if(tmp[2] instanceof List)
						otherBanner.addAll((List<BannerInfo>)tmp[2]);
				}
			}

			if(outputParams.length > 1 &&
					outputParams[1] instanceof HotDepotAllProtocol){
				HotDepotAllProtocol hotDepotAllProtocol = (HotDepotAllProtocol) outputParams[1];
				Object[] tmp = hotDepotAllProtocol.getOutputParams();
				if(tmp != null && tmp.length > 0 && tmp[0] instanceof List) {
					candidateGameList.addAll((List<AppInfo>) tmp[0]);
				}
			}

			if(outputParams.length > 2 &&
					outputParams[2] instanceof HotDepotAllProtocol){
				HotDepotAllProtocol hotDepotAllProtocol = (HotDepotAllProtocol) outputParams[2];
				Object[] tmp = hotDepotAllProtocol.getOutputParams();
				if(tmp != null && tmp.length > 0 && tmp[0] instanceof List) {
					candidateAppList.addAll((List<AppInfo>) tmp[0]);
				}
			}

			//切换填充模式，使首次请求的填充操作中止
			mFillMode = FILL_MODE_PROTOCOL_DATA_REFRESH;

			/*------------LOG-----------*/
			LogUtils.d("filter 网络数据回来，刷新列表软件");
			for(AppInfo app :candidateAppList){
				LogUtils.d("filter 返回的备选库返回应用：-->>"+app.getAppName());
			}
			for(AppInfo app :candidateGameList){
				LogUtils.d("filter 返回备选库返回游戏：-->>"+app.getAppName());
			}
			/*------------结束-----------*/
			if(mFilterInstalled) {
				// When filtering, the listener first gets the locally filtered list. Any slots
				// left for the background fill arrive later in a separate callback with code 200.
				mOnCacheRefreshListener.onCacheRefreshed(responseCode,
						filterInstall(appInfos, candidateAppList, candidateGameList, FILL_MODE_PROTOCOL_DATA_REFRESH),
						topBanner, otherBanner
				);
			}else{
				mOnCacheRefreshListener.onCacheRefreshed(responseCode,appInfos, topBanner, otherBanner);
			}
		}
	}
}
