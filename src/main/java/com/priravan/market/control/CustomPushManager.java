/*
 * Keeps an in-memory cache of custom push entries loaded from a local table, drops expired ones,
 * and decides whether to show a push when a package is launched, exited, installed or removed. A
 * show request first matches a cached entry by package, time window and timing, then checks the
 * repeat cap and asks the server through a result protocol. The reply lands in a shared reference
 * and selects a dialog service, a top-window service or a game float window. One flag blocks
 * further pushes until a delayed main-thread runnable resets it. Show counts are written back to
 * the table, and each count update reloads the cache.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.app.TopWindowService;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.CustomPushBaseInfo;
import com.priravan.market.model.CustomPushInfo;
import com.priravan.market.model.CustomPushNewInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.ReqCustomPushProtocol;
import com.priravan.market.net.protocol.ReqCustomPushRsltProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableCustomPush;
import com.priravan.market.ui.InstallCommendActivity;
import com.priravan.market.ui.MarketCustomPushAppDialog;
import com.priravan.market.ui.MarketCustomPushNewDialog;
import com.priravan.market.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CustomPushManager implements AppManager.PackageObserver {

	private Context mContext;
	
	private static CustomPushManager pushManager;
	
	/**
	 * Runs on the main looper; it only posts showUIRunnable after a push is shown, to reopen
	 * showing once the dismiss delay ends.
	 */
	private Handler mDelayTimer = new Handler(Looper.getMainLooper());
	
	/**
	 * True while no push is on screen. Both show paths set it false before displaying, and
	 * showUIRunnable sets it back.
	 */
	private boolean mShowType = true;
	
	/**
	 * A cap of 0 means unlimited; such entries are never blocked by count, and updateTimes never
	 * increments them.
	 */
	public static final int PUSH_TIMES_INFINITE = 0;
	
	/**
	 * Timing codes compared with each entry's show timing; the caller of showUI picks one per
	 * event.
	 */
	public static final int ACTION_LAUNCH = 1;
	private static final int ACTION_INSTALLED = 2;
	private static final int ACTION_EXIT = 3;
	private static final int ACTION_UNINSTALL = 4;
	
	public static final String EXTRA_COSTOM_PID = "EXTRA_COSTOM_PID";
	
	/**
	 * Package that last got an install recommendation; installRecommendRunnable clears it 10
	 * seconds later, so the same package is not recommended twice in that window.
	 */
	private String mInstalledApp = "";

	/**
	 * The map by id and the list in table order always change together under the lock on this map;
	 * the list is scanned in order, so the first matching entry wins.
	 */
	private SparseArray<CustomPushInfo> mCustomPushInfoMap = new SparseArray<CustomPushInfo>();

	private List<CustomPushInfo> mCustomPushInfoList = new ArrayList<CustomPushInfo>();
	
	/**
	 * Filled by the result protocol in showUI; the show paths cast it to CustomPushInfo or
	 * CustomPushNewInfo depending on the reply type.
	 */
	private AtomicReference<CustomPushBaseInfo> mCustomPushResult = new AtomicReference<CustomPushBaseInfo>();

	/**
	 * The local entry whose new-style dialog is about to start; it is set just before that service
	 * starts.
	 */
	private AtomicReference<CustomPushInfo> mCustomPushInfo = new AtomicReference<CustomPushInfo>();

	private long mStartTime;

	/**
	 * Observer registration and the first load run on a background executor, so the cache can
	 * still be empty right after construction.
	 */
	private CustomPushManager(Context context){
		mContext = context;
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				startPackageObserver();
				init();
			}
		});
	}

	/**
	 * Lazy singleton; the context of the first caller is kept, and contexts passed later are
	 * ignored.
	 */
	public static CustomPushManager getInstance(Context context) {
		if (pushManager == null) {
			synchronized (CustomPushManager.class) {
				if (pushManager == null) {
					pushManager = new CustomPushManager(context);
					return pushManager;
				}
			}
		}
		return pushManager;
	}

	/**同步数据*/
	public void syncData(){
		DataPref pref = DataPref.getInstance(mContext);
		// Asks the server for push data only while the stored timestamp is still 0, then reloads
		// the cache either way.
		long stamp = pref.getExternalPushTimeStamp();
		if (stamp == 0){
			new ReqCustomPushProtocol(mContext).request();
		}
		init();
	}
	
	/**先从数据库读取 然后把过期的过滤掉*/
	public void init(){
		// Expired ids are collected under the lock and deleted from the table only after it is
		// released.
		HashSet<Integer> removeSet = new HashSet<Integer>();
		synchronized (mCustomPushInfoMap) {
			mCustomPushInfoMap.clear();
			mCustomPushInfoList.clear();
			long currentTime = System.currentTimeMillis();
			List<String> result = TableCustomPush.getInstance(mContext).findAll();
			// A null table result leaves the cache empty and deletes nothing.
			if (result == null) {
				return;
			}		
			
			for (String item : result) {
				CustomPushInfo info = TableCustomPush.stringToInfo(item);
				// Only the end time is checked here, so an entry ending before now is dropped,
				// while one whose start is still ahead is kept.
				if (info.getEndTime() < currentTime) {
	 				removeSet.add(info.getId());
					continue;
				}
				
				mCustomPushInfoMap.put(info.getId(), info);
				mCustomPushInfoList.add(info);
			}
		}			

		if (removeSet.size() > 0) {
			TableCustomPush.getInstance(mContext).remove("_id", removeSet.toArray());
		}
	}
	
	public CustomPushInfo getCustomPushInfo(int customPID) {
		synchronized (mCustomPushInfoMap) {
			return mCustomPushInfoMap.get(customPID);
		}
	}
	
	/**
	 * Both bounds are strict: with start 100 and end 200, a now of 100 or 200 matches nothing, and
	 * 150 matches.
	 */
	public CustomPushInfo getCustomPushInfo(String pkgName, long now, int showTiming){

		if(StringUtils.isEmpty(pkgName)){
			return null;
		}
		
		synchronized (mCustomPushInfoMap) {
			for (CustomPushInfo info : mCustomPushInfoList) {
				if (info.getShowTiming() == showTiming && info.getStartTime() < now &&  info.getEndTime() > now && pkgName.equals(info.getPackageName())) {
					return info;
				}
			}
		}
		return null;
	}
	
	public AtomicReference<CustomPushBaseInfo> getmCustomPushResult() {
		return mCustomPushResult;
	}

	public AtomicReference<CustomPushInfo> getmCustomPushInfo() {
		return mCustomPushInfo;
	}
	
	public void showUI(RecentGameService recentGameService, String pkgName, long now, int showTiming){
		CustomPushInfo info = getCustomPushInfo(pkgName, now, showTiming);
		if (info != null && mShowType) {
			
			LogUtils.e("custompush show " + info);
			if (info.isGameAssistant()) {
				SettingsManager manager = SettingsManager.getInstance(mContext);
				if (!manager.isGameAssistantOn()) {
					//关闭了游戏助手 则不显示外部推送
					return;
				}
			}
			
			// With a cap of 3 and 3 shows recorded, the push is skipped; a cap of 0 is never
			// reached.
			if(info.getTimes() != PUSH_TIMES_INFINITE && info.getActualTimes() >= info.getTimes()){
				return;
			}
			
			if (showTiming != info.getShowTiming()) {
				//展示的时机不对 不展示PUSH
				return ;
			}
			
			ReqCustomPushRsltProtocol protocol = new ReqCustomPushRsltProtocol(mContext);
			// Cleared first so that a reply from an earlier request cannot be mistaken for this
			// one.
			mCustomPushResult.set(null);
			AtomicInteger shootgun = new AtomicInteger(0);
			StringBuilder gunUrl = new StringBuilder();
			// The second input is 1 only for a launch event on a game-assistant entry, otherwise
			// 0.
			int result = protocol.setInput(info.getId(), (showTiming == ACTION_LAUNCH && info.isGameAssistant()) ? 1 : 0)
									.setOutput(mCustomPushResult, shootgun, gunUrl).request();
			
			// On status 200, a reply id above 0 means a push to show, and type 1 takes the default
			// view. An id of 0 or less is only acted on for game-assistant entries with a positive
			// count.
			if (200 == result) {
				if(mCustomPushResult != null && mCustomPushResult.get() != null){
					if (mCustomPushResult.get().getId() > 0){
						if (mCustomPushResult.get().getType() == 1) {
							showDefaultView(info);
						} else {
							showNewView(info);
						}
					} else {
						//是游戏助手
						if (info.isGameAssistant()) {
							if (shootgun.get() > 0 && recentGameService != null) {
								updateTimes(info);
								recentGameService.initNewFloatWindow(pkgName, gunUrl.toString(), shootgun.get());
								AdsAnalyze.getInstance().displayed(mCustomPushResult.get());
							}
						}
					}
				}
			}
		}
	}
	
	/**类型1的推送展示*/
	private void showDefaultView(final CustomPushInfo pushInfo){
		// Game-assistant entries never reach the display here, and neither does a reply without
		// launch info.
		final CustomPushInfo info = ((CustomPushInfo)mCustomPushResult.get());
		if (info.getLaunchInfo() != null && !pushInfo.isGameAssistant()) {
			//判断软件是否有安装
			boolean needShow = true;
			if (info.getLaunchInfo() instanceof LaunchAppDetailInfo) {
				// A detail-type launch target that is already installed ends the attempt without
				// showing anything.
				if (ReqCustomPushRsltProtocol.isInstall(info.getLaunchInfo(), mContext)) {
					//警告已安装
					return ;
				}
				
				//判断广告是否被隐藏
				boolean isHidden = AdsManager.getInstance(mContext).checkAdsShouldHiden(
						((LaunchAppDetailInfo)info.getLaunchInfo()).getAdsInfo(), 3);
				if (isHidden) {
					needShow = false;
				}
			}

			if (needShow && mShowType) {
				
				mShowType = false;
				// The dismiss time is in seconds: 5 gives 5000 ms before showing reopens, and 0 or
				// less falls back to 20000 ms.
				mDelayTimer.postDelayed(showUIRunnable, pushInfo.getmDismissTime() > 0?(pushInfo.getmDismissTime() * 1000):20000);
				
				Intent intent = new Intent();
				// The count is raised before the service starts; updateTimes also reloads the
				// whole cache from the table.
				updateTimes(pushInfo);
								
				int onlyid = 0;
				// Location 2 starts the dialog service and reports index 1; any other location
				// starts the top-window service and reports index 2.
				if (info.getmLocation() == 2) {
					onlyid = 1;
					intent.setClass(mContext, MarketCustomPushAppDialog.class);
					CommonUtils.startService(intent, mContext);
				}else{
					onlyid = 2;
					intent.setClass(mContext, TopWindowService.class);
					CommonUtils.startService(intent, mContext);
				}
				
				AdsAnalyze.getInstance().displayed(info);
				report(onlyid);
			}

		}
		
	}

	/**其他类型的推送展示*/
	private void showNewView(final CustomPushInfo info){
		final CustomPushNewInfo mCustomPushResult2 = ((CustomPushNewInfo)mCustomPushResult.get());
		// Types 3 and 4 need an icon, so an empty icon URL ends the attempt before the show flag
		// is touched.
		if (mCustomPushResult2.getType() == 3 || mCustomPushResult2.getType() == 4) {
			if(StringUtils.isEmpty(mCustomPushResult2.getIconUrl())){
				//这两种类型的icon为空  退出
				return ;
			}
		}
		//判断软件是否有安装
		boolean needShow = true;
		if (mCustomPushResult2.getLaunchInfo() != null) {
			
			if (mCustomPushResult2.getLaunchInfo() instanceof LaunchAppDetailInfo) {
				if (ReqCustomPushRsltProtocol.isInstall(mCustomPushResult2.getLaunchInfo(), mContext)) {
					//警告已安装
					return ;
				}

				//判断广告是否被隐藏
				boolean isHidden = AdsManager.getInstance(mContext).checkAdsShouldHiden(
						((LaunchAppDetailInfo)mCustomPushResult2.getLaunchInfo()).getAdsInfo(), 2);
				if (isHidden) {
					needShow = false;
				}
			}
			
		} else {
			// Without launch info nothing is shown.
			needShow = false;
		}
		if (needShow && mShowType) {
			mShowType = false;
			mDelayTimer.postDelayed(showUIRunnable, info.getmDismissTime() > 0?(info.getmDismissTime() * 1000):20000);
						
			// Type 2 starts its dialog at once and reports type plus one, which is 3. Every other
			// type loads its icon first.
			switch (mCustomPushResult2.getType()) {
			case 2:
				updateTimes(info);
				mCustomPushInfo.set(info);
				Intent intent = new Intent();				
				intent.setClass(mContext, MarketCustomPushNewDialog.class);
				CommonUtils.startService(intent, mContext);
				report(mCustomPushResult2.getType()+1);
				AdsAnalyze.getInstance().displayed(mCustomPushResult2);
				break;
			default:
				// Marks the start of the 2-second window used in onLoadComplete.
				mStartTime = System.currentTimeMillis();
				AsyncImageLoader.getInstance(mContext).load(mCustomPushResult2.getIconUrl(), new AsyncImageLoader.ImageLoader() {

			        public Drawable loadInBackground(Object key) {
			        	Drawable d = null;
			        	// A local copy is looked up under the hash code of the URL; only when it
			        	// is missing is the image downloaded.
			        	String saveName = String.valueOf(key.hashCode());
			            d = AsyncImageLoader.loadLocalImage(mContext, saveName, false);
			            if(d != null){
			                return d;
			            }
			            
			            //下载图片
		                return AsyncImageLoader.downloadImage(mContext, saveName, (String)key, false);
			        }

			        public Drawable getCachedImage(Object key) {
			        	// The memory cache is consulted only for this reply's own icon URL.
			        	if (key.equals(mCustomPushResult2.getIconUrl())) {
				        	return ImageMemCache.getIcon(key);
						}
			        	return null;
			        }

			        public boolean onLoadStart(Object key) {
			        	return true;
			        }

			        public void onLoadComplete(Object key, Drawable drawable) {
			        	if (key.equals(mCustomPushResult2.getIconUrl())) {			        		
				        	ImageMemCache.putIcon(key, drawable);
				            //保持住图标
				            ImageMemCache.keepIcon(drawable);
				            
			        		// The dialog starts only if the icon arrived within 2000 ms. If it is
			        		// late, nothing shows, yet the show flag stays false until the delayed
			        		// runnable resets it.
			        		if (System.currentTimeMillis() - mStartTime <= 2000){
								mCustomPushInfo.set(info);
								updateTimes(info);
								Intent intent = new Intent();				
								intent.setClass(mContext, MarketCustomPushNewDialog.class);
								CommonUtils.startService(intent, mContext);
								report(mCustomPushResult2.getType()+1);
								AdsAnalyze.getInstance().displayed(mCustomPushResult2);
			        		}
			        		
						}
			        }
			    });

				break;
			}

		}
	}
	
	/**
	 * Sends an analysis event with the given index; the response code is only logged.
	 */
	private void report(int reportIndex){
		PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(mContext);
		int requestCode = protocol.setInput("BK_CUSTOM_PUSH",reportIndex).request();
		LogUtils.e("BK_CUSTOM_PUSH-----" + requestCode);
	}
	
	/**
	 * Skips local matching, the repeat cap and the show flag, and writes the reply into its own
	 * object rather than the shared reference.
	 */
	public void showUI(RecentGameService recentGameService, CustomPushInfo pushInfo) {
		//显示新的悬浮框
		if (pushInfo != null && pushInfo.isGameAssistant()) {
			ReqCustomPushRsltProtocol protocol = new ReqCustomPushRsltProtocol(mContext);
			CustomPushBaseInfo baseInfo = new CustomPushBaseInfo();
			AtomicInteger match = new AtomicInteger(0);
			StringBuilder matchUrl = new StringBuilder();
			int result = protocol.setInput(pushInfo.getId(), 1).setOutput(baseInfo, match, matchUrl).request();
			if (200 == result) {
				if (pushInfo.isGameAssistant()) {
					if (match.get() > 0 && recentGameService != null) {
						recentGameService.initNewFloatWindow(pushInfo.getPackageName(), matchUrl.toString(), match.get());
						AdsAnalyze.getInstance().displayed(baseInfo);
					}
				}
			}
		}
	}
	
	/**检查是否要显示
	 * <p>1，游戏退出 2， 游戏启动
	 * */
	public void checkAndShowPush(RecentGameService recentGameService, String exitPkg, String launchPkg){
		LogUtils.e("checkAndShowPush ePkg " + exitPkg + ", lpkg " + launchPkg);
		// Exit is checked before launch, and each call reads the clock on its own.
		showUI(recentGameService, exitPkg, System.currentTimeMillis(), ACTION_EXIT);
		showUI(recentGameService, launchPkg, System.currentTimeMillis(), ACTION_LAUNCH);
	}
	
	private Runnable showUIRunnable = new Runnable() {
		
		@Override
		public void run() {
			mShowType = true;
		}
	};
	
	private Runnable installRecommendRunnable = new Runnable() {
		
		@Override
		public void run() {
			mInstalledApp = "";
		}
	};
	
	/**
	 * Only capped entries get their count raised and persisted, but the cache is always rebuilt
	 * afterwards, so cached objects are replaced by fresh ones from the table.
	 */
	public void updateTimes(CustomPushInfo info){
		if (info != null && info.getTimes() != PUSH_TIMES_INFINITE ) {
			int actual = info.getActualTimes() + 1;
			info.setActualTimes(actual);
			TableCustomPush.getInstance(mContext).updateTimes(info);
		}
		init();
	}
	
	/**
	 * Sets both counters as given, with no cap check, then persists and reloads.
	 */
	public void updateTimes(CustomPushInfo info, int actualTime, int times){
		if (info != null) {
			info.setActualTimes(actualTime);
			info.setTimes(times);
			TableCustomPush.getInstance(mContext).updateTimes(info);
		}
		init();
	}
	
	public void updateTimes(int customPId){
		CustomPushInfo info = null;
		synchronized (mCustomPushInfoMap) {
			// An id that is not cached gives null, so the call below only reloads the cache.
			info = mCustomPushInfoMap.get(customPId);
		}
		updateTimes(info);
	}
	
	public void startPackageObserver() {
        AppManager manager = AppManager.getInstance(mContext);
        manager.registerPackageObserver(this);
    }

    public void stopPackageObserver() {
        AppManager manager = AppManager.getInstance(mContext);
        manager.unregisterPackageObserver(this);
    }
	
	@Override
	public void onPackageAdded(PackageInfo mCurrent, boolean replace) {
		// The installed timing is checked first, with no float window because no service is
		// passed.
		showUI(null, mCurrent.packageName, System.currentTimeMillis(), ACTION_INSTALLED);
		
		DownloadInfo downloadInfo = DownloadManager.getInstance(mContext).getDownloadInfo(mCurrent.packageName, mCurrent.versionCode);
		if (downloadInfo != null) {
			// A recommendation requires the download's recommend setting and a package other than
			// the one recommended just before.
			if (DownloadManager.getInstance(mContext).hasInstallRecommend(downloadInfo.isInstallRecommend())&& 
					(StringUtils.isEmpty(mInstalledApp) || !mInstalledApp.equals(mCurrent.packageName))) {
				//如果刚刚已经为同一个软件显示过 则不显示功能推荐
				//判断软件是否真的安装成功
				
				if(DownloadManager.getInstance(mContext).hasInstallPkg(mCurrent.packageName)){
					mInstalledApp = mCurrent.packageName;
					LogUtils.e("----------CustomPushManager----------------onPackageAdded: " + mInstalledApp);
					Intent installIntent = new Intent(mContext, InstallCommendActivity.class);
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.putExtra("EXTRA_PKG_NAME", mCurrent.packageName);
					mContext.startActivity(installIntent);
					// Posted on the application's handler so mInstalledApp clears after 10
					// seconds.
					MarketApplication.getApplication().postDelayed(installRecommendRunnable, 10 * 1000);
					
				}
				
			}

		}

	}

	@Override
	public void onPackageRemoved(String packageName, boolean replace) {
		// Only the uninstall timing is checked; no cached data is changed here.
		showUI(null, packageName, System.currentTimeMillis(), ACTION_UNINSTALL);
	}

}
