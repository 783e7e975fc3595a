/*
 * Wraps the ad SDK and the coin-task manager so a caller can fetch download ads tied to a coin
 * task, submit the pending task, and report ad events. getAppAd runs on a worker thread: it fills
 * mCoinTasks through getTaskCoin, reports the task's coin value, builds an AdConfig for mTaskType,
 * and loads ads through the shared ADDownLoad. Loaded lists are posted to mHandler's thread.
 * submitBatchTask reads the same cached mCoinTasks, so it finds tasks only after an earlier
 * successful fetch, and it refreshes that cache after a successful submit. The submit* reporters
 * tag every event with mTaskType and the mPosId left by the latest ad load.
 */
package com.evnovan.tz.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdManagerImpl;
import com.tmsdk.module.coin.AdRequestData;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTask;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.ManagerCreator;
import com.tmsdk.module.coin.SubmitResultItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdCallback;
import unnamed.TaskCallback;
import unnamed.TzUtils;
import unnamed.TzLogger;

/**
 *
 * 闪厨广告重新封装
 *
 */

public class TzAppManager {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Task type used both to pick entries from mCoinTasks and as the AdConfig scene for the ad
	 * request.
	 */
	private int mTaskType;

	/**
	 * Position id of the latest getdownloadAd call, as a string; it stays null until that method
	 * has run.
	 */
	private String mPosId;

	/**
	 * Referenced here only by release().
	 */
	private AdManagerImpl adManager;
	private CoinManager mCoinManager;
	/**
	 * Last successful GetTasks result. It is written by getTaskCoin and read by the worker threads
	 * started in getAppAd and submitBatchTask.
	 */
	private ArrayList<CoinTaskType> mCoinTasks;

	/**
	 * Public and not final, so a change made by a caller also changes the fallback the constructor
	 * applies.
	 */
	public static int TZ_DOWNLOAD_SCENE_SH = 103;		// 默认应用下载任务类型
	public static int TZ_DOWNLOAD_SCENE_GDT = 134;

	public TzAppManager(Context context , int taskType) {
		this.mContext = context;
		this.mTaskType = taskType;

		// Zero or negative values fall back to the default. Example: new TzAppManager(ctx, 0) and
		// new TzAppManager(ctx, -5) both end with mTaskType 103, while 134 is kept as given.
		if(mTaskType <= 0){
			this.mTaskType = TZ_DOWNLOAD_SCENE_SH;
		}

		adManager = new AdManagerImpl();
        mCoinManager = ManagerCreator.getManager(CoinManager.class);
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a Looper thread; onAdLoaded is delivered there.
		mHandler = new Handler();
	}

	/**
	 * 获取应用下载广告列表
	 * @param accountId  用户ID，（可选、空字符串则取默认的用户ID）
	 * @param login_key  用户LoginKey
	 * @param adInfoListener  回调监听
	 */
	public void getAppAd(final String accountId , final String login_key , final AdCallback adInfoListener) {
		// GetTasks and the config lookup run synchronously on this new thread. So onFail,
		// onTaskFail, onCoin and onNoData reach the listener on this worker thread, not the
		// Handler thread.
		new Thread(){
			@Override
			public void run() {
				try {
					if(mContext == null){
						if(adInfoListener != null){ adInfoListener.onFail("Context is Null"); }
						return;
					}
					int taskResult = getTaskCoin(accountId, login_key);
					// A task failure is reported but does not stop the flow: ads are still
					// requested. mCoinTasks keeps its previous value, possibly null, because
					// getTaskCoin overwrites it only on success.
					if(taskResult != 0){
						if(adInfoListener != null){ adInfoListener.onTaskFail(taskResult,"GetTask Error"); }
						TzLogger.log("TzAppManager TaskError : "+taskResult);
					}

					// taskCoin takes the first positive coin_num seen before the scan breaks.
					// Example: tasks (coin 0, status 0), (coin 10, status 2), (coin 20, status 1)
					// give taskCoin 10, and the third task goes into showTaskList.
					int taskCoin = 0;
					ArrayList<CoinTask> showTaskList = new ArrayList<CoinTask>();
					if(mCoinTasks != null && mCoinTasks.size() > 0){
						for(CoinTaskType taskType : mCoinTasks){
							// Only entries whose task_type equals mTaskType are scanned. Each one
							// adds at most one task to showTaskList, the first with task_status 1,
							// because of the break.
							if(taskType != null && taskType.task_type == mTaskType && taskType.coinTasks != null && taskType.coinTasks.size() > 0){
								for(CoinTask coinTask : taskType.coinTasks){
									if(taskCoin <= 0 && coinTask != null){
										taskCoin = coinTask.coin_num;
									}
									//判断显示的Task状态
									if(coinTask != null && coinTask.task_status == 1){
										showTaskList.add(coinTask);
										break;
									}
								}
							}
						}
					}else{
						// When mCoinTasks is null or empty, this callback fires and then the "no
						// item" one below, since showTaskList is also empty.
						if(adInfoListener != null){ adInfoListener.onTaskFail(0,"Tasks result is null"); }
					}
					if(showTaskList == null || showTaskList.size()<=0){
						if(adInfoListener != null){ adInfoListener.onTaskFail(0,"Tasks no item for use"); }
					}
					// Called even after task failures, with 0 when no matching task was found, and
					// before the ad request starts.
					if(adInfoListener != null){ adInfoListener.onCoin(taskCoin); }

					// The channel lives in the static TzConstant.channel and is looked up only
					// while it is null or blank. TzCardManager reuses the same value.
					if(TzConstant.channel == null || TzConstant.channel.trim().length()<=0){
						TzConstant.channel = TzUtils.getChannel(mContext);
					}
					Bundle bundle = new Bundle();
					// Asks for 5 ads for the mTaskType scene; checkParam gets 5000 as its long
					// argument.
					bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), 5);
					bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), TzConstant.channel);
					AdConfig adConfig = new AdConfig(mTaskType, bundle);
					adConfig = AdConfigManager.checkParam(adConfig, 5000l);
					AdRequestData requestData = AdConfigManager.getSimplePositionAdConfig(adConfig);
					// A null AdRequestData ends the call with onNoData, and no ad load is
					// attempted.
					if(requestData != null){
						getdownloadAd(requestData.positionId, requestData.positionFormatTypes,adInfoListener);
					}else{
						if(adInfoListener != null){ adInfoListener.onNoData("AdRequestData is Null"); }
					}
				} catch (Exception e) {
					// An exception whose message is null is only printed, so the listener gets no
					// callback in that case.
					if(adInfoListener != null && e != null && e.getMessage() != null) { adInfoListener.onFail(e.getMessage()); }
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取任务
	 */
	private int getTaskCoin(String accountId , String login_key)throws Exception {
		// Returns the GetTasks result code, where 0 is success. A null or blank accountId falls
		// back to TzUtils.getAccountId.
		CoinRequestInfo request = new CoinRequestInfo();
		if(accountId == null || accountId.trim().length() <=0 ){
			request.accountId = TzUtils.getAccountId(mContext);
		}else{
			request.accountId = accountId;
		}
		request.loginKey = login_key ;
		ArrayList<CoinTaskType> coinTaskTypes = new ArrayList<CoinTaskType>();
        Coin coin = new Coin();
        ArrayList<Integer> taskTypes = new ArrayList<Integer>();
        taskTypes.add(mTaskType);
        // GetTasks fills coinTaskTypes and coin in place; only coinTaskTypes is kept.
        int result = mCoinManager.GetTasks(request , taskTypes , coin, coinTaskTypes);

        if (result != 0) {
        	return result;
        } else {
            // mCoinTasks is replaced only on success, so a failed call leaves the earlier task
            // list in place.
            mCoinTasks = coinTaskTypes;
        }
        return result;
	}


	/**
	 * Created lazily on first use and reused for every later load.
	 */
	private ADDownLoad mADDownLoad;		// 闪厨下载广告
	/**
	 * Returns the same ADDownLoad instance that getdownloadAd loads through.
	 */
	public ADDownLoad getRegisterViewForInteraction(){
		if(mADDownLoad == null){
			mADDownLoad = new ADDownLoad();
		}
		return mADDownLoad;
	}

	/**
	 * 获取下载广告信息列表
	 */
	private void getdownloadAd(final int positionId , final List<Integer> formatTypes , final AdCallback adInfoListener){
		try {
			// Set before the Context check, so mPosId changes even when no load is attempted.
			mPosId = ""+positionId;
			if(mContext == null){
				if(adInfoListener != null){ adInfoListener.onFail("Context is Null"); }
				return;
			}
			List<AdID> list = new ArrayList<>();
			// A single AdID is requested for this position.
			list.add(new AdID(positionId,null, 968,300));
			getRegisterViewForInteraction().load(mContext, new AdInfoListener() {
				@Override
				public void onAdLoaded(List<AdMetaInfo> adMetaInfos) {
					// Only onAdLoaded is re-posted to the Handler thread. The other SDK callbacks
					// below reach the listener on whatever thread the SDK calls them.
					postAdList(adMetaInfos,adInfoListener);
				}
				@Override
				public void onAdError(ADError error) {
					if(adInfoListener != null){ adInfoListener.onAdError(error); }
				}
				@Override
				public void onGDTEventStatusChanged(int code) {
					if(adInfoListener != null){ adInfoListener.onGDTEventStatusChanged(code); }
				}
				@Override public void onAdClick(NativeUnifiedADData nativeUnifiedADData) {
					if(adInfoListener != null){ adInfoListener.onAdClick(nativeUnifiedADData); }
				}
				@Override public void onAdShow() {
					if(adInfoListener != null){ adInfoListener.onAdShow(); }
				}
			}, list);

		} catch (Exception e) {
			if(adInfoListener != null && e != null && e.getMessage() != null) { adInfoListener.onFail(e.getMessage()); }
			e.printStackTrace();
		}
	}


	private void postAdList(final List<AdMetaInfo> adList , final AdCallback adInfoListener){
		// The constructor always sets mHandler, so the list reaches the listener on the Handler's
		// Looper thread.
		if(mHandler != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(adInfoListener != null){ adInfoListener.onAdLoaded(adList); }
				}
			});
		}
	}

	/**
	 * 提交任务信息
	 * @param accountId			用户ID（可选）
	 * @param login_key			用户LoginKey
	 * @param taskListener		任务提交回调监听
	 */
	public void submitBatchTask(final String accountId , final String login_key ,final TaskCallback taskListener) {
		new Thread(){
			@Override
			public void run() {
				try {
					// Same account fallback as getTaskCoin: a null or blank accountId becomes
					// TzUtils.getAccountId(mContext).
					CoinRequestInfo request = new CoinRequestInfo();
					if(accountId == null || accountId.trim().length() <=0 ){
						request.accountId = TzUtils.getAccountId(mContext);
					}else{
						request.accountId = accountId;
					}
					request.loginKey = login_key;
					
					// Collects, from each cached entry matching mTaskType, the first task with
					// task_status 1, and submits them as one batch. Example: two matching entries
					// with statuses [0,1,1] and [1] give two orders.
					ArrayList<CoinTask> orders = new ArrayList<CoinTask>();
					// A cache that is null or empty ends in onNoCoinTask. That is distinct from
					// onNoTask below, which means tasks exist but none has task_status 1.
					if(mCoinTasks != null && mCoinTasks.size() > 0){
						for(CoinTaskType coinTaskType : mCoinTasks){
							if(coinTaskType != null && coinTaskType.task_type == mTaskType && coinTaskType.coinTasks != null && coinTaskType.coinTasks.size() > 0){
								for(CoinTask coinTask : coinTaskType.coinTasks){
									if (coinTask != null && coinTask.task_status == 1) {
										TzLogger.log("提交任务的OrderId:"+coinTask.order_id);
										orders.add(coinTask);
										break;
									}
								}
							}
						}

						TzLogger.log("当前提交任务数量："+orders.size());
						if(orders.size() <= 0){
							if(taskListener != null){ taskListener.onNoTask(); }
							TzLogger.log("没有可提交的任务");
							return;
						}

						ArrayList<SubmitResultItem> results = new ArrayList<SubmitResultItem>();
	                    Coin addCoin = new Coin();
	                    // SubmitBatchTask fills addCoin and results in place; neither is passed to
	                    // the listener.
	                    int result = mCoinManager.SubmitBatchTask(request, orders, addCoin, results);
	                    if (results != null) {
	                        results.size();
	                    }
	                    TzLogger.log("错误码：" + result);
	                    // On a nonzero code the cache is not refreshed, so a later call picks the
	                    // same orders again.
	                    if (result != 0) {
	                    	if(taskListener != null){ taskListener.onSubmitError(result, "SubmitTask Error"); }
	                        return;
	                    }
	                	// Success is reported before the refresh. The refresh replaces mCoinTasks
	                	// with the server's current list; if it fails, that is only logged and the
	                	// old list stays.
	                	if(taskListener != null){ taskListener.onSubmitSuccess(); }

	                    /********** 刷新内部任务数据 ***********/
	                    int taskResult = getTaskCoin(accountId, login_key);
						if(taskResult != 0){
							TzLogger.log("TzAppManager TaskError Refresh: "+taskResult);
						}
					}else{
						if(taskListener != null){ taskListener.onNoCoinTask(); }
						TzLogger.log("没有积分任务");
					}
				} catch (Exception e) {
					// As in getAppAd, an exception with a null message reaches no callback.
					if(taskListener != null && e != null && e.getMessage() != null) { taskListener.onException(e.getMessage()); }
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Each submit* reporter sends one event name with mTaskType as a string and mPosId. A null
	 * meta is ignored, and any exception is printed rather than thrown to the caller.
	 */
	public void submitShow(AdMetaInfo meta) {
		try {
			if(meta != null){
				// mPosId is null until getdownloadAd has run, so events reported before any ad
				// load carry a null position.
				TzUtils.reportAction(mContext,meta,""+mTaskType,"show",mPosId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void submitClick(AdMetaInfo meta) {
		try {
			if(meta != null){
				TzUtils.reportAction(mContext,meta,""+mTaskType,"click",mPosId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void submitStartDownload(AdMetaInfo meta) {
		try {
			if(meta != null){
				// The event names used here are show, click, down_start, down_succeed, install and
				// active, one per method.
				TzUtils.reportAction(mContext,meta,""+mTaskType,"down_start",mPosId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void submitDownloadFinish(AdMetaInfo meta) {
		try {
			if(meta != null){
				TzUtils.reportAction(mContext,meta,""+mTaskType,"down_succeed",mPosId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void submitInstall(AdMetaInfo meta) {
		try {
			if(meta != null){
				TzUtils.reportAction(mContext,meta,""+mTaskType,"install",mPosId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void submitActive(AdMetaInfo meta) {
		try {
			if(meta != null){
				TzUtils.reportAction(mContext,meta,""+mTaskType,"active",mPosId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放
	 */
	public void release() {

		// Only adManager is released; mADDownLoad, mCoinTasks and mHandler stay set.
		if(adManager != null){
			adManager.release();
		}

	}
}
