/*
 * Keeps the user's reward task list from the server, reports task progress, and applies the
 * returned points and counts to the cached tasks. A report answered with sync 0 is applied at
 * once, sync 1 is polled later by retryTaskResult or retryPackageTask, and sync -1 may show an
 * error toast or reload the list. taskList is replaced whole under listLock by loadTasks,
 * loadTasksSynced and onDataChanged, and is read through copies in findTask and filterTasks.
 * Per-package download, install and open times are kept in two tables keyed by package name and
 * decide whether an install task is reported. Overlay toasts are shown one at a time from a queue,
 * and listener lists let screens refresh.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.app.TaskResultService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AccountPersonalActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.TaskWellChoosenActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives onMarketUpdated from AppManager and onDataChanged from AppSessionState. The constructor
 * registers the instance with both, so these callbacks can arrive on whatever thread those classes
 * use.
 */
public class TaskManager implements AppManager.MarketUpdateListener, AppSessionState.DataChangeListener {
    /**
     * Guards only the creation step in getInstance. The synchronized methods lock on the instance
     * itself, not on this object.
     */
    private static Object instanceLock = new Object();
    /**
     * Replaced as a whole list rather than edited, so readers copy it before iterating. The
     * TaskInfo entries inside are still changed in place by the apply methods, which set finished
     * count, total and finish time.
     */
    private volatile List<TaskInfo> taskList = new ArrayList<>();
    /**
     * Buffer for finished tasks. Like otherTasks it is created lazily and then cleared and
     * refilled by each getTasks call for its flag, so the same list object is handed to every
     * caller.
     */
    private volatile List<TaskInfo> displayTasks = null;
    /**
     * Buffer for unfinished tasks, filled by filterTasks when getTasks is called with finished
     * false.
     */
    private volatile List<TaskInfo> otherTasks = null;
    /**
     * Held only while taskList and loaded are swapped together, so a reader never sees a new list
     * with the old loaded flag.
     */
    private Object listLock = new Object();
    /**
     * In-memory copy of the TaskDownsoftDao rows. syncInstalledApps rebuilds it from the table and
     * addInstalledApp appends to both, and containsInstalledApp reads a copy.
     */
    private List<AppInfo> installedApps = new ArrayList<>();
    private volatile boolean syncing = false;
    /**
     * Packages whose install task report is in flight. Background runnables and delayed retries
     * add and remove entries, hence the synchronized wrapper. Each path that ends a report removes
     * its entry, so the same package can be reported again later.
     */
    private List<PushInfo> postingPackages = Collections.synchronizedList(new ArrayList<PushInfo>());
    private volatile Boolean enabled = false;
    /**
     * Task chosen by a screen and read by openTaskCenter. Nothing in the class clears it.
     */
    private volatile TaskInfo currentTask;
    /**
     * When true, the next loadTasks call does no request and resets the flag, so exactly one load
     * is swallowed.
     */
    private volatile boolean skipNextRefresh = false;
    private volatile boolean hasLoaded = false;
    private List<TaskListener> taskListeners;
    /**
     * Activity waiting for the next onDataChanged, which submits T4 on its behalf and then clears
     * it. submitVersionTask also uses it as the target for polling and error toasts.
     */
    private volatile MarketBaseActivity pendingActivity = null;
    /**
     * Toast flag passed to submitTaskT4 when the pending activity is an
     * AccountTransactionsActivity. onDataChanged resets it after use.
     */
    private boolean transactionPending = false;
    private boolean busy = false;
    /**
     * The head of the queue is the toast on screen, or about to be shown. The queue object is also
     * the lock for every queue change.
     */
    private volatile Queue<ToastMessage> toastQueue = new LinkedList<>();
    /**
     * Built once in the constructor. scheduleAlarm and cancelAlarm use the same object so that the
     * cancel matches the alarm set earlier.
     */
    private PendingIntent pushIntent;
    private Context context;
    /**
     * Time of the last successful logged-in load, from ApiRequest.getCurrentTime. Zero makes the
     * list count as stale in isRefreshDue.
     */
    private long lastRefreshTime = 0;
    private AppPrefs prefs;
    private boolean loaded = false;
    private static TaskManager instance;
    private List<StateListener> stateListeners;
    private List<UpdateListener> updateListeners;
    /**
     * Serves as the monitor for the three refresh lists below. addListener, clearListeners and
     * notifyListeners all synchronize on it.
     */
    private Map<Integer, List<RefreshListener>> listenersByType;
    private List<RefreshListener> taskCenterListeners;
    private List<RefreshListener> personalListeners;
    private List<RefreshListener> mainListeners;

    /**
     * Runs once, from getInstance. It hooks the instance to the session and market update sources.
     * It also clears the stored task-result-running flag, so the first startTaskService after the
     * manager is created is not blocked by a flag left from before.
     */
    @SuppressLint({"UseSparseArrays"})
    private TaskManager(Context context) {
        this.context = context;
        this.stateListeners = new ArrayList<>();
        this.listenersByType = new HashMap<>();
        this.taskCenterListeners = new ArrayList<>();
        this.personalListeners = new ArrayList<>();
        this.mainListeners = new ArrayList<>();
        this.updateListeners = new ArrayList<>();
        this.taskListeners = new ArrayList<>();
        AppSessionState.getInstance().addDataListener(this);
        AppManager.getInstance(context).addMarketUpdateListener(this);
        AppPrefs2.getInstance(context).setTaskResultRunning(false);
        Intent intent = new Intent(context, TaskResultService.class);
        intent.putExtra("OPT_TYPE", 1);
        // The intent asks TaskResultService for OPT_TYPE 1. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent for that service and request code, with its extras refreshed.
        this.pushIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The prefs field is bound to the application context. Other calls fetch AppPrefs with
        // whatever context they hold.
        this.prefs = AppPrefs.getInstance(context.getApplicationContext());
    }

    /**
     * Double-checked creation: the unlocked null test avoids the lock once the instance exists,
     * and the second test inside the lock stops two racing callers from each building one. The
     * context from the first call is kept for the life of the process.
     */
    public static TaskManager getInstance(Context context) {
        if (instance == null)
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new TaskManager(context);
            }
        return instance;
    }

    public TaskInfo getCurrentTask() {
        return this.currentTask;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean hasLoaded() {
        return this.hasLoaded;
    }

    /**
     * Reads the stored refresh delta in milliseconds. A stored 0 gives 900000, which is 15
     * minutes. A stored value of 8000 or more is used as it is, and any other value (1 to 7999 or
     * negative) falls back to 8000. For example, 60000 gives 60000 and 5000 gives 8000.
     */
    private long getRefreshInterval() {
        AppPrefs appPrefs = AppPrefs.getInstance(this.context);
        long interval = 8000L;
        if (appPrefs.getTaskRefreshDeltaTime() == 0L) {
            interval = 900000L;
        } else {
            long storedDelta = appPrefs.getTaskRefreshDeltaTime();
            if (storedDelta >= 8000)
                interval = storedDelta;
        }
        return interval;
    }

    public MarketBaseActivity getPendingActivity() {
        return this.pendingActivity;
    }

    public void setCurrentTask(TaskInfo taskInfo) {
        this.currentTask = taskInfo;
    }

    public void setSkipNextRefresh(boolean skipNextRefresh) {
        this.skipNextRefresh = skipNextRefresh;
    }

    public void setHasLoaded(boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }

    public void setPendingActivity(MarketBaseActivity activity) {
        this.pendingActivity = activity;
    }

    public void setTransactionPending(boolean transactionPending) {
        this.transactionPending = transactionPending;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public synchronized void reset() {
    }

    // Escapes single quotes for use inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reports T4 with the given login name. The lock covers only the guard and the hand-off to
     * BackgroundExecutor, since the request runs later in the Runnable without it. 'reward'
     * controls whether applyTaskReward shows the points toast.
     */
    public synchronized void submitTaskT4(final MarketBaseActivity activity, final String loginName, final Boolean reward) {
        if (activity == null || StringUtils.isEmpty(loginName) || prefs.isTonzsxdk())
            return;
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                TaskSyncResult taskSyncResult = new TaskSyncResult();
                TaskManager taskManager = TaskManager.getInstance(activity);
                TaskInfo taskInfo = taskManager.findTask("T4");
                if (taskInfo != null) {
                    // T4 is compared by limit number against total, not by finished count as T1
                    // is. When the two are equal, nothing is sent.
                    if (taskInfo.getLimitNum() == taskInfo.getTotalNum())
                        return;
                    UserLoginTask userLoginTask = new UserLoginTask(activity);
                    userLoginTask.setPath(StatsReporter.getPath());
                    // Sends the task id, login name and jump URL, and the request fills
                    // taskSyncResult. Any HTTP status other than 200 ends the report silently.
                    int i = userLoginTask.setParams(new Object[]{Long.valueOf(taskInfo.getId()), loginName, taskInfo.getJumpUrl()}).setResults(new Object[]{taskSyncResult}).request();
                    // sync 0 means the server already applied the task, sync 1 means the result
                    // must be polled by its sync log id, and sync -1 means it failed. The failure
                    // code then chooses between an error toast and a list reload.
                    if (i == 200)
                        if (taskSyncResult.getSync() == 0) {
                            applyTaskReward(taskSyncResult, activity, reward);
                        } else if (taskSyncResult.getSync() == 1) {
                            Logger.e("TaskResult:" + taskSyncResult.getFinishTime());
                            retryTaskResult(taskSyncResult, activity, reward);
                        } else if (taskSyncResult.getSync() == -1) {
                            Logger.e("TaskResult:" + taskSyncResult.getFinishTime());

                            // The toast is shown only for the codes isRetryableError lists. Code
                            // 53003 instead reloads the task list through refreshTasks.
                            if (isRetryableError(taskSyncResult.getCode())) {
                                String message = activity.getString(2131559605);
                                activity.showToast(message, Toast.LENGTH_SHORT);
                            }

                            if (taskSyncResult.getCode() == 53003)
                                refreshTasks();
                        }
                }
            }
        });
    }

    /**
     * Reports task T1. It is skipped while not logged in and when the finished count already equals
     * the total.
     */
    public synchronized void submitTaskT1(final MarketBaseActivity activity) {
        // Only the activity and prefs.isTonzsxdk are checked here. The login state and the task's
        // progress are checked inside the background Runnable, after findTask has read the current
        // list.
        if (activity == null || prefs.isTonzsxdk())
            return;
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                TaskInfo taskInfo = findTask("T1");
                if (taskInfo == null || AppPrefs.getInstance(activity).isAnonymous())
                    return;
                if (taskInfo.getFinishedNum() == taskInfo.getTotalNum())
                    return;
                TaskSyncResult taskSyncResult = new TaskSyncResult();
                UserSignTask userSignTask = new UserSignTask(activity);
                userSignTask.setPath(StatsReporter.getPath());
                int i = userSignTask.setParams(new Object[]{Long.valueOf(taskInfo.getId()), taskInfo.getJumpUrl()}).setResults(new Object[]{taskSyncResult}).request();
                if (i == 200)
                    if (taskSyncResult.getSync() == 0) {
                        applyTaskRewardMessage(taskSyncResult, activity);
                    } else if (taskSyncResult.getSync() == 1) {
                        // A pending T1 result is polled with reward false. When the poll
                        // completes, T1 is handled by applyTaskRewardMessage, which always shows
                        // its toast.
                        retryTaskResult(taskSyncResult, activity, Boolean.valueOf(false));
                    } else if (taskSyncResult.getSync() == -1) {
                        Logger.e("TaskResult:" + taskSyncResult.getFinishTime());

                        if (isRetryableError(taskSyncResult.getCode())) {
                            String message = activity.getString(2131559605);
                            activity.showToast(message, Toast.LENGTH_SHORT);
                        }

                        if (taskSyncResult.getCode() == 53003)
                            refreshTasks();
                    }
            }
        });
    }

    /**
     * Unlike the other submit methods, the T3 request runs on the calling thread while the
     * instance lock is held. Callers should therefore avoid the main thread, and other
     * synchronized methods wait until it returns.
     */
    public synchronized void submitTaskT3(final MarketBaseActivity activity) {
        if (activity == null || prefs.isTonzsxdk())
            return;
        // Without a stored invite-install PID there is nothing to report.
        if (StringUtils.isEmpty(AppPrefs.getInstance(activity).getInviteInstallPid()))
            return;
        // An invite PID equal to the user's own PID is not reported. The stored invite PID is
        // removed, so later calls return at the empty check above.
        if (AppPrefs.getInstance(activity).getInviteInstallPid().equals(AppPrefs.getInstance(activity).getPID())) {
            markInviteInstalled(null);
            return;
        }
        TaskInfo taskInfo = getInstance(activity).findTask("T3");
        if (taskInfo != null) {
            TaskSyncResult taskSyncResult = new TaskSyncResult();
            InviteInstallTask inviteInstallTask = new InviteInstallTask(activity);
            // This request sets no stats path, unlike the T1 and T4 requests. On sync 0 the invite
            // PID is removed, and the result's points are not applied to the task.
            int i = inviteInstallTask.setParams(new Object[]{Long.valueOf(taskInfo.getId()), taskInfo.getJumpUrl()}).setResults(new Object[]{taskSyncResult}).request();
            if (i == 200) {
                if (taskSyncResult.getSync() == 0) {
                    markInviteInstalled(taskSyncResult);
                } else if (taskSyncResult.getSync() == 1) {
                    retryTaskResult(taskSyncResult, activity, Boolean.valueOf(true));
                } else if (taskSyncResult.getSync() == -1) {
                    Logger.e("TaskResult:" + taskSyncResult.getFinishTime());

                    if (isRetryableError(taskSyncResult.getCode())) {
                        String message = activity.getString(2131559605);
                        activity.showToast(message, Toast.LENGTH_SHORT);
                    }

                    if (taskSyncResult.getCode() == 53003)
                        refreshTasks();
                }
            }
        }
    }

    /**
     * Reports the install-and-open task for a package. It runs only when logged in, and all
     * the work happens off the caller's thread.
     */
    public synchronized void uploadPackageTask(final String pkgName) {
        // Anonymous users and empty package names are rejected before any database access. The
        // table lookups and the network request happen inside the Runnable.
        if (StringUtils.isEmpty(pkgName) || AppPrefs.getInstance(context).isAnonymous() || prefs.isTonzsxdk())
            return;
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                // loadPackageEvent returns a two-element array: a Boolean saying whether the
                // package qualifies, and the stored PushInfo record or null.
                Object[] eventResult = loadPackageEvent(pkgName);
                if (eventResult == null || eventResult.length <= 1)
                    return;
                if ((eventResult[0] == null) || eventResult[1] == null)
                    return;
                // The Boolean is turned into the text "true" or "false" and parsed back, so only a
                // true flag goes on.
                String qualified = "" + eventResult[0];
                if (StringUtils.isEmpty(qualified))
                    return;
                if (Boolean.parseBoolean(qualified))
                    if ((eventResult[1] instanceof PushInfo)) {
                        final PushInfo pushInfo = (PushInfo) eventResult[1];
                        // An equal PushInfo already in postingPackages means a report for it is
                        // still in flight. The call stops, so a package is not posted twice while
                        // its first report or polling is running.
                        if (postingPackages.contains(pushInfo)) {
                            Logger.d("Pkg:" + pushInfo.getPkgName() + " has posted!!");
                            return;
                        }
                        TaskInfo taskInfo;
                        // State 0 records are reported against T9 and state 1 records against T2.
                        // Any other state ends the call, and so does a missing task.
                        if (pushInfo.getState() == 0) {
                            taskInfo = findTask("T9");
                        } else {
                            if (pushInfo.getState() != 1)
                                return;
                            taskInfo = findTask("T2");
                        }
                        if (taskInfo != null) {
                            // Added before the request. It is removed on every end path: applied,
                            // failed, non-200 status, or the retry loop giving up or finishing.
                            postingPackages.add(pushInfo);
                            TaskSyncResult taskSyncResult = new TaskSyncResult();
                            SoftInstallOpenRequest softInstallOpenRequest = new SoftInstallOpenRequest(context);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The task id is sent as a string inside the JSON object. A
                                // JSONException only prints a stack trace, and the request is
                                // still sent.
                                jsonObject.put("taskId", String.valueOf(taskInfo.getId()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            softInstallOpenRequest.setParams(pushInfo, jsonObject).setResult(taskSyncResult);
                            int i = softInstallOpenRequest.request();
                            if (i == 200) {
                                // The reward path is chosen by the record's state: 1 goes to
                                // applyPackageReward, 0 to applyPackageRewardLegacy. The package
                                // is then released from postingPackages.
                                if (taskSyncResult.getSync() == 0) {
                                    if (pushInfo.getState() == 1) {
                                        applyPackageReward(taskSyncResult, pushInfo);
                                    } else if (pushInfo.getState() == 0) {
                                        applyPackageRewardLegacy(taskSyncResult, pushInfo);
                                    }
                                    postingPackages.remove(pushInfo);
                                } else if (taskSyncResult.getSync() == 1) {
                                    // On sync 1 the package stays in postingPackages.
                                    // retryPackageTask releases it when polling ends, and the
                                    // state is passed along so that the same reward method is
                                    // chosen later.
                                    retryPackageTask(taskSyncResult, pushInfo, Integer.valueOf(pushInfo.getState()));
                                } else if (taskSyncResult.getSync() == -1) {
                                    Logger.e("TaskResult:" + taskSyncResult.getFinishTime());

                                    if (getInstance(context).isRetryableError(taskSyncResult.getCode())) {
                                        String message = context.getResources().getString(2131559605);
                                        ((MarketApplication) context.getApplicationContext()).showToastSafe(message, Toast.LENGTH_SHORT);
                                    }

                                    // Code 53004 deletes the package's local record. The table is
                                    // SoftLimitTaskDao when the record is a PushMessageInfo2 and
                                    // SoftTaskDao otherwise, so that event is not reported again.
                                    if (taskSyncResult.getCode() == 53004) {
                                        String selection = "pkg_name = '" + escapeSql(pkgName) + "'";
                                        if ((pushInfo instanceof PushMessageInfo2)) {
                                            SoftLimitTaskDao.getInstance(context).delete2(selection);
                                        } else if ((pushInfo instanceof PushInfo)) {
                                            SoftTaskDao.getInstance(context).delete2(selection);
                                        }
                                    } else if (taskSyncResult.getCode() == 53003) {
                                        getInstance(context).refreshTasks();
                                    }

                                    postingPackages.remove(pushInfo);
                                }
                            } else {
                                postingPackages.remove(pushInfo);
                            }
                        }
                    }
            }
        });
    }

    /**
     * Reports the market update task when the version stored as the old one is known and lower
     * than the running version code. For example, a stored 0 or a stored value equal to the
     * current code sends nothing, while stored 5 with current 7 sends a report.
     */
    public synchronized void submitVersionTask() {
        int i = AppPrefs.getInstance(context).getMarketUpdateOldVersion();
        Logger.e(AppPrefs.getInstance(context).getMarketUpdateOldVersion() + "submit");
        if (i == 0 || i >= MarketApplication.getVersionCode() || prefs.isTonzsxdk())
            return;

        TaskSyncResult taskSyncResult = new TaskSyncResult();
        UpdateMarketTask updateMarketTask = new UpdateMarketTask(context);
        updateMarketTask.setResults(new Object[]{taskSyncResult});
        // The request runs on the calling thread with the instance lock held.
        int j = updateMarketTask.request();
        if (j == 200) {
            if (taskSyncResult.getSync() == 0) {
                applyUpdateReward(taskSyncResult);
            } else if (taskSyncResult.getSync() == 1) {
                Logger.e("TaskResult:" + taskSyncResult.getFinishTime());
                // Polling goes to pendingActivity. When no activity is pending, retryTaskResult
                // returns at once and the pending result is never applied.
                retryTaskResult(taskSyncResult, pendingActivity, Boolean.valueOf(true));
            } else if (taskSyncResult.getSync() == -1) {
                Logger.e("TaskResult:" + taskSyncResult.getFinishTime());

                MarketBaseActivity activity = pendingActivity;
                if (isRetryableError(taskSyncResult.getCode()) && activity != null) {
                    String message = activity.getString(2131559605);
                    activity.showToast(message, Toast.LENGTH_SHORT);
                }

                if (taskSyncResult.getCode() == 53003)
                    refreshTasks();
            }
        }
    }

    /**
     * Polls the result of an install task report. The original result carries the sync log id and
     * the retry count, and each poll writes into a new TaskSyncResult. At a count of 50 or more,
     * polling stops and the package is released, so at most 50 polls are made, counts 0 to 49.
     */
    private void retryPackageTask(final TaskSyncResult result, final PushInfo pushInfo, final Integer softType) {
        int i = result.getRetryCount();

        if (i >= 50) {
            postingPackages.remove(pushInfo);
            return;
        }

        MarketApplication marketApplication = (MarketApplication) context.getApplicationContext();
        // The wait is the server's queryWait in seconds, turned into milliseconds, so a queryWait
        // of 3 waits 3000 ms. The delayed runnable then moves the request to BackgroundExecutor,
        // so the network call does not run on the thread that fired the delay.
        marketApplication.postDelayed(new Runnable() {
            public void run() {
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        TaskSyncResult taskSyncResult = new TaskSyncResult();
                        // The poll sends the sync log id and the current retry count. The count is
                        // raised only when the poll says the result is still pending.
                        int i = new TaskResultRequest(context).setParams(new Object[]{result.getSyncLogId(), Integer.valueOf(result.getRetryCount())}).setResults(new Object[]{taskSyncResult}).request();
                        if (i == 200) {
                            // Poll code 0 means not ready yet, so the count is raised and another
                            // delayed poll is scheduled. Code 1 means done, and the reward is
                            // applied by the saved state. Any other code is a failure, handled as
                            // in uploadPackageTask.
                            switch (taskSyncResult.getCode()) {
                                case 0:
                                    result.increaseRetryCount();
                                    retryPackageTask(result, pushInfo, softType);
                                    break;
                                case 1:
                                    // softType is the record state taken when the report started:
                                    // 1 uses applyPackageReward and 0 the legacy variant. Other
                                    // values apply nothing, but the package is still released.
                                    if (softType.intValue() == 1) {
                                        applyPackageReward(taskSyncResult, pushInfo);
                                    } else if (softType.intValue() == 0) {
                                        applyPackageRewardLegacy(taskSyncResult, pushInfo);
                                    }
                                    postingPackages.remove(pushInfo);
                                    break;
                                default:
                                    Logger.e("TaskResult:" + result.getFinishTime());

                                    // Failure handling reads the code from the poll response.
                                    if (getInstance(context).isRetryableError(taskSyncResult.getCode())) {
                                        String message = context.getResources().getString(2131559605);
                                        ((MarketApplication) context.getApplicationContext()).showToastSafe(message, Toast.LENGTH_SHORT);
                                    }

                                    if (taskSyncResult.getCode() == 53004) {
                                        String selection = "pkg_name = '" + escapeSql(pushInfo.getPkgName()) + "'";

                                        if ((pushInfo instanceof PushMessageInfo2)) {
                                            SoftLimitTaskDao.getInstance(context).delete2(selection);
                                        } else if ((pushInfo instanceof PushInfo)) {
                                            SoftTaskDao.getInstance(context).delete2(selection);
                                        }
                                    } else if (taskSyncResult.getCode() == 53003) {
                                        getInstance(context).refreshTasks();
                                    }

                                    postingPackages.remove(pushInfo);
                                    break;
                            }
                        } else {
                            // A non-200 poll ends polling and releases the package, so a later
                            // uploadPackageTask may report it again.
                            postingPackages.remove(pushInfo);
                        }
                    }
                });
            }
        }, result.getQueryWait() * 1000);
    }

    /**
     * Polls a non-package task result, with the same 50-poll cap and the same queryWait delay as
     * retryPackageTask. A null activity stops polling at once because the delay is posted through
     * the activity's postDelayed2.
     */
    private void retryTaskResult(final TaskSyncResult result, final MarketBaseActivity activity, final Boolean reward) {
        int i = result.getRetryCount();

        if (i >= 50 || activity == null) {
            return;
        }

        activity.postDelayed2(new Runnable() {
            public void run() {
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        TaskSyncResult taskSyncResult = new TaskSyncResult();
                        int i = new TaskResultRequest(activity).setParams(new Object[]{result.getSyncLogId(), Integer.valueOf(result.getRetryCount())}).setResults(new Object[]{taskSyncResult}).request();
                        if (i == 200) {
                            // Code 0 means still pending, so the count is raised and another poll
                            // is scheduled. Code 1 means done. Other codes show the error toast
                            // for the isRetryableError codes, or reload the list for 53003. A
                            // non-200 poll ends polling without any message.
                            switch (taskSyncResult.getCode()) {
                                case 0:
                                    Logger.e("TaskResult:" + result.getFinishTime());
                                    result.increaseRetryCount();
                                    retryTaskResult(result, activity, reward);
                                    break;
                                case 1:
                                    // The finished result is routed by the task type from the poll
                                    // response: T1, T3, T4, T11 and T10 each go to their own apply
                                    // method. A result of any other type is dropped.
                                    if ("T1".equals(taskSyncResult.getTaskType()))
                                        applyTaskRewardMessage(taskSyncResult, activity);
                                    else if ("T3".equals(taskSyncResult.getTaskType()))
                                        markInviteInstalled(taskSyncResult);
                                    else if ("T4".equals(taskSyncResult.getTaskType()))
                                        applyTaskReward(taskSyncResult, activity, reward);
                                    else if ("T11".equals(taskSyncResult.getTaskType()))
                                        applyInviteCodeReward(taskSyncResult, activity);
                                    else if ("T10".equals(taskSyncResult.getTaskType()))
                                        applyUpdateReward(taskSyncResult);
                                    break;
                                default:
                                    Logger.e("TaskResult:" + result.getFinishTime());

                                    if (isRetryableError(taskSyncResult.getCode())) {
                                        String message = activity.getString(2131559605);
                                        activity.showToast(message, Toast.LENGTH_SHORT);
                                    }

                                    if (taskSyncResult.getCode() == 53003)
                                        refreshTasks();
                                    break;
                            }
                        }
                    }
                });
            }
        }, result.getQueryWait() * 1000);
    }

    /**
     * Applies a completed T4 result. The toast appears only when 'withToast' is true, while
     * progress and points are applied whenever the task is found locally.
     */
    private void applyTaskReward(TaskSyncResult taskSyncResult, MarketBaseActivity activity, Boolean withToast) {
        // prefs.isTonzsxdk also blocks the progress update here, not only the toast.
        if (activity == null || prefs.isTonzsxdk())
            return;
        TaskManager taskManager = getInstance(activity);
        if (withToast.booleanValue()) {
            String message = activity.getString(2131559578, new Object[]{Integer.valueOf(taskSyncResult.getPoint())});
            taskManager.showShortToast(message);
        }
        // The task is looked up by the type in the result, not fixed to T4. If the list has been
        // reloaded without that type, no progress or points are applied.
        TaskInfo taskInfo = findTask(taskSyncResult.getTaskType());
        if (taskInfo != null) {
            taskInfo.setFinishedNum(taskSyncResult.getFinishedQty());
            taskInfo.setTotalNum(taskSyncResult.getTotalQty());
            taskInfo.setFinishTime(taskSyncResult.getFinishTime());
            // The points are added to the session's wealth total before listeners are told, so
            // onStateChanged handlers read the new total.
            AppSessionState.getInstance().addWealthPoint((long) taskSyncResult.getPoint());
            taskManager.notifyStateListeners();
        }
    }

    /**
     * Removes the stored invite-install PID. The result argument is not read, which lets the
     * own-PID case in submitTaskT3 pass null.
     */
    private void markInviteInstalled(TaskSyncResult taskSyncResult) {
        AppPrefs.getInstance(context).removePref("INVITE_INSTALL_PID");
    }

    /**
     * Applies a finished install task reported with record state 1. The tables, the installed-app
     * cache, the task entry and the points are updated together, and the toast depends on the kind
     * of record.
     */
    private void applyPackageReward(TaskSyncResult result, PushInfo pushInfo) {
        if (result == null || pushInfo == null) {
            return;
        }

        String message = "";
        TaskManager taskManager = getInstance(context);

        // When the package is no longer installed, a minimal AppInfo is built from the record's
        // package name, id and type, so the installed-app cache still gets an entry.
        AppInfo appInfo = AppManager.getInstance(context).getInstalledApp(pushInfo.getPkgName());
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setPkgName(pushInfo.getPkgName());
            appInfo.setId(pushInfo.getId());
            appInfo.setType(pushInfo.getType());
        }

        String selection = "pkg_name = '" + escapeSql(appInfo.getPkgName()) + "'";

        // A PushMessageInfo2 record came from the limit table. Its message is shown through
        // showRecentGameToast, which only appears while that package is the current one in
        // RecentGameService. Its message type and time are copied to the AppInfo so that
        // containsInstalledApp can match it later.
        if ((pushInfo instanceof PushMessageInfo2)) {
            PushMessageInfo2 pushMessageInfo2 = (PushMessageInfo2) pushInfo;
            String gameMessage = context.getString(2131559599, new Object[]{pushMessageInfo2.getMsgUrl(), Integer.valueOf(result.getPoint())});
            taskManager.showRecentGameToast(pushInfo.getPkgName(), gameMessage);

            appInfo.setMsgType(pushMessageInfo2.getMsgType());
            appInfo.setMsgTime(pushMessageInfo2.getMsgTime());

            SoftLimitTaskDao.getInstance(context).delete2(selection);
        } else {
            // A totalQty of 0 logs a warning and falls through to the single-count message used
            // for -1 and 1. Any other total shows finished, total and points, for example 2, 5 and
            // 10 for the second of five installs worth 10 points.
            switch (result.getTotalQty()) {
                case 0:
                    Logger.w("res data totalQty error!");
                case -1:
                case 1:
                    message = context.getString(2131559600, new Object[]{Integer.valueOf(result.getPoint())});
                    taskManager.showShortToast(message);
                    break;
                default:
                    message = context.getString(2131559601, new Object[]{Integer.valueOf(result.getFinishedQty()), Integer.valueOf(result.getTotalQty()), Integer.valueOf(result.getPoint())});
                    taskManager.showShortToast(message);
            }
            SoftTaskDao.getInstance(context).delete2(selection);
        }

        // The app is saved in TaskDownsoftDao and in the cache. recordDownload and
        // containsInstalledApp then find it by id, message time and message type.
        taskManager.addInstalledApp(appInfo);

        TaskInfo taskInfo = taskManager.findTask(result.getTaskType());
        if (taskInfo != null) {
            taskInfo.setFinishedNum(result.getFinishedQty());
            taskInfo.setTotalNum(result.getTotalQty());
            taskInfo.setFinishTime(result.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) result.getPoint());
            taskManager.notifyStateListeners();
        }
    }

    /**
     * Variant for records with state 0, reported against T9. It uses other string resources and
     * always deletes from SoftTaskDao.
     */
    private void applyPackageRewardLegacy(TaskSyncResult taskSyncResult, PushInfo pushInfo) {
        if (taskSyncResult == null || pushInfo == null || prefs.isTonzsxdk())
            return;

        String message = "";
        TaskManager taskManager = getInstance(context);
        // Same count rule as applyPackageReward: a total of 0 logs and falls through to the
        // single-count message, and totals other than -1, 0 and 1 show finished, total and points.
        switch (taskSyncResult.getTotalQty()) {
            case 0:
                Logger.w("res data totalQty error!");
            case -1:
            case 1:
                message = context.getString(2131559597, new Object[]{Integer.valueOf(taskSyncResult.getPoint())});
                taskManager.showShortToast(message);
                break;
            default:
                message = context.getString(2131559598, new Object[]{Integer.valueOf(taskSyncResult.getFinishedQty()), Integer.valueOf(taskSyncResult.getTotalQty()), Integer.valueOf(taskSyncResult.getPoint())});
                taskManager.showShortToast(message);
        }
        AppInfo appInfo = AppManager.getInstance(context).getInstalledApp(pushInfo.getPkgName());
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setPkgName(pushInfo.getPkgName());
            appInfo.setId(pushInfo.getId());
            appInfo.setType(pushInfo.getType());
        }
        String selection = "pkg_name = '" + escapeSql(appInfo.getPkgName()) + "'";
        SoftTaskDao.getInstance(context).delete2(selection);
        TaskInfo taskInfo = taskManager.findTask(taskSyncResult.getTaskType());
        if (taskInfo != null) {
            taskInfo.setFinishedNum(taskSyncResult.getFinishedQty());
            taskInfo.setTotalNum(taskSyncResult.getTotalQty());
            taskInfo.setFinishTime(taskSyncResult.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) taskSyncResult.getPoint());
            taskManager.notifyStateListeners();
        }
    }

    /**
     * Applies a finished T11 result. A toast is shown only when the total is exactly 1, and every
     * other total just logs a warning. The stored invite code and its PID are removed in either
     * case.
     */
    private void applyInviteCodeReward(TaskSyncResult taskSyncResult, MarketBaseActivity activity) {
        TaskManager taskManager = getInstance(context);
        switch (taskSyncResult.getTotalQty()) {
            case 1:
                String message = context.getString(2131559575, new Object[]{Integer.valueOf(taskSyncResult.getPoint())});
                taskManager.showShortToast(message);
                break;
            default:
                Logger.w("res data totalQty error!");
        }
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        appPrefs.removePref("INVITE_CODE_PID");
        appPrefs.removePref("INVITE_CODE");
        TaskInfo taskInfo = taskManager.findTask(taskSyncResult.getTaskType());
        if (taskInfo != null) {
            taskInfo.setFinishedNum(taskSyncResult.getFinishedQty());
            taskInfo.setTotalNum(taskSyncResult.getTotalQty());
            taskInfo.setFinishTime(taskSyncResult.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) taskSyncResult.getPoint());
            taskManager.notifyStateListeners();
        }
    }

    /**
     * Removing both stored versions ends the update-task cycle started by onMarketUpdated and read
     * by submitVersionTask.
     */
    public void clearMarketUpdateVersions() {
        AppPrefs.getInstance(context).removePref("MARKET_UPDATE_CURRENT_VERSION");
        AppPrefs.getInstance(context).removePref("MARKET_UPDATE_OLD_VERSION");
    }

    /**
     * Same pattern as applyInviteCodeReward: a toast only for a total of 1, then the stored market
     * versions are cleared before the task entry is updated.
     */
    private void applyUpdateReward(final TaskSyncResult taskSyncResult) {
        TaskManager taskManager = getInstance(context);
        String notifyStr = "";
        switch (taskSyncResult.getTotalQty()) {
            case 1:
                notifyStr = context.getString(2131559576, taskSyncResult.getPoint());
                taskManager.showShortToast(notifyStr);
                break;
            default:
                Logger.w("res data totalQty error!");
        }
        clearMarketUpdateVersions();
        TaskInfo taskInfo = taskManager.findTask(taskSyncResult.getTaskType());
        if (taskInfo != null) {
            taskInfo.setFinishedNum(taskSyncResult.getFinishedQty());
            taskInfo.setTotalNum(taskSyncResult.getTotalQty());
            taskInfo.setFinishTime(taskSyncResult.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) taskSyncResult.getPoint());
            taskManager.notifyStateListeners();
        }
    }

    /**
     * Acts on the task set by setCurrentTask. It shows why the task cannot be done, or asks the
     * screen that owns the activity to refresh. T1 is ignored here.
     */
    public void openTaskCenter(MarketBaseActivity activity) {
        TaskInfo taskInfo = getCurrentTask();
        if (taskInfo == null) {
            return;
        }
        if (taskInfo.getType().equals("T1")) {
            return;
        }
        // The current task is looked up again by type in the loaded list, because the list may
        // have been reloaded since the current task was set.
        TaskInfo listedTask = findTask(taskInfo.getType());
        if (listedTask == null) {
            // For T11 with progress code 53023 or 53017 and a non-empty message, the server's
            // message is shown. Every other missing-task case shows one fixed string resource.
            if (("T11".equals(taskInfo.getType())) && (taskInfo.getProgress() != null) && ((taskInfo.getProgress().getCode() == 53023) || (taskInfo.getProgress().getCode() == 53017)) && (!StringUtils.isEmpty(taskInfo.getProgress().getMessage()))) {
                activity.showToast(taskInfo.getProgress().getMessage(), Toast.LENGTH_SHORT);
            } else {
                activity.showToast(activity.getString(2131559564), Toast.LENGTH_SHORT);
            }
        } else if ((listedTask.getTotalNum() <= listedTask.getFinishedNum()) && (listedTask.getTotalNum() != -1)) {
            activity.showToast(activity.getString(2131559563), Toast.LENGTH_SHORT);
        } else if ((activity instanceof TaskCenterActivity)) {
            notifyListeners(1);
        } else if ((activity instanceof AccountPersonalActivity)) {
            notifyListeners(2);
        } else if ((activity instanceof MainActivity)) {
            notifyListeners(3);
        }
    }

    /**
     * Applies a finished T1 result. The toast shows the result's limit and points, and it is shown
     * only when the task is found in the current list.
     */
    private void applyTaskRewardMessage(TaskSyncResult taskSyncResult, MarketBaseActivity activity) {
        TaskManager taskManager = getInstance(activity);
        TaskInfo taskInfo = taskManager.findTask(taskSyncResult.getTaskType());
        if (taskInfo != null) {
            String message = activity.getString(2131559594, new Object[]{Integer.valueOf(taskSyncResult.getLimit()), Integer.valueOf(taskSyncResult.getPoint())});
            taskManager.showShortToast(message);
            taskInfo.setFinishedNum(taskSyncResult.getFinishedQty());
            taskInfo.setTotalNum(taskSyncResult.getTotalQty());
            taskInfo.setFinishTime(taskSyncResult.getFinishTime());
            AppSessionState.getInstance().addWealthPoint((long) taskSyncResult.getPoint());
            taskManager.notifyStateListeners();
        }
    }

    /**
     * Forced reload: it bypasses the freshness check in loadTasks but still respects the anonymous
     * check and skipNextRefresh.
     */
    public void refreshTasks() {
        loadTasks(true, true);
    }

    /**
     * 'force' marks a forced refresh and 'refresh' must be true for any load to happen.
     * Loading is skipped when not logged in, and on a non-forced call when isRefreshDue returns true.
     */
    private synchronized void loadTasks(boolean force, boolean refresh) {
        // For example, a non-forced call 5000 ms after a load with an interval of 8000 returns
        // here, while a forced call or a first call with lastRefreshTime 0 goes on.
        if ((!refresh) || AppPrefs.getInstance(context).isAnonymous() || ((!force) && isRefreshDue())) {
            return;
        }
        // A pending skip consumes this call even when it is forced, and the flag is reset so that
        // the next call loads.
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }
        ArrayList<TaskInfo> tasks = new ArrayList<>();
        UserTaskListProtocol userTaskListProtocol = new UserTaskListProtocol(context);
        // The request is asked for the values 1 and 50 and fills 'tasks'. A non-200 status leaves
        // the old list, the timestamp and the flags unchanged.
        int result = userTaskListProtocol.setParams(new Object[]{Integer.valueOf(1), Integer.valueOf(50)}).setResults(new Object[]{tasks}).request();
        if (result == 200) {
            // The list and loaded flag change together under listLock. The new list object
            // replaces the old one, so copies that readers already hold stay valid.
            synchronized (listLock) {
                this.taskList = tasks;
                this.loaded = true;
            }
            // The refresh time is set only after a successful load. Forced and non-forced loads
            // both stamp it, but only non-forced ones set hasLoaded.
            lastRefreshTime = ApiRequest.getCurrentTime();
            if (!force) {
                hasLoaded = true;
            }
            notifyStateListeners();
            notifyUpdateListeners();
        }
    }

    /**
     * Anonymous-user load: the user task list request is wrapped inside UnloginTaskInfoProtocol
     * and sent as one request. There is no freshness check and no skip flag, and lastRefreshTime
     * is not changed.
     */
    private synchronized void loadTasksSynced(boolean refresh) {
        if (!refresh) {
            return;
        }
        ArrayList<TaskInfo> tasks = new ArrayList<>();
        UnloginTaskInfoProtocol unloginTaskInfoProtocol = new UnloginTaskInfoProtocol(context);
        UserTaskListProtocol userTaskListProtocol = new UserTaskListProtocol(context);
        userTaskListProtocol.setParams(new Object[]{Integer.valueOf(1), Integer.valueOf(50)}).setResults(new Object[]{tasks});
        int result = unloginTaskInfoProtocol.setInnerProtocol(userTaskListProtocol).request();
        if (result == 200) {
            synchronized (listLock) {
                taskList = tasks;
                loaded = true;
            }
            // hasLoaded is set on every successful anonymous load, unlike loadTasks where only
            // non-forced loads set it.
            hasLoaded = true;
            notifyStateListeners();
            notifyUpdateListeners();
        }
    }

    /**
     * Returns true while the time since lastRefreshTime is at most getRefreshInterval, so
     * loadTasks treats true as recent enough to skip. With lastRefreshTime 0 the difference is the
     * whole current time, so the result is false.
     */
    public boolean isRefreshDue() {
        return (ApiRequest.getCurrentTime() - lastRefreshTime) <= getRefreshInterval();
    }

    /**
     * Passing refresh false makes loadTasks and loadTasksSynced return at once, so the count comes
     * from the cached list. The shared buffer for that flag is still cleared and refilled.
     */
    public int getTaskCount(boolean finished) {
        return getTasks(false, finished).size();
    }

    public void showShortToast(String text) {
        enqueueToast(text, ToastMessage.SHORT_DURATION);
    }

    /**
     * Adds the message to the queue and starts the display chain only when it is the only entry.
     * Later messages wait, and the dismiss step of the one on screen shows them. For example,
     * three calls in a row show the first at once, the second after about 1800 ms and the third
     * after about 3600 ms.
     */
    public void enqueueToast(String text, int duration) {
        if (StringUtils.isEmpty(text) || prefs.isTonzsxdk())
            return;
        synchronized (toastQueue) {
            toastQueue.add(new ToastMessage(duration, text));
            if (toastQueue.size() == 1)
                showToast(toastQueue.peek(), new AtomicBoolean(true));
        }
    }

    /**
     * Builds and adds the overlay window for one queued message, then schedules its removal. The
     * context is cast to MarketApplication, so the context given to the first getInstance call
     * must be that application object. All the view work runs in the runnable posted through the
     * application.
     */
    private void showToast(final ToastMessage toastMessage, final AtomicBoolean atomicBoolean) {
        if (toastMessage == null || StringUtils.isEmpty(toastMessage.getText()) || prefs.isTonzsxdk())
            return;
        if (context == null)
            return;

        final MarketApplication marketApplication = (MarketApplication) context;
        marketApplication.post(new Runnable() {
            public void run() {
                // Window construction is done on the main thread under the toast queue's lock,
                // which is only held briefly, so it never waits on a network request.
                synchronized (toastQueue) {
                    final Resources resources = context.getResources();
                    final WindowManager windowManager = (WindowManager) context.getSystemService("window");
                    final RelativeLayout rootLayout = new RelativeLayout(context);
                    rootLayout.setBackgroundColor(resources.getColor(2131100015));
                    rootLayout.setGravity(Gravity.CENTER);
                    FrameLayout frameLayout = new FrameLayout(context);
                    FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The id 1 on the icon frame is what the text's RelativeLayout.BELOW rule
                    // refers to, placing the text under the icon.
                    frameLayout.setId(1);
                    ImageView iconBackground = new ImageView(context);
                    iconBackground.setImageDrawable(resources.getDrawable(2131231766));
                    iconBackground.setPadding(0, 0, 0, MarketBaseActivity.dpToPx(context, 12.0F));
                    frameLayout.addView(iconBackground, backgroundParams);
                    ImageView animatedIcon = new ImageView(context);
                    animatedIcon.setAnimation(AnimationUtils.loadAnimation(context, 2130772016));
                    animatedIcon.setImageResource(2131231765);
                    FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    iconParams.gravity = Gravity.CENTER_HORIZONTAL;
                    frameLayout.addView(animatedIcon, iconParams);
                    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rootLayout.addView(frameLayout, frameParams);
                    TextView textView = new TextView(context);
                    textView.setText(toastMessage.getText());
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131166010));
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.addRule(RelativeLayout.BELOW, 1);
                    textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rootLayout.addView(textView, textParams);
                    final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                    windowParams.gravity = Gravity.CENTER;
                    windowParams.type = 99;
                    windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    windowParams.format = PixelFormat.TRANSLUCENT;
                    windowParams.windowAnimations = android.R.style.Animation_Toast;
                    // The final window type is chosen by DeviceUtils.needsPhoneWindowType:
                    // TYPE_PHONE when it returns true, TYPE_TOAST otherwise.
                    if (DeviceUtils.needsPhoneWindowType()) {
                        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    } else {
                        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                    // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input pass to
                    // the app underneath while the overlay is shown, and FLAG_KEEP_SCREEN_ON keeps
                    // the display on meanwhile.
                    windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    if (DeviceUtils.isKitKatOrLater()) {
                        windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    }
                    windowParams.alpha = 1.0F;
                    // When adding the window fails, this message is released from the queue and
                    // the next one, if any, is shown.
                    try {
                        windowManager.addView(rootLayout, windowParams);
                        // A message with SHORT_DURATION stays 1800 ms and any other duration 2500
                        // ms. The window is removed first, and only then is the head polled and
                        // the next message shown, so at most one overlay is on screen at a time.
                        marketApplication.postDelayed(new Runnable() {
                            public void run() {
                                windowManager.removeView(rootLayout);
                                synchronized (toastQueue) {
                                    if (atomicBoolean.get())
                                        toastQueue.poll();
                                    if (toastQueue.isEmpty())
                                        return;
                                    // The next message stays at the head of the queue while it is
                                    // shown, so it is passed with true and its dismiss step polls
                                    // it off.
                                    showToast(toastQueue.peek(), new AtomicBoolean(true));
                                }
                            }
                        }, toastMessage.getDuration() == ToastMessage.SHORT_DURATION ? 1800L : 2500L);
                    } catch (Throwable e) {
                        // A failed addView removes the head in the same way as a normal dismiss,
                        // so one bad message does not stall the rest of the queue.
                        if (atomicBoolean.get())
                            toastQueue.poll();
                        if (!toastQueue.isEmpty())
                            showToast(toastQueue.peek(), new AtomicBoolean(true));
                    }
                }
            }
        });
    }

    /**
     * Shows a dialog asking for an invite code and reports T11 with it. The report runs on a
     * background thread after the positive button is pressed, and the keyboard is opened after a
     * delay.
     */
    public void showInviteCodeDialog(final MarketBaseActivity activity) {
        if (activity == null || prefs.isTonzsxdk())
            return;

        MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
            @Override
            protected int getPreferredWidth() {
                // The preferred width of -1 is MATCH_PARENT, so the dialog spans the available
                // width.
                return -1;
            }
        };
        final EditText editText = new EditText(activity);

        int i = activity.dpToPx(1.0F);
        editText.setBackgroundDrawable(activity.getDrawableRes(2131231564));
        editText.setPadding(i, i, i, i);
        editText.setHint(activity.getString(2131559572));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(2131166026));
        editText.setHintTextColor(activity.getColorRes(2131099901));
        editText.requestFocus();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(40.0F));
        builder.setTitle(activity.getString(2131559573)).
                setContentViewWithParams(editText, layoutParams).setPositiveButtonText(2131559325).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.hideKeyboard();
                // Concatenating with an empty string turns the editable text into a String. A null
                // editable would become the word "null", so the empty check below catches only
                // real empty input.
                final String code = "" + editText.getEditableText();
                if (StringUtils.isEmpty(code)) {
                    String message = activity.getString(2131559574);
                    activity.showToast(message, Toast.LENGTH_SHORT);
                    return;
                }
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        // When T11 is not in the current list, the press does nothing and shows no
                        // message.
                        TaskInfo taskInfo = findTask("T11");
                        if (taskInfo == null) {
                            return;
                        }
                        TaskSyncResult taskSyncResult = new TaskSyncResult();
                        InvitedCodeLoginTask invitedCodeLoginTask = new InvitedCodeLoginTask(activity);
                        invitedCodeLoginTask.setPath(StatsReporter.getPath());
                        invitedCodeLoginTask.setParams(new Object[]{Long.valueOf(taskInfo.getId()), taskInfo.getJumpUrl(), code}).setResults(new Object[]{taskSyncResult});

                        int j = invitedCodeLoginTask.request();
                        // A 200 status goes through the usual sync handling. Request codes 53018
                        // and 53022 show the request's own error message, 53003 shows it and
                        // reloads the list, and other statuses are ignored.
                        if (j == 200) {
                            if (taskSyncResult.getSync() == 0) {
                                applyInviteCodeReward(taskSyncResult, activity);
                            } else if (taskSyncResult.getSync() == 1) {
                                Logger.e("TaskResult:" + taskSyncResult.getFinishTime());
                                retryTaskResult(taskSyncResult, activity, Boolean.valueOf(true));
                            } else if (taskSyncResult.getSync() == -1) {
                                Logger.e("TaskResult:" + taskSyncResult.getFinishTime());

                                if (isRetryableError(taskSyncResult.getCode())) {
                                    String message = activity.getString(2131559605);
                                    activity.showToast(message, Toast.LENGTH_SHORT);
                                }

                                if (taskSyncResult.getCode() == 53003) {
                                    refreshTasks();
                                }
                            }
                        } else if ((j == 53018) || (j == 53022)) {
                            ((MarketApplication) activity.getApplication()).showToastSafe(invitedCodeLoginTask.getErrorMessage(), Toast.LENGTH_SHORT);
                        } else if (j == 53003) {
                            ((MarketApplication) activity.getApplication()).showToastSafe(invitedCodeLoginTask.getErrorMessage(), Toast.LENGTH_SHORT);
                            refreshTasks();
                        }
                    }
                });
            }
        }).setNegativeButtonText(activity.getString(2131558612)).setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                onInviteCancelled(activity);
            }
        }).create().show();

        // The soft keyboard is requested 1200 ms after the dialog is shown, giving the field time
        // to get focus. A RuntimeException from the input method manager is ignored.
        activity.postDelayed2(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                if (inputMethodManager != null)
                    if (editText != null)
                        try {
                            inputMethodManager.showSoftInput(editText, 0);
                        } catch (RuntimeException runtimeException) {
                        }
            }
        }, 1200L);
    }

    /**
     * Cancel closes every dialog of the activity through dismissAllDialogs, not only the invite
     * dialog.
     */
    public void onInviteCancelled(MarketBaseActivity activity) {
        if (activity == null)
            return;
        activity.dismissAllDialogs();
    }

    /**
     * The flag 'finished' picks which shared list is cleared and refilled: finished tasks
     * when true, others when false. The returned list is reused by the next call with the same
     * flag, so callers that keep it will see it change.
     */
    public synchronized List<TaskInfo> getTasks(boolean refresh, boolean finished) {
        // The buffer is cleared before the load so that filterTasks fills it only from the list
        // the load leaves behind.
        List<TaskInfo> tasks = null;
        if (finished) {
            if (this.displayTasks == null) {
                this.displayTasks = new ArrayList<>();
            } else {
                this.displayTasks.clear();
            }
            tasks = this.displayTasks;
        } else {
            if (this.otherTasks == null) {
                this.otherTasks = new ArrayList<>();
            } else {
                this.otherTasks.clear();
            }
            tasks = this.otherTasks;
        }
        // Anonymous users load through loadTasksSynced, and logged-in users through a non-forced
        // loadTasks, which may skip the request while the list is recent. With refresh false both
        // return without loading.
        if (AppPrefs.getInstance(this.context).isAnonymous())
            loadTasksSynced(refresh);
        else
            loadTasks(false, refresh);
        filterTasks(finished);
        // Finished tasks are sorted by finish time in descending order of finishTime's own
        // ordering. When either time is null the comparator returns -1, so tasks without a finish
        // time do not have a fixed place.
        if (finished)
            Collections.sort(tasks, new Comparator<TaskInfo>() {
                public int compare(TaskInfo taskInfo1, TaskInfo taskInfo2) {
                    if ((taskInfo1.getFinishTime() == null) || (taskInfo2.getFinishTime() == null))
                        return -1;
                    return -taskInfo1.getFinishTime().compareTo(taskInfo2.getFinishTime());
                }
            });
        return tasks;
    }

    /**
     * Returns up to count tasks. Unfinished tasks come first, and if there are fewer than
     * count, finished tasks fill the rest. For example, with 3 unfinished and count 5, two
     * finished tasks are appended.
     */
    public List<TaskInfo> getTaskList(int count) {
        // The unfinished list is the shared otherTasks buffer. The later finished call refills
        // displayTasks, so it leaves this list unchanged.
        List<TaskInfo> unfinished = getTasks(false, false);
        List<TaskInfo> tasks = new ArrayList<>();
        // i counts entries already in the result. It starts at the unfinished count and the loop
        // stops once it reaches count. When there are not enough finished tasks, fewer than count
        // are returned; for example, count 5 with 1 unfinished and 2 finished returns 3.
        if (unfinished.size() < count) {
            int i = unfinished.size();
            for (int j = 0; j < i; j++) {
                tasks.add(unfinished.get(j));
            }
            // Fill the remainder with finished tasks.
            Iterator<TaskInfo> finishedIterator = getTasks(false, true).iterator();
            while (finishedIterator.hasNext()) {
                tasks.add(finishedIterator.next());
                if (++i == count)
                    break;
            }
            return tasks;
        }
        // There are at least count unfinished tasks, so the first count of them are
        // returned.
        for (int i = 0; i < count; i++)
            tasks.add(unfinished.get(i));
        return tasks;
    }

    /**
     * Copies taskList first so that a concurrent swap by a load or onDataChanged does not disturb
     * the walk. It writes into the shared buffers, so getTasks must have created and cleared them
     * first.
     */
    private void filterTasks(boolean finished) {
        if ((this.taskList == null) || (this.taskList.size() == 0)) {
            return;
        }
        ArrayList<TaskInfo> snapshot = new ArrayList<>(this.taskList);
        Iterator<TaskInfo> iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            TaskInfo taskInfo = iterator.next();
            if (finished) {
                // Finished means the finished count has reached a total other than -1. For
                // example, 3 of 3 is finished, 2 of 3 is not, and anything of -1 is not.
                if ((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) || (taskInfo.getTotalNum() == -1)) {
                    continue;
                }
                taskInfo.setAppStatus((BaseAppInfo.AppStatus) null);
                this.displayTasks.add(taskInfo);
            } else {
                // Unfinished tasks exclude finished ones, and also T10 while AppManager has no
                // self-update info. The update task is therefore listed only when an update is
                // known.
                if (((taskInfo.getFinishedNum() >= taskInfo.getTotalNum()) && (taskInfo.getTotalNum() != -1)) || (("T10".equals(taskInfo.getType())) && (AppManager.getInstance(this.context).getSelfUpdateInfo() == null))) {
                    continue;
                }
                taskInfo.setAppStatus((BaseAppInfo.AppStatus) null);
                this.otherTasks.add(taskInfo);
            }
        }
    }

    /**
     * True when the task has a positive total not yet reached, or a total of -1. For example, 0 of
     * 0 and 4 of 4 are not pending, 1 of 4 is, and a missing task is not.
     */
    public boolean isTaskPending(String type) {
        TaskInfo taskInfo = findTask(type);
        return (taskInfo != null) && ((((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) && (taskInfo.getTotalNum() > 0))) || (taskInfo.getTotalNum() == -1));
    }

    /**
     * Returns the first task whose type equals 'type', or null for an empty list or empty type.
     * The copy keeps the walk stable if taskList is replaced meanwhile.
     */
    public TaskInfo findTask(String type) {
        if ((this.taskList == null) || (this.taskList.size() == 0) || (StringUtils.isEmpty(type))) {
            return null;
        }
        ArrayList<TaskInfo> snapshot = new ArrayList<>(this.taskList);
        Iterator<TaskInfo> iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            TaskInfo taskInfo = iterator.next();
            if (type.equals(taskInfo.getType()))
                return taskInfo;
        }
        return null;
    }

    /**
     * Reloads the installed-app cache from the database and asks the server for the T2 soft list.
     * When the 'force' flag is false and a sync is running, nothing is done.
     */
    public synchronized void syncInstalledApps(boolean force) {
        // With force true a sync runs even while 'syncing' is set.
        if ((!force) && (this.syncing)) {
            return;
        }
        TaskInfo taskInfo = findTask("T2");
        if (taskInfo == null) {
            return;
        }
        // The cache is rebuilt from TaskDownsoftDao, so entries added only in memory are dropped
        // and the table is the source. A null from findAll leaves the cache empty.
        this.installedApps.clear();
        List<AppInfo> savedApps = TaskDownsoftDao.getInstance(this.context).findAll();
        if (savedApps != null)
            this.installedApps.addAll(savedApps);
        // The T2 soft list is requested with the task id. The result and status are not read here.
        new UserDownSoftsProtocol(this.context).setParams(new Object[]{Long.valueOf(taskInfo.getId())}).request();
    }

    /**
     * Writes to the table through saveLimit before adding to the cache. Duplicates are not checked
     * in the cache, so the same app may appear more than once in memory.
     */
    public synchronized void addInstalledApp(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        TaskDownsoftDao.getInstance(this.context).saveLimit(appInfo);
        this.installedApps.add(appInfo);
    }

    /**
     * Builds a lookup key from the download's id, message time and message type, which are the
     * three fields containsInstalledApp compares. Null gives false.
     */
    public boolean recordDownload(DownloadInfo downloadInfo) {
        if (downloadInfo == null)
            return false;
        AppInfo appInfo = new AppInfo();
        appInfo.setId(downloadInfo.getId());
        appInfo.setMsgTime(downloadInfo.getMsgTime());
        appInfo.setMsgType(downloadInfo.getMsgType());
        return containsInstalledApp(appInfo);
    }

    /**
     * Matches on id, message time and message type, all compared with ==. The package name is not
     * part of the match. It works on a copy so that adds on other threads do not break the loop.
     */
    public boolean containsInstalledApp(AppInfo appInfo) {
        if (appInfo == null)
            return false;
        ArrayList<AppInfo> snapshot = new ArrayList<>(this.installedApps);
        AppInfo match = null;
        Iterator<AppInfo> iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            AppInfo installedApp = iterator.next();
            if ((installedApp.getId() == appInfo.getId()) && (installedApp.getMsgTime() == appInfo.getMsgTime()) && (installedApp.getMsgType() == appInfo.getMsgType())) {
                match = installedApp;
                break;
            }
        }
        return match != null;
    }

    /**
     * Records a download, install or first-open time for a package in SoftTaskDao.
     * loadPackageEvent later uses these times to decide whether the package's install task may be
     * reported. Anonymous users and empty actions are ignored.
     */
    public void recordAppEvent(AppInfo appInfo, String action) {
        if ((appInfo == null) || (StringUtils.isEmpty(action)) || (AppPrefs.getInstance(this.context).isAnonymous()) || prefs.isTonzsxdk()) {
            return;
        }
        String selection = "pkg_name = '" + escapeSql(appInfo.getPkgName()) + "'";
        SoftTaskDao softTaskDao = SoftTaskDao.getInstance(this.context);
        TaskInfo taskInfo = findTask("T2");
        // One row per package, found by the escaped package name. Only a download can create a
        // row, so install or open events for a package never downloaded here are dropped.
        PushInfo pushInfo = (PushInfo) softTaskDao.query(selection);
        // The new row gets state 1 when the app carries task points and T2 is still open, meaning
        // unfinished or with a total of -1, and state 0 otherwise. For example, 10 points with T2
        // at 2 of 5 gives 1, while 0 points gives 0. uploadPackageTask reports state 1 against T2
        // and state 0 against T9.
        if ((pushInfo == null) && ("download_time".equals(action))) {
            PushInfo newRecord = new PushInfo();
            newRecord.setId(appInfo.getId());
            newRecord.setPkgName(appInfo.getPkgName());
            newRecord.setType(appInfo.getType());
            if ((appInfo.getTaskPoint() > 0) && (taskInfo != null) && ((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) || (taskInfo.getTotalNum() == -1)))
                newRecord.setState(1);
            else
                newRecord.setState(0);
            newRecord.setDownloadTime(LoginRequest.getCurrentTime());
            softTaskDao.insert(newRecord);
        } else if (pushInfo != null) {
            if ("install_time".equals(action)) {
                pushInfo.setInstallTime(LoginRequest.getCurrentTime());
            } else if ("first_open_time".equals(action)) {
                pushInfo.setFirstOpenTime(LoginRequest.getCurrentTime());
            } else if ("download_time".equals(action)) {
                // A repeat download with the same type as the stored row is ignored and keeps the
                // first download time. A different type rewrites the row's identity, state and
                // download time.
                if (pushInfo.getType() == appInfo.getType())
                    return;
                pushInfo.setId(appInfo.getId());
                pushInfo.setPkgName(appInfo.getPkgName());
                pushInfo.setType(appInfo.getType());
                if ((appInfo.getTaskPoint() > 0) && (taskInfo != null) && ((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) || (taskInfo.getTotalNum() == -1))) {
                    pushInfo.setState(1);
                } else {
                    pushInfo.setState(0);
                }
                pushInfo.setDownloadTime(LoginRequest.getCurrentTime());
            } else {
                // Any other action leaves the stored row untouched.
                return;
            }
            softTaskDao.update(pushInfo, selection);
        }
    }

    /**
     * Decides whether a package qualifies for an install task report and returns the flag with the
     * stored record. The limit table is checked first, and SoftTaskDao is used only when the limit
     * table has no row.
     */
    private Object[] loadPackageEvent(String pkgName) {
        Object[] eventResult = new Object[2];
        eventResult[0] = false;
        Object record = null;
        String selection = "pkg_name = '" + escapeSql(pkgName) + "'";
        SoftLimitTaskDao softLimitTaskDao = SoftLimitTaskDao.getInstance(this.context);
        record = (PushInfo) softLimitTaskDao.query(selection);
        if (record == null) {
            SoftTaskDao softTaskDao = SoftTaskDao.getInstance(this.context);
            record = (PushInfo) softTaskDao.query(selection);
            if (record != null) {
                Date downloadDate = new Date(((PushInfo) record).getDownloadTime());
                Date installDate = new Date(((PushInfo) record).getInstallTime());
                Date firstOpenDate = new Date(((PushInfo) record).getFirstOpenTime());
                // A SoftTaskDao row qualifies when the install falls on the download's calendar
                // day and the first open on the install's calendar day. For example, a download at
                // 23:00 with an install at 00:30 the next day fails, and the row is deleted so it
                // is not checked again.
                if ((isWithinDay(downloadDate, installDate)) && (isWithinDay(installDate, firstOpenDate))) {
                    eventResult[0] = true;
                } else {
                    SoftTaskDao.getInstance(this.context).delete2(selection);
                }
            }
        } else if (((PushMessageInfo2) record).getMsgType() == 1) {
            eventResult[0] = true;
        }
        // The record is returned even when it does not qualify. When nothing is found in either
        // table it is null, which uploadPackageTask treats as a stop.
        eventResult[1] = record;
        return eventResult;
    }

    // True when the second date falls on the same calendar day as the first.
    public boolean isWithinDay(Date day, Date date) {
        // Formats the first date as a yyyy-MM-dd day in the default time zone and parses it back
        // to that day's midnight. The window then runs from that midnight for 86400000 ms, one
        // day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dayText = simpleDateFormat.format(day);
        try {
            Date dayStart = simpleDateFormat.parse(dayText);
            Date dayEnd = new Date(dayStart.getTime() + 86400000L);
            // Both ends are exclusive: a date exactly at midnight is outside. For example, with
            // day at 10:15, a date at 22:00 the same day gives true and one at 00:00 gives false.
            if ((date.after(dayStart)) && (date.before(dayEnd)))
                return true;
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        return false;
    }

    @TargetApi(19)
    public boolean hasUsageAccess() {
        try {
            int sentMode = AppPrefs.getInstance(context).getCheckLaunchSentMode();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
            // Checks the usage stats app-op for this package. A mode of 0 is
            // AppOpsManager.MODE_ALLOWED, and every other mode counts as no access.
            int j = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            // The server is told only on a change: 1 is sent when access is granted and the last
            // mode sent was -1 or 0, and 0 is sent when access is missing and the last mode sent
            // was 1. Repeated checks with the same answer send nothing.
            if (j == 0) {
                if ((sentMode == -1) || (sentMode == 0))
                    saveUsageAnalysisFlag(1);
            } else {
                if (sentMode == 1)
                    saveUsageAnalysisFlag(0);
            }
            return j == 0;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }
        return false;
    }

    /**
     * Sends the usage analysis mode off the calling thread. The mode is saved as sent only after a
     * 200 status, so a failed send is tried again at the next hasUsageAccess call that sees the
     * same state.
     */
    private void saveUsageAnalysisFlag(final int mode) {
        ThreadPool.execute(new Runnable() {
            public void run() {
                OnlineAnalysis onlineAnalysis = new OnlineAnalysis(context);
                onlineAnalysis.setPath(StatsReporter.getPath());
                int k = onlineAnalysis.setParams("BK_LAUNCH_ANALYSIS_ON", Integer.valueOf(mode)).request();
                if (k == 200)
                    AppPrefs.getInstance(context).setCheckLaunchSentMode(mode);
            }
        });
    }

    @TargetApi(21)
    public void openUsageSettings(MarketBaseActivity activity, boolean fromNotification) {
        if (activity == null)
            return;
        Intent intent;
        // From Lollipop on, the usage access settings screen is targeted. On older releases the
        // intent has no action, so only the fallback to security settings can be expected to
        // start.
        if (DeviceUtils.isLollipopOrLater()) {
            intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        } else {
            intent = new Intent();
        }
        // NEW_TASK is added only when not coming from a notification.
        if (!fromNotification)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = activity.getPackageManager();
        int i = 0;
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if ((resolveInfos != null) && (resolveInfos.size() > 0)) {
            int j = resolveInfos.size();
            while (i < j) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                // The intent is started only when a matching activity belongs to an app with
                // ApplicationInfo.FLAG_SYSTEM set. When none does, it falls through to the
                // security settings action.
                if ((resolveInfo.activityInfo != null) && ((resolveInfo.activityInfo.applicationInfo.flags & 0x1) != 0)) {
                    activity.startActivity(intent);
                    return;
                }
                i++;
            }
        }
        // The same intent object is reused, so the flags set above carry over to the security
        // settings launch.
        intent.setAction("android.settings.SECURITY_SETTINGS");
        activity.startActivity(intent);
        // The fixed hint is shown with duration 1, which is Toast.LENGTH_LONG, and only when not
        // coming from a notification.
        if (!fromNotification) {
            CharSequence charSequence = "请向下滑动到最后一项";
            int k = 1;
            activity.showToast(charSequence, k);
        }
    }

    /**
     * Ignores null and duplicates, so a listener added twice is called once per change.
     */
    public void addStateListener(StateListener stateListener) {
        synchronized (this.stateListeners) {
            if ((stateListener != null) && (!this.stateListeners.contains(stateListener)))
                this.stateListeners.add(stateListener);
        }
    }

    public void removeStateListener(StateListener stateListener) {
        synchronized (this.stateListeners) {
            if (stateListener != null)
                this.stateListeners.remove(stateListener);
        }
    }

    /**
     * Callbacks run on the caller's thread while the list lock is held. A slow listener therefore
     * holds up add and remove calls from other threads.
     */
    public void notifyStateListeners() {
        synchronized (this.stateListeners) {
            if (this.stateListeners != null) {
                Iterator<StateListener> iterator = this.stateListeners.iterator();
                while (iterator.hasNext()) {
                    StateListener stateListener = iterator.next();
                    stateListener.onStateChanged();
                }
            }
        }
    }

    /**
     * Type 1 is the task center group, 2 the personal account group and 3 the main screen group,
     * the same numbers openTaskCenter passes to notifyListeners. Other types and null listeners
     * are ignored, and duplicates are not added twice.
     */
    public void addListener(int type, RefreshListener refreshListener) {
        synchronized (this.listenersByType) {
            if (refreshListener == null)
                return;
            switch (type) {
                case 1:
                    if (!this.taskCenterListeners.contains(refreshListener))
                        this.taskCenterListeners.add(refreshListener);
                    break;
                case 2:
                    if (!this.personalListeners.contains(refreshListener))
                        this.personalListeners.add(refreshListener);
                    break;
                case 3:
                    if (!this.mainListeners.contains(refreshListener))
                        this.mainListeners.add(refreshListener);
                    break;
            }
        }
    }

    /**
     * Empties one whole group at once. Types other than 1, 2 and 3 do nothing.
     */
    public void clearListeners(int type) {
        synchronized (this.listenersByType) {
            switch (type) {
                case 1:
                    this.taskCenterListeners.clear();
                    break;
                case 2:
                    this.personalListeners.clear();
                    break;
                case 3:
                    this.mainListeners.clear();
                    break;
            }
        }
    }

    /**
     * Calls refresh on every listener in the chosen group while the lock is held. Group 3 is the
     * last case, so it has no break.
     */
    public void notifyListeners(int type) {
        synchronized (this.listenersByType) {
            if (this.listenersByType != null) {
                Iterator<RefreshListener> iterator;
                RefreshListener refreshListener;
                switch (type) {
                    case 1:
                        iterator = this.taskCenterListeners.iterator();
                        while (iterator.hasNext()) {
                            refreshListener = iterator.next();
                            refreshListener.refresh();
                        }
                        break;
                    case 2:
                        iterator = this.personalListeners.iterator();
                        while (iterator.hasNext()) {
                            refreshListener = iterator.next();
                            refreshListener.refresh();
                        }
                        break;
                    case 3:
                        iterator = this.mainListeners.iterator();
                        while (iterator.hasNext()) {
                            refreshListener = iterator.next();
                            refreshListener.refresh();
                        }
                }
            }
        }
    }

    /**
     * Ignores null and duplicates, like addStateListener.
     */
    public void addUpdateListener(UpdateListener updateListener) {
        synchronized (this.updateListeners) {
            if ((updateListener != null) && (!this.updateListeners.contains(updateListener)))
                this.updateListeners.add(updateListener);
        }
    }

    public void removeUpdateListener(UpdateListener updateListener) {
        synchronized (this.updateListeners) {
            if (updateListener != null)
                this.updateListeners.remove(updateListener);
        }
    }

    /**
     * Called after every successful task load and data change, right after notifyStateListeners,
     * with the same lock rule.
     */
    public void notifyUpdateListeners() {
        synchronized (this.updateListeners) {
            if (this.updateListeners != null) {
                Iterator<UpdateListener> iterator = this.updateListeners.iterator();
                while (iterator.hasNext()) {
                    UpdateListener updateListener = iterator.next();
                    updateListener.onUpdate();
                }
            }
        }
    }

    public void onSettingChanged(boolean changed) {
    }

    @Override
    public void onDataChanged(int code) {
        // A 200 code takes the reward list from AppSessionState as the new task list. Any other
        // code only marks the list as not loaded and keeps the old tasks.
        if (code == 200) {
            synchronized (this.listLock) {
                this.taskList = AppSessionState.getInstance().getRewards();
                this.loaded = true;
            }
            AppPrefs appPrefs = AppPrefs.getInstance(this.context);
            if (appPrefs.isAnonymous()) {
                // When not logged in, the refresh time is reset to 0 so that the next refresh check
                // treats the list as stale.
                this.lastRefreshTime = 0L;
            } else {
                // A pending activity gets its T4 report now that the session data is in. For
                // AccountTransactionsActivity the toast follows transactionPending, which is then
                // reset; every other activity gets the toast. The pending activity is cleared
                // either way, so the report is made once.
                if (this.pendingActivity != null) {
                    if ((this.pendingActivity instanceof AccountTransactionsActivity)) {
                        submitTaskT4(this.pendingActivity, appPrefs.getBindTel(), Boolean.valueOf(this.transactionPending));
                        this.transactionPending = false;
                    } else {
                        submitTaskT4(this.pendingActivity, appPrefs.getBindTel(), Boolean.valueOf(true));
                    }
                    this.pendingActivity = null;
                }
                // The refresh time is stamped only when the list was stale. A change that arrives
                // within the interval keeps the older stamp, so the next due time is not pushed
                // back.
                if (!isRefreshDue())
                    this.lastRefreshTime = ApiRequest.getCurrentTime();
            }
            notifyStateListeners();
            notifyUpdateListeners();
        } else {
            this.loaded = false;
        }
    }

    /**
     * Stores the running version code as the current market version.
     */
    @Override
    public void onMarketUpdated() {
        AppPrefs.getInstance(context).setMarketUpdateCurrentVersion(MarketApplication.getVersionCode());
        notifyStateListeners();
    }

    /**
     * Starts the result service with OPT_TYPE 1 unless the running flag is set. The constructor
     * clears that flag, and scheduleAlarm and cancelAlarm set and clear it.
     */
    public void startTaskService() {
        if ((AppPrefs2.getInstance(context).isTaskResultRunning()) || prefs.isTonzsxdk())
            return;
        Intent intent = new Intent(context, TaskResultService.class);
        intent.putExtra("OPT_TYPE", 1);
        DrawableUtils.startService(intent, context);
    }

    /**
     * OPT_TYPE 2 asks the same service for a different operation, with no running-flag check.
     */
    public void requestTaskSync() {
        Intent intent = new Intent(context, TaskResultService.class);
        intent.putExtra("OPT_TYPE", 2);
        DrawableUtils.startService(intent, context);
    }

    /**
     * Schedules the repeating task-result alarm. The pull time is stored in seconds, so a stored
     * 300 fires every 300000 ms, starting one interval from now. A pull time of 0 or less
     * schedules nothing and leaves the running flag unchanged.
     */
    private void scheduleAlarm() {
        if ((context == null) || prefs.isTonzsxdk())
            return;
        long intervalMs = AppPrefs2.getInstance(this.context).getTaskResultPullTime() * 1000L;
        if (intervalMs > 0L) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            // Cancelling first replaces any earlier alarm for this PendingIntent, so a new
            // interval takes effect at once.
            alarmManager.cancel(this.pushIntent);
            long firstTriggerAt = System.currentTimeMillis() + intervalMs;
            // Type 0 is AlarmManager.RTC_WAKEUP, so the alarm uses wall-clock time and can wake
            // the device.
            alarmManager.setRepeating(0, firstTriggerAt, intervalMs, this.pushIntent);
            AppPrefs2.getInstance(context).setTaskResultRunning(true);
        }
    }

    /**
     * Pushing is started only when the network is enabled, the user is logged in and a PID
     * exists. The log message here is the same for every one of these reasons.
     */
    public boolean startPush() {
        if ((MarketApplication.isNetworkDisabled()) || (AppPrefs.getInstance(context).isAnonymous()) || (AppPrefs.getInstance(context).getPID() == null) || prefs.isTonzsxdk()) {
            Logger.d("The network is disabled! ignore start push.");
            return false;
        }
        // The step task status request runs on the calling thread before the alarm is scheduled.
        // Its status is not checked, and true is returned whenever the guard passes.
        new StepTaskStatusProtocol(context).request();
        scheduleAlarm();
        return true;
    }

    /**
     * Cancels the alarm set by scheduleAlarm, which works because it uses the same pushIntent, and
     * clears the running flag so that startTaskService may run again.
     */
    public void cancelAlarm() {
        if (context == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        alarmManager.cancel(pushIntent);
        AppPrefs2.getInstance(context).setTaskResultRunning(false);
    }

    /**
     * Same start as startTaskService, but it does not check the running flag and ignores any
     * Throwable from the service start.
     */
    public void startTaskServiceSafe() {
        if ((context == null) || prefs.isTonzsxdk())
            return;
        try {
            Intent intent = new Intent(context, TaskResultService.class);
            intent.putExtra("OPT_TYPE", 1);
            DrawableUtils.startService(intent, context);
        } catch (Throwable e) {
        }
    }

    /**
     * Records download, install and open times for a package in the limit table, SoftLimitTaskDao.
     * These rows drive the message-type path of loadPackageEvent and the recent-game toast in
     * applyPackageReward.
     */
    public void recordAppEventFull(AppInfo appInfo, String action) {
        TaskInfo taskInfo = findTask("T2");
        if ((appInfo == null) || (prefs.isTonzsxdk()) || (StringUtils.isEmpty(action)) || (AppPrefs.getInstance(context).isAnonymous()))
            return;
        // Only apps with task points of 0 or more are recorded, and only while T2 exists and is
        // still open. An app with 0 points passes here but gets state 0 below.
        if ((appInfo == null) || (appInfo.getTaskPoint() < 0) || (taskInfo == null)
                || !((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) || (taskInfo.getTotalNum() == -1)))
            return;
        if (StringUtils.isEmpty(appInfo.getAppName()))
            appInfo.setAppName(appInfo.getPkgName());
        String selection = "pkg_name = '" + escapeSql(appInfo.getPkgName()) + "'";
        SoftLimitTaskDao softLimitTaskDao = SoftLimitTaskDao.getInstance(this.context);
        PushMessageInfo2 pushMessageInfo2 = (PushMessageInfo2) softLimitTaskDao.query(selection);
        // A row is created by either a download or an install. An install-first row gets the same
        // time as both download and install time, so the same-day checks pass.
        if ((pushMessageInfo2 == null) && (("download_time".equals(action))
                || ("install_time".equals(action)))) {
            pushMessageInfo2 = new PushMessageInfo2();
            pushMessageInfo2.setId(appInfo.getId());
            pushMessageInfo2.setPkgName(appInfo.getPkgName());
            pushMessageInfo2.setType(appInfo.getType());
            pushMessageInfo2.setAppName(appInfo.getAppName());
            pushMessageInfo2.setState(1);
            pushMessageInfo2.setMsgTime(appInfo.getMsgTime());
            pushMessageInfo2.setMsgType(appInfo.getMsgType());
            pushMessageInfo2.setIconUrl(appInfo.getIconUrl());
            if ((appInfo.getTaskPoint() > 0) && (taskInfo != null) && ((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) || (taskInfo.getTotalNum() == -1)))
                pushMessageInfo2.setState(1);
            else
                pushMessageInfo2.setState(0);
            if ("install_time".equals(action)) {
                pushMessageInfo2.setDownloadTime(LoginRequest.getCurrentTime());
                pushMessageInfo2.setInstallTime(pushMessageInfo2.getDownloadTime());
            } else {
                pushMessageInfo2.setDownloadTime(LoginRequest.getCurrentTime());
            }
            softLimitTaskDao.insert(pushMessageInfo2);
        } else if (pushMessageInfo2 != null) {
            if ("install_time".equals(action))
                pushMessageInfo2.setInstallTime(LoginRequest.getCurrentTime());
            else if ("first_open_time".equals(action)) {
                // The first-open toast shows only while no first-open time is stored. Message type
                // 1 and message type 3 each use their own string resource with the message time.
                // The time is still rewritten on every open event.
                if (pushMessageInfo2.getFirstOpenTime() <= 0L) {
                    int msgType = pushMessageInfo2.getMsgType();
                    if (msgType != 1) {
                        if (msgType == 3) {
                            MarketApplication.getInstance().showToastSafe(context.getString(2131559668, Long.valueOf(pushMessageInfo2.getMsgTime())), Toast.LENGTH_SHORT);
                        }
                    } else {
                        MarketApplication.getInstance().showToastSafe(context.getString(2131559669, Long.valueOf(pushMessageInfo2.getMsgTime())), Toast.LENGTH_SHORT);
                    }
                }
                pushMessageInfo2.setFirstOpenTime(LoginRequest.getCurrentTime());
            } else {
                // A repeat download rewrites every stored field and the state, and takes a new
                // download time. Any other action returns without writing.
                if (!"download_time".equals(action)) {
                    return;
                }
                pushMessageInfo2.setId(appInfo.getId());
                pushMessageInfo2.setPkgName(appInfo.getPkgName());
                pushMessageInfo2.setType(appInfo.getType());
                pushMessageInfo2.setAppName(appInfo.getAppName());
                pushMessageInfo2.setMsgTime(appInfo.getMsgTime());
                pushMessageInfo2.setMsgType(appInfo.getMsgType());
                pushMessageInfo2.setState(1);
                pushMessageInfo2.setIconUrl(appInfo.getIconUrl());
                if ((appInfo.getTaskPoint() > 0) && (taskInfo != null) && ((taskInfo.getFinishedNum() < taskInfo.getTotalNum()) || (taskInfo.getTotalNum() == -1))) {
                    pushMessageInfo2.setState(1);
                } else {
                    pushMessageInfo2.setState(0);
                }
                pushMessageInfo2.setDownloadTime(LoginRequest.getCurrentTime());
            }
            softLimitTaskDao.update(pushMessageInfo2, selection);
        }
    }

    /**
     * Shows a dialog overlay for a finished limit-table install task, but only when 'appName', a
     * package name as passed by applyPackageReward, equals RecentGameService.currentPackage at the
     * moment the posted runnable runs. The build runs on the application's post target while
     * holding the instance lock, the same lock the synchronized methods use.
     */
    public void showRecentGameToast(final String appName, final String toastText) {
        if (StringUtils.isEmpty(toastText) || StringUtils.isEmpty(appName) || prefs.isTonzsxdk())
            return;
        if (context == null)
            return;

        final MarketApplication marketApplication = (MarketApplication) context;
        marketApplication.post(new Runnable() {
            public void run() {
                if (RecentGameService.currentPackage.equals(appName))
                    synchronized (TaskManager.this) {
                        Resources resources = context.getResources();
                        final WindowManager windowManager = (WindowManager) context.getSystemService("window");
                        final RelativeLayout rootLayout = new RelativeLayout(context);
                        rootLayout.setClickable(true);
                        // The root's clickable flag marks the overlay as still attached. The timed
                        // dismiss removes the view only while the flag is set, and each button
                        // clears it and cancels the timer, so the view is removed once.
                        final Runnable dismissRunnable = new Runnable() {
                            public void run() {
                                if (rootLayout.isClickable()) {
                                    windowManager.removeView(rootLayout);
                                    rootLayout.setClickable(false);
                                }
                            }
                        };
                        // Tapping outside the dialog, on the dimmed full-screen root, closes the
                        // overlay the same way the left button does.
                        rootLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                rootLayout.setClickable(false);
                                marketApplication.removeCallbacks(dismissRunnable);
                                windowManager.removeView(rootLayout);
                            }
                        });
                        rootLayout.setBackgroundColor(resources.getColor(2131100015));
                        rootLayout.setGravity(Gravity.CENTER);
                        LinearLayout dialogLayout = new LinearLayout(context);
                        dialogLayout.setBackgroundDrawable(resources.getDrawable(2131230866));
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);
                        int horizontalPadding = resources.getDimensionPixelSize(2131165552);
                        RelativeLayout titleBar = new RelativeLayout(context);
                        titleBar.setId(2131296796);
                        titleBar.setBackgroundDrawable(resources.getDrawable(2131230877));
                        titleBar.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                        dialogLayout.addView(titleBar,
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(2131165574)));
                        TextView titleView = new TextView(context);
                        titleView.setTextColor(resources.getColor(2131099840));
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165578));
                        titleView.setText(2131558833);
                        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        titleBar.addView(titleView, titleParams);
                        LinearLayout contentLayout = new LinearLayout(context);
                        contentLayout.setOrientation(LinearLayout.VERTICAL);
                        // Converts 16 dp to pixels with rounding: at density 2.0 the value is
                        // 32.5, cast to 32 px, and at density 1.5 it is exactly 24 px.
                        int verticalPadding = (int) (resources.getDisplayMetrics().density * 16.0F + 0.5);
                        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0F);
                        contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        dialogLayout.addView(contentLayout, contentParams);
                        LinearLayout messageRow = new LinearLayout(context);
                        messageRow.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams messageRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        messageRowParams.gravity = Gravity.CENTER_VERTICAL;
                        contentLayout.addView(messageRow, messageRowParams);
                        TextView messageView = new DescTextView(context);
                        messageView.setTextColor(resources.getColor(2131099836));
                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165551));
                        messageView.setGravity(Gravity.CENTER);
                        messageView.setText(resources.getString(2131558834));
                        messageRow.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        View buttonBarDivider = new View(context);
                        buttonBarDivider.setId(2131296788);
                        buttonBarDivider.setBackgroundResource(2131231199);
                        dialogLayout.addView(buttonBarDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        LinearLayout buttonBar = new LinearLayout(context);
                        buttonBar.setId(2131296787);
                        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
                        buttonBar.setGravity(Gravity.CENTER_VERTICAL);
                        dialogLayout.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        int buttonHeight = resources.getDimensionPixelSize(2131165536);
                        TextView rightButton = new TextView(context);
                        // Opens TaskWellChoosenActivity with the toast text. NEW_TASK is needed
                        // because the context here is not an activity. The overlay is then closed
                        // the same way as by the other buttons.
                        rightButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent(context, TaskWellChoosenActivity.class);
                                intent.putExtra("EXTRA_TOAST_STR", toastText);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                rootLayout.setClickable(false);
                                marketApplication.removeCallbacks(dismissRunnable);
                                windowManager.removeView(rootLayout);
                            }
                        });
                        rightButton.setGravity(Gravity.CENTER);
                        rightButton.setText(resources.getString(2131558821));
                        rightButton.setTextColor(resources.getColor(2131099834));
                        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165538));
                        View hiddenSeparator = new View(context);
                        hiddenSeparator.setVisibility(View.GONE);
                        hiddenSeparator.setId(2131296790);
                        hiddenSeparator.setBackgroundResource(2131231199);
                        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                        TextView leftButton = new TextView(context);
                        leftButton.setGravity(Gravity.CENTER);
                        leftButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                rootLayout.setClickable(false);
                                marketApplication.removeCallbacks(dismissRunnable);
                                windowManager.removeView(rootLayout);
                            }
                        });
                        leftButton.setTextColor(resources.getColor(2131099833));
                        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165538));
                        leftButton.setText(resources.getString(2131558822));
                        View buttonSeparator = new View(context);
                        buttonSeparator.setId(2131296789);
                        buttonSeparator.setBackgroundResource(2131231199);
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
                        buttonParams.gravity = Gravity.CENTER;
                        buttonParams.weight = 1.0F;
                        buttonBar.addView(leftButton, buttonParams);
                        buttonBar.addView(buttonSeparator, separatorParams);
                        buttonBar.addView(hiddenSeparator, separatorParams);
                        buttonBar.addView(rightButton, buttonParams);
                        rightButton.setBackgroundDrawable(resources.getDrawable(2131231201));
                        leftButton.setBackgroundDrawable(resources.getDrawable(2131231200));
                        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                        windowParams.gravity = Gravity.CENTER;
                        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        windowParams.format = PixelFormat.TRANSLUCENT;
                        windowParams.windowAnimations = android.R.style.Animation_Toast;
                        // Unlike the toast queue, this overlay uses TYPE_SYSTEM_ALERT and no
                        // NOT_TOUCHABLE flag, so it takes touches and the buttons work.
                        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        if (DeviceUtils.isKitKatOrLater()) {
                            windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                        }
                        windowParams.alpha = 1.0F;
                        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(resources.getDimensionPixelSize(2131165544), ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        rootLayout.addView(dialogLayout, dialogParams);
                        windowManager.addView(rootLayout, windowParams);
                        // Without a tap, the overlay closes after 5000 ms through dismissRunnable.
                        marketApplication.postDelayed(dismissRunnable, 5000L);
                    }
            }
        });
    }

    /**
     * Skips duplicates. Unlike the other add methods, it does not reject null.
     */
    public void addTaskListener(TaskListener taskListener) {
        synchronized (this.taskListeners) {
            if (!this.taskListeners.contains(taskListener))
                this.taskListeners.add(taskListener);
        }
    }

    public void removeTaskListener(TaskListener taskListener) {
        synchronized (this.taskListeners) {
            this.taskListeners.remove(taskListener);
        }
    }

    /**
     * Logs the listener count, then calls every listener with the event while the list lock is
     * held.
     */
    public void notifyTaskListeners(int event) {
        synchronized (this.taskListeners) {
            Logger.e("appDetailMasterTaskSize:" + this.taskListeners.size());
            for (TaskListener taskListener : this.taskListeners) {
                taskListener.onTaskEvent(event);
            }
        }
    }

    /**
     * Returns true for codes 53005 to 53010 and 53012, and false for any other code, 53011
     * included. Callers use it only to decide whether to show the shared error string resource.
     */
    public boolean isRetryableError(int code) {
        switch (code) {
            case 53005:
            case 53006:
            case 53007:
            case 53008:
            case 53009:
            case 53010:
            case 53012:
                return true;
        }
        return false;
    }

    /**
     * Receives the integer events passed to notifyTaskListeners.
     */
    public interface TaskListener {
        void onTaskEvent(int event);
    }

    /**
     * One queued overlay message: its text and a duration flag compared with SHORT_DURATION when
     * the dismiss delay is chosen.
     */
    public static class ToastMessage {
        /**
         * Left at the default 0. showToast treats a duration equal to this as short (1800 ms) and
         * any other value, such as LONG_DURATION 1, as long (2500 ms).
         */
        public static int SHORT_DURATION;
        public static int LONG_DURATION = 1;
        private int duration = -1;
        private String text;

        public ToastMessage(int duration, String text) {
            this.duration = duration;
            this.text = text;
        }

        public int getDuration() {
            return this.duration;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * Called by notifyListeners for the group the listener was added to.
     */
    public interface RefreshListener {
        void refresh();
    }

    /**
     * Called after the task list is reloaded or replaced.
     */
    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * Called whenever task progress, points or the task list change.
     */
    public interface StateListener {
        void onStateChanged();
    }
}
