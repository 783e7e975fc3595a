/*
 * Drives one rewarded-video scene per instance. It fetches that scene's coin tasks for an account,
 * picks a claimable task, builds an ad request and loads a RewardVideo; it later reports ad events
 * and submits the earned task. getVideoAd works on a background thread and stores the fetched list
 * in mCoinTasks, which submitBatchTask reads later, so a submit finds tasks only after a fetch has
 * succeeded. The RewardVideo is created once and kept in mRewardVedio, and mPosId keeps the last
 * loaded position id; the submit* reporting methods read both. The Handler is used only to deliver
 * the loaded callback.
 */
package com.evnovan.tz.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.BatchTaskListener;
import unnamed.RewardVideoListener;
import unnamed.TzLog;
import unnamed.TzUtils;

public class TzVideoManager {
    /**
     * Scene used when the constructor gets a type of zero or less; TZ_VIDEO_SCENE_GDT is an
     * alternative a caller can pass.
     */
    public static int TZ_VIDEO_SCENE_SH = 104;
    public static int TZ_VIDEO_SCENE_GDT = 131;

    private Context mContext;
    private CoinManager mCoinManager;
    private Handler mHandler;
    private int mTaskType;
    private String mPosId;
    private RewardVideo mRewardVedio;
    /**
     * Last task list for which GetTasks returned 0; a failed refresh leaves the previous list in
     * place.
     */
    private ArrayList<CoinTaskType> mCoinTasks;
    private AdManagerImpl adManager;

    /**
     * The Handler is created here, so it is bound to the Looper of the thread that builds the
     * instance, which needs one.
     */
    public TzVideoManager(final Context context, final int type) {
        mContext = context;
        mTaskType = type;
        // For example, type 0 or -1 becomes scene 104, while 131 is kept.
        if (mTaskType <= 0)
            mTaskType = TZ_VIDEO_SCENE_SH;
        adManager = new AdManagerImpl();
        mCoinManager = ManagerCreator.getManager(CoinManager.class);
        mHandler = new Handler();
    }

    /**
     * Returns at once and works on a new thread. Callbacks run in this order: task errors, then
     * onTaskCoin, then either the ad request's outcome or onError. loaded is the only callback
     * posted through mHandler.
     */
    public void getVideoAd(final String accountId, final String login_key, final RewardVideoListener adInfoListener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (mContext == null) {
                        if (adInfoListener != null) {
                            adInfoListener.onError("Context is Null");
                        }
                        return;
                    }
                    // A failed fetch is reported but does not stop the flow; the ad still loads,
                    // and the scan below uses whatever mCoinTasks held before.
                    int taskResult = getTaskCoin(accountId, login_key);
                    if (taskResult != 0) {
                        if (adInfoListener != null) {
                            adInfoListener.onTaskError(taskResult, "GetTask Error");
                        }
                        TzLog.log("TzAppManager TaskError : " + taskResult);
                    }
                    ArrayList<CoinTask> alCoinTask = new ArrayList<CoinTask>();
                    int coinNum = 0;
                    // Within each task type matching mTaskType, it takes the first task with
                    // status 1 and stops there. coinNum takes the coin_num of the first non-null
                    // task, moving on while that value is zero or less. Example: tasks (coin_num
                    // 0, status 2) then (coin_num 50, status 1) give coinNum 50 and add the second
                    // task.
                    if (mCoinTasks != null && mCoinTasks.size() > 0) {
                        for (CoinTaskType taskType : mCoinTasks) {
                            if (taskType != null && taskType.task_type == mTaskType) {
                                if (taskType.coinTasks != null && taskType.coinTasks.size() > 0) {
                                    for (CoinTask coinTask : taskType.coinTasks) {
                                        if (coinNum <= 0 && coinTask != null) {
                                            coinNum = coinTask.coin_num;
                                        }
                                        if (coinTask != null && coinTask.task_status == 1) {
                                            alCoinTask.add(coinTask);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (adInfoListener != null) {
                            adInfoListener.onTaskError(0, "Tasks result is null");
                        }
                    }
                    // No claimable task only produces onTaskError. onTaskCoin and the ad load
                    // still follow, and alCoinTask is not used past this point.
                    if (alCoinTask == null || alCoinTask.size() <= 0) {
                        if (adInfoListener != null) {
                            adInfoListener.onTaskError(0, "Tasks no item for use");
                        }
                    }
                    // Can report 0 when no matching task had a positive coin_num.
                    if (adInfoListener != null) {
                        adInfoListener.onTaskCoin(coinNum);
                    }
                    // Fills the shared static channel once, so later requests from any instance
                    // reuse it.
                    if (TzConstant.channel == null || TzConstant.channel.trim().length() <= 0) {
                        TzConstant.channel = TzUtils.getChannel(mContext);
                    }
                    int adCount = 1;
                    Bundle extraInfo = new Bundle();
                    extraInfo.putInt(AdConfig.AD_KEY.AD_NUM.name(), adCount);
                    extraInfo.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), TzConstant.channel);
                    AdConfig adConfig2 = new AdConfig(mTaskType, extraInfo);
                    // The result of checkParam is kept instead of the config built above, because
                    // it may return a different object.
                    adConfig2 = AdConfigManager.checkParam(adConfig2, 5000L);
                    final AdRequestData requestData = AdConfigManager.getSimplePositionAdConfig(adConfig2);
                    if (requestData != null) {
                        // Only positionId is used by gotRewardVedio to build the AdID; a null
                        // request data ends the flow with onLoadError.
                        gotRewardVedio(requestData.positionId, requestData.positionFormatTypes, adInfoListener);
                    } else {
                        if (adInfoListener != null) {
                            adInfoListener.onLoadError("AdRequestData is Null");
                        }
                    }
                } catch (Exception e) {
                    // As in TzTmsdk.getCoinTasks, an exception with a null message reaches no
                    // listener.
                    if (adInfoListener != null && e != null && e.getMessage() != null) {
                        adInfoListener.onError(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Throws are not caught here; they land in the caller's catch. A blank accountId falls back to
     * TzUtils.getAccountId, but login_key is passed on even when blank, unlike
     * TzTmsdk.getCoinTasks.
     */
    private int getTaskCoin(String accountId, String login_key) throws Exception {
        CoinRequestInfo coinRequestInfo = new CoinRequestInfo();
        if (accountId == null || accountId.trim().length() <= 0) {
            coinRequestInfo.accountId = TzUtils.getAccountId(mContext);
        } else {
            coinRequestInfo.accountId = accountId;
        }
        coinRequestInfo.loginKey = login_key;
        ArrayList<CoinTaskType> alCoinTaskType = new ArrayList<CoinTaskType>();
        Coin objCoin = new Coin();
        ArrayList<Integer> taskTypes = new ArrayList<Integer>();
        // Asks only for the task type of this instance's scene.
        taskTypes.add(mTaskType);
        if (mCoinManager == null)
            mCoinManager = ManagerCreator.getManager(CoinManager.class);
        int result = mCoinManager.GetTasks(coinRequestInfo, taskTypes, objCoin, alCoinTaskType);
        // On failure mCoinTasks is left untouched and the SDK's error code is returned.
        if (result != 0) {
            return result;
        }
        mCoinTasks = alCoinTaskType;
        return result;
    }

    /**
     * Creates the RewardVideo on first use and then always returns the same object. Later loads
     * reuse it, and submitShow and submitClick inspect it.
     */
    public RewardVideo getRegisterViewForInteraction() {
        if (mRewardVedio == null) {
            mRewardVedio = new RewardVideo();
        }
        return mRewardVedio;
    }

    /**
     * mPosId is set before the context check, so reporting uses this position even when the load
     * is skipped.
     */
    private void gotRewardVedio(int posId, List<Integer> ids, final RewardVideoListener adInfoListener) {
        try {
            mPosId = posId + "";
            if (mContext == null) {
                if (adInfoListener != null) {
                    adInfoListener.onError("Context is Null");
                }
                return;
            }
            RewardVideo manager = getRegisterViewForInteraction();
            List<AdID> posIds = new ArrayList<>();
            // The AdID passed to load is this one; the posIds list is built but not handed to the
            // SDK.
            AdID id = new AdID(posId, null, 968, 300);
            posIds.add(id);
            // Only loaded goes through mHandler; the other callbacks are forwarded on whatever
            // thread the SDK calls them.
            manager.load(new RewardVideo.RVListener() {

                @Override
                public void loaded() {
                    postVedioLoaded(adInfoListener);
                }

                @Override
                public void onAdError(ADError error) {
                    if (adInfoListener != null) {
                        adInfoListener.onAdError(error);
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (adInfoListener != null) {
                        adInfoListener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoPlay() {
                    if (adInfoListener != null) {
                        adInfoListener.onVideoPlay();
                    }
                }

                @Override
                public void onClick() {
                    if (adInfoListener != null) {
                        adInfoListener.onClick();
                    }
                }

                @Override
                public void onClose() {
                    if (adInfoListener != null) {
                        adInfoListener.onClose();
                    }
                }

            }, mContext, id);
        } catch (Exception e) {
            if (adInfoListener != null && e != null && e.getMessage() != null) {
                adInfoListener.onError(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * When mHandler is null the loaded event is dropped; the constructor always sets it.
     */
    private void postVedioLoaded(final RewardVideoListener vedioListener) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (vedioListener != null) {
                        vedioListener.loaded();
                    }
                }
            });
        }
    }

    /**
     * With info, reports through the meta-info overload. Without info, it takes the package and
     * app name from the RewardVideo's ad model, or "not" when no model is there. With neither info
     * nor a RewardVideo, nothing is reported.
     */
    public void submitShow(AdMetaInfo info) {
        try {
            if (info != null) {
                TzUtils.reportAdEvent(mContext, info, "" + mTaskType, "show", mPosId);
            } else {
                if (mRewardVedio != null) {
                    // no meta info: read the ad model from the SDK's private field "hi"
                    Field a = mRewardVedio.getClass().getDeclaredField("hi");
                    // getDeclaredField sees only RewardVideo's own fields. If the field is
                    // missing, NoSuchFieldException goes to the catch and nothing is reported.
                    a.setAccessible(true);
                    Object o = a.get(mRewardVedio);
                    // The instanceof test also rejects null, so a model not yet set falls to the
                    // "not" report.
                    if (o != null && o instanceof AdDisplayModel) {
                        AdDisplayModel fo = (AdDisplayModel) o;
                        String packageName = fo.packageName;
                        String appName = fo.text2;
                        TzUtils.reportAdEvent(mContext, packageName, appName, "" + mTaskType, "show", mPosId);
                    } else {
                        TzUtils.reportAdEvent(mContext, "not", "not", "" + mTaskType, "show", mPosId);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors submitShow with event "click", including the reflective fallback and the silent case
     * with no RewardVideo.
     */
    public void submitClick(AdMetaInfo info) {
        try {
            if (info != null) {
                TzUtils.reportAdEvent(mContext, info, "" + mTaskType, "click", mPosId);
            } else {
                if (mRewardVedio != null) {
                    // no meta info: read the ad model from the SDK's private field "hi"
                    Field a = mRewardVedio.getClass().getDeclaredField("hi");
                    a.setAccessible(true);
                    Object o = a.get(mRewardVedio);
                    if (o != null && o instanceof AdDisplayModel) {
                        AdDisplayModel fo = (AdDisplayModel) o;
                        String packageName = fo.packageName;
                        String appName = fo.text2;
                        TzUtils.reportAdEvent(mContext, packageName, appName, "" + mTaskType, "click", mPosId);
                    } else {
                        TzUtils.reportAdEvent(mContext, "not", "not", "" + mTaskType, "click", mPosId);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike show and click, the download and install events below have no fallback; a null info
     * reports nothing.
     */
    public void submitStartDownload(AdMetaInfo info) {
        try {
            if (info != null)
                TzUtils.reportAdEvent(mContext, info, "" + mTaskType, "down_start", mPosId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as submitStartDownload, with event "down_succeed".
     */
    public void submitDownloadFinish(AdMetaInfo info) {
        try {
            if (info != null)
                TzUtils.reportAdEvent(mContext, info, "" + mTaskType, "down_succeed", mPosId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, with event "install".
     */
    public void submitInstall(AdMetaInfo info) {
        try {
            if (info != null)
                TzUtils.reportAdEvent(mContext, info, "" + mTaskType, "install", mPosId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, with event "active".
     */
    public void submitActive(AdMetaInfo info) {
        try {
            if (info != null)
                TzUtils.reportAdEvent(mContext, info, "" + mTaskType, "active", mPosId);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; it reads the task list from the last successful fetch rather than fetching
     * first. An empty or null list gives onNoPointTasks, and a list with no status-1 task of this
     * scene gives onNoTasks.
     */
    public void submitBatchTask(final String accountId, final String login_key, final BatchTaskListener taskListener) {
        Thread submitThread = new Thread() {
            @Override
            public void run() {
                try {
                    CoinRequestInfo entry = new CoinRequestInfo();
                    // Same blank-accountId fallback as getTaskCoin, so both use the same account.
                    if (accountId != null && accountId.trim().length() > 0) {
                        entry.accountId = accountId;
                    } else {
                        entry.accountId = TzUtils.getAccountId(mContext);
                    }
                    entry.loginKey = login_key;
                    ArrayList<CoinTask> tasks = new ArrayList<CoinTask>();
                    // Collects at most one claimable task per matching task type, the same pick as
                    // getVideoAd.
                    if (mCoinTasks != null && mCoinTasks.size() > 0) {
                        for (CoinTaskType taskType : mCoinTasks) {
                            if (taskType != null && taskType.task_type == mTaskType) {
                                if (taskType.coinTasks != null && taskType.coinTasks.size() > 0) {
                                    for (CoinTask coinTask : taskType.coinTasks) {
                                        if (coinTask != null && coinTask.task_status == 1) {
                                            TzLog.log("提交任务的OrderId:" + coinTask.order_id);
                                            tasks.add(coinTask);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        TzLog.log("当前提交任务数量：" + tasks.size());
                        if (tasks.size() <= 0) {
                            if (taskListener != null)
                                taskListener.onNoTasks();
                            TzLog.log("没有可提交的任务");
                            return;
                        }
                        ArrayList<SubmitResultItem> rs = new ArrayList<SubmitResultItem>();
                        Coin coin = new Coin();
                        // rs receives per-task results; only its size is read, and the overall
                        // code alone decides success.
                        int code = mCoinManager.SubmitBatchTask(entry, tasks, coin, rs);
                        int size = 0;
                        if (rs != null) {
                            size = rs.size();
                        }
                        TzLog.log("错误码：" + code);
                        // A nonzero code returns early, so the list is not refreshed after a
                        // failed submit.
                        if (code != 0) {
                            if (taskListener != null)
                                taskListener.onSubmitError(code, "SubmitTask Error");
                            return;
                        } else {
                            if (taskListener != null)
                                taskListener.onSubmitSuccess();
                        }
                    } else {
                        if (taskListener != null)
                            taskListener.onNoPointTasks();
                        TzLog.log("没有积分任务");
                        return;
                    }
                    // After a successful submit it refetches so mCoinTasks reflects current
                    // statuses. A failure here is only logged, because the listener has already
                    // had onSubmitSuccess.
                    int result = getTaskCoin(accountId, login_key);
                    if (result != 0) {
                        TzLog.log("TzAppManager TaskError Refresh: " + result);
                    }
                } catch (Exception e) {
                    if (taskListener != null && e != null && e.getMessage() != null) {
                        taskListener.onException(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        };
        submitThread.start();
    }

    /**
     * Releases only the AdManagerImpl; the cached RewardVideo, the Handler and mCoinTasks are left
     * as they are.
     */
    public void release() {
        if (adManager != null)
            adManager.release();
    }

}
