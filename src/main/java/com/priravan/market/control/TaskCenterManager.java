/*
 * Keeps one shared, in-memory copy of the user's reward tasks and drives every step of completing
 * them. Submit methods send a completion through a protocol object, usually on CommonTaskExecutor.
 * A result of sync 0 is applied at once, sync 1 starts delayed polling of
 * GetSyncTaskResultProtocol (capped by TASK_INFOS_ASYNREQUEST_CNT), and sync -1 may toast or force
 * a task-list refresh. Applying a result updates the cached TaskInfo counts, adds points through
 * GlobalData, queues a full-screen overlay animation and notifies the registered observers. App
 * install and open events are first stored per package in TableSoftTask or
 * TableWellChoosenSubLimit, and those rows decide whether an install-open task may be submitted. A
 * repeating AlarmManager alarm and TaskResultService intents provide the heartbeat, and most entry
 * points return early while mDataPref.isTZSDK_ON() is true.
 */
package com.priravan.market.control;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.app.TaskResultService;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SoftLimitTaskInfo;
import com.priravan.market.model.SoftTaskInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.model.TaskResultInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.TaskSoftInstallOpenProtocol;
import com.priravan.market.net.protocol.tms.GetSyncTaskResultProtocol;
import com.priravan.market.net.protocol.tms.GetUserDownloadSoftsProtocol;
import com.priravan.market.net.protocol.tms.GetUserNoLoginTasksProtocol;
import com.priravan.market.net.protocol.tms.GetUserTasksProtocol;
import com.priravan.market.net.protocol.tms.GetUserWellChoosenSoftStepStatusList;
import com.priravan.market.net.protocol.tms.UserBindTelTaskProtocol;
import com.priravan.market.net.protocol.tms.UserInviteCodeTaskProtocol;
import com.priravan.market.net.protocol.tms.UserInviteInstallTaskProtocol;
import com.priravan.market.net.protocol.tms.UserMarketUpdateTaskProtocol;
import com.priravan.market.net.protocol.tms.UserSignTaskProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableSoftTask;
import com.priravan.market.persist.db.TableTaskDownSoft;
import com.priravan.market.persist.db.TableWellChoosenSubLimit;
import com.priravan.market.ui.AccountPersonalActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.TaskWellChoosenActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.WordBreakTextView;
import com.priravan.market.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a GlobalDataObserver it takes over the task list whenever GlobalData reports user-center info
 * (uCenterInfoNotify). As a MarketUpdateObserver it records the current version code when
 * AppManager reports a market update (onMarketUpdate).
 */
public class TaskCenterManager implements GlobalData.GlobalDataObserver, AppManager.MarketUpdateObserver {
    /**
     * Result flag that makes every submit and poll path call enForceErrorTaskData, which reloads
     * the task list at once and ignores the refresh interval. Some paths compare against the
     * literal 53003 instead of this constant; the value is the same.
     */
    public static final int TASK_INFO_NEED_REFRESH = 53003;
    public static final String T_BIND_TEL = "T4"; //绑定手机任务
    public static final String T_SHARE_APP = "T5"; //分享应用任务
    public static final String T_COMMENT_APP = "T6"; //评论应用任务
    public static final String T_GIFT = "T7"; //领取礼包任务
    public static final String T_FAVORITE = "T8"; //收藏应用任务
    public static final String T_SOFT_NORMAL = "T9"; //普通应用任务
    public static final String T_UPDATE_MARKET = "T10"; //升级应用任务
    public static final String T_INVITE_CODE = "T11"; //登记邀请码任务
    public static final String T_REPLY_ALL_TALK = "T12"; //全部互动
    public static final String T_COMMENT_SUBJECT = "T13"; //新闻评论
    public static final String T_SCAN_NEWS = "T14"; //浏览新闻
    public static final String T_INVITE_INSTALL = "T3"; //邀请好友安装任务
    /**
     * Lower bound on the refresh interval in getRefreshDeltaTime: 8 seconds, so a small
     * server-supplied interval cannot make the list reload more often than that.
     */
    private static final long TASK_DEFAUL_REFRESH_MIN_TIME = 8 * 1000;
    /**
     * Refresh interval used when DataPref stores no interval (0): 15 minutes, or 900000 ms.
     */
    private static final long TASK_DEFAUL_REFRESH_TIME = 15 * 60 * 1000;
    /**
     * Meaning of a task's totalNum / totalQty: 1 means the task is done in one step.
     * T_NONE_LIMIT_COUNT (-1) means there is no limit, so the task never counts as finished in
     * selectTaskInfos or isTaskUnfinished.
     */
    public static final int T_LIMIT_COUNT_ONE = 1;
    public static final int T_NONE_LIMIT_COUNT = -1;
    public static final String T_SIGN = "T1"; //签到任务
    public static final String T_WELL_CHOSEN = "T2"; //精选应用任务
    /**
     * Page size for the one page of tasks requested by initData and initNoLoginData; tasks past
     * the first 50 are never fetched.
     */
    public static final int TASK_INFOS_SIZE = 50;
    /**
     * Upper bound on how many times an asynchronous result is polled. It is compared with
     * TaskResultInfo.getCount(), which is incremented once per "still pending" reply.
     */
    public static final int TASK_INFOS_ASYNREQUEST_CNT = 50;
    /**
     * Lazily created singleton, built from the application context of the first caller.
     */
    private static TaskCenterManager mInstance;
    private static Object instanceLock = new Object();
    /**
     * 在任务中心在登录成功的情况
     */
    public static final int TYPE_TASKCENTER_LOGIN = 1;
    /**
     * 在用户中心在登录成功的情况
     */
    public static final int TYPE_USERCENTER_LOGIN = 2;
    /**
     * 在管理中心在登录成功的情况
     */
    public static final int TYPE_MANAGEGROUP_LOGIN = 3;
    /**
     * The task the user was working on when sent to log in. onLoginContinueTask reads it after
     * login to decide which login observers to notify.
     */
    private volatile TaskInfo mTaskInfo;
    /**
     * Cached task list. It is replaced as a whole reference under mTaskInfosLock, never changed in
     * place here, and readers iterate over a copy so a concurrent swap cannot break their loop.
     */
    private volatile List<TaskInfo> mTaskInfos = new ArrayList<TaskInfo>();
    /**
     * Finished and unfinished views rebuilt on each getListData call; selectTaskInfos fills
     * whichever one the call just created.
     */
    private volatile List<TaskInfo> mTaskFinished = null;
    private volatile List<TaskInfo> mTaskUnfinished = null;
    private volatile Boolean isWellChoosenVisible = false;
    /**
     * One-shot flag: when true, the next initData refresh is skipped and the flag is reset to
     * false.
     */
    private volatile boolean isLoginRefreshed = false; // 登陆前是否被刷新
    /**
     * Set after a successful no-login load, or after a regular (not forced) logged-in refresh.
     */
    private volatile boolean isNoLoginInitRefresh = false; // 未登陆前是否被刷新
    /**
     * Pending activity for the bind-phone submission. uCenterInfoNotify uses it once, then clears
     * it; submitMarketUpdateTask also uses it to show toasts and to host polling.
     */
    private volatile MarketBaseActivity activity = null; // 传入最新的Activity,用于绑定手机任务的完成Toast显示
    /**
     * Read once by uCenterInfoNotify when the pending activity is AccountTransactionsActivity,
     * deciding whether the bind-phone result shows its animation; reset to false after that use.
     */
    private boolean isSmsRegister = false;
    private boolean isLoginCotinued = false;
    private Context mContext;
    private List<OnTaskInfoChangedObserver> mObservers;
    /**
     * Never filled in this class; the three per-type login lists below hold the observers, and
     * this map only serves as the shared lock for them.
     */
    private Map<Integer, List<OnActivityLoginObserver>> mLoginObservers;
    private List<OnActivityLoginObserver> mTaskLoginObservers;
    private List<OnActivityLoginObserver> mUserLoginObservers;
    private List<OnActivityLoginObserver> mManageLoginObservers;
    private List<OnTaskInfoDataRefreshObserver> mTaskInfoDataRefreshObservers;
    /**
     * Guards the swap of mTaskInfos together with isTaskInfoInited, so the two change as a pair.
     */
    private Object mTaskInfosLock = new Object();
    private volatile boolean isWellChoosenRequest = false;
    /**
     * Pending overlay texts. While the first one is on screen it stays at the head of the queue;
     * it is polled when its timer fires (see taskFinishedShow).
     */
    private volatile Queue<ToastBean> mFinishedAnimQueue = new LinkedList<ToastBean>();
    /**
     * Server time (JSONProtocol.currentServerTMS) of the last accepted task list. 0 makes the next
     * check treat the list as stale.
     */
    private long mTaskRefreshTime = 0;
    private boolean isTaskInfoInited = false;
    /**
     * Apps already counted for the well-chosen task, mirrored from TableTaskDownSoft;
     * isDownloadedSoft searches it.
     */
    private List<AppInfo> mAppWellChoosenFinish = new ArrayList<AppInfo>();
    private List<OnWebMasterTaskConfig> mAppDetailMasterTak;
    /**
     * Soft tasks whose install-open submission is in flight. It blocks a second post for an equal
     * SoftTaskInfo, and the list is synchronized because executor threads add and remove entries.
     */
    private List<SoftTaskInfo> mSoftTaskPost = Collections.synchronizedList(new ArrayList<SoftTaskInfo>());
    /**
     * Alarm target for the heartbeat. It is built once so that registerHeartbeatAlarm and
     * stopHeartbeatRequest cancel the same PendingIntent.
     */
    private PendingIntent mHeartbeatIntent;
    private DataPref mDataPref;

    private TaskCenterManager(Context context) {
        mContext = context.getApplicationContext(); // the finish overlay posts through it as the MarketApplication
        mObservers = new ArrayList<OnTaskInfoChangedObserver>();
        mLoginObservers = new HashMap<Integer, List<OnActivityLoginObserver>>();
        mTaskLoginObservers = new ArrayList<OnActivityLoginObserver>();
        mUserLoginObservers = new ArrayList<OnActivityLoginObserver>();
        mManageLoginObservers = new ArrayList<OnActivityLoginObserver>();
        mTaskInfoDataRefreshObservers = new ArrayList<OnTaskInfoDataRefreshObserver>();
        mAppDetailMasterTak = new ArrayList<OnWebMasterTaskConfig>();
        GlobalData.getInstance().registerGlobalDataObserver(this);
        AppManager.getInstance(mContext).setmMarketUpdateObserver(this);
        // Clears the persisted "alarm running" flag whenever the manager is created, so the next
        // startIfNeeded sends the start intent to TaskResultService again.
        DataPrefBranch.getInstance(mContext).setHeartbeatTaskResultAlarmRunning(false);
        Intent intent = new Intent(mContext, TaskResultService.class);
        intent.putExtra("OPT_TYPE", 1);
        // Request code 0 and FLAG_UPDATE_CURRENT with OPT_TYPE 1, the same extra that
        // startIfNeeded sends to the service.
        mHeartbeatIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mDataPref = DataPref.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used. The null check happens outside the lock and is not
     * repeated inside it.
     */
    public static TaskCenterManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (instanceLock) {
                mInstance = new TaskCenterManager(context);
            }
        }
        return mInstance;
    }

    public boolean getWellChoosenVisible() {
        return isWellChoosenVisible;
    }

    public TaskInfo getTaskInfo() {
        return mTaskInfo;
    }

    public boolean isLoginCotinued() {
        return isLoginCotinued;
    }

    public void setLoginCotinued(boolean isLoginCotinued) {
        this.isLoginCotinued = isLoginCotinued;
    }

    public void setWellChoosenVisible(boolean isVisible) {
        this.isWellChoosenVisible = isVisible;
    }

    /**
     * Stores the task to continue after login; see onLoginContinueTask.
     */
    public void setTaskInfo(TaskInfo taskInfo) {
        mTaskInfo = taskInfo;
    }

    public boolean isLoginRefresh() {
        return isLoginRefreshed;
    }

    public void setLoginRefresh(boolean loginRefresh) {
        isLoginRefreshed = loginRefresh;
    }

    public boolean isNoLoginInitRefresh() {
        return isNoLoginInitRefresh;
    }

    public void setNoLoginInitRefresh(boolean noLoginInitRefresh) {
        isNoLoginInitRefresh = noLoginInitRefresh;
    }

    /**
     * Chooses the task-list refresh interval in milliseconds. A stored 0 gives 900000 (15 min), a
     * stored 5000 is raised to 8000, and a stored 20000 is returned as is.
     */
    private long getRefreshDeltaTime() {
        DataPref pref = DataPref.getInstance(mContext);
        long taskRefreshDeltaTime = pref.getTaskRefreshDeltaTime();
        if (taskRefreshDeltaTime != 0) {
            long time1 = pref.getTaskRefreshDeltaTime();
            if (time1 >= TASK_DEFAUL_REFRESH_MIN_TIME) {
                return time1;
            }
            return TASK_DEFAUL_REFRESH_MIN_TIME;
        } else {
            return TASK_DEFAUL_REFRESH_TIME;
        }
    }

    public MarketBaseActivity getBindTelActivity() {
        return activity;
    }

    public void setBindTelActivity(MarketBaseActivity bindTelActivity) {
        activity = bindTelActivity;
    }

    public void setSmsRegister(boolean isSmsRegister) {
        this.isSmsRegister = isSmsRegister;
    }

    public boolean isTaskInfoInited() {
        return isTaskInfoInited;
    }

    public synchronized void submitInviteCodeStart() {
    }

    /**
     * 用户登陆提交绑定手机任务
     */
    public synchronized void submitBindTel(final MarketBaseActivity context, final String bindTel, final Boolean isAnimShow) {
        // Only scheduling happens under the method's lock; the network request runs later on
        // CommonTaskExecutor. A null activity, an empty phone number or TZSDK mode ends the call
        // without a request.
        if ((context == null) || StringUtils.isEmpty(bindTel) || mDataPref.isTZSDK_ON()) {
            return;
        }
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskResultInfo resultInfo = new TaskResultInfo();
                // Looks up the current bind-phone task in the cache. If the task is not in the
                // list, nothing is sent.
                TaskInfo info = getInstance(context).getTaskInfo(TaskCenterManager.T_BIND_TEL);
                if (info != null) {
                    // This check uses the server-side finished count and an exact equality with
                    // the total. The sign task below compares getFinishedNum instead.
                    if (info.getFinishedNumServer() == info.getTotalNum()) { //已完成
                        return;
                    }
                    UserBindTelTaskProtocol protocol = new UserBindTelTaskProtocol(context);
                    protocol.setPath(PathAnalysis.getPath());
                    // The request returns a status code, and only 200 is handled.
                    // resultInfo.getSync() then selects an immediate update, polling, or the error
                    // path.
                    int pc = protocol.setInput(info.getId(), bindTel, info.getUpdateTime()).setOutput(resultInfo).request();
                    if (pc == 200) {
                        if (resultInfo.getSync() == 0) { //同步
                            updateBindTelTaskInfo(resultInfo, context, isAnimShow);
                        } else if (resultInfo.getSync() == 1) { //异步
                            LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                            getAsynResult(resultInfo, context, isAnimShow);
                        } else if (resultInfo.getSync() == -1) { //服务器回复错误报错
                            LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                            // Only the flags listed in isNeedToast produce the generic error
                            // toast; any other error flag is silent.
                            if (isNeedToast(resultInfo.getFlag())) {
                                context.showToastSafe(context.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                            }
                            if (resultInfo.getFlag() == 53003) {
                               enForceErrorTaskData();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Returns at once for a null activity or TZSDK mode. The login check (user name present) and
     * the task lookup happen on the executor thread just before the request.
     */
    public synchronized void submitSignTask(final MarketBaseActivity activity) {
        if (activity == null||mDataPref.isTZSDK_ON()) {
            return;
        }
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskInfo info = getTaskInfo(TaskCenterManager.T_SIGN);
                if ((info != null) && !DataPref.getInstance(activity).userNameIsEmpty()) {
                    // A sign task whose finished count already equals its total is not submitted
                    // again.
                    if (info.getFinishedNum() == info.getTotalNum()) { //已完成
                        return;
                    }
                    TaskResultInfo resultInfo = new TaskResultInfo();
                    UserSignTaskProtocol protocol = new UserSignTaskProtocol(activity);
                    protocol.setPath(PathAnalysis.getPath());
                    int pc = protocol.setInput(info.getId(), info.getUpdateTime()).setOutput(resultInfo).request();
                    if (pc == 200) {
                        if (resultInfo.getSync() == 0) { //同步
                            updateSignTaskInfo(resultInfo, activity);
                        } else if (resultInfo.getSync() == 1) { //异步
                            // Sign results that arrive asynchronously never animate the bind-phone
                            // branch; the false flag only matters if the polled result turns out
                            // to be T4.
                            getAsynResult(resultInfo, activity, false);
                        } else if (resultInfo.getSync() == -1) { //服务器回复错误报错
                            LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                            if (isNeedToast(resultInfo.getFlag())) {
                                activity.showToastSafe(activity.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                            }
                            if(resultInfo.getFlag() == TASK_INFO_NEED_REFRESH){
                               enForceErrorTaskData();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the other submit methods, this one performs its request on the calling thread rather
     * than through CommonTaskExecutor. Nothing happens unless an inviter pid is stored.
     */
    public synchronized void submitInviteTask(MarketBaseActivity activity) {
        if (activity == null||mDataPref.isTZSDK_ON()) {
            return;
        }
        if (!StringUtils.isEmpty(DataPref.getInstance(activity).getInviteInstallPid())) {
            // When the stored inviter pid equals the user's own pid, no request is sent and only
            // the stored inviter pid is cleared.
            if (DataPref.getInstance(activity).getInviteInstallPid().equals(DataPref.getInstance(activity).getPID())) { //邀请人的pid和自己的pid相同
                updateInviteInstallTaskInfo(null);
            } else {
                TaskInfo info = getInstance(activity).getTaskInfo(T_INVITE_INSTALL);
                if (info != null) {
                    TaskResultInfo resultInfo = new TaskResultInfo();
                    UserInviteInstallTaskProtocol protocol = new UserInviteInstallTaskProtocol(activity);
                    int pc = protocol.setInput(info.getId(), info.getUpdateTime()).setOutput(resultInfo).request();
                    if (pc == 200) {
                        if (resultInfo.getSync() == 0) { //同步
                            updateInviteInstallTaskInfo(resultInfo);
                        } else if (resultInfo.getSync() == 1) { //异步
                            getAsynResult(resultInfo, activity, true);
                        } else if (resultInfo.getSync() == -1) { //服务器回复错误报错
                            LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                            if (isNeedToast(resultInfo.getFlag())) {
                                activity.showToastSafe(activity.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                            }
                            if(resultInfo.getFlag() == TASK_INFO_NEED_REFRESH){
                               enForceErrorTaskData();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point when an app is installed and opened. An empty package name, no logged-in user or
     * TZSDK mode ends the call. The rest runs on CommonTaskExecutor: check eligibility from the
     * stored timestamps, pick the task by soft type, post once, then apply, poll or drop the
     * result.
     */
    public synchronized void submitSoftInstallOpenTask(final String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return;
        }
        if (DataPref.getInstance(mContext).userNameIsEmpty()||mDataPref.isTZSDK_ON()) {
            return;
        }
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // isSubmitSoftTask returns a two-slot array: slot 0 holds a Boolean for
                // eligibility, and slot 1 holds the stored SoftTaskInfo or null when the package
                // has no row.
                Object[] objs = isSubmitSoftTask(pkg);
                if (objs == null || objs.length <= 1 || objs[0] == null || objs[1] == null) {
                    return;
                }
                // Turns slot 0 into text and parses it, so only the value true ("true") continues.
                String bl = objs[0] + "";
                if (StringUtils.isEmpty(bl)) {
                    return;
                }
                if (Boolean.parseBoolean(bl) && (objs[1] instanceof SoftTaskInfo)) {
                    SoftTaskInfo sInfo = (SoftTaskInfo) (objs[1]);
                    // An equal entry already in mSoftTaskPost means a submission or poll for it is
                    // still running, so this call stops.
                    if (mSoftTaskPost.contains(sInfo)) {
                        LogUtils.w("Pkg:" + sInfo.getPkgName() + " has posted!!");
                        return;
                    } else {
                        TaskInfo info = null;
                        // Soft type 0 maps to the normal app task (T9) and 1 to the well-chosen
                        // task (T2); any other type is not submitted.
                        if (sInfo.getSoftType() == 0) {
                            info = getTaskInfo(T_SOFT_NORMAL);
                        } else if (sInfo.getSoftType() == 1) {
                            info = getTaskInfo(T_WELL_CHOSEN);
                        } else {
                            return;
                        }
                        if (info != null) {
                            // Marked as in flight before the request. Every end state clears the
                            // mark: sync success, error, non-200 status, and for the async branch
                            // the poller's own completion, error, non-200 or poll-cap exit.
                            mSoftTaskPost.add(sInfo);
                            TaskResultInfo resultInfo = new TaskResultInfo();
                            TaskSoftInstallOpenProtocol protocol = new TaskSoftInstallOpenProtocol(mContext);
                            JSONObject jsonObj = new JSONObject();
                            try {
                                // The task id goes into the extra JSON as a string.
                                jsonObj.put("taskId", String.valueOf(info.getId()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            protocol.setInput(sInfo, jsonObj).setOutput(resultInfo);
                            int pc = protocol.request();
                            if (pc == 200) {
                                if (resultInfo.getSync() == 0) { //同步
                                    if (sInfo.getSoftType() == 1) {
                                        updateWellChoosenTaskInfo(resultInfo, sInfo);
                                    } else if (sInfo.getSoftType() == 0) {
                                        updateSoftNormalTaskInfo(resultInfo, sInfo);
                                    }
                                    mSoftTaskPost.remove(sInfo);
                                } else if (resultInfo.getSync() == 1) { //异步
                                    getAsynResult(resultInfo, sInfo, sInfo.getSoftType());
                                } else if (resultInfo.getSync() == -1) { //服务器回复错误报错
                                    LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                    if (getInstance(mContext).isNeedToast(resultInfo.getFlag())) {
                                        ((MarketApplication) mContext.getApplicationContext()).showToastSafe(mContext.getResources().getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                                    }
                                    // Flag 53004 removes the package's stored row so it is not
                                    // offered again. SoftLimitTaskInfo is tested before
                                    // SoftTaskInfo because a limit entry is also a SoftTaskInfo
                                    // and would otherwise go to the wrong table.
                                    if (resultInfo.getFlag() == 53004) { //限制下载的软件不可以
                                        String queryArgs = pkgNameSelection(pkg);
                                        if (sInfo instanceof SoftLimitTaskInfo) {
                                            TableWellChoosenSubLimit.getInstance(mContext).remove(queryArgs);
                                        } else if (sInfo instanceof SoftTaskInfo) {
                                            TableSoftTask.getInstance(mContext).remove(queryArgs);
                                        }
                                    } else if (resultInfo.getFlag() == TASK_INFO_NEED_REFRESH) {
                                        getInstance(mContext).enForceErrorTaskData();
                                    }
                                    mSoftTaskPost.remove(sInfo);
                                }
                            } else {
                                mSoftTaskPost.remove(sInfo);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * 提交市场升级任务
     */
    public synchronized void submitMarketUpdateTask() {
        // Submits only when an old version code was recorded (non-zero) and is below the running
        // version. For example, old 120 and current 125 submits, while old 125 and current 125
        // returns. The request runs on the calling thread.
        int mu = DataPref.getInstance(mContext).getMarketUpdateOldVersion();
        LogUtils.e(DataPref.getInstance(mContext).getMarketUpdateOldVersion() + "submit");
        if (mu == 0 || mu >= MarketApplication.getVersionCode()||mDataPref.isTZSDK_ON()) {
            return;
        }
        TaskResultInfo resultInfo = new TaskResultInfo();
        UserMarketUpdateTaskProtocol protocol = new UserMarketUpdateTaskProtocol(mContext);
        protocol.setOutput(resultInfo);
        // Copies the pending activity into a final local, because uCenterInfoNotify may set the
        // field to null while this request is running.
        final MarketBaseActivity activity = this.activity;
        int pc = protocol.request();
        if (pc == 200) {
            if (resultInfo.getSync() == 0) { //同步
                updateMarketUpdateTaskInfo(resultInfo);
            } else if (resultInfo.getSync() == 1) { //异步
                LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                // If no activity is pending, the async overload returns at once, so the result is
                // not polled and the update prefs are not cleared.
                getAsynResult(resultInfo, activity, true);
            } else if (resultInfo.getSync() == -1) { //服务器回复错误报错
                LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                if (activity != null && isNeedToast(resultInfo.getFlag())) {
                    activity.showToastSafe(activity.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                }
                if (resultInfo.getFlag() == TASK_INFO_NEED_REFRESH) {
                    enForceErrorTaskData();
                }
            }
        }
    }

    /**
     * 获取异步通知返回信息
     */
    private void getAsynResult(final TaskResultInfo resultInfo, final SoftTaskInfo sTaskInfo, final Integer softType) {
        // Polling for install-open results. Each round waits getQueryWait() seconds on the
        // application's handler (3 gives 3000 ms), then queries on CommonTaskExecutor. A reply
        // flag of 1 applies the result, 0 schedules another round, and any other flag is an error.
        // Once getCount() reaches 50 the entry leaves mSoftTaskPost and polling stops.
        if (resultInfo.getCount() >= TASK_INFOS_ASYNREQUEST_CNT) {
            mSoftTaskPost.remove(sTaskInfo);
            return;
        }
        ((MarketApplication) (mContext.getApplicationContext())).postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        TaskResultInfo resultInfo1 = new TaskResultInfo();
                        GetSyncTaskResultProtocol protocol = new GetSyncTaskResultProtocol(mContext);
                        // Sends the sync log id together with the number of polls made so far.
                        int pc = protocol.setInput(resultInfo.getSyncLogid(), resultInfo.getCount()).setOutput(resultInfo1).request();
                        if (pc == 200) {
                            int flag = resultInfo1.getFlag();
                            // Soft type 1 is applied as well-chosen and 0 as normal. As in the
                            // submit path, the in-flight mark is cleared after the update.
                            if (flag == 1) { //完成
                                if (softType == 1) {
                                    updateWellChoosenTaskInfo(resultInfo1, sTaskInfo);
                                } else if (softType == 0) {
                                    updateSoftNormalTaskInfo(resultInfo1, sTaskInfo);
                                }
                                mSoftTaskPost.remove(sTaskInfo);
                            } else if (flag != 0) { //错误
                                LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                if (getInstance(mContext).isNeedToast(flag)) {
                                    ((MarketApplication) mContext.getApplicationContext()).showToastSafe(mContext.getResources().getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                                }
                                if (flag == 53004) { //限制下载的软件不可以
                                    String queryArgs = pkgNameSelection(sTaskInfo.getPkgName());
                                    if (sTaskInfo instanceof SoftLimitTaskInfo) {
                                        TableWellChoosenSubLimit.getInstance(mContext).remove(queryArgs);
                                    } else if (sTaskInfo instanceof SoftTaskInfo) {
                                        TableSoftTask.getInstance(mContext).remove(queryArgs);
                                    }
                                } else if (flag == TASK_INFO_NEED_REFRESH) {
                                    getInstance(mContext).enForceErrorTaskData();
                                }
                                mSoftTaskPost.remove(sTaskInfo);
                            } else { //继续查询
                                // The count is raised on the original result object, not on the
                                // poll reply, so the cap counts every round of this submission.
                                resultInfo.IncreaseCount();
                                getAsynResult(resultInfo, sTaskInfo, softType);
                            }
                        } else {
                            mSoftTaskPost.remove(sTaskInfo);
                        }
                    }
                });
            }
        }, resultInfo.getQueryWait() * 1000);
    }

    /**
     * 获取任务异步返回信息
     */
    private void getAsynResult(final TaskResultInfo resultInfo, final MarketBaseActivity activity, final Boolean isAnimShow) {
        // Same polling loop as the soft variant, but hosted on the activity's handler. With no
        // activity there is nothing to post on, so it returns without polling. A completed reply
        // is applied by matching its type (T1, T3, T4, T11 or T10) to the update method of that
        // task.
        if (resultInfo.getCount() >= TASK_INFOS_ASYNREQUEST_CNT || activity == null) {
            return;
        }
        activity.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        TaskResultInfo resultInfo1 = new TaskResultInfo();
                        GetSyncTaskResultProtocol protocol = new GetSyncTaskResultProtocol(activity);
                        int pc = protocol.setInput(resultInfo.getSyncLogid(), resultInfo.getCount()).setOutput(resultInfo1).request();
                        if (pc == 200) {
                            int flag = resultInfo1.getFlag();
                            if (flag == 1) { //完成
                                // A completed reply whose type is none of these five is ignored.
                                if (T_SIGN.equals(resultInfo1.getType())) {
                                    updateSignTaskInfo(resultInfo1, activity);
                                } else if (T_INVITE_INSTALL.equals(resultInfo1.getType())) {
                                    updateInviteInstallTaskInfo(resultInfo1);
                                } else if (T_BIND_TEL.equals(resultInfo1.getType())) {
                                    updateBindTelTaskInfo(resultInfo1, activity, isAnimShow);
                                } else if (T_INVITE_CODE.equals(resultInfo1.getType())) {
                                    updateInviteCodeTaskInfo(resultInfo1, activity);
                                } else if (T_UPDATE_MARKET.equals(resultInfo1.getType())) {
                                    updateMarketUpdateTaskInfo(resultInfo1);
                                }
                            } else if (flag != 0) { //错误
                                LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                if (isNeedToast(flag)) {
                                    activity.showToastSafe(activity.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                                }
                                if (flag == TASK_INFO_NEED_REFRESH) {
                                    enForceErrorTaskData();
                                }
                            } else { //继续查询
                                // A pending reply (flag 0) schedules the next round with the same
                                // isAnimShow, so the bind-phone animation choice survives the
                                // polling.
                                LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                resultInfo.IncreaseCount();
                                getAsynResult(resultInfo, activity, isAnimShow);
                            }
                        }
                    }
                });
            }
        }, resultInfo.getQueryWait() * 1000);
    }

    /**
     * The animation text uses the reply's points and is shown before the cached task is looked up.
     * Counts, finish time and points are updated only when a task of the reply's type is cached.
     */
    private void updateBindTelTaskInfo(TaskResultInfo info, MarketBaseActivity activity, Boolean isAnimShow) {
        if (activity == null||mDataPref.isTZSDK_ON()) {
            return;
        }
        TaskCenterManager instance = getInstance(activity);
        if (isAnimShow) {
            instance.showTaskFinishedAmin(activity.getString(R.string.task_toast_bindtel_ok, info.getPoint()));
        }
        TaskInfo info1 = getTaskInfo(info.getType());
        if (info1 != null) {
            info1.setFinishedNum(info.getFinishedQty());
            info1.setTotalNum(info.getTotalQty());
            info1.setFinishTime(info.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(info.getPoint());
            instance.noticeTaskInfoChanged();
        }
    }

    /**
     * Whether the invite-install result is applied at once, polled, or skipped because the pid is
     * the user's own, the only effect here is removing the stored inviter pid; the argument may be
     * null.
     */
    private void updateInviteInstallTaskInfo(TaskResultInfo resultInfo) {
        //清除安装码信息
        DataPref.getInstance(mContext).clearPrefKeyData("INVITE_INSTALL_PID");
    }

    /**
     * Builds an AppInfo from the installed app, or from the stored task when the app is not
     * installed. A limit entry gets the foreground dialog, any other entry gets the animation. The
     * entry's stored row is then removed, the app is recorded in TableTaskDownSoft and in memory
     * so isDownloadedSoft matches it, and the cached task counts and points are updated.
     */
    private void updateWellChoosenTaskInfo(TaskResultInfo resultInfo, SoftTaskInfo sTask) {
        if (resultInfo == null || sTask == null) {
            return;
        }
        TaskCenterManager instance = getInstance(mContext);
        AppInfo appInfo = AppManager.getInstance(mContext).getInstalledApp(sTask.getPkgName());
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setPackageName(sTask.getPkgName());
            appInfo.setAid(sTask.getAid());
            appInfo.setAppVersionCode(sTask.getVersion());
        }
        String queryArgs = pkgNameSelection(appInfo.getPackageName());
        if (sTask instanceof SoftLimitTaskInfo) { // 子限免软件的展示
            SoftLimitTaskInfo sub = (SoftLimitTaskInfo) sTask;
            instance.taskLimitFinishedDialogShow(sTask.getPkgName(), mContext.getString(R.string.task_toast_soft_open_time_ok, sub.getAppName(), resultInfo.getPoint()));
            // Copies typeLimit and limit so the recorded AppInfo matches in isDownloadedSoft,
            // which compares aid, typeLimit and limit together.
            appInfo.setTypeLimit(sub.getTypeLimit());
            appInfo.setLimit(sub.getLimit());
            TableWellChoosenSubLimit.getInstance(mContext).remove(queryArgs);
        } else {
            // totalQty -1, 0 or 1 shows the plain text; any other total shows progress. For
            // example, finishedQty 2 and totalQty 5 formats the progress string with 2, 5 and the
            // points.
            switch (resultInfo.getTotalQty()) {
                case T_NONE_LIMIT_COUNT:
                    instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_well_choosen_ok, resultInfo.getPoint()));
                    break;
                case 0:
                    LogUtils.d("res data totalQty error!");
                    instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_well_choosen_ok, resultInfo.getPoint()));
                    break;
                case T_LIMIT_COUNT_ONE:
                    instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_well_choosen_ok, resultInfo.getPoint()));
                    break;
                default:
                    instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_well_choosen_ok_progress, resultInfo.getFinishedQty(), resultInfo.getTotalQty(), resultInfo.getPoint()));
            }
            TableSoftTask.getInstance(mContext).remove(queryArgs);
        }
        instance.insertOrUpdateWellChoosenSofts(appInfo);
        TaskInfo info1 = instance.getTaskInfo(resultInfo.getType());
        if (info1 != null) {
            info1.setFinishedNum(resultInfo.getFinishedQty());
            info1.setTotalNum(resultInfo.getTotalQty());
            info1.setFinishTime(resultInfo.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(resultInfo.getPoint());
            instance.noticeTaskInfoChanged();
        }

    }

    /**
     * Same flow as the well-chosen update, but for a normal app task: there is no limit dialog and
     * no TableTaskDownSoft record, only the animation, removal of the stored row, and the cached
     * task update.
     */
    private void updateSoftNormalTaskInfo(TaskResultInfo resultInfo, SoftTaskInfo sTask) {
        if (resultInfo == null || sTask == null||mDataPref.isTZSDK_ON()) {
            return;
        }
        TaskCenterManager instance = getInstance(mContext);
        switch (resultInfo.getTotalQty()) {
            case T_NONE_LIMIT_COUNT:
                instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_soft_normal_ok, resultInfo.getPoint()));
                break;
            case 0:
                LogUtils.d("res data totalQty error!");
                instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_soft_normal_ok, resultInfo.getPoint()));
                break;
            case T_LIMIT_COUNT_ONE:
                instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_soft_normal_ok, resultInfo.getPoint()));
                break;
            default:
                instance.showTaskFinishedAmin(mContext.getString(R.string.task_toast_soft_normal_ok_progress, resultInfo.getFinishedQty(), resultInfo.getTotalQty(), resultInfo.getPoint()));
        }
        AppInfo appInfo = AppManager.getInstance(mContext).getInstalledApp(sTask.getPkgName());
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setPackageName(sTask.getPkgName());
            appInfo.setAid(sTask.getAid());
            appInfo.setAppVersionCode(sTask.getVersion());
        }
        // The removal selects the package name of the AppInfo, which is either the installed app's
        // or the one copied from the task entry.
        String queryArgs = pkgNameSelection(appInfo.getPackageName());

        TableSoftTask.getInstance(mContext).remove(queryArgs);
        TaskInfo info1 = instance.getTaskInfo(resultInfo.getType());
        if (info1 != null) {
            info1.setFinishedNum(resultInfo.getFinishedQty());
            info1.setTotalNum(resultInfo.getTotalQty());
            info1.setFinishTime(resultInfo.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(resultInfo.getPoint());
            instance.noticeTaskInfoChanged();
        }

    }

    /**
     * Only a total of 1 shows the success animation; other totals are just logged. Both stored
     * invite-code keys are cleared in every case, so a code cannot be submitted twice from the
     * stored prefs.
     */
    private void updateInviteCodeTaskInfo(TaskResultInfo resultInfo, MarketBaseActivity activity) {
        TaskCenterManager instance = getInstance(mContext);
        switch (resultInfo.getTotalQty()) {
            case T_LIMIT_COUNT_ONE:
                instance.showTaskFinishedAmin(mContext.getString(R.string.task_invite_code_ok, resultInfo.getPoint()));
                break;
            default:
                LogUtils.d("res data totalQty error!");
        }
        DataPref pref = DataPref.getInstance(mContext);
        pref.clearPrefKeyData("INVITE_CODE_PID");
        pref.clearPrefKeyData("INVITE_CODE");
        TaskInfo info1 = instance.getTaskInfo(resultInfo.getType());
        if (info1 != null) {
            info1.setFinishedNum(resultInfo.getFinishedQty());
            info1.setTotalNum(resultInfo.getTotalQty());
            info1.setFinishTime(resultInfo.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(resultInfo.getPoint());
            instance.noticeTaskInfoChanged();
        }
    }

    /**
     * Removes both version keys written around a market update; onMarketUpdate writes the current
     * version, and submitMarketUpdateTask reads the old one.
     */
    public void clearMarketUpdatePref() {
        DataPref.getInstance(mContext).clearPrefKeyData("MARKET_UPDATE_CURRENT_VERSION");
        DataPref.getInstance(mContext).clearPrefKeyData("MARKET_UPDATE_OLD_VERSION");
    }

    /**
     * Same shape as the invite-code update: the animation shows only for total 1, the update prefs
     * are cleared, and the cached task and points are updated.
     */
    private void updateMarketUpdateTaskInfo(TaskResultInfo resultInfo) {
        TaskCenterManager instance = getInstance(mContext);
        switch (resultInfo.getTotalQty()) {
            case T_LIMIT_COUNT_ONE:
                instance.showTaskFinishedAmin(mContext.getString(R.string.task_market_update_ok, resultInfo.getPoint()));
                break;
            default:
                LogUtils.d("res data totalQty error!");
        }
        clearMarketUpdatePref();
        TaskInfo info1 = instance.getTaskInfo(resultInfo.getType());
        if (info1 != null) {
            info1.setFinishedNum(resultInfo.getFinishedQty());
            info1.setTotalNum(resultInfo.getTotalQty());
            info1.setFinishTime(resultInfo.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(resultInfo.getPoint());
            instance.noticeTaskInfoChanged();
        }
    }

    /**
     * 登录后继续处理当前任务。
     */
    public void onLoginContinueTask(MarketBaseActivity activity) {
        // 任务中心手动登陆成功后完成任务
        TaskInfo taskInfo = getTaskInfo();
        // Resumes the task saved before login. Sign tasks are skipped. Any other task is looked up
        // again by type in the list now cached: a missing task gives a toast (the server's
        // description for check codes 53023 or 53017 on the invite-code task), a finished task
        // gives a toast, and an open task notifies the login observers of the screen that started
        // the login.
        if (taskInfo != null) {
            if(taskInfo.getType().equals(T_SIGN)){
                return;
            }
            TaskInfo info = getTaskInfo(taskInfo.getType());
            if (info == null) {
                if (T_INVITE_CODE.equals(taskInfo.getType()) && taskInfo.getCheckInfo() != null
                        && (taskInfo.getCheckInfo().getTaskCheckCode() == 53023
                        || taskInfo.getCheckInfo().getTaskCheckCode() == 53017)
                        && !StringUtils.isEmpty(taskInfo.getCheckInfo().getTaskCheckDesc())) {
                    activity.showToastSafe(taskInfo.getCheckInfo().getTaskCheckDesc(), Toast.LENGTH_SHORT);
                } else {
                    activity.showToastSafe(activity.getString(R.string.task_already_moved), Toast.LENGTH_SHORT);
                }
            } else {
                // Finished means totalNum at or below finishedNum, unless totalNum is -1. For
                // example, total 3 with finished 3 toasts "already finished", while total -1 with
                // finished 9 still goes on to the observers.
                if (info.getTotalNum() <= info.getFinishedNum() && info.getTotalNum() != -1) {
                    activity.showToastSafe(activity.getString(R.string.task_already_finished), Toast.LENGTH_SHORT);

                } else { // 通知对应登录场景的观察者
                    // Only these three activity types have observer groups; a login from any other
                    // activity notifies nobody.
                    if (activity instanceof TaskCenterActivity) {
                        noticeLoginOK(TYPE_TASKCENTER_LOGIN);
                    } else if (activity instanceof AccountPersonalActivity) {
                        noticeLoginOK(TYPE_USERCENTER_LOGIN);
                    } else if (activity instanceof MainActivity) {
                        noticeLoginOK(TYPE_MANAGEGROUP_LOGIN);
                    }
                }
            }

        }
    }

    /**
     * Shows the sign-in animation with the consecutive days and points, and updates the cached
     * task and points, but only when a task of the reply's type is cached.
     */
    private void updateSignTaskInfo(TaskResultInfo resultInfo, MarketBaseActivity activity) {
        TaskCenterManager instance = getInstance(activity);
        TaskInfo info1 = instance.getTaskInfo(resultInfo.getType());
        if (info1 != null) {
            instance.showTaskFinishedAmin(activity.getString(R.string.task_toast_sign_ok, resultInfo.getDays(), resultInfo.getPoint()));
            info1.setFinishedNum(resultInfo.getFinishedQty());
            info1.setTotalNum(resultInfo.getTotalQty());
            info1.setFinishTime(resultInfo.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(resultInfo.getPoint());
            instance.noticeTaskInfoChanged();
        }
    }

    /**
     * 请求失败，刷新任务数据
     */
    public void enForceErrorTaskData() {
        // Reloads the logged-in task list on the calling thread right away, ignoring the refresh
        // interval; callers are mostly already on executor threads.
        initData(true, true); //忽略刷新间隔，强制刷新
    }

    /**
     * Reloads the logged-in task list. It runs only when isRefresh is true and a user is logged
     * in. A non-forced call (ignoreError false) proceeds only once the interval has passed; for
     * example, with 15 min and the last load 10 min ago it returns. isLoginRefreshed makes even a
     * forced call skip once, then resets.
     */
    private synchronized void initData(boolean ignoreError, boolean isRefresh) {
        if (isRefresh) {
            if(!DataPref.getInstance(mContext).userNameIsEmpty()){
                boolean isCanRefresh = ignoreError || !isCanEnforceRefresh();
                if (!isCanRefresh) { //非容错信息下进行isCanEnforceRefresh判断
                    return;
                } else {
                    if (isLoginRefreshed) {
                        isLoginRefreshed = false;
                        return;
                    }
                    List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
                    GetUserTasksProtocol protocol = new GetUserTasksProtocol(mContext);
                    // Fetches only page 1 with TASK_INFOS_SIZE entries; a non-200 status keeps the
                    // old list and the old refresh time.
                    int pc = protocol.setInput(1, TASK_INFOS_SIZE).setOutput(taskInfos).request(); //目前先只检查一页
                    if (pc == 200) {
                        // Swaps the list and marks it as loaded under the list lock, then stamps
                        // the server time that the interval check measures from.
                        synchronized (mTaskInfosLock) {
                            mTaskInfos = taskInfos;
                            isTaskInfoInited = true;
                        }
                        mTaskRefreshTime = JSONProtocol.currentServerTMS();
                        if (!ignoreError) {
                            isNoLoginInitRefresh = true;
                        }
                        noticeTaskInfoChanged();
                        noticeTaskInfoDataRefresh();
                    }
                }
            }

        }
    }

    /**
     * Loads the task list for a visitor who is not logged in, and only when forced. The
     * visitor-task request is given the user-task protocol as its output, so parsing fills
     * taskInfos through protocol1. Unlike initData, it does not update mTaskRefreshTime.
     */
    private synchronized void initNoLoginData(boolean ignoreError) {
        if (ignoreError) {
            List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
            GetUserNoLoginTasksProtocol protocol = new GetUserNoLoginTasksProtocol(mContext);
            GetUserTasksProtocol protocol1 = new GetUserTasksProtocol(mContext);
            protocol1.setInput(1, TASK_INFOS_SIZE).setOutput(taskInfos);
            protocol.setOutput(protocol1);
            int pc = protocol.request(); //目前先只检查一页
            if (pc == 200) {
                synchronized (mTaskInfosLock) {
                    mTaskInfos = taskInfos;
                    isTaskInfoInited = true;
                }
                isNoLoginInitRefresh = true;
                noticeTaskInfoChanged();
                noticeTaskInfoDataRefresh();
            }
        }
    }

    /**
     * True while the last load is still inside the interval, which makes initData skip non-forced
     * refreshes. For example, a load at T and now T+5 min with a 15 min interval gives true. A
     * refresh time of 0 gives a huge difference and so false.
     */
    public boolean isCanEnforceRefresh() {
        long deltaTime = JSONProtocol.currentServerTMS() - mTaskRefreshTime;
        return deltaTime > getRefreshDeltaTime() ? false : true;
    }

    /**
     * Counts every cached task, finished or not, without rebuilding or refreshing.
     */
    public int getAllTaskSize() {
        if (mTaskInfos != null) {
            return mTaskInfos.size();
        } else {
            return 0;
        }

    }

    /**
     * Rebuilds the chosen list without forcing a fetch, so the count comes from the cached tasks.
     */
    public int getTaskSize(boolean isFinish) {
        return getListData(false, isFinish).size();
    }

    public void showTaskFinishedAmin(String txt) {
        showTaskFinishedAmin(txt, ToastBean.TYPE_TOAST_GOLDEN_TASK);
    }

    /**
     * 任务完成动画Toast显示
     */
    public void showTaskFinishedAmin(final String txt, int type) {
        // Queues the text. When it is the only entry, the display starts with isFirst true, and
        // the entry stays at the head of the queue while shown. Further texts only wait until the
        // current overlay's timer advances the queue.
        if (StringUtils.isEmpty(txt)||mDataPref.isTZSDK_ON()) {
            return;
        }
        synchronized (mFinishedAnimQueue) {
            mFinishedAnimQueue.add(new ToastBean(type, txt));
            if (mFinishedAnimQueue.size() == 1) {
                taskFinishedShow(mFinishedAnimQueue.peek(), new AtomicBoolean(true));
            }
        }
    }

    /**
     * Builds the overlay on the main thread through MarketApplication.post: a dimmed full-screen
     * layer with a pulsing image and the text. It adds the layer to the WindowManager and removes
     * it after 1800 ms for the golden type or 2500 ms for any other type, then shows the next
     * queued text.
     */
    private void taskFinishedShow(final ToastBean toast, final AtomicBoolean isFirst) {
        if (toast == null || StringUtils.isEmpty(toast.getTxt())||mDataPref.isTZSDK_ON()) {
            return;
        }
        if (mContext != null) {
            ((MarketApplication) mContext).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TaskCenterManager.this) {
                        final Resources resources = mContext.getResources();
                        final WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        final RelativeLayout relativeLayout = new RelativeLayout(mContext);
                        relativeLayout.setBackgroundColor(resources.getColor(R.color.task_finished_anim_bg_color));
                        relativeLayout.setGravity(Gravity.CENTER);

                        FrameLayout frameLayout = new FrameLayout(mContext);
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Id 1 lets the text view be placed below the image frame with
                        // RelativeLayout.BELOW.
                        frameLayout.setId(1);
                        ImageView topImg = new ImageView(mContext);
                        topImg.setImageDrawable(resources.getDrawable(R.drawable.task_finished_anim_bg));
                        topImg.setPadding(0, 0, 0, MarketBaseActivity.dip2px(mContext, 12.0F));
                        frameLayout.addView(topImg, layoutParams1);

                        ImageView moveBg = new ImageView(mContext);
                        Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.task_finished);
                        moveBg.setAnimation(alphaAnim);
                        moveBg.setImageResource(R.drawable.task_finished_anim_bag);
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
                        frameLayout.addView(moveBg, layoutParams2);

                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        relativeLayout.addView(frameLayout, lp1);

                        TextView resultTag = new TextView(mContext);
                        resultTag.setText(toast.getTxt());
                        resultTag.setTextColor(Color.WHITE);
                        resultTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.task_finished_anim_txt_size));
                        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp4.addRule(RelativeLayout.BELOW, 1);
                        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        relativeLayout.addView(resultTag, lp4);


                        WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
                        params1.gravity = Gravity.CENTER;
                        params1.type = 99;
                        params1.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params1.height = WindowManager.LayoutParams.MATCH_PARENT;
                        params1.format = PixelFormat.TRANSLUCENT;
                        params1.windowAnimations = android.R.style.Animation_Toast;
                        // Android 7.1 and later use TYPE_PHONE, earlier versions use TYPE_TOAST.
                        if (VersionUtils.hasN_MR1()) {
                            params1.type = WindowManager.LayoutParams.TYPE_PHONE;
                        } else {
                            params1.type = WindowManager.LayoutParams.TYPE_TOAST;
                        }
                        // Not focusable and not touchable, so the overlay never takes input and
                        // touches reach the app below while it shows.
                        params1.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        if (VersionUtils.hasKitKat()) {
                            params1.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                        }
                        params1.alpha = 1.0f;

                        // A Throwable from adding the view is swallowed. The removal timer is
                        // posted only after addView has succeeded.
                        try {
                            mWm.addView(relativeLayout, params1);
                            ((MarketApplication) mContext).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The view is removed first, then the queue advances under its
                                    // own lock. The entry started by showTaskFinishedAmin is
                                    // polled here (isFirst true). A later entry was already polled
                                    // before being shown, so with isFirst false it is not polled a
                                    // second time.
                                    mWm.removeView(relativeLayout);
                                    synchronized (mFinishedAnimQueue) {
                                        if (isFirst.get()) {
                                            mFinishedAnimQueue.poll();
                                        }
                                        if (!mFinishedAnimQueue.isEmpty()) {
                                            ToastBean toast = mFinishedAnimQueue.poll();
                                            taskFinishedShow(toast, new AtomicBoolean(false));
                                        }
                                    }
                                }
                            }, (toast.getType() == ToastBean.TYPE_TOAST_GOLDEN_TASK) ? 1800 : 2500);
                        } catch (Throwable t) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a dialog that asks for an invite code. OK with an empty field gives a toast; otherwise
     * the code is submitted on CommonTaskExecutor against the cached T11 task. The soft keyboard
     * is requested 1200 ms after the dialog appears, once the EditText can take it.
     */
    public void showDialogInviteInstallCode(final MarketBaseActivity activity) {
        if ((activity == null)||mDataPref.isTZSDK_ON()) {
            return;
        }
        MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
            @Override
            protected int getDialogWidth() {
                return LinearLayout.LayoutParams.MATCH_PARENT;
            }
        };
        final EditText content = new EditText(activity);
        final int padding = activity.dip2px(1.0F);
        content.setBackgroundDrawable(activity.getResDrawable(R.drawable.input_txt_normal));
        content.setPadding(padding, padding, padding, padding);
        content.setHint(activity.getString(R.string.task_invite_code));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPixel(R.dimen.text_size_17_pt));
        content.setHintTextColor(activity.getColorRes(R.color.login_account_input_hint));
        content.requestFocus();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dip2px(40.0F));

        builder.setTitle(activity.getString(R.string.task_invite_code_dialog_title)).setContentView(content, params)
                .setPositiveButtonText(R.string.ok).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.hideInputMethodManagerKeyStore();
                final String code = content.getEditableText() + "";
                if (StringUtils.isEmpty(code)) {
                    activity.showToastSafe(activity.getString(R.string.task_invite_code_null), Toast.LENGTH_SHORT);
                    return;
                } else {
                    CommonTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            TaskInfo info = TaskCenterManager.getInstance(activity).getTaskInfo(TaskCenterManager.T_INVITE_CODE);
                            // If the invite-code task is not cached, the code is silently dropped
                            // and no request is made.
                            if (info != null) { //非空表示可以继续登记
                                TaskResultInfo resultInfo = new TaskResultInfo();
                                UserInviteCodeTaskProtocol protocol = new UserInviteCodeTaskProtocol(activity);
                                protocol.setPath(PathAnalysis.getPath());
                                protocol.setInput(info.getId(), info.getUpdateTime(), code).setOutput(resultInfo);
                                int pc = protocol.request();
                                if (pc == 200) {
                                    if (resultInfo.getSync() == 0) { //同步
                                        TaskCenterManager.getInstance(activity).updateInviteCodeTaskInfo(resultInfo, activity);
                                    } else if (resultInfo.getSync() == 1) { //异步
                                        LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                        TaskCenterManager.getInstance(activity).getAsynResult(resultInfo, activity, true);
                                    } else if (resultInfo.getSync() == -1) { //服务器回复错误报错
                                        LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                        if (TaskCenterManager.getInstance(activity).isNeedToast(resultInfo.getFlag())) {
                                            activity.showToastSafe(activity.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                                        }
                                        if(resultInfo.getFlag() == TASK_INFO_NEED_REFRESH){
                                            TaskCenterManager.getInstance(activity).enForceErrorTaskData();
                                        }
                                    }
                                } else if (pc == 53018 || pc == 53022) {
                                    ((MarketApplication) activity.getApplication()).showToastSafe(protocol.getResultMessage(), Toast.LENGTH_SHORT);
                                } else if (pc == 53003) {
                                    ((MarketApplication) activity.getApplication()).showToastSafe(protocol.getResultMessage(), Toast.LENGTH_SHORT);
                                    TaskCenterManager.getInstance(activity).enForceErrorTaskData();
                                }
                            }
                        }

                    });
                }
            }
        }).setNegativeButtonText(activity.getString(R.string.cancel)).setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(activity);
            }
        }).create().show();


        activity.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && content != null) {
                    try {
                        // Any RuntimeException from showing the keyboard is swallowed; the dialog
                        // still works without it.
                        imm.showSoftInput(content, 0);
                    } catch (RuntimeException e) {
                    }
                }
            }
        }, 1200);
    }


    /**
     * Closes every dialog the activity tracks, not only the invite-code one.
     */
    public void dismissDialog(final MarketBaseActivity activity) {
        if (activity == null) {
            return;
        }
        activity.dismissAllDialogSafe();
    }

    /**
     * Builds the finished or unfinished list. With isForce false no fetch happens. With isForce
     * true a logged-in user reloads only if the interval has passed, while a visitor always
     * reloads. The list is then filtered from the cache, and finished tasks are sorted by finish
     * time in descending natural order.
     */
    public synchronized List<TaskInfo> getListData(boolean isForce, boolean isFinished) {
        List<TaskInfo> taskTemp;
        // Each call fills a new list, so a list handed to an earlier caller (a page's adapter) is
        // not emptied while it is read.
        if (isFinished) {
            mTaskFinished = new ArrayList<TaskInfo>();
            taskTemp = mTaskFinished;
        } else {
            mTaskUnfinished = new ArrayList<TaskInfo>();
            taskTemp = mTaskUnfinished;
        }
        if (DataPref.getInstance(mContext).userNameIsEmpty()) {
            initNoLoginData(isForce);
        } else {
            initData(false, isForce);
        }
        selectTaskInfos(isFinished);
        if (isFinished) {
            Collections.sort(taskTemp, new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo lhs, TaskInfo rhs) {
                    // A task with a null finish time makes the comparator return -1, so where such
                    // tasks end up depends on the order the sort compares them.
                    if (lhs.getFinishTime() == null || rhs.getFinishTime() == null) {
                        return -1;
                    }
                    return -lhs.getFinishTime().compareTo(rhs.getFinishTime());
                }
            });
        }
        return taskTemp;
    }


    /**
     * 获取前几条任务信息
     */
    public List<TaskInfo> getFrontTaskInfos(int size) {
        // Returns up to size tasks, unfinished first and then finished ones. For example, size 5
        // with 3 unfinished and 4 finished gives the 3 unfinished plus the first 2 finished,
        // newest first. Both getListData calls are unforced, so nothing is fetched.
        List<TaskInfo> unfinished = getListData(false, false);
        List<TaskInfo> info = new ArrayList<TaskInfo>();
        if (unfinished.size() < size) {
            for (int i = 0; i < unfinished.size(); i++) {
                info.add(unfinished.get(i));
            }
            int index = unfinished.size();
            for (TaskInfo tmp : getListData(false, true)) {
                info.add(tmp);
                index++;
                if (index == size) {
                    break;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                info.add(unfinished.get(i));
            }
        }
        return info;
    }

    /**
     * Fills the list getListData just created from a copy of the cache, and resets each chosen
     * task's view-expand state. A task with total 0 and finished 0 counts as finished. The
     * market-update task is listed as unfinished only while AppManager reports an available
     * update.
     */
    private void selectTaskInfos(boolean isFinished) {
        if (mTaskInfos == null || mTaskInfos.size() == 0) {
            return;
        }
        for (TaskInfo info : new ArrayList<TaskInfo>(mTaskInfos)) {
            if (isFinished) {
                if (info.getFinishedNum() >= info.getTotalNum() && info.getTotalNum() != -1) {
                    info.setViewExpandStatus(null);
                    mTaskFinished.add(info);
                }
            } else {
                if ((info.getFinishedNum() < info.getTotalNum() || info.getTotalNum() == -1) && !(T_UPDATE_MARKET.equals(info.getType()) && AppManager.getInstance(mContext).getMarketUpdate() == null)) {
                    info.setViewExpandStatus(null);
                    mTaskUnfinished.add(info);
                }
            }

        }
    }

    /**
     * Open means total above 0 with finished below it, or total -1. For example, total 0 gives
     * false and total -1 gives true; a type not in the cache gives false.
     */
    public boolean isTaskUnfinished(String taskType) {
        TaskInfo info = getTaskInfo(taskType);
        return ((info != null) && ((info.getFinishedNum() < info.getTotalNum() && info.getTotalNum() > 0) || info.getTotalNum() == -1));
    }

    /**
     * Returns the first cached task of this type, or null for an empty type or cache.
     */
    public TaskInfo getTaskInfo(String taskType) {
        if (mTaskInfos == null || mTaskInfos.size() == 0 || StringUtils.isEmpty(taskType)) {
            return null;
        }
        for (TaskInfo info : new ArrayList<TaskInfo>(mTaskInfos)) {
            if (taskType.equals(info.getType())) {
                return info;
            }
        }
        return null;
    }

    public TaskInfo getTaskInfo(long taskId) {
        if (mTaskInfos == null || mTaskInfos.size() == 0) {
            return null;
        }
        for (TaskInfo info : new ArrayList<TaskInfo>(mTaskInfos)) {
            if (info.getId() == taskId) {
                return info;
            }
        }
        return null;
    }

    /**
     * Runs only if a well-chosen task is cached. It reloads the in-memory finished-app list from
     * TableTaskDownSoft, then sends the download-softs request for that task id on the calling
     * thread. The check of isWellChoosenRequest applies only when isForce is false.
     */
    public synchronized void getWellChoosenFilterResult(boolean isForce) {
        if (!isForce && isWellChoosenRequest) {
            return;
        }
        TaskInfo info = getTaskInfo(T_WELL_CHOSEN);
        if (info != null) {
            mAppWellChoosenFinish.clear();
            List<AppInfo> tempList = TableTaskDownSoft.getInstance(mContext).findAll();
            if (tempList != null) {
                mAppWellChoosenFinish.addAll(tempList);
            }
            GetUserDownloadSoftsProtocol protocol = new GetUserDownloadSoftsProtocol(mContext);
            protocol.setInput(info.getId()).request();
        }
    }

    /**
     * Writes the app to TableTaskDownSoft and appends it to the memory list; the append does not
     * check for an entry already there.
     */
    public synchronized void insertOrUpdateWellChoosenSofts(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        } else {
            TableTaskDownSoft.getInstance(mContext).insertOrUpdate(appInfo);
            mAppWellChoosenFinish.add(appInfo);
        }
    }

    /**
     * Copies only aid, limit and typeLimit into an AppInfo, the three fields the match below
     * compares.
     */
    public boolean isDownloadedSoft(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        } else {
            AppInfo appInfo = new AppInfo();
            appInfo.setAid(downloadInfo.getAid());
            appInfo.setLimit(downloadInfo.getLimit());
            appInfo.setTypeLimit(downloadInfo.getTypeLimit());
            return isDownloadedSoft(appInfo);
        }
    }

    /**
     * True when a recorded well-chosen app has the same aid, typeLimit and limit. For example, the
     * same aid with a different limit does not match.
     */
    public boolean isDownloadedSoft(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        boolean back = false;
        AppInfo tempInfo = null;
        for (AppInfo info : new ArrayList<AppInfo>(mAppWellChoosenFinish)) {
            if ((info.getAid() == appInfo.getAid()) && (info.getTypeLimit() == appInfo.getTypeLimit()) && (info.getLimit() == appInfo.getLimit())) {
                tempInfo = info;
                break;
            }
        }
        if (tempInfo != null) {
            back = true;
        }
        return back;
    }

    /**
     * Notified after any change to task counts or the list. It may run on an executor thread,
     * while mObservers is locked.
     */
    public interface OnTaskInfoChangedObserver {
        public void onTaskInfoChanged();
    }

    /**
     * Notified only after a whole new task list has been loaded (initData, initNoLoginData or
     * uCenterInfoNotify).
     */
    public interface OnTaskInfoDataRefreshObserver {
        public void onTaskInfoDataRefresh();
    }

    public interface OnActivityLoginObserver {
        public void onLoginOK();
    }

    public interface OnWebMasterTaskConfig {
        public void onWebMaskterTaskTime(int type);
    }

    /**
     * Records one step ("download_time", "install_time" or "first_open_time") with the server
     * time, for a package of a logged-in user. A row is created only on download. Soft type 1
     * needs a positive score and an open or unlimited well-chosen task; otherwise the type is 0.
     * Any other action string changes nothing.
     */
    public void insertOrUpdateSoftTask(AppInfo appInfo, String action) {
        if ((appInfo == null) || StringUtils.isEmpty(action) || DataPref.getInstance(mContext).userNameIsEmpty()||mDataPref.isTZSDK_ON()) {
            return;
        }
        String queryArgs = pkgNameSelection(appInfo.getPackageName());
        TableSoftTask tableSoftTask = TableSoftTask.getInstance(mContext);
        final TaskInfo wellChoosenInfo = getTaskInfo(T_WELL_CHOSEN);
        SoftTaskInfo sTaskInfo = tableSoftTask.findOne(queryArgs);
        if ((sTaskInfo == null) && "download_time".equals(action)) {
            sTaskInfo = new SoftTaskInfo();
            sTaskInfo.setAid(appInfo.getAid());
            sTaskInfo.setPkgName(appInfo.getPackageName());
            sTaskInfo.setVersion(appInfo.getAppVersionCode());
            if ((appInfo.getScore() > 0) && wellChoosenInfo != null && ((wellChoosenInfo.getFinishedNum() < wellChoosenInfo.getTotalNum()) || wellChoosenInfo.getTotalNum() == -1)) { //(精选软件为-1&&score大于0)||精选软件
                sTaskInfo.setSoftType(1);
            } else {
                sTaskInfo.setSoftType(0);
            }
            sTaskInfo.setDownloadTime(LoginProtocol.currentServerTMS());
            tableSoftTask.add(sTaskInfo);
        } else {
            if (sTaskInfo != null) {
                boolean isSet = true;
                if ("install_time".equals(action)) {
                    sTaskInfo.setInstallTime(LoginProtocol.currentServerTMS());
                } else if ("first_open_time".equals(action)) {
                    sTaskInfo.setFirstOpenTime(LoginProtocol.currentServerTMS());
                } else if ("download_time".equals(action)) {
                    // Downloading the same version again keeps the row as stored, so the first
                    // download time still counts. Only a different version code rewrites the
                    // fields and the download time.
                    if (sTaskInfo.getVersion() == appInfo.getAppVersionCode()) {
                        isSet = false;
                    } else {
                        sTaskInfo.setAid(appInfo.getAid());
                        sTaskInfo.setPkgName(appInfo.getPackageName());
                        sTaskInfo.setVersion(appInfo.getAppVersionCode());
                        if ((appInfo.getScore() > 0) && wellChoosenInfo != null && ((wellChoosenInfo.getFinishedNum() < wellChoosenInfo.getTotalNum()) || wellChoosenInfo.getTotalNum() == -1)) { //(精选软件为-1&&score大于0)||精选软件
                            sTaskInfo.setSoftType(1);
                        } else {
                            sTaskInfo.setSoftType(0);
                        }
                        sTaskInfo.setDownloadTime(LoginProtocol.currentServerTMS());
                    }
                } else {
                    isSet = false;
                }
                if (isSet) {
                    tableSoftTask.set(sTaskInfo, queryArgs);
                }
            }
        }
    }

    //1.安装时间为下载时间的同一天；首次打开时间为安装时间的同一天
    //2.下载时间必须存在否则不能提交安装信息
    private Object[] isSubmitSoftTask(String pkg) {
        // Limit entries are checked first. A limit entry is eligible only with typeLimit 1, and
        // its timestamps are not checked. A normal entry is eligible when install and download
        // share a calendar day and first open and install share one; otherwise its row is deleted.
        // For example, download 10:00, install 10:05 and open 23:59 the same day pass, while an
        // open at 00:01 the next day deletes the row.
        Object[] objs = new Object[2];
        objs[0] = false;
        String queryArgs = pkgNameSelection(pkg);
        SoftTaskInfo info = TableWellChoosenSubLimit.getInstance(mContext).findOne(queryArgs);
        if (info == null) { //普通下载软件
            info = TableSoftTask.getInstance(mContext).findOne(queryArgs);
            if (info != null) {
                Date downloadTime = new Date(info.getDownloadTime());
                Date installTime = new Date(info.getInstallTime());
                Date firstOpenTime = new Date(info.getFirstOpenTime());
                if (isDateInOnDay(downloadTime, installTime) && isDateInOnDay(installTime, firstOpenTime)) {
                    objs[0] = true;
                } else {
                    TableSoftTask.getInstance(mContext).remove(queryArgs);
                }
            }
        } else { //子限免软件条目
            SoftLimitTaskInfo limitTask = (SoftLimitTaskInfo) info;
            if (limitTask.getTypeLimit() == 1) {
                objs[0] = true;
            }
        }
        objs[1] = info;
        return objs;
    }

    /**
     * Builds the SQL selection for a package with quoting from sqlEscapeString; for example, a'b
     * becomes pkg_name = 'a''b'. A null package becomes the text null.
     */
    private static String pkgNameSelection(String pkg) {
        return "pkg_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkg));
    }

    /**
     * Truncates pos to local midnight by formatting and parsing it as a date, then checks that
     * date is strictly after that midnight and before the one 24 hours later. For example, pos
     * 10:00 and date 23:59 the same day gives true; a date exactly at midnight gives false.
     */
    public boolean isDateInOnDay(Date pos, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(pos);
        try {
            pos = dateFormat.parse(dateStr);
            Date tomorrow = new Date(pos.getTime() + (24 * 60 * 60 * 1000));
            if (date.after(pos) && date.before(tomorrow)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports whether this app holds the usage-stats app-op. When the stored sent state disagrees,
     * the new state is posted: allowed with a stored -1 or 0 sends 1, and not allowed with a
     * stored 1 sends 0. If the package is not found, the result is false.
     */
    public boolean isUsageStatsSelected() {
        boolean isSelect = false;
        try {
            int check = DataPref.getInstance(mContext).checkLaunchSent();
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                if (check == -1 || check == 0) {
                    sentCheckUsageStatsAnalysis(1);
                }
            } else {
                if (check == 1) {
                    sentCheckUsageStatsAnalysis(0);
                }
            }
            isSelect = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isSelect;
    }

    /**
     * Stores the sent value only after a 200, so a failed post is sent again at the next check.
     */
    private void sentCheckUsageStatsAnalysis(final int select) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(mContext);
                protocol.setPath(PathAnalysis.getPath());
                int pc = protocol.setInput("BK_LAUNCH_ANALYSIS_ON", select).request();
                if (pc == 200) {
                    DataPref.getInstance(mContext).setCheckLaunchSent(select);
                }
            }
        });
    }

    /**
     * Opens usage-access settings, starting the intent only if a system app can handle it.
     * Otherwise it switches to security settings and, when not started from a notification, shows
     * a long hint toast. Before Lollipop the intent has no action, so it goes to the fallback
     * path.
     */
    public void startOpenUsageStatsSetting(MarketBaseActivity activity, boolean isNotification) {
        if(activity == null ){
            return;
        }
        Intent intent;
        if (!VersionUtils.hasLollipop()) {
            intent = new Intent();
        } else {
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        }
        // FLAG_ACTIVITY_NEW_TASK is added only when the call does not come from a notification.
        if (!isNotification) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
        boolean isSuccess = false;
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo resolveInfo = appList.get(i);
                if (resolveInfo.activityInfo != null && (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    //默认调用系统的
                    activity.startActivity(intent);
                    isSuccess = true;
                    break;
                }
            }
        }
        if (!isSuccess) {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
            activity.startActivity(intent);
            if (!isNotification) {
                activity.showToastSafe("请向下滑动到最后一项", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Null and duplicate observers are ignored.
     */
    public void regsiterTaskInfoChangedObserver(OnTaskInfoChangedObserver observer) {
        synchronized (mObservers) {
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregsiterTaskInfoChangedObserver(OnTaskInfoChangedObserver observer) {
        synchronized (mObservers) {
            if (observer != null) {
                mObservers.remove(observer);
            }
        }
    }

    /**
     * Calls each observer on the caller's thread while holding and iterating mObservers. A
     * callback that registers or unregisters would change the list during that loop.
     */
    public void noticeTaskInfoChanged() {
        synchronized (mObservers) {
            if (mObservers != null) {
                for (OnTaskInfoChangedObserver observer : mObservers) {
                    observer.onTaskInfoChanged();
                }
            }
        }
    }

    /**
     * Keeps one observer list per login scene, locked through mLoginObservers. Duplicates and null
     * are ignored, and an unknown type adds nothing.
     */
    public void regsiterLoginOKObserver(int type, OnActivityLoginObserver observer) {
        synchronized (mLoginObservers) {
            if (observer != null) {
                switch (type) {
                    case TYPE_TASKCENTER_LOGIN:
                        if (!mTaskLoginObservers.contains(observer)) {
                            mTaskLoginObservers.add(observer);
                        }
                        break;
                    case TYPE_USERCENTER_LOGIN:
                        if (!mUserLoginObservers.contains(observer)) {
                            mUserLoginObservers.add(observer);
                        }
                        break;
                    case TYPE_MANAGEGROUP_LOGIN:
                        if (!mManageLoginObservers.contains(observer)) {
                            mManageLoginObservers.add(observer);
                        }
                        break;
                }
            }
        }
    }

    public void unregsiterLoginOKObserver(int type, OnActivityLoginObserver observer) {
        synchronized (mLoginObservers) {
            if (observer != null) {
                switch (type) {
                    case TYPE_TASKCENTER_LOGIN:
                        mTaskLoginObservers.remove(observer);
                        break;
                    case TYPE_USERCENTER_LOGIN:
                        mUserLoginObservers.remove(observer);
                        break;
                    case TYPE_MANAGEGROUP_LOGIN:
                        mManageLoginObservers.remove(observer);
                        break;
                }
            }
        }
    }

    /**
     * Drops every observer of one scene; an unknown type does nothing.
     */
    public void clearLoginOKObservers(int type) {
        synchronized (mLoginObservers) {
            switch (type) {
                case TYPE_TASKCENTER_LOGIN:
                    mTaskLoginObservers.clear();
                    break;
                case TYPE_USERCENTER_LOGIN:
                    mUserLoginObservers.clear();
                    break;
                case TYPE_MANAGEGROUP_LOGIN:
                    mManageLoginObservers.clear();
                    break;
            }
        }
    }

    /**
     * Calls onLoginOK on every observer of the given scene, on the caller's thread and inside the
     * shared lock.
     */
    public void noticeLoginOK(int type) {
        synchronized (mLoginObservers) {
            if (mLoginObservers != null) {
                switch (type) {
                    case TYPE_TASKCENTER_LOGIN:
                        for (OnActivityLoginObserver observer : mTaskLoginObservers) {
                            observer.onLoginOK();
                        }
                        break;
                    case TYPE_USERCENTER_LOGIN:
                        for (OnActivityLoginObserver observer : mUserLoginObservers) {
                            observer.onLoginOK();
                        }
                        break;
                    case TYPE_MANAGEGROUP_LOGIN:
                        for (OnActivityLoginObserver observer : mManageLoginObservers) {
                            observer.onLoginOK();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Null and duplicate observers are ignored.
     */
    public void regsiterTaskInfoDataRefreshObserver(OnTaskInfoDataRefreshObserver observer) {
        synchronized (mTaskInfoDataRefreshObservers) {
            if (observer != null && !mTaskInfoDataRefreshObservers.contains(observer)) {
                mTaskInfoDataRefreshObservers.add(observer);
            }
        }
    }

    public void unregsiterTaskInfoDataRefreshObserver(OnTaskInfoDataRefreshObserver observer) {
        synchronized (mTaskInfoDataRefreshObservers) {
            if (observer != null) {
                mTaskInfoDataRefreshObservers.remove(observer);
            }
        }
    }

    /**
     * Callbacks run while the list is locked and being iterated, on the thread that loaded the new
     * task list.
     */
    public void noticeTaskInfoDataRefresh() {
        synchronized (mTaskInfoDataRefreshObservers) {
            if (mTaskInfoDataRefreshObservers != null) {
                for (OnTaskInfoDataRefreshObserver observer : mTaskInfoDataRefreshObservers) {
                    observer.onTaskInfoDataRefresh();
                }
            }
        }
    }

    /**
     * With status 200 it adopts GlobalData's task list. For a visitor it resets the refresh time
     * to 0. For a logged-in user it submits a pending bind-phone once, then clears the pending
     * activity, and stamps the refresh time only if the interval has passed. Both observer groups
     * are notified. Any other status only marks the list as not loaded.
     */
    @Override
    public void uCenterInfoNotify(int pc) {
        if (pc == 200) {
            synchronized (mTaskInfosLock) {
                mTaskInfos = GlobalData.getInstance().getTaskInfos();
                isTaskInfoInited = true;
            }
            DataPref dataPref = DataPref.getInstance(mContext);
            if (dataPref.userNameIsEmpty()) {
                mTaskRefreshTime = 0;
            } else {
                if (activity != null) {
                    if (activity instanceof AccountTransactionsActivity) {
                        // From AccountTransactionsActivity the animation follows isSmsRegister,
                        // which is reset after this single use; other activities always animate.
                        submitBindTel(activity, dataPref.getBindTel(), (isSmsRegister ? true : false));
                        isSmsRegister = false;
                    } else {
                        submitBindTel(activity, dataPref.getBindTel(), true);
                    }
                    activity = null;
                }
                // Only a stale list gets a new time stamp; a list still inside the interval keeps
                // its earlier one.
                if (!isCanEnforceRefresh()) {
                    mTaskRefreshTime = JSONProtocol.currentServerTMS();
                }
            }
            noticeTaskInfoChanged();
            noticeTaskInfoDataRefresh();
        } else {
            isTaskInfoInited = false;
        }
    }

    /**
     * Records the running version code as the current market version and asks observers to redraw,
     * which matters because selectTaskInfos hides the update task when no update is available.
     */
    @Override
    public void onMarketUpdate() {
        DataPref.getInstance(mContext).setMarketUpdateCurrentVersion(MarketApplication.getVersionCode());
        noticeTaskInfoChanged();
    }

    /**
     * 心跳处理
     */
    public void startIfNeeded() {
        // Sends the start command (OPT_TYPE 1) to TaskResultService unless the alarm is flagged as
        // running or TZSDK mode is on.
        if (!DataPrefBranch.getInstance(mContext).isHeartbeatTaskResultAlarmRunning()&&!mDataPref.isTZSDK_ON()) {
            Intent intent = new Intent(mContext, TaskResultService.class);
            intent.putExtra("OPT_TYPE", 1);
            CommonUtils.startService(intent, mContext);
        }
    }

    /**
     * Sends the stop command (OPT_TYPE 2) to TaskResultService without checking the alarm flag.
     */
    public void stop() {
        Intent intent = new Intent(mContext, TaskResultService.class);
        intent.putExtra("OPT_TYPE", 2);
        CommonUtils.startService(intent, mContext);
    }

    /**
     * 注册定时心跳
     */
    private void registerHeartbeatAlarm() {
        // The pull interval is stored in seconds; 300 gives 300000 ms. The old alarm is cancelled
        // first so that only one repeating RTC_WAKEUP alarm exists, with its first run one
        // interval from now. An interval of 0 or less sets no alarm and leaves the flag unchanged.
        if (mContext == null||mDataPref.isTZSDK_ON()) {
            return;
        }
        long pullTime = DataPrefBranch.getInstance(mContext).getTaskResultPullTime() * 1000L;
        if (pullTime > 0) {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mHeartbeatIntent);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + pullTime,
                    pullTime, mHeartbeatIntent);
            DataPrefBranch.getInstance(mContext).setHeartbeatTaskResultAlarmRunning(true);
        }
    }

    /**
     * 开始心跳
     */
    public boolean startHeartbeatRequest() {
        // Needs network, a logged-in user and a stored pid. It sends one step-status request on
        // the calling thread, then (re)arms the repeating alarm. Returns false with no request
        // when any condition fails.
        if (MarketApplication.isNetworkDisabled()
                || DataPref.getInstance(mContext).userNameIsEmpty()||DataPref.getInstance(mContext).getPID() == null||mDataPref.isTZSDK_ON()) {
            LogUtils.w("The network is disabled! ignore start push.");
            return false;
        }
        new GetUserWellChoosenSoftStepStatusList(mContext).request();
        registerHeartbeatAlarm();
        return true;
    }

    /**
     * 停止心跳
     */
    public void stopHeartbeatRequest() {
        if (mContext == null) {
            return;
        }
        // Cancels the shared PendingIntent and clears the running flag, so a later startIfNeeded
        // sends the start command again.
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mHeartbeatIntent);
        DataPrefBranch.getInstance(mContext).setHeartbeatTaskResultAlarmRunning(false);
    }

    /**
     * 开始后台通信
     */
    public void preparePushOnNetChange() {
        // Sends the same start command as startIfNeeded but skips the running-flag check, and
        // swallows any Throwable from starting the service.
        if (mContext == null||mDataPref.isTZSDK_ON()) {
            return;
        }
        try {
            Intent intent = new Intent(mContext, TaskResultService.class);
            intent.putExtra("OPT_TYPE", 1);
            CommonUtils.startService(intent, mContext);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Records a step for a sub-limit well-chosen app. It needs a logged-in user, an action, a
     * score of at least 0 and an open or unlimited well-chosen task. The parent package defaults
     * to the app's own package. A new row comes from download or install, and install stamps
     * download and install with the same time.
     */
    public void insertOrUpdateSoftLimitTask(AppInfo appInfo, String action) {
        TaskInfo wellChoosenInfo = getTaskInfo(T_WELL_CHOSEN);
        if ((appInfo == null)||mDataPref.isTZSDK_ON() || StringUtils.isEmpty(action) || DataPref.getInstance(mContext).userNameIsEmpty() || (appInfo == null) || (appInfo.getScore() < 0) || (wellChoosenInfo == null) || !((wellChoosenInfo.getFinishedNum() < wellChoosenInfo.getTotalNum()) || wellChoosenInfo.getTotalNum() == -1)) { //精选软件为-1&&score大于0
            return;
        }
        if (StringUtils.isEmpty(appInfo.getParentPkg())) {
            appInfo.setParentPkg(appInfo.getPackageName());
        }
        String queryArgs = pkgNameSelection(appInfo.getPackageName());
        TableWellChoosenSubLimit subLimit = TableWellChoosenSubLimit.getInstance(mContext);
        SoftLimitTaskInfo softLimitTaskInfo = subLimit.findOne(queryArgs);
        if ((softLimitTaskInfo == null) && ("download_time".equals(action) || "install_time".equals(action))) {
            softLimitTaskInfo = new SoftLimitTaskInfo();
            softLimitTaskInfo.setAid(appInfo.getAid());
            softLimitTaskInfo.setPkgName(appInfo.getPackageName());
            softLimitTaskInfo.setVersion(appInfo.getAppVersionCode());
            softLimitTaskInfo.setParentPkg(appInfo.getParentPkg());
            softLimitTaskInfo.setSoftType(1);
            softLimitTaskInfo.setTypeLimit(appInfo.getTypeLimit());
            softLimitTaskInfo.setLimit(appInfo.getLimit());
            softLimitTaskInfo.setAppName(appInfo.getAppName());
            // The guard already ensured the well-chosen task is open, so here the soft type
            // depends only on the score: above 0 gives 1, exactly 0 gives 0.
            if ((appInfo.getScore() > 0) && wellChoosenInfo != null && ((wellChoosenInfo.getFinishedNum() < wellChoosenInfo.getTotalNum()) || wellChoosenInfo.getTotalNum() == -1)) { //(精选软件为-1&&score大于0)||精选软件
                softLimitTaskInfo.setSoftType(1);
            } else {
                softLimitTaskInfo.setSoftType(0);
            }
            if ("install_time".equals(action)) {
                softLimitTaskInfo.setDownloadTime(LoginProtocol.currentServerTMS());
                softLimitTaskInfo.setInstallTime(softLimitTaskInfo.getDownloadTime());
            } else {
                softLimitTaskInfo.setDownloadTime(LoginProtocol.currentServerTMS());
            }
            subLimit.add(softLimitTaskInfo);
        } else {
            if (softLimitTaskInfo != null) {
                boolean isSet = true;
                if ("install_time".equals(action)) {
                    softLimitTaskInfo.setInstallTime(LoginProtocol.currentServerTMS());
                } else if ("first_open_time".equals(action)) {
                    // The toast appears only on the first open (no stored open time) and only for
                    // typeLimit 1 or 3. The open time is then overwritten on every open, so later
                    // checks see the latest one.
                    if (softLimitTaskInfo.getFirstOpenTime() <= 0) { //首次打开
                        switch (softLimitTaskInfo.getTypeLimit()) {
                            case 1:
                                ((MarketApplication) MarketApplication.getApplication()).showToastSafe(mContext.getString(R.string.toast_well_choosen_open_persist, softLimitTaskInfo.getLimit()), Toast.LENGTH_SHORT);
                                break;
                            case 3:
                                ((MarketApplication) MarketApplication.getApplication()).showToastSafe(mContext.getString(R.string.toast_well_choosen_charge, softLimitTaskInfo.getLimit()), Toast.LENGTH_SHORT);
                                break;
                        }
                    }
                    softLimitTaskInfo.setFirstOpenTime(LoginProtocol.currentServerTMS());
                } else if ("download_time".equals(action)) {
                    softLimitTaskInfo.setAid(appInfo.getAid());
                    softLimitTaskInfo.setPkgName(appInfo.getPackageName());
                    softLimitTaskInfo.setVersion(appInfo.getAppVersionCode());
                    softLimitTaskInfo.setParentPkg(appInfo.getParentPkg());
                    softLimitTaskInfo.setTypeLimit(appInfo.getTypeLimit());
                    softLimitTaskInfo.setLimit(appInfo.getLimit());
                    softLimitTaskInfo.setSoftType(1);
                    softLimitTaskInfo.setAppName(appInfo.getAppName());
                    if ((appInfo.getScore() > 0) && wellChoosenInfo != null && ((wellChoosenInfo.getFinishedNum() < wellChoosenInfo.getTotalNum()) || wellChoosenInfo.getTotalNum() == -1)) { //(精选软件为-1&&score大于0)||精选软件
                        softLimitTaskInfo.setSoftType(1);
                    } else {
                        softLimitTaskInfo.setSoftType(0);
                    }
                    softLimitTaskInfo.setDownloadTime(LoginProtocol.currentServerTMS());
                } else {
                    isSet = false;
                }
                if (isSet) {
                    subLimit.set(softLimitTaskInfo, queryArgs);
                }
            }
        }
    }

    /**
     * 精选软件子限免任务中心的完成动画
     */
    public void taskLimitFinishedDialogShow(final String pkg, final String txt) {
        // Shows a dialog-styled overlay with the completion text, but only when RecentGameService
        // reports this package as the top app at posting time. The overlay closes itself after
        // 5000 ms, or on a tap on the backdrop or either button. The positive button also opens
        // TaskWellChoosenActivity with the text.
        if (StringUtils.isEmpty(txt) || StringUtils.isEmpty(pkg)||mDataPref.isTZSDK_ON()) {
            return;
        }
        if (mContext != null) {
            final MarketApplication marketApplication = ((MarketApplication) mContext);
            marketApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (RecentGameService.sCurrentTopPkg.equals(pkg)) {
                        synchronized (TaskCenterManager.this) {
                            final Resources resources = mContext.getResources();
                            final WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            final RelativeLayout relativeLayout = new RelativeLayout(mContext);
                            // The clickable state marks the overlay as still attached. Every close
                            // path clears it, and the timed close removes the view only while it
                            // is set, so the view is never removed twice.
                            relativeLayout.setClickable(true);
                            final Runnable reRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (relativeLayout.isClickable()) {
                                        mWm.removeView(relativeLayout);
                                        relativeLayout.setClickable(false);
                                    }
                                }
                            };
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    relativeLayout.setClickable(false);
                                    marketApplication.removeCallbacks(reRunnable);
                                    mWm.removeView(relativeLayout);
                                }
                            });
                            relativeLayout.setBackgroundColor(resources.getColor(R.color.task_finished_anim_bg_color));
                            relativeLayout.setGravity(Gravity.CENTER);
                            LinearLayout content = new LinearLayout(mContext);
                            content.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_dialog_body));
                            content.setOrientation(LinearLayout.VERTICAL);
                            int contentPadding = resources.getDimensionPixelSize(R.dimen.dlg_padding);
                            RelativeLayout titleBar = new RelativeLayout(mContext);
                            titleBar.setId(R.id.dlg_title_bar);
                            titleBar.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_dlg_title));
                            titleBar.setPadding(contentPadding, 0, contentPadding, 0);
                            content.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    resources.getDimensionPixelSize(R.dimen.dlg_title_height)));
                            TextView titleView = new TextView(mContext);
                            titleView.setTextColor(resources.getColor(R.color.dlg_title));
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dlg_title_text_size));
                            titleView.setText(R.string.dialog_task_done_title);
                            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            titleBar.addView(titleView, titleParams);
                            LinearLayout contentView = new LinearLayout(mContext);
                            contentView.setOrientation(LinearLayout.VERTICAL);
                            float density = resources.getDisplayMetrics().density;
                            // 16 dp converted to pixels with rounding; for example, density 2.0
                            // gives 32.5, truncated to 32.
                            int i = (int) (density * 16.0F + 0.5);
                            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0F);
                            contentView.setPadding(contentPadding, i, contentPadding, i);
                            content.addView(contentView, contentLayoutParams);
                            LinearLayout linearLayout = new LinearLayout(mContext);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                            LinearLayout.LayoutParams mlayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            mlayoutParams2.gravity = Gravity.CENTER_VERTICAL;
                            contentView.addView(linearLayout, mlayoutParams2);

                            TextView mTextView = new WordBreakTextView(mContext);
                            mTextView.setTextColor(resources.getColor(R.color.dlg_msg));
                            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dlg_msg_title_size));
                            mTextView.setGravity(Gravity.CENTER);
                            mTextView.setText(resources.getString(R.string.dialog_tip));
                            linearLayout.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            View buttonBarDivider = new View(mContext);
                            buttonBarDivider.setId(R.id.dlg_button_bar_divider);
                            buttonBarDivider.setBackgroundResource(R.drawable.divider);
                            content.addView(buttonBarDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

                            LinearLayout buttonBar = new LinearLayout(mContext);
                            buttonBar.setId(R.id.dlg_button_bar);
                            buttonBar.setOrientation(LinearLayout.HORIZONTAL);
                            buttonBar.setGravity(Gravity.CENTER_VERTICAL);
                            content.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                            final int buttonHeight = resources.getDimensionPixelSize(R.dimen.dlg_button_bar_height);
                            TextView butPos = new TextView(mContext);
                            butPos.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent mIntent = new Intent(mContext, TaskWellChoosenActivity.class);
                                    mIntent.putExtra("EXTRA_TOAST_STR", txt);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The overlay has no activity behind it, so the activity is
                                    // started from the application context with
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    mContext.startActivity(mIntent);
                                    relativeLayout.setClickable(false);
                                    marketApplication.removeCallbacks(reRunnable);
                                    mWm.removeView(relativeLayout);
                                }
                            });
                            butPos.setGravity(Gravity.CENTER);
                            butPos.setText(resources.getString(R.string.dialog_back));
                            butPos.setTextColor(resources.getColor(R.color.dlg_btn_other));
                            butPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dlg_button_text_size));
                            View butBar = new View(mContext);
                            butBar.setVisibility(View.GONE);
                            butBar.setId(R.id.dlg_button_neutral_divider);
                            butBar.setBackgroundResource(R.drawable.divider);
                            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

                            TextView butNeg = new TextView(mContext);
                            butNeg.setGravity(Gravity.CENTER);
                            butNeg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    relativeLayout.setClickable(false);
                                    marketApplication.removeCallbacks(reRunnable);
                                    mWm.removeView(relativeLayout);
                                }
                            });
                            butNeg.setTextColor(resources.getColor(R.color.dlg_btn_left));
                            butNeg.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dlg_button_text_size));
                            butNeg.setText(resources.getString(R.string.dialog_continue));

                            View divider = new View(mContext);
                            divider.setId(R.id.dlg_button_negative_divider);
                            divider.setBackgroundResource(R.drawable.divider);
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
                            buttonParams.gravity = Gravity.CENTER;
                            buttonParams.weight = 1;
                            // The buttons appear left to right: continue, a divider, a hidden
                            // neutral divider, then back. The two buttons share the width through
                            // equal weights.
                            buttonBar.addView(butNeg, buttonParams);
                            buttonBar.addView(divider, vLayoutParams);
                            buttonBar.addView(butBar, vLayoutParams);
                            buttonBar.addView(butPos, buttonParams);
                            butPos.setBackgroundDrawable(resources.getDrawable(R.drawable.dlg_btn_right));
                            butNeg.setBackgroundDrawable(resources.getDrawable(R.drawable.dlg_btn_left));

                            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
                            mLayoutParams.gravity = Gravity.CENTER;
                            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                            mLayoutParams.format = PixelFormat.TRANSLUCENT;
                            mLayoutParams.windowAnimations = android.R.style.Animation_Toast;
                            // A full-screen TYPE_SYSTEM_ALERT window, which Android only lets apps
                            // add with the overlay (SYSTEM_ALERT_WINDOW) permission.
                            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                            if (VersionUtils.hasKitKat()) {
                                mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                            }
                            mLayoutParams.alpha = 1.0f;

                            RelativeLayout.LayoutParams mLp1 = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dlg_content_width), ViewGroup.LayoutParams.WRAP_CONTENT);
                            mLp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                            relativeLayout.addView(content, mLp1);
                            mWm.addView(relativeLayout, mLayoutParams);
                            // Schedules the automatic close on the application's handler; the
                            // click handlers cancel it with removeCallbacks.
                            marketApplication.postDelayed(reRunnable, 5000);
                        }
                    }
                }
            });
        }
    }

    /**
     * 注册任务中心Web任务的注册
     */
    public void registerAppDetailWebMasterTask(OnWebMasterTaskConfig onWebMasterTaskConfig) {
        // Duplicates are skipped; null is not filtered out.
        synchronized (mAppDetailMasterTak) {
            if (!mAppDetailMasterTak.contains(onWebMasterTaskConfig)) {
                mAppDetailMasterTak.add(onWebMasterTaskConfig);
            }
        }
    }

    public void unRegisterAppDetailWebMasterTask(OnWebMasterTaskConfig onWebMasterTaskConfig) {
        synchronized (mAppDetailMasterTak) {
            mAppDetailMasterTak.remove(onWebMasterTaskConfig);
        }
    }

    /**
     * Passes timeEnd to each registered listener on the caller's thread while the list is locked.
     */
    public void notifyAppDetailWebMasterTask(int timeEnd) {
        synchronized (mAppDetailMasterTak) {
            LogUtils.e("appDetailMasterTaskSize:" + mAppDetailMasterTak.size());
            for (OnWebMasterTaskConfig onWebMasterTaskConfig : mAppDetailMasterTak) {
                onWebMasterTaskConfig.onWebMaskterTaskTime(timeEnd);
            }
        }
    }

    /**
     * One queued overlay text. The type only picks the display time: TYPE_TOAST_GOLDEN_TASK shows
     * for 1800 ms, and any other type for 2500 ms.
     */
    public static class ToastBean {
        public static int TYPE_TOAST_GOLDEN_TASK = 0;
        public static int TYPE_TOAST_ACITIVY_MONEY_TASK = 1;
        private int type = -1;
        private String txt;

        public ToastBean(int type, String txt) {
            this.type = type;
            this.txt = txt;
        }

        public int getType() {
            return type;
        }

        public String getTxt() {
            return txt;
        }
    }

    /**
     * The error flags for which the submit and poll paths show the generic task error toast; other
     * flags, including TASK_INFO_NEED_REFRESH, show none.
     */
    public boolean isNeedToast(int flag){
        return flag == 53005 || flag == 53006
                || flag == 53007 || flag == 53008
                || flag == 53009 || flag == 53010
                || flag == 53012;
    }

    public void setNewRegister(boolean isNewRegister) {

    }

}
