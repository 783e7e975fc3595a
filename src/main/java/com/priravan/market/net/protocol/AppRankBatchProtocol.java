/*
 * Fetches a ranked app list with its banners and tabs in one batch request, and can drop installed
 * apps from it. When a positive count is asked for, a second protocol fetches popular apps in the
 * same batch to fill the gaps that filtering leaves. Gaps still open after that are filled on a
 * background thread from further pages. The result reaches the registered listener later.
 * mFillMode is shared by the caller's thread, cache callbacks and the background filler: changing
 * it makes any fill running under the old mode stop.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.TabInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppRankBatchProtocol extends BatchProtocol implements JSONProtocol.OnCacheRefreshListener{

	private static final String CACHE_KEY = "RANK_APP_BATCH";

	/**
	 * Set by each requestData call and read again when the cache refreshes, so a refresh filters
	 * only if the last request did.
	 */
	private boolean mFilterInstalled = false;

	private static final int FILL_FIRST_MODE = 0;

	private static final int FILL_MODE_PROTOCOL_DATA_REFRESH = 1;

	private int mFillMode = FILL_FIRST_MODE;

	private static final int TYPE_APP = 1;

	private OnCacheRefreshListener mOnCacheRefreshListener;

	/**
	 * Part of the cache file name, so rankings fetched with different counts are cached apart.
	 */
	private int mReqCnt=0;

	public AppRankBatchProtocol(Context context) {
		super(context);
	}

	public void setOnAppRankCacheRefreshListener(OnCacheRefreshListener listener) {
		this.mOnCacheRefreshListener = listener;
	}

	public int requestData(List<AppInfo> out, List<BannerInfo> bannerOut, List<TabInfo> tabOut, int reqCnt, String path) {

		HotDepotAllProtocol hotDepotProtocol = null;
		LinkedList<AppInfo> apps = new LinkedList<AppInfo>();
		LinkedList<AppInfo> fillApps = new LinkedList<AppInfo>();
		ArrayList<TabInfo> outTabInfos=new ArrayList<TabInfo>();
		ArrayList<BannerInfo> outBannerInfo=new ArrayList<BannerInfo>();

		RankTabListProtocol rankTabListProtocol = new RankTabListProtocol(mContext,TYPE_APP);
		rankTabListProtocol.setPath(path);
		// A positive count turns filtering on and adds 10 fill candidates from index 0. Otherwise
		// 20 items are fetched unfiltered.
		if (reqCnt > 0) {
			hotDepotProtocol = new HotDepotAllProtocol(mContext);
			hotDepotProtocol.setInput(0, 10, "1").setOutput(fillApps);

			mFilterInstalled = true;

			mReqCnt = reqCnt;
			rankTabListProtocol.setInput(0, reqCnt).setOutput(apps,outBannerInfo,outTabInfos);
		} else {
			int defaultReqCnt=20;
			mReqCnt = defaultReqCnt;
			mFilterInstalled = false;

			rankTabListProtocol.setInput(0, defaultReqCnt).setOutput(apps,outBannerInfo,outTabInfos);
		}

		// Reset before filtering so that this call's fill runs, while fills left from a cache
		// refresh stop at their next mode check.
		mFillMode = FILL_FIRST_MODE;

		// Registers this object so cached-batch refreshes come to onCacheRefreshed below, which
		// refilters before telling the outside listener.
		setOnCacheRefreshListener(this);

		int code;
		if (hotDepotProtocol != null) {
			// The protocols' order here fixes their index in onCacheRefreshed's outData: ranking
			// at 0, fill source at 1.
			code=setInput(rankTabListProtocol, hotDepotProtocol).setOutput(rankTabListProtocol, hotDepotProtocol).request();
		} else {
			LogUtils.d("filter>> No Filter!!!");
			code=setInput(rankTabListProtocol).setOutput(rankTabListProtocol).request();
		}
		if (mFilterInstalled) {
			out.addAll(filterInstalled(apps, fillApps, FILL_FIRST_MODE));
		} else {
			out.addAll(apps);
		}
		bannerOut.addAll(outBannerInfo);
		tabOut.addAll(outTabInfos);
		return code;
	}



	/**
	 * 过滤已安装的应用,并用fillApps补齐;补不齐时进行异步补齐操作
	 * Filter apps that installed,Sync
	 * @param apps apps 列表
	 * @param fillApps 用来补齐被过滤应用的候选列表
	 * @param mode 填充模式,与当前模式不一致时取消操作
	 * @return 过滤后的应用列表
	 */
	public  List<AppInfo> filterInstalled(List<AppInfo> apps,LinkedList<AppInfo> fillApps,int mode) {

		LinkedList<AppInfo> tmp = new LinkedList<AppInfo>();
		if (apps != null && apps.size() > 0) {

			int filterCnt = 0;
			int insertPos = 0;
			for (int i = 0; i < apps.size(); i++) {
				AppInfo ai = apps.get(i);
				if (ai != null) {

					if(mFillMode != mode){
						LogUtils.d("Cancel local fill operation,fillMode=" + mFillMode + ",local mode=" + mode);
						return apps;
					}

					if((ai.getAppFlg() & 2) > 0 && AppManager.getInstance(mContext).isInstalled(ai.getPackageName(), ai.getAppVersionCode(), true)){
						filterCnt++;
						LogUtils.d("filter>> appCnt=" + filterCnt +",appName=" + ai.getAppName());
					}else{
						tmp.add(ai);
					}

					if ((ai.getAppFlg() & 1) > 0) {
						insertPos = tmp.size();
						LogUtils.d("filter>> update insert position=" + insertPos);
					}
				}
			}

			LogUtils.d("filter>> count=" + filterCnt +",insertPos="+insertPos);
			if (fillApps != null && fillApps.size() > 0) {

				// Each gap takes candidates from the front until one fits. When the candidates run
				// out, the remaining gaps stay open.
				for (int i = 0, total = filterCnt; i < total; i++) {
					boolean fill = false;
					while (fillApps.size() > 0) {

						if(mFillMode != mode){
							LogUtils.d("Cancel local fill operation,fillMode=" + mFillMode + ",local mode=" + mode);
							return apps;
						}

						AppInfo app = fillApps.removeFirst();
						if (app != null && !AppManager.getInstance(mContext).isInstalled(app.getPackageName(), app.getAppVersionCode(), true)) {
							if(!tmp.contains(app)){
								LogUtils.d("filter>> fill"+insertPos+" appName="+app.getAppName());

								tmp.add(insertPos, app);
								insertPos++;
								fill = true;
								filterCnt--;
								break;
							}
						}

					}
					if (!fill) {
						break;
					}
				}
			}

			// Gaps still open are filled on a background thread, in a copy of tmp.
			if (filterCnt != 0) {
				asyncFill(tmp, filterCnt, insertPos, mode);
			}

		}

		return tmp;
	}

	public void asyncFill(List<AppInfo> list,final int filterCnt,final int insertPos,final int mode) {
		// Fills a copy, so the list already returned to the caller is never changed. The result
		// only reaches the listener.
		final List<AppInfo> toFill = new LinkedList<AppInfo>(list);

		UnimportantTaskExecutor.execute(new Runnable(){

			@Override
			public void run() {

				int fillCnt = filterCnt;

				int insertedPos = insertPos;

				int startIdx = 0, reqCnt = 10;

				int maxLoop = 10;

				LinkedList<AppInfo> fillApps = new LinkedList<AppInfo>();

				if(mFillMode != mode){
					LogUtils.d("Cancel local fill operation,fillMode="+ mFillMode +",local mode="+ mode);
					return ;
				}

				for (int i = 0; i < maxLoop; i++) {

					// Added before the first request, so pages start at 10 and skip the 10
					// candidates filterInstalled already fetched. With at most 10 loops, pages
					// start at 10, 20, and so on up to 100.
					startIdx = startIdx + reqCnt;
					HotDepotAllProtocol hotDepotProtocol = new HotDepotAllProtocol(mContext);

					int code = hotDepotProtocol.setInput(startIdx, reqCnt, "1").setOutput(fillApps).request();

					int size = fillApps.size();

					if (isServerError(code) || fillApps.size() == 0) {

						break;
					}

					for (int j = 0, total = fillCnt; j < total; j++) {
						boolean fill = false;
						while (fillApps.size() > 0) {
							if(mFillMode != mode){
								LogUtils.d("Cancel local fill operation,fillMode="+ mFillMode +",local mode="+ mode);
								return ;
							}
							AppInfo app = fillApps.removeFirst();
							if (app != null && !AppManager.getInstance(mContext).isInstalled(app.getPackageName(), app.getAppVersionCode(), true)) {
								if (!toFill.contains(app)) {
									LogUtils.d("filter>> Async fill "+insertPos+" appName="+app.getAppName());
									// Inserts into a copy of the caller's list; the listener is then
									// told with code 200.
									toFill.add(insertedPos, app);
									insertedPos++;
									fill = true;
									fillCnt--;
									break;
								}
							}
						}
						if (!fill) {
							break;
						}
					}

					// A page shorter than 10 means the source has nothing more to give, so the
					// loop stops.
					if (fillCnt == 0 || size<reqCnt){
						break;
					}
					if (mFillMode != mode) {
						LogUtils.d("Cancel local fill operation! mFillMode "+mFillMode+",mode "+ mode);
						return;
					}
				}

				// Reached after the loop ends normally, even if some gaps stay open. A mode change
				// returns earlier and skips this call. Only the app list is passed, without
				// banners or tabs.
				if(mOnCacheRefreshListener != null){
					mOnCacheRefreshListener.onCacheRefreshed(200,toFill);
				}

			}

		});

	}



	@Override
	protected String getCacheFileName(Object... inData) {
		return CACHE_KEY + "_"+TYPE_APP+"_v31_COUNT_"+mReqCnt;
	}

	@Override
	protected boolean isCacheEnabled(){
		return true;
	}

	@Override
	public void onCacheExpired() {

		if(mOnCacheRefreshListener != null){
			mOnCacheRefreshListener.onCacheExpired();
		}
	}

	@Override
	public void onCacheRefreshed(int code, Object... outData) {

		if (mOnCacheRefreshListener != null && outData!=null && !isServerError(code)) {

			LinkedList<AppInfo> tmp;
			List<BannerInfo> banners;
			List<TabInfo> tags;
			LinkedList<AppInfo> fillApps;
			Object[] result;
			HotDepotAllProtocol protocol;

			tmp = new LinkedList<AppInfo>();
			banners = new ArrayList<BannerInfo>();
			tags = new ArrayList<TabInfo> ();
			fillApps = new LinkedList<AppInfo>();


			// The list positions follow the order RankTabListProtocol.setOutput was given in
			// requestData: apps, banners, tabs.
			if(outData.length > 0 && outData[0]  instanceof RankTabListProtocol){
				//result from rankTabListProtocol
				result = ((RankTabListProtocol)outData[0]).getOutputParams();
				if (result != null && result.length > 2) {

					if (result[0] instanceof List<?>) {
						tmp.addAll((List<AppInfo>) result[0]);
					}

					if (result[1] instanceof List<?>) {
						banners.addAll((List<BannerInfo>) result[1]);
					}
					if (result[2] instanceof List<?>) {
						tags.addAll((List<TabInfo>) result[2]);
					}
				}
			}

			if (outData.length > 1 && outData[1] instanceof HotDepotAllProtocol) {

				 protocol=(HotDepotAllProtocol)outData[1];
				 result=protocol.getOutputParams();
				 if (result != null && result.length > 0
						&& result[0] instanceof List<?>){
							fillApps.addAll((List<AppInfo>) result[0]);
					}
			}

			// Switching mode cancels any first-mode fill still running, so an older async result
			// cannot overwrite this newer data.
			mFillMode = FILL_MODE_PROTOCOL_DATA_REFRESH;
			mOnCacheRefreshListener
					.onCacheRefreshed(code, mFilterInstalled ? filterInstalled(tmp, fillApps,
							FILL_MODE_PROTOCOL_DATA_REFRESH) : tmp,banners,tags);

		}
	}

}
