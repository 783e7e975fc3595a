/*
 * Fetches card ads tied to a coin task, submits the pending task, and reports card ad events, with
 * the task type fixed at 102. getCardAd(String, String, AdCallback) runs on a worker thread. It
 * refreshes mCoinTasks through getTaskCoin, reports the task's coin value, builds an AdConfig, and
 * hands the position to the private getCardAd overload, which loads through the shared ADCard.
 * Loaded lists are posted to mHandler's thread. submitBatchTask reads the cached mCoinTasks from
 * an earlier fetch and refreshes it after a successful submit. The submit* reporters tag events
 * with mTaskType and the mPosId left by the latest load.
 */
package com.evnovan.tz.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADCard;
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

public class TzCardManager {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Always TZ_CARD_SCENE_SH, read at construction; it is used both to filter mCoinTasks and as
	 * the AdConfig scene.
	 */
	private int mTaskType;

	/**
	 * String form of the last loaded position id; null until the private getCardAd has run.
	 */
	private String mPosId;

	private AdManagerImpl adManager;
	private CoinManager mCoinManager;
	/**
	 * Written only by a successful getTaskCoin and read by the worker threads of getCardAd and
	 * submitBatchTask.
	 */
	private ArrayList<CoinTaskType> mCoinTasks;

	/**
	 * Public and not final; the constructor copies whatever value it holds at that moment.
	 */
	public static int TZ_CARD_SCENE_SH = 102;	// 卡片广告任务类型

	public TzCardManager(Context context) {
		this.mContext = context;
		this.mTaskType = TZ_CARD_SCENE_SH;

		adManager = new AdManagerImpl();
        mCoinManager = ManagerCreator.getManager(CoinManager.class);
		// Binds to the constructing thread's Looper, which must exist; onAdLoaded is delivered on
		// that thread.
		mHandler = new Handler();
	}

	/**
	 * 获取卡片广告列表
	 * @param accountId  用户ID，（可选、空字符串则取默认的用户ID）
	 * @param login_key  用户LoginKey
	 * @param adInfoListener  回调监听
	 */
	public void getCardAd(final String accountId , final String login_key , final AdCallback adInfoListener) {
		// Everything before the ad list (onFail, onTaskFail, onCoin, onNoData) is called on this
		// worker thread.
		new Thread(){
			@Override
			public void run() {
				try {
					if(mContext == null){
						if(adInfoListener != null){ adInfoListener.onFail("Context is Null"); }
						return;
					}
					int taskResult = getTaskCoin(accountId, login_key);
					// Failure is only reported. The ad request still goes ahead, using whatever
					// mCoinTasks held before, possibly null.
					if(taskResult != 0){
						if(adInfoListener != null){ adInfoListener.onTaskFail(taskResult,"GetTask Error"); }
						TzLogger.log("TzAppManager TaskError : "+taskResult);
					}

					// taskCoin ends as the first positive coin_num before the break. Example:
					// (coin 0, status 2), (coin 5, status 1) gives taskCoin 5, and the second task
					// is shown.
					int taskCoin = 0;
					ArrayList<CoinTask> showTaskList = new ArrayList<CoinTask>();
					if(mCoinTasks != null && mCoinTasks.size() > 0){
						for(CoinTaskType taskType : mCoinTasks){
							// Each CoinTaskType matching mTaskType adds at most one task with
							// task_status 1 to showTaskList.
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
						// With no cached tasks, the listener gets this onTaskFail and then the "no
						// item" one below.
						if(adInfoListener != null){ adInfoListener.onTaskFail(0,"Tasks result is null"); }
					}
					if(showTaskList == null || showTaskList.size()<=0){
						if(adInfoListener != null){ adInfoListener.onTaskFail(0,"Tasks no item for use"); }
					}
					// Reported even after task errors, with 0 when nothing matched, and before ads
					// are requested.
					if(adInfoListener != null){ adInfoListener.onCoin(taskCoin); }

					// Shares the static TzConstant.channel with TzAppManager, and looks it up only
					// while it is null or blank.
					if(TzConstant.channel == null || TzConstant.channel.trim().length()<=0){
						TzConstant.channel = TzUtils.getChannel(mContext);
					}
					Bundle bundle = new Bundle();
					bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), 5);
					bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), TzConstant.channel);
					// Same request as the download manager, 5 ads with checkParam given 5000, but
					// for the card scene.
					AdConfig adConfig = new AdConfig(mTaskType, bundle);
					adConfig = AdConfigManager.checkParam(adConfig, 5000l);
					AdRequestData requestData = AdConfigManager.getSimplePositionAdConfig(adConfig);
					if(requestData != null){
						// Resolves to the private int-based overload, not a recursive call to this
						// method.
						getCardAd(requestData.positionId, requestData.positionFormatTypes,adInfoListener);
					}else{
						if(adInfoListener != null){ adInfoListener.onNoData("AdRequestData is Null"); }
					}

				} catch (Exception e) {
					// Exceptions with a null message produce no callback, only a printed stack
					// trace.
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
		// Returns 0 on success or the GetTasks error code. A null or blank accountId uses
		// TzUtils.getAccountId.
		CoinRequestInfo request = new CoinRequestInfo();
		if(accountId == null || accountId.trim().length() <=0 ){
			request.accountId = TzUtils.getAccountId(mContext);
		}else{
			request.accountId = accountId;
		}
		request.loginKey = login_key;
		ArrayList<CoinTaskType> coinTaskTypes = new ArrayList<CoinTaskType>();
        Coin coin = new Coin();
        ArrayList<Integer> taskTypes = new ArrayList<Integer>();
        taskTypes.add(mTaskType);
        int result = mCoinManager.GetTasks(request , taskTypes , coin, coinTaskTypes);
		if(result != 0){
			return result;
		}

		// Reached only when result is 0, so an error keeps the previous mCoinTasks.
		mCoinTasks = coinTaskTypes;
		return result;
	}


	private ADCard mADCard;	// 闪厨卡片广告
	/**
	 * Creates the ADCard on first use; every later load and caller gets that same instance.
	 */
	public ADCard getRegisterViewForInteraction(){
		if(mADCard == null){
			mADCard = new ADCard();
		}
		return mADCard;
	}


	/**
	 * 获取卡片广告信息列表
	 */
	private void getCardAd(final int positionId , final List<Integer> formatTypes , final AdCallback adInfoListener){
		try {
			// Updated even when the Context check below returns early.
			mPosId = ""+positionId;
			if(mContext == null){
				if(adInfoListener != null){ adInfoListener.onFail("Context is Null"); }
				return;
			}
			List<AdID> list = new ArrayList<>();
			list.add(new AdID(positionId,null, 968,300));
			getRegisterViewForInteraction().load(mContext, new AdInfoListener() {
				@Override
				public void onAdLoaded(List<AdMetaInfo> adMetaInfos) {
					// Ad lists are moved to the Handler thread. Error, status, click and show
					// callbacks are forwarded on the SDK's calling thread.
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


	private void postAdList(final List<AdMetaInfo> adList ,final AdCallback adInfoListener){
		// mHandler is set in the constructor, so this post always runs.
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
	public void submitBatchTask(final String accountId , final String login_key  ,final TaskCallback taskListener) {
		new Thread(){
			@Override
			public void run() {
				try {
					CoinRequestInfo request = new CoinRequestInfo();
					if(accountId == null || accountId.trim().length() <=0 ){
						request.accountId = TzUtils.getAccountId(mContext);
					}else{
						request.accountId = accountId;
					}
					request.loginKey = login_key;
					
					// From each cached entry matching mTaskType, the first task with task_status 1
					// becomes one order in the batch.
					ArrayList<CoinTask> orders = new ArrayList<CoinTask>();
					// onNoCoinTask means no cached tasks at all. onNoTask below means tasks exist
					// but none is in status 1.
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
	                    // Fills addCoin and results in place; the listener receives neither.
	                    int result = mCoinManager.SubmitBatchTask(request, orders, addCoin, results);
	                    if (results != null) {
	                        results.size();
	                    }
	                    TzLogger.log("错误码：" + result);
	                    // A failure skips the refresh, leaving the same task statuses cached for
	                    // the next call.
	                    if (result != 0) {
	                    	if(taskListener != null){ taskListener.onSubmitError(result, "SubmitTask Error"); }
	                        return;
	                    }
	                	// Reported before the refresh; a failed refresh is only logged and keeps
	                	// the old cache.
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
					// Same null-message rule as getCardAd.
					if(taskListener != null && e != null && e.getMessage() != null) { taskListener.onException(e.getMessage()); }
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Reports a show event; each reporter ignores a null meta and prints exceptions instead of
	 * throwing them.
	 */
	public void submitShow(AdMetaInfo meta) {
		try {
			if(meta != null){
				// Carries mPosId, which is null if no card ad load has run yet.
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
				// Download events reuse the card task type 102 as their scene string.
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

		// Releases only adManager; mADCard and mCoinTasks remain set.
		if(adManager != null){
			adManager.release();
		}

	}
}
