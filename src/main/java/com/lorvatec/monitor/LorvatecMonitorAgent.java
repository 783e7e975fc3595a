/*
 * Singleton entry point that the host app calls to feed a monitoring SDK: setup, debug switching,
 * custom events, page start and end, lifecycle hooks, WebView resource loads, user profile
 * sign-on, update and sign-off, and push tracking. Most methods follow one pattern. They resolve a
 * Context through ContextHolder and check their arguments, logging through LogUtil when LogConfig
 * allows. They then hand the work to the shared MonitorManager instance, on a TaskExecutor thread
 * when CommonUtil.shouldRunAsync says so and inline otherwise. Every public method except
 * getSDKVersion and the two addCampaign overloads catches Throwable, so failures are logged
 * instead of reaching the caller. The context field of MonitorManager is shared state:
 * setDebugMode and onKillProcess write it, and onLoadResource reads it.
 */
package com.lorvatec.monitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lorvatec.monitor.campaign.CampaignCollector;
import com.lorvatec.monitor.debug.DebugHelper;
import com.lorvatec.monitor.imp.EGUser;
import com.lorvatec.monitor.manager.PushInfoManager;
import com.lorvatec.monitor.manager.SessionManager;
import com.lorvatec.monitor.task.TaskExecutor;
import com.lorvatec.monitor.util.CommonUtil;
import com.lorvatec.monitor.util.DataStore;
import com.lorvatec.monitor.util.DebugSettings;
import com.lorvatec.monitor.util.LogUtil;
import com.lorvatec.monitor.util.context.ContextHolder;
import com.lorvatec.monitor.web.WebViewMonitor;

import java.util.Map;

public class LorvatecMonitorAgent {

    private CampaignCollector collector;

    /**
     * Private, so the only instance is the one SingletonHolder builds.
     */
    private LorvatecMonitorAgent() {
        collector = new CampaignCollector();
    }

    /**
     * 获取单例EguanMonitorAgent
     */
    public static LorvatecMonitorAgent getInstance() {
        // SingletonHolder is initialized on the first call here, so the instance is created lazily
        // and only once, even with concurrent callers, by the JVM's class initialization rules.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取单例类
     */
    private static final class SingletonHolder {
        private static final LorvatecMonitorAgent INSTANCE = new LorvatecMonitorAgent();

        private SingletonHolder() {}
    }

    /**
     * @Title: initLorvatec
     * @Description: 初始化SDK
     * @param context 上下文
     * @param appkey 长度为17的appkey
     * @param status 当前渠道状态
     */
    public void initLorvatec(Context context, String appkey, String status) {
        try {
            // A null Context from ContextHolder stops setup before anything is queued or started.
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "initLorvatec. please check Context!");
                return;
            }
            // The appkey must be exactly 17 characters long. A null or empty key, or one with 16
            // or 18 characters, returns without starting setup.
            if (TextUtils.isEmpty(appkey) || appkey.length() != 17) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "initLorvatec. please check appkey!");
                return;
            }
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            // In the async branch the Runnable captures the manager, context, appkey and status.
            // This method then returns before init has run, so the caller cannot tell whether init
            // succeeded.
            if (CommonUtil.shouldRunAsync()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceManager.init(mContext, appkey, status);
                    }
                });
            } else {
                mDeviceManager.init(mContext, appkey, status);
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, ends here; it is logged only when error logging is
            // enabled and is never rethrown.
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * @param context 上下文
     * @param isDebug 是否开启调试
     * @Title: setDebugMode
     * @Description: sdk内部调试
     */
    public void setDebugMode(Context context, boolean isDebug) {
        // Runs entirely on the caller's thread; unlike most methods here it never consults
        // shouldRunAsync.
        try {
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "setDebugMode. please check Context!");
                return;
            }
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            // The resolved Context is stored on the shared manager before the isEnabled check, so
            // the assignment stays in place even when the method returns early.
            mDeviceManager.context = ContextHolder.getContext(mContext);
            if (mDeviceManager.context != null) {
                // When MonitorManager reports the SDK disabled for this context, none of the debug
                // settings below are touched.
                if (!MonitorManager.isEnabled(mDeviceManager.context))
                    return;
                // MonitorConfig is initialized and loaded before the flag is set. The same flag
                // then goes into DataStore, DebugSettings and MonitorConfig.debugMode, so all
                // three agree after this call.
                MonitorConfig.init();
                MonitorConfig.load();
                MonitorConfig.setDebug(isDebug);
                DataStore.init(mContext);
                DataStore.setDebug(isDebug);
                DebugSettings.init(mContext);
                DebugSettings.setDebug(isDebug);
                MonitorConfig.debugMode = isDebug;
                // DebugHelper is initialized in both branches; only the enable or disable callback
                // differs.
                if (isDebug) {
                    DebugHelper.init(mContext);
                    DebugHelper.onDebugEnabled();
                } else {
                    DebugHelper.init(mContext);
                    DebugHelper.onDebugDisabled();
                }

            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * @param context 上下文
     * @param eventID 事件id
     * @param keyValueMap 事件参数
     * @Title: eventInfo
     * @Description: 注册事件统计数据
     */
    public void eventInfo(Context context, String eventID, Map<String, Object> keyValueMap) {
        try {
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "eventInfo. please check Context!");
                return;
            }
            // An empty eventID is only logged. Unlike a null Context, it does not stop the event
            // from being forwarded.
            if (TextUtils.isEmpty(eventID)) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "eventInfo. the eventID is null!");
            }
            // Runs on the caller's thread before any hand-off; if it throws, the catch below logs
            // the error and the event is not sent.
            CommonUtil.checkParams(keyValueMap);
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            // In the async branch the map is handed over by reference. Until onEvent runs, it sees
            // whatever the caller does to that map after this method returns.
            if (CommonUtil.shouldRunAsync()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceManager.onEvent(mContext, eventID, keyValueMap);
                    }
                });
            } else {
                mDeviceManager.onEvent(mContext, eventID, keyValueMap);
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * 提供获取SDK版本号的接口
     *
     * @return SDK版本号
     */
    public String getSDKVersion() {
        // Returns a fixed string; it is not read from any configuration at runtime.
        return "3.7.9.3|20181208";
    }

    /**
     * 推送统计的接口
     *
     * @param context
     * @param push
     * @param isOpen
     */
    public void addCampaign(Context context, String push, boolean isOpen) {
        // Delegates with a null listener. Neither overload checks the context or catches
        // exceptions itself; that is left to CampaignCollector.
        CampaignCollector.addCampaign(context, push, isOpen, null);
    }

    /**
     * 推送统计的接口
     *
     * @param context
     * @param push
     * @param isOpen
     * @param pushListener
     */
    public void addCampaign(Context context, String push, boolean isOpen, PushInfoManager.PushListener pushListener) {
        // Same delegation as the three-argument overload, but passes the caller's listener
        // through.
        CampaignCollector.addCampaign(context, push, isOpen, pushListener);
    }

    /**
     * Activity启动时的调用方法
     *
     * @param pageName 页面名称
     */
    public void onPageStart(Context context, String pageName) {
        try {
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onPageStart. please check Context!");
                return;
            }
            // The two unbraced ifs nest, so the log call belongs to the inner if. An empty name is
            // still forwarded to the manager.
            if (TextUtils.isEmpty(pageName))
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onPageStart. the pageId is null!");
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            if (CommonUtil.shouldRunAsync()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceManager.onPageStart(mContext, pageName);
                    }
                });
            } else {
                mDeviceManager.onPageStart(mContext, pageName);
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Activity关闭时的调用方法
     *
     * @param context
     * @param pageId 页面id
     * @param name 页面url
     * @param keyValueMap 页面参数
     */
    public void onPageEnd(Context context, String pageId, String name, Map<String, Object> keyValueMap) {
        try {
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onPageEnd. please check Context!");
                return;
            }
            // Empty pageId and name are each only logged; the end event is still forwarded with
            // them.
            if (TextUtils.isEmpty(pageId))
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onPageEnd. the pageId is null!");
            if (TextUtils.isEmpty(name))
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onPageEnd. the url is null!");
            // Same rules as in eventInfo: the map is checked on the caller's thread, and it is
            // passed by reference in the async branch.
            CommonUtil.checkParams(keyValueMap);
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            if (CommonUtil.shouldRunAsync()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceManager.onPageEnd(mContext, pageId, name, keyValueMap);
                    }
                });
            } else {
                mDeviceManager.onPageEnd(mContext, pageId, name, keyValueMap);
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * 进程结束时的调用方法
     *
     * @param context 上下文
     */
    public void onKillProcess(Context context) {
        try {
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onKillProcess. please check Context!");
                return;
            }

            MonitorManager mDevice = MonitorManager.Holder.getInstance();
            // The application context is stored only when the manager has no context yet; an
            // existing value is kept.
            if (mDevice.context == null && null != mContext) {
                mDevice.context = mContext.getApplicationContext();
            }
            if (mDevice.context != null) {
                if (!MonitorManager.isEnabled(mDevice.context))
                    return;
                SessionManager mdManager = SessionManager.getInstance(mDevice.context);
                // The end time goes both into the static SessionManager.endTime and into the
                // session data under "AET" before the flush is queued.
                SessionManager.endTime = System.currentTimeMillis();
                mdManager.sessionData.put("AET", SessionManager.endTime);
                // The pending task is removed from the handler queue first, then the flush is
                // posted on the same handler.
                mdManager.handler.removeCallbacks(mdManager.pendingTask);
                mdManager.handler.post(mdManager.flushTask);
                try {
                    // Waits one second between posting the flush and shutting down TaskExecutor,
                    // on the caller's thread. An interrupt ends the wait early and is caught
                    // without further action.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
                TaskExecutor.shutdown();
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * webview请求资源时的拦截方法
     *
     * @param helpWebview Webview
     * @param url         url
     */
    public void onLoadResource(WebView helpWebview, String url) {
        try {
            // No Context is resolved here. The monitor is looked up with the manager's stored
            // context, which this class sets only in setDebugMode and onKillProcess.
            if (helpWebview == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onLoadResource. the webview is null!");
                return;
            }
            if (TextUtils.isEmpty(url)) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onLoadResource. the url is null!");
                return;
            }
            // Only a null WebView or an empty url return early; both are captured by the Runnable
            // in the async branch.
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            if (CommonUtil.shouldRunAsync()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        WebViewMonitor.getInstance(mDeviceManager.context).onLoadResource(helpWebview, url);
                    }
                });
            } else {
                WebViewMonitor.getInstance(mDeviceManager.context).onLoadResource(helpWebview, url);
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Activity创建时的调用方法
     *
     * @param activity 当前Activity
     * @param listener 推送回调
     */
    public void onCreate(Activity activity, PushInfoManager.PushListener listener) {
        try {
            if (activity == null) {
                if (LogConfig.logEnabled)
                    LogUtil.log(LogConfig.tag, "onCreate. the activity it null!");
                return;
            }
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            if (CommonUtil.shouldRunAsync()) {
                // This branch uses TaskExecutor.post, whereas the other async paths use execute;
                // the activity and listener are captured by the Runnable.
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceManager.onCreate(activity, listener);
                    }
                });
            } else {
                mDeviceManager.onCreate(activity, listener);
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled)
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
        }
    }

    // 页面heartBeat
    public void onResume(Context context) {
        try {
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onResume. please check Context!");
                }
                return;
            }
            // There is no async branch here or in onPause, so the manager is called on the
            // caller's thread.
            MonitorManager.Holder.getInstance().onResume(mContext);
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
            }
        }
    }

    public void onPause(Context context) {
        try {
            //加载通用的Context方法
            Context mContext = ContextHolder.getContext(context);
            if (mContext == null) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onPause. please check Context!");
                }
                return;
            }
            MonitorManager.Holder.getInstance().onPause(mContext);
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
                // When error logging is on, the trace is also printed to standard error in
                // addition to the log call.
                e.printStackTrace();
            }
        }
    }


    /**
     * 个人用户登录信息
     *
     * @param context
     * @param user
     */
    public void onProfileSignOn(Context context, EGUser user) {
        try {

            // Only null is rejected; the context goes on as given, without passing through
            // ContextHolder. A null user or userId throws inside the try and is only logged.
            if (null == context) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onProfileSignOn.  please check the Context..!");
                }
                return;
            }
            // userId must be 1 to 64 non-whitespace characters. For example, "abc" passes, while
            // "a b", an empty string or a 65-character id returns without storing anything. The
            // regex counts characters, not encoded bytes.
            if (!user.userId.matches("^\\S{1,64}$")) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onProfileSignOn. please check userid. the lenth must less than 64byte");
                }
                return;
            }
            //存储login信息
            MonitorManager.Holder.getInstance().onProfileSignOn(context, user);
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
            }

        }
    }

    /**
     * 个人用户修改信息
     *
     * @param context
     * @param user
     */
    public void onProfileSignUpdate(Context context, EGUser user) {
        try {

            if (null == context) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onProfileSignOn. please check the Context!");
                }
                return;
            }
            // Same userId rule as onProfileSignOn; the update is always made on the caller's
            // thread.
            if (!user.userId.matches("^\\S{1,64}$")) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onProfileSignOn. please check userid. the lenth must less than 64byte");
                }
                return;
            }

            //更新login信息
            MonitorManager.Holder.getInstance().onProfileSignUpdate(context, user);
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
            }

        }
    }

    /**
     * 删除个人用户登录信息
     *
     * @param context
     */
    public void onProfileSignOff(Context context) {
        try {

            if (null == context) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "onProfileSign. please check the Context!");
                }
                return;
            }
            //删除login信息
            MonitorManager mDeviceManager = MonitorManager.Holder.getInstance();
            // Unlike sign-on and update, sign-off may run on the executor thread.
            if (CommonUtil.shouldRunAsync()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceManager.onProfileSignOff(context);
                    }
                });
            } else {
                mDeviceManager.onProfileSignOff(context);
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
            }

        }
    }

    /**
     * PUSH状态更新
     *
     * @param context
     * @param push_id
     * @param push_text
     */
    public void enablePush(Context context, String push_id, String push_text) {
        try {
            if (null == context) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "enablePush(). please check the Context!");
                }
                return;
            }
            // Both push_id and push_text must be non-empty; if either is empty, the method returns
            // without saving anything.
            if (TextUtils.isEmpty(push_id)) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "enablePush.please check the parm!");
                }
                return;
            }

            if (TextUtils.isEmpty(push_text)) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "enablePush. please check the parm...!");
                }
                return;
            }

            MonitorManager.Holder.getInstance();
            // Errors in the push bookkeeping are caught by this inner block. They are logged as a
            // one-line message under LogConfig.tag, not as a full stack trace under the error tag.
            try {
                if (!MonitorManager.isEnabled(context))
                    return;
                PushInfoManager mPushInfoManager = PushInfoManager
                        .getInstance(context);
                // The push id list is loaded on first use. If it is still null or empty after
                // loading, nothing is saved.
                if (null == PushInfoManager.pushIds) {
                    PushInfoManager.loadPushIds();
                }
                if (null != PushInfoManager.pushIds
                        && PushInfoManager.pushIds.size() > 0) {
                    // Only ids already present in PushInfoManager.pushIds are stored, with the id
                    // itself as the key; an unknown id is dropped without any log.
                    if (PushInfoManager.pushIds.contains(push_id)) {
                        DataStore
                                .init(mPushInfoManager.context);
                        DataStore.save(
                                push_id, push_text);
                    }
                }
            } catch (Throwable e) {
                if (LogConfig.errorLogEnabled) {
                    LogUtil.log(LogConfig.tag, "enablePush:" + e.toString());
                }
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * PUSH状态更新
     *
     * @param context
     * @param push_id
     */
    public void disablePush(Context context, String push_id) {
        try {
            if (null == context) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "disablePush. please check Context!");
                }
                return;
            }
            if (TextUtils.isEmpty(push_id)) {
                if (LogConfig.logEnabled) {
                    LogUtil.log(LogConfig.tag, "disablePush. please check the parm!");
                }
                return;
            }
            MonitorManager.Holder.getInstance();
            try {
                if (!MonitorManager.isEnabled(context))
                    return;
                PushInfoManager mPushInfoManager = PushInfoManager
                        .getInstance(context);
                if (null == PushInfoManager.pushIds) {
                    PushInfoManager.loadPushIds();
                }
                if (null != PushInfoManager.pushIds
                        && PushInfoManager.pushIds.size() > 0) {
                    if (PushInfoManager.pushIds.contains(push_id)) {
                        DataStore
                                .init(mPushInfoManager.context);
                        // Disabling writes an empty string under the id instead of removing the
                        // entry, so a later enablePush simply overwrites it.
                        DataStore.save(
                                push_id, "");
                    }
                }
            } catch (Throwable e) {
                if (LogConfig.errorLogEnabled) {
                    LogUtil.log(LogConfig.tag, "disablePush:" + e.toString());
                }
            }
        } catch (Throwable e) {
            if (LogConfig.errorLogEnabled) {
                LogUtil.log(MonitorConfig.errorTag, Log.getStackTraceString(e));
            }

        }

    }
}
