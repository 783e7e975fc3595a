/*
 * Turns download, install, package, app-update, push and game-push events into status-bar
 * notifications. Posting goes through notify(), which records each id in mNotificationIds and its
 * Notification in mNotifications, then saves the id set through DataPref so cancelDeadNotifictions
 * can clear ids left by an earlier process. cancel and onCancel undo that bookkeeping. Ids come
 * from fixed constants for one-of-a-kind notifications and from three counters for per-app,
 * per-push and app-update-push notifications. Each notify method picks a builder by API level
 * (reflected Notification.Builder below 16, a hand-built Notification with RemoteViews from 16,
 * NotificationCompat with a channel from 26) and then adds big views, icon strips and button rows.
 * Get the instance through getInstance, then call registerAsEventObserver before any events
 * arrive.
 */
package com.priravan.market.control;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketReceiver;
import com.priravan.market.app.MarketService;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.ActionPushInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppPushInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BulletinPushInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FollowAppPushInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.model.NotificationAction;
import com.priravan.market.model.PushInfo;
import com.priravan.market.model.SubjectPushInfo;
import com.priravan.market.model.WebPushInfo;
import com.priravan.market.model.zhiyoo.SendPostProgressInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.GiftMoreActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketBulletinDialog;
import com.priravan.market.ui.MarketUpdateDialog;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.util.StringFormatUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Work runs both on the caller's thread and on UnimportantTaskExecutor tasks (app-update posting,
 * icon and push-image downloads). For that reason the id set and the icon-task set are
 * synchronized collections, and writes to mNotifications are guarded by that array's own monitor.
 */
public class NotiManager implements DownloadManager.DownloadObserver,
        AppManager.AppUpdateObserver,
        DownloadManager.InstallObserver,
        PushManager.PushObserver,
        AppManager.PackageObserver,
        AppManager.DeltaUpdateObserver,
        GamePushManager.OnGamePushReceivedListener {

    /**
     * Text size in dip applied to R.id.text of the standard custom layouts from API 16 on; most
     * builders receive it as their titleSize argument.
     */
    public static final int NOTIFICATION_CONTENT_SIZE = 14;
    public static final String ACTION_INSTALL_APK = "cn.ralrenex.market.action.INSTALL";
    public static final String INSTALL_APKPATH_EXTRA_KEY = "install_path";
    public static final String ACTION_CLICK_DELETEALL_INTENT = "cn.ralrenex.market.action.DELETE_INTENT_CLICK";
    /**
     * Broadcast action used by getDeleteIntent; the dismissed notification's id travels with it in
     * the NOTIFICATION_ID extra.
     */
    public static final String ACTION_CLICK_DELETE_SINGLE_INTENT = "cn.ralrenex.market.action.DELETE_SINGLE_INTENT_CLICK";
    /**
     * Extra key under which every PendingIntent built here stores the notification id it belongs
     * to.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    /**
     * Channel ids registered in the constructor on API 26+. The downloading and service-run
     * channels are created with lights, vibration and sound switched off.
     */
    public static final String CHANNEL_ID_DOWNLOADING = "azChannel_downloading";
    public static final String CHANNEL_ID_DOWNLOADED = "azChannel_downloaded";
    public static final String CHANNEL_ID_PUSH = "azChannel_push";
    public static final String CHANNEL_ID_INSTALL = "azChannel_install";
    public static final String CHANNEL_ID_SERVICE_RUN = "azChannel_servicerun";
    public static final String CHANNEL_ID_OTHER = "azChannel_other";
    public static final String ID_CLICK_UPDATE = "ID_CLICK_UPDATE";
    /**
     * The fixed ids 131082 and 131083 sit just above the one-of-a-kind range 0x20000–0x20009
     * (131072–131081), and ID_EXPLORE_END is the same value as ID_SERVICE_RUN.
     */
    public static final int ID_SERVICE_RUN = 131083;
    /**
     * Equals 0x3FFFF, which is above the highest id the app-update push counter can hand out
     * (262141).
     */
    public static final int ID_SUBCRIBE_ALARM = 262143;
    public static final int ID_EXPLORE_START = 131082;
    public static final int ID_EXPLORE_END = ID_SERVICE_RUN;
    /**
     * Key prefix for ordinary push ids in getPushNotificationId. Gift, new-server and follow
     * pushes use 1, 2 and 4, so push id 12 becomes key "012" here but "112" for a gift, and the
     * two never share a slot.
     */
    public static final String REQ_PUSH_TYPE = "0";
    /**
     * Per-app ids run from 0 to 65534; getAppNotificationId wraps once its counter reaches this
     * value. The same number is also the first push id.
     */
    private static final int ID_APP_MASK = 0xFFFF;
    /**
     * Push ids run from 65535 to 131070. When the counter reaches 131071 the id handed out is 0
     * and counting restarts at 65535.
     */
    private static final int ID_PUSH_MASK = 0x1FFFF; // push通知ID上限
    /**
     * App-update push ids start at 196607 and wrap once the counter reaches 262142.
     */
    private static final int ID_APP_UPDATE_PUSH_MASK = 0x2FFFF; // 应用更新推送ID起始值
    /**
     * The one-of-a-kind ids 0x20000–0x20009 (131072–131081) lie between the push range, which ends
     * at 131070, and the app-update push range, which starts at 196607. No counter ever returns
     * one of them.
     */
    private static final int ID_FOUND_MARKET_UPDATE = 0x20000; // 安智市场更新通知范围
    private static final int ID_FOUND_APP_UPDATE = 0x20001; // 发现应用更新通知范围
    private static final int ID_DOWNLOADING = 0x20002; // 正在下载通知范围
    private static final int ID_FOUND_UNCOMPLETE_DOWNLOAD = 0x20003; // 有未完成任务通知范围
    private static final int ID_FOUND_UNCOMPLETE_DOWNLOAD_ON_SD_MOUNTED = 0x20004; // 有已装载的SD卡时有未完成任务通知范围
    private static final int ID_DOWNLOAD_COMPLETED = 0x20005; // 下载完成通知范围
    private static final int ID_DOWNLOAD_FAILED = 0x20006; // 下载失败通知范围
    private static final int ID_GIFT = 0x20007; // 开赛礼包通知范围
    private static final int ID_NEW_SERVER = 0x20008; // 开测/开新服通知范围
    private static final int ID_FOLLOW_APP = 0x20009; // 关注应用通知通知范围
    /**
     * Minimum gap between two accepted notifyPosting refreshes of the same id. A call 400 ms after
     * the last accepted one is dropped; a call 1000 ms after it goes through.
     */
    private static final int NOTIFY_FREQUENCY = 1000; // 距上次刷新小于1000ms时不刷新状态栏通知
    /**
     * For grey colours compared with black, the cut-off falls between grey 103 and 104 per
     * channel, because 103·√3 ≈ 178.4 is below 180 and 104·√3 ≈ 180.1 is not.
     */
    private static final double COLOR_THESHOLD = 180; // 颜色相似度阈值，大于这个值就是相似度低了
    /**
     * The counters are static but are only advanced inside the synchronized allocators.
     * releaseAllDynamicNotificationIds resets the app and push counters but not the app-update
     * one.
     */
    private static int sPushNotificationId = ID_APP_MASK;
    private static int sAppNotificationId = 0;
    private static int sAppUpdatePushNotificationId = ID_APP_UPDATE_PUSH_MASK; // 应用更新推送ID
    private static NotiManager sInstance = null;
    /**
     * Reflected Notification.Builder class and setters, looked up only on API 14–25. On API 26+
     * they stay null, so a call to getSystemNotification there hits the NullPointerException catch
     * and falls back to the legacy Notification constructor.
     */
    private Class classBuilder;
    private Method setSmallIcon;
    private Method setLargeIcon;
    private Method setTicker;
    private Method setWhen;
    private Method setOngoing;
    private Method setAutoCancel;
    private Method setContentText;
    private Method setContentTitle;
    private Method setProgress;
    private Method setContentIntent;
    private Method setDeleteIntent;
    private Method getNotification;
    private Constructor mConstructor;
    private Method addAction;
    /**
     * Set after the first post of ID_FOUND_APP_UPDATE has been counted in BehaviorAnalyze, so that
     * counter is written once per showing. cancel and onCancel (for a tracked id) and onCancelAll
     * clear it again.
     */
    boolean isUpdate = false;
    private Context mContext;
    private NotificationManager mNotiMgr;
    /**
     * Maps an app id to its per-app notification id; notifyInstalled and the install callbacks use
     * it.
     */
    private HashMap<Long, Integer> mAppNotificationIdMap;
    /**
     * Maps a prefixed key (for example "0" plus the push id) to a push notification id, so the
     * same push always reuses one slot.
     */
    private HashMap<String, Integer> mPushNotificationIdMap;
    /**
     * Maps the long key passed to getAppUpdatePushNotificationId to the id it received. The next
     * map holds the same id keyed by package name, for cancelling on package events.
     */
    private HashMap<Long, Integer> mAppUpdatePushNotificationIdMap;
    private HashMap<String, Integer> mAppUpdatePushPkgMap;
    /**
     * Package name to the id of its install-complete notification. notifyInstalled fills it and
     * cancelPackage drains it.
     */
    private HashMap<String, Integer> mPackageNotificationIdMap;
    /**
     * Ids believed to be on screen. Every change is handed to DataPref.saveNotificationIdSet.
     */
    private Set<Integer> mNotificationIds;
    /**
     * Last Notification posted per id. notifyDownloading and notifyAppUpdate check it to keep
     * their first timestamp, and notifyPosting checks it to update progress in place.
     */
    private SparseArray<Notification> mNotifications;
    /**
     * Per-id time of the last accepted notifyPosting refresh, read with a default of 0 so the
     * first call always passes the throttle.
     */
    private SparseArray<Long> mLastUpdateNotificationTimes;
    /**
     * Launcher icon, decoded once on first use and reused as the large icon of most notifications.
     */
    private Bitmap mNotificationIcon;
    /**
     * Last reflected builder created by getSystemNotification. Its actions are added there before
     * it is built.
     */
    private Object mBuilder;
    /**
     * Timestamps captured on the first showing so refreshes do not move them: updateWhen belongs
     * to the app-update notification, downloadWhen to the downloading notification and to
     * low-version posting progress.
     */
    private long updateWhen;
    private long downloadWhen;
    /**
     * URLs whose icon download is in flight. A false return from add keeps getIconBitmap from
     * starting a second background download of the same URL.
     */
    private Set<String> currentIconTask = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Lock that makes the background builds in notifyAppUpdatesProperly run one at a time.
     */
    private Object notifyAppUpdateLock = new Object();
    /**
     * Colour of the system notification title text, probed in the constructor only below API 25.
     * Elsewhere it stays 0, which isColorSimilar treats as opaque black, so isDarkNotificationBar
     * returns false and the white layout variants are chosen.
     */
    private int titleColor;
    /**
     * Snapshot of the informing update list taken by refreshAppUpdateCount; containsPackageName
     * checks against it, not against a fresh list.
     */
    private List<AppUpdateInfo> appUpdateInfos = new ArrayList<>();
    /**
     * Marker text set as the dummy title so getNotificationColorInternal can find that TextView in
     * the inflated view tree.
     */
    private String DUMMY_TITLE = "DUMMY_TITLE";

    /**
     * Runs once through getInstance. It registers channels on API 26+ or resolves the reflected
     * builder on API 14–25, then probes the title colour below API 25.
     */
    private NotiManager(Context context_) {
        mContext = context_;
        mNotiMgr = (NotificationManager) context_
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mAppNotificationIdMap = new HashMap<>(8);
        mPushNotificationIdMap = new HashMap<>(4);
        mAppUpdatePushNotificationIdMap = new HashMap<>();
        mAppUpdatePushPkgMap = new HashMap<>();
        mPackageNotificationIdMap = new HashMap<>(8);
        mNotificationIds = Collections.synchronizedSet(new HashSet<Integer>(8));
        mNotifications = new SparseArray<Notification>(8);
        mLastUpdateNotificationTimes = new SparseArray<Long>(3);

        // On API 26+ the else branch is skipped, so all reflected members stay null. Re-creating a
        // channel that already exists only updates its name and description; sound, vibration and
        // importance set here do not change an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
            NotificationChannel channel = null;
            channel = new NotificationChannel(CHANNEL_ID_DOWNLOADING, "下载中", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("显示下载过程及进度");
            channel.enableLights(false);
            channel.enableVibration(false);
            // A zero-length pattern together with enableVibration(false) keeps the progress
            // channel silent on every refresh.
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            mNotiMgr.createNotificationChannel(channel);
            channel = new NotificationChannel(CHANNEL_ID_DOWNLOADED, "下载", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("下载其他状态");
            mNotiMgr.createNotificationChannel(channel);
            channel = new NotificationChannel(CHANNEL_ID_PUSH, "推送", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("几种推送");
            mNotiMgr.createNotificationChannel(channel);
            channel = new NotificationChannel(CHANNEL_ID_INSTALL, "安装", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("安装完成提示");
            mNotiMgr.createNotificationChannel(channel);
            channel = new NotificationChannel(CHANNEL_ID_SERVICE_RUN, "服务", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setDescription("服务临时运行");
            mNotiMgr.createNotificationChannel(channel);
            // The only channel created with IMPORTANCE_HIGH. App-update, market-update,
            // download-failure and app-update push notifications post to it.
            channel = new NotificationChannel(CHANNEL_ID_OTHER, "其他", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("更新等其他通知");
            mNotiMgr.createNotificationChannel(channel);
        } else if (Build.VERSION.SDK_INT >= 14) {
            // Every method is resolved once here so getSystemNotification only has to invoke it. A
            // failed lookup is logged and leaves the remaining fields null.
            try {
                classBuilder = Class.forName("android.app.Notification$Builder");
                if (classBuilder != null) {
                    setSmallIcon = classBuilder.getMethod("setSmallIcon", int.class, int.class);
                    setLargeIcon = classBuilder.getMethod("setLargeIcon", Bitmap.class);
                    setTicker = classBuilder.getMethod("setTicker", CharSequence.class);
                    setWhen = classBuilder.getMethod("setWhen", long.class);
                    setOngoing = classBuilder.getMethod("setOngoing", boolean.class);
                    setAutoCancel = classBuilder.getMethod("setAutoCancel", boolean.class);
                    setContentText = classBuilder.getMethod("setContentText", CharSequence.class);
                    setContentTitle = classBuilder.getMethod("setContentTitle", CharSequence.class);
                    setProgress = classBuilder.getMethod("setProgress", int.class, int.class, boolean.class);
                    setContentIntent = classBuilder.getMethod("setContentIntent", PendingIntent.class);
                    setDeleteIntent = classBuilder.getMethod("setDeleteIntent", PendingIntent.class);
                    getNotification = classBuilder.getMethod("getNotification");
                    mConstructor = classBuilder.getConstructor(new Class[]{Context.class});
                    // addAction is resolved only from API 16, so getSystemNotification checks the
                    // same bound before invoking it.
                    if (Build.VERSION.SDK_INT >= 16) {
                        addAction = classBuilder.getMethod("addAction", int.class, CharSequence.class, PendingIntent.class);
                    }
                } else {
                    LogUtils.e("classBuilder is null!");
                }
            } catch (ClassNotFoundException e) {
                LogUtils.e(e);
            } catch (NoSuchMethodException e) {
                LogUtils.e(e);
            } catch (IllegalArgumentException e) {
                LogUtils.e(e);
            }
        }
        // The colour probe runs only when hasN_MR1 is false. The Throwable catch keeps a failed
        // inflate from aborting construction, leaving titleColor at 0.
        if (!VersionUtils.hasN_MR1()) {
            try {
                titleColor = getNotificationColorInternal();
            } catch (Throwable e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Lazily creates the singleton under the class lock. Only the first caller's context is kept;
     * later arguments are ignored.
     */
    public static synchronized NotiManager getInstance(Context context_) {
        if (sInstance == null) {
            sInstance = new NotiManager(context_);
        }
        return sInstance;
    }

    /**
     * Subscribes this instance to app-update, package, delta-update, download and install events,
     * to push events under the key "KEY_AD_PUSH", and as the game-push listener.
     */
    public void registerAsEventObserver() {
        AppManager.getInstance(mContext).registerAppUpdateObserver(
                this);
        AppManager.getInstance(mContext).registerPackageObserver(
                this);
        AppManager.getInstance(mContext).registerDeltaUpdateObserver(
                this);
        DownloadManager.getInstance(mContext).registerDownloadObserver(
                this);
        DownloadManager.getInstance(mContext).registerInstallObserver(
                this);
        PushManager.getInstance(mContext).registerPushObserver(
                "KEY_AD_PUSH", this);
        GamePushManager.getInstance(mContext).setOnGamePushReceivedListener(this);
    }

    /**
     * Removes the registrations made by registerAsEventObserver, using the same "KEY_AD_PUSH" key
     * for the push observer.
     */
    public void unregisterAsEventObserver() {
        AppManager.getInstance(mContext).unregisterAppUpdateObserver(
                this);
        AppManager.getInstance(mContext).unregisterPackageObserver(
                this);
        AppManager.getInstance(mContext).unregisterDeltaUpdateObserver(
                this);
        DownloadManager.getInstance(mContext)
                .unregisterDownloadObserver(this);
        DownloadManager.getInstance(mContext)
                .unregisterInstallObserver(this);
        PushManager.getInstance(mContext).unregisterPushObserver(
                "KEY_AD_PUSH", this);
    }

    /**
     * Decodes R.drawable.ic_launcher on the first call and returns the cached bitmap after that.
     */
    private Bitmap getNotificationIcon() {
        if (mNotificationIcon == null) {
            mNotificationIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
        }
        return mNotificationIcon;
    }

    /**
     * Ignores a null notification; getCustomPushNotification returns null when the image path has
     * taken over, and that is how such a result is dropped.
     */
    private void notify(int id, Notification notification) {
        if (notification == null) {
            return;
        }
        // Bookkeeping happens before the system call, so the id stays tracked even if
        // NotificationManager throws, because that exception is only logged.
        mNotificationIds.add(id);
        synchronized (mNotifications) {
            mNotifications.put(id, notification);
            // Saved while holding the mNotifications monitor, so the saved set and the stored
            // notifications change together.
            DataPref.getInstance(mContext).saveNotificationIdSet(mNotificationIds);
        }
        try {
            if (mNotiMgr != null) {
                mNotiMgr.notify(id, notification);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Counts the app-update notification once per showing; the flag blocks repeats until a
        // cancel clears it.
        if (!isUpdate && id == ID_FOUND_APP_UPDATE) {
            BehaviorAnalyze.getInstance(mContext).set("NOTIFY_APP_UPDATE", 1);
            isUpdate = true;
        }
    }

    /**
     * Asks the system to remove the id first and logs any failure, then drops the bookkeeping.
     */
    public void cancel(int id) {
        if (mNotiMgr != null) {
            try {
                mNotiMgr.cancel(id);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        // The save and the flag reset run only for tracked ids; an untracked id is still passed to
        // the system.
        if (mNotificationIds.remove(id)) {
            synchronized (mNotifications) {
                mNotifications.remove(id);
                DataPref.getInstance(mContext).saveNotificationIdSet(mNotificationIds);
            }
            if (id == ID_FOUND_APP_UPDATE) {
                isUpdate = false;
            }
        }
    }

    /**
     * Bookkeeping-only counterpart of cancel for a notification that is already gone from the bar;
     * NotificationManager is not called.
     */
    public void onCancel(int id) {
        if (mNotificationIds.remove(id)) {
            synchronized (mNotifications) {
                mNotifications.remove(id);
                DataPref.getInstance(mContext).saveNotificationIdSet(mNotificationIds);
            }
            if (id == ID_FOUND_APP_UPDATE) {
                isUpdate = false;
            }
        }
    }

    /**
     * Cancels every tracked id, then clears both collections and saves the empty set. isUpdate is
     * left unchanged here.
     */
    private void cancelAll() {
        if (mNotificationIds.size() > 0) {
            for (Integer id : mNotificationIds) {
                if (mNotiMgr != null) {
                    mNotiMgr.cancel(id);
                }
            }
            mNotificationIds.clear();
            synchronized (mNotifications) {
                mNotifications.clear();
                DataPref.getInstance(mContext).saveNotificationIdSet(mNotificationIds);
            }
        }
    }

    /**
     * Clears the bookkeeping and isUpdate without touching the system, for when every notification
     * is already gone.
     */
    public void onCancelAll() {
        if (mNotificationIds.size() > 0) {
            mNotificationIds.clear();
            synchronized (mNotifications) {
                mNotifications.clear();
                DataPref.getInstance(mContext).saveNotificationIdSet(mNotificationIds);
            }
            isUpdate = false;
        }
    }

    private Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Returns the stored id for a known app. Otherwise it takes the next counter value: for
     * example, appId 42 arriving when the counter is 7 gets 7, and 42→7 is kept until released.
     */
    private synchronized int getAppNotificationId(long appId) {
        Integer id = null;
        synchronized (mAppNotificationIdMap) {
            id = mAppNotificationIdMap.get(appId);
            if (id != null) {
                return id;
            }

            id = sAppNotificationId++;
            // When the counter reaches 65535, the id handed out is 0 and the counter restarts at
            // 0.
            if (id >= ID_APP_MASK) {
                LogUtils.w("More than " + ID_APP_MASK
                        + " notification ID for app were dispatched."
                        + " Is it normal?");
                id = 0;
                sAppNotificationId = 0;
            }
            mAppNotificationIdMap.put(appId, id);
        }

        return id;
    }

    /**
     * Same scheme as getAppNotificationId, but keyed by a string and counting from 65535.
     */
    private synchronized int getPushNotificationId(String pushId) {
        Integer id = null;
        synchronized (mPushNotificationIdMap) {
            id = mPushNotificationIdMap.get(pushId);
            if (id != null) {
                return id;
            }

            id = sPushNotificationId++;
            // Reaching 131071 hands out 0 and puts the counter back at 65535, the start of the
            // push range.
            if (id >= ID_PUSH_MASK) {
                LogUtils.w("More than " + ID_PUSH_MASK
                        + " notification ID for push message were dispatched."
                        + " Is it normal?");
                id = 0;
                sPushNotificationId = ID_APP_MASK;
            }
            mPushNotificationIdMap.put(pushId, id);
        }

        return id;
    }

    /**
     * Keyed by the long argument; a key seen before returns its old id without touching the
     * package map. The first id is 196607, the next 196608, and so on.
     */
    private synchronized int getAppUpdatePushNotificationId(long appId, String packgeName) {
        Integer id = null;
        synchronized (mAppUpdatePushNotificationIdMap) {
            id = mAppUpdatePushNotificationIdMap.get(appId);
            if (id != null) {
                return id;
            }

            id = sAppUpdatePushNotificationId++;
            // At 262142 the id handed out is 0 and the counter returns to 196607.
            if (id >= 262142) {
                LogUtils.w("More than " + ID_APP_UPDATE_PUSH_MASK
                        + " notification ID for push message were dispatched."
                        + " Is it normal?");
                id = 0;
                sAppUpdatePushNotificationId = ID_APP_UPDATE_PUSH_MASK;
            }
            mAppUpdatePushNotificationIdMap.put(appId, id);
            // 针对具体包名
            mAppUpdatePushPkgMap.put(packgeName, id);
        }

        return id;
    }

    /**
     * Drops only the app-id mapping; a notification posted under that id stays on screen.
     */
    private void releaseAppNotificationId(long appId) {
        synchronized (mAppNotificationIdMap) {
            mAppNotificationIdMap.remove(appId);
        }
    }

    /**
     * Clears the app, package and push maps and resets their counters, all under the app-map lock.
     * The app-update push maps and counter are left as they are.
     */
    private void releaseAllDynamicNotificationIds() {
        synchronized (mAppNotificationIdMap) {
            mAppNotificationIdMap.clear();
            mPackageNotificationIdMap.clear();
            sAppNotificationId = 0;
            mPushNotificationIdMap.clear();
            sPushNotificationId = ID_APP_MASK;
        }
    }

    /**
     * Cancels first, then frees the ids, so the next allocations start again at 0 and at 65535.
     */
    public void cancleAllNofitication() {
        cancelAll();
        releaseAllDynamicNotificationIds();
    }

    /**
     * Minimal notification for the service-run channel, showing the launcher icon and a fixed
     * text.
     */
    public Notification createServiceNotification() {
        Notification notify = null;
        notify = new Notification.Builder(mContext).setChannelId(CHANNEL_ID_SERVICE_RUN).setContentText("正在运行")
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher).build();
        return notify;
    }

    /**
     * Reads the live list of downloading ids, not the ids argument, to decide whether the ongoing
     * notification should exist at all.
     */
    protected void refreshDownloadingNotification(long[] ids, boolean animation) {
        List<Long> downloadingIds = DownloadManager.getInstance(mContext)
                .getDownloadingAppIds(true);
        if (downloadingIds.size() > 0) {
            // With downloads running but an empty ids array, nothing is refreshed.
            if (ids.length == 0) {
                return;
            }
            // animation=true passes the first id so notifyDownloading can build a start ticker; -1
            // means no ticker.
            notifyDownloading(downloadingIds, animation ? ids[0] : -1);
        } else {
            // No active download: the ongoing notification is removed and DaemonService leaves the
            // foreground.
            cancel(ID_DOWNLOADING);
            DaemonService.stopForeground();
        }
    }

    /**
     * Title carries the number of active downloads, and downloadWhen keeps the first showing's
     * time.
     */
    private void notifyDownloading(List<Long> downloadingIds, long newDownloadId) {
        Resources res = getResources();
        if (res == null) {
            return;
        }
        String ticker = null;
        if (newDownloadId != -1) {
            DownloadInfo info = DownloadManager.getInstance(mContext).getDownloadInfo(newDownloadId);
            // A new download of this one hard-coded package skips the whole refresh, not just the
            // ticker.
            if (info != null && "com.priravan.fasttransfer".equals(info.getPackageName())) {
                return;
            }
            if (info != null && !StringUtils.isEmpty(info.getAppName())) {
                ticker = res.getString(R.string.notification_download_start_ticker, info.getAppName());
            }
        }
        String title = res.getString(R.string.notification_downloading_title, downloadingIds.size());
        String text = res.getString(R.string.notification_downloading_content);

        // downloadWhen is captured only when nothing is stored under ID_DOWNLOADING yet, so
        // progress refreshes keep the original time.
        Notification notification = mNotifications.get(ID_DOWNLOADING);
        if (notification == null) {
            downloadWhen = System.currentTimeMillis();
        }

        PendingIntent intent = getDownloadPendingIntent(0, ID_DOWNLOADING);

        Notification result = null;
        // Below 16 the reflected system builder is used and no expanded view is added. From 16 the
        // custom view is built, and makeDownloadingNotification adds per-app progress rows.
        if (Build.VERSION.SDK_INT < 16) {
            result = getSystemNotification(R.anim.stat_downloading, -1, getNotificationIcon(), -1,
                    downloadWhen, Notification.FLAG_ONGOING_EVENT, ticker, title,
                    text, intent, getDeleteIntent(ID_DOWNLOADING));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                result = getCustomNotificationWithBuilder(R.anim.stat_downloading, -1, getNotificationIcon(), -1,
                        downloadWhen, Notification.FLAG_ONGOING_EVENT, ticker, title,
                        text, intent, getDeleteIntent(ID_DOWNLOADING), false, null, NOTIFICATION_CONTENT_SIZE, null, CHANNEL_ID_DOWNLOADING);
            } else {
                result = getCustomNotification(R.anim.stat_downloading, -1, getNotificationIcon(), -1,
                        downloadWhen, Notification.FLAG_ONGOING_EVENT, ticker, title,
                        text, intent, getDeleteIntent(ID_DOWNLOADING));
            }
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            makeDownloadingNotification(result, getNotificationIcon(),
                    format.format(new Date(downloadWhen)), ticker, title, downloadingIds);
        }
        // DaemonService receives the same id and notification before the post, so the foreground
        // notification and the tracked one share ID_DOWNLOADING.
        DaemonService.startForegroundCompat(ID_DOWNLOADING, result);
        notify(ID_DOWNLOADING, result);
    }

    /**
     * Wraps the SDK arguments in a PushInfo, using iconUrl for both small-image URLs, and posts
     * under an id from getAppUpdatePushNotificationId. The pushId is used as that method's key and
     * the package name is mapped too, so installing or removing that package cancels the
     * notification.
     */
    @BySDKLibInvoke
    // 给sdk预留的接口：参数别乱
    public void notifyAppUpdatePush(int pushId, long appId, String packageName,
                                    String appName, int versionCode, String versionName,
                                    long appSize, String iconUrl, String title, String description) {

        PushInfo pInfo = new PushInfo();
        pInfo.setPushId(pushId);
        pInfo.setAppId(appId);
        pInfo.setPackageName(packageName);
        pInfo.setAppName(appName);
        pInfo.setVersionCode(versionCode);
        pInfo.setAppSize(appSize);
        pInfo.setSmallImageWifiUrl(iconUrl);
        pInfo.setSmallImage3gUrl(iconUrl);
        pInfo.setTitle(title);
        pInfo.setInfo(description);

        // Below API 16 only title, text and the details click are shown, with no button and no
        // delete intent.
        if (Build.VERSION.SDK_INT < 16) {
            Notification notification = getSystemNotification(R.drawable.stat_logo, -1, getNotificationIcon(), -1,
                    System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title,
                    description, getAppUpdatePushDetailsPendingIntent(pInfo), null);
            notify(getAppUpdatePushNotificationId(pushId, packageName), notification);
        } else {
            List<NotificationAction> actions = new ArrayList<NotificationAction>();
            DownloadInfo downloadInfo = DownloadManager.getInstance(mContext).getDownloadInfo(appId);
            String targetName = "";
            // Download state 5 selects the first button label; any other state, or no download
            // record, selects the second.
            if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
                targetName = "立即安装";
            } else {
                targetName = "立即更新";
            }
            NotificationAction updateOne = new NotificationAction(
                    targetName,
                    getAppUpdatePushUpdateOnePendIntent(pInfo));
            actions.add(updateOne);
            // downloadIfNeeded=true means a missing icon is downloaded on this thread before the
            // notification is built.
            Bitmap icon = getIconBitmap(iconUrl, true);

            Notification notificationAPI16 = null;
            // On API 26+ the update button appears both inside the custom view (updateOne) and as
            // a system action from the actions list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notificationAPI16 = getCustomNotificationWithBuilder(R.drawable.stat_logo, -1,
                        icon, 0, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title,
                        title, description, getAppUpdatePushDetailsPendingIntent(pInfo),
                        null, true, updateOne, NOTIFICATION_CONTENT_SIZE, actions, CHANNEL_ID_OTHER);
            } else {
                notificationAPI16 = getCustomNotification(R.drawable.stat_logo, -1,
                        icon, 0, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title,
                        title, description, getAppUpdatePushDetailsPendingIntent(pInfo),
                        null, true, updateOne, NOTIFICATION_CONTENT_SIZE, actions);
            }
            notify(getAppUpdatePushNotificationId(pushId, packageName), notificationAPI16);
        }
    }

    /**
     * Shortcut with installAll=false.
     */
    public PendingIntent getDownloadPendingIntent(int pageIndex, int id) {
        return getDownloadPendingIntent(pageIndex, id, false);
    }

    /**
     * Builds MarketService → MainActivity (tab 0, page 0) → DownloadActivity at pageIndex.
     * installAll sets INSTALL_ALL_DOWNLOADED on the innermost intent.
     */
    public PendingIntent getDownloadPendingIntent(int pageIndex, int id, boolean installAll) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 0);
        mainIntent.putExtra("PAGE_INDEX", 0);
        Intent downloadingIntent = new Intent(mContext, DownloadActivity.class);
        downloadingIntent.putExtra("PAGE_INDEX",
                pageIndex);
        downloadingIntent.putExtra("INSTALL_ALL_DOWNLOADED", installAll);
        mainIntent.putExtra("EXTRA_CHILD_INTENT", downloadingIntent);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", 3);
        intent.putExtra(NOTIFICATION_ID, id);
        // A time-based action makes each Intent differ under Intent.filterEquals. A later call
        // therefore yields a new PendingIntent instead of overwriting the extras of one still held
        // by an older notification.
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        // The request code equals the notification id, and FLAG_UPDATE_CURRENT refreshes extras
        // only when an equal intent already exists.
        return PendingIntent.getService(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getUpdateAllIntent() { // 全部更新
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4); // 进入应用管理tab切换
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        mainIntent.putExtra("EXTRA_CLEAR_TOP", true);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", 5);
        intent.putExtra(NOTIFICATION_ID, ID_FOUND_APP_UPDATE);
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent.getService(mContext, ID_FOUND_APP_UPDATE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity tab 4 with AppUpdateActivity as the child. isBatchUpdate becomes
     * IS_ONEKEY_UPDATE.
     */
    private PendingIntent getUpdateIntent(boolean isBatchUpdate) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);
        mainIntent.putExtra(ID_CLICK_UPDATE, true);
        Intent updateIntent = new Intent(mContext, AppUpdateActivity.class);
        updateIntent.putExtra("IS_ONEKEY_UPDATE", isBatchUpdate);
        mainIntent.putExtra("EXTRA_CHILD_INTENT", updateIntent);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", 5);
        intent.putExtra(NOTIFICATION_ID, ID_FOUND_APP_UPDATE);
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        // The details intent (false) and the batch button (true) share request code
        // ID_FOUND_APP_UPDATE. Only their time-based actions tell them apart.
        return PendingIntent.getService(mContext, ID_FOUND_APP_UPDATE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Click intent for download buttons: operation type 6, with the AppInfo to download and, when
     * the push info is Parcelable, its push id on the main intent and the push info itself on the
     * service intent.
     */
    private PendingIntent getNotificationDownloadIntent(int notificationId, AppInfo info,
                                                        PushInfo pushInfo) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 0);
        mainIntent.putExtra("PAGE_INDEX", 0);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        Intent downloadingIntent = new Intent(mContext, DownloadActivity.class);
        downloadingIntent.putExtra("PAGE_INDEX", 0);
        mainIntent.putExtra("EXTRA_CHILD_INTENT", downloadingIntent);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", 6);
        intent.putExtra(NOTIFICATION_ID, notificationId); // 下载安装
        intent.putExtra("EXTRA_APP_INFO", info);
        if (pushInfo != null && pushInfo instanceof Parcelable) {
            mainIntent.putExtra("EXTRA_PUSH_ID",
                    pushInfo.getPushId());
            intent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
        }
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent
                .getService(mContext, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The source argument becomes EXTRA_OPT_TYPE. Callers here pass 7 for the app-update install
     * button and 8 for the market-update install button.
     */
    private PendingIntent getNotificationInstallIntent(int notificationId, int source) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE",
                source);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent
                .getService(mContext, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Defaults the operation type to 3 with no AppInfo.
     */
    public PendingIntent getMainPendingIntent(int tabIndex, int pageIndex, int notificationId,
                                              String analInfo, Intent childIntent) {
        return getMainPendingIntent(tabIndex, pageIndex, notificationId, analInfo, childIntent,
                3, null);
    }

    /**
     * EXTRA_FORCE_SWITCH makes MainActivity open tabIndex. A non-null appInfo adds
     * EXTRA_LAUNCH_WHEN_INSTALL=1 and the AppInfo to the service intent.
     */
    public PendingIntent getMainPendingIntent(int tabIndex, int pageIndex, int notificationId,
                                              String analInfo, Intent childIntent, int source, BaseAppInfo appInfo) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", tabIndex);
        mainIntent.putExtra("PAGE_INDEX", pageIndex);
        mainIntent.putExtra("EXTRA_ANALYSIS_INFO", analInfo);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true); // 必定进入制定tab

        if (childIntent != null) {
            mainIntent.putExtra("EXTRA_CHILD_INTENT", childIntent);
        }

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", source);
        if (appInfo != null) {
            intent.putExtra("EXTRA_LAUNCH_WHEN_INSTALL", 1);
            intent.putExtra("EXTRA_APP_INFO", appInfo);
        }
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent
                .getService(mContext, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shortcut with bulletinFS=false.
     */
    public PendingIntent getPushPendingIntent(int tabIndex, int pageIndex, Intent childIntent,
                                              int notificationId, PushInfo pInfo, int flag) {
        return getPushPendingIntent(tabIndex, pageIndex, childIntent,
                notificationId, pInfo, false, flag);
    }

    /**
     * Builds the service intent (operation type 4) with a nested MainActivity intent. Bit 0x80 of
     * flag changes the result: the intent is dispatched right away and callers return before
     * posting.
     */
    public PendingIntent getPushPendingIntent(int tabIndex, int pageIndex, Intent childIntent,
                                              int notificationId, PushInfo pInfo, boolean bulletinFS, int flag) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", tabIndex);
        mainIntent.putExtra("PAGE_INDEX", pageIndex);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        if (bulletinFS) {
            mainIntent.putExtra("EXTRA_BULLETIN_FORCE_SWITCH", true);
        }

        Intent intent = new Intent(mContext, MarketService.class);
        if (childIntent != null) {
            mainIntent.putExtra("EXTRA_CHILD_INTENT", childIntent);
        }
        if (pInfo != null && pInfo instanceof Parcelable) {
            // Mutates the caller's PushInfo (source position -1) before it is put into the
            // intents.
            pInfo.setSrcPosition(-1);
            mainIntent
                    .putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
            // With 0x80 the push info also rides on the main intent, since that intent is handled
            // immediately below rather than through a click.
            if ((flag & 0x80) != 0) {
                mainIntent.putExtra("EXTRA_PUSH_INFO",
                        (Parcelable) pInfo);
            }
            intent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pInfo);
        }
        intent.putExtra("EXTRA_OPT_TYPE", 4);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        // With 0x80 the same service intent goes straight to MainActivity.handleOuterIntent. A
        // PendingIntent is still created and returned.
        if ((flag & 0x80) != 0) {
            MainActivity.handleOuterIntent(mContext, intent);
        }

        return PendingIntent
                .getService(mContext, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rebuilds an AppInfo from the push, tagged "UPDATE:" plus the push id, and opens
     * AppDetailsActivity under MainActivity tab 4 with operation type 10.
     */
    public PendingIntent getAppUpdatePushDetailsPendingIntent(PushInfo pInfo) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);
        Intent appDetailIntent = new Intent(mContext,
                AppDetailsActivity.class);
        AppInfo appinfo = new AppInfo();
        appinfo.setAid(pInfo.getAppId());
        appinfo.setAppName(pInfo.getAppName());
        appinfo.setPackageName(pInfo.getPackageName());
        appinfo.setAppVersionCode(pInfo.getVersionCode());
        appinfo.setAppSize(pInfo.getAppSize());
        appinfo.setPushInfo("UPDATE:" + pInfo.getPushId());
        appDetailIntent.putExtra("EXTRA_DATA", appinfo);
        appDetailIntent.putExtra("EXTRA_DATA_TYPE", 12);
        mainIntent.putExtra("EXTRA_CHILD_INTENT", appDetailIntent);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", 10);
        intent.putExtra("EXTRA_PUSH_INFO", "UPDATE:" + pInfo.getPushId());
        // The id comes from the same allocator as the posted notification, so a key seen before
        // returns the existing id instead of a new one.
        int id = getAppUpdatePushNotificationId(pInfo.getId(), pInfo.getPackageName());
        intent.putExtra(NOTIFICATION_ID, id); // notiId用来cancel通知
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent
                .getService(mContext, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens AppUpdateActivity for this package with the same "UPDATE:" tag and operation type 10,
     * used for the single-app update button.
     */
    public PendingIntent getAppUpdatePushUpdateOnePendIntent(PushInfo pInfo) {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);
        Intent appDetailIntent = new Intent(mContext,
                AppUpdateActivity.class);
        appDetailIntent.putExtra("UPDATE_PKG", pInfo.getPackageName());
        appDetailIntent.putExtra("APP_UPDATE_PUSH_ID", "UPDATE:" + pInfo.getPushId());
        mainIntent.putExtra("EXTRA_CHILD_INTENT", appDetailIntent);

        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        intent.putExtra("EXTRA_OPT_TYPE", 10);
        intent.putExtra("EXTRA_PUSH_INFO", "UPDATE:" + pInfo.getPushId());
        int id = getAppUpdatePushNotificationId(pInfo.getId(), pInfo.getPackageName());
        intent.putExtra(NOTIFICATION_ID, id); // notiId用来cancel通知
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent
                .getService(mContext, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Passes launch parameters rather than a nested MainActivity intent; operation type 4.
     */
    public PendingIntent getPushCommonPendingIntent(int notificationId, PushInfo pInfo, int flag) {
        Intent intent = new Intent(mContext, MarketService.class);
        intent.putExtra("EXTRA_OPT_TYPE", 4);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.putExtra("LAUNCH_PARAMS", pInfo.getLaunchInfoStr());
        intent.putExtra("EXTRA_PUSHINFO", pInfo.getPushInfo());
        if (pInfo != null && pInfo instanceof Parcelable) {
            pInfo.setSrcPosition(-1);
            intent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pInfo);
        }
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        // With 0x80 the launch string is parsed and launched at once with code 30. If parsing
        // yields null, nothing is launched.
        if ((flag & 0x80) != 0) {
            LaunchBaseInfo launchInfo = LaunchManager.getInstance().parseLaunch(
                    pInfo.getLaunchInfoStr());
            if (launchInfo != null) {
                LaunchManager.getInstance().launch(launchInfo, mContext, 30);
            }
        }
        return PendingIntent
                .getService(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Request code = id gives each notification its own delete PendingIntent. FLAG_CANCEL_CURRENT
     * drops any earlier one built for the same id.
     */
    private PendingIntent getDeleteIntent(int id) { // singleId对于删除的准确性非常重要
        Intent deleteIntent = new Intent(ACTION_CLICK_DELETE_SINGLE_INTENT);
        deleteIntent.setClass(mContext, MarketReceiver.class);
        deleteIntent.putExtra(NOTIFICATION_ID, id);
        return PendingIntent.getBroadcast(mContext, id, deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Only removes the notification; DaemonService is not told to leave the foreground here.
     */
    public void cancelDownloadingNotification() {
        cancel(ID_DOWNLOADING);
    }

    /**
     * Rebuilds the completed-downloads notification from the full downloaded list; ids only decide
     * the early exits and the ticker.
     */
    protected void refreshDownloadedNotification(long[] ids, boolean ticker) {
        Resources res = getResources();
        if (res == null) {
            return;
        }
        if (ids == null) {
            return;
        }
        DownloadInfo newDownloadInfo = null;
        // A single id with file type 0 or 5 leaves the notification unchanged.
        if (ids.length == 1) {
            newDownloadInfo = DownloadManager.getInstance(mContext).getDownloadInfo(
                    ids[0]);
            if (newDownloadInfo != null
                    && (newDownloadInfo.getFileType() == 0
                    || newDownloadInfo.getFileType() == 5)) {
                return;
            }
        }
        // Downloads that came from silent downloading never refresh this notification.
        if (newDownloadInfo != null && newDownloadInfo.isDownloadedFromSilent()) {
            return;
        }
        List<DownloadInfo> downloadedInfoList = DownloadManager.getInstance(mContext)
                .getDownloadedList(true);
        // An empty downloaded list removes the notification instead of showing a zero count.
        if (downloadedInfoList.size() < 1) {
            cancel(ID_DOWNLOAD_COMPLETED);
            return;
        }
        String title = res.getString(
                R.string.notification_download_complete_title,
                downloadedInfoList.size());
        String text = null;

        Bitmap iconBitmap = null;
        Bitmap[] bitmaps = new Bitmap[4];
        int iconCount = 0;
        String downloadInfoToastString = null;
        // Collects at most 4 icons, packed from index 0, so addIcons can stop at the first null. A
        // null bitmap comes back only for an empty path or URL; other failures return the default
        // image.
        for (int i = 0; i < downloadedInfoList.size() && iconCount < 4; i++) {
            LogUtils.i("== refreshDownloadedNotification  i = " + i + " iconCount:" + iconCount);
            long id = downloadedInfoList.get(i).getAid();
            DownloadInfo downloadInfo = DownloadManager.getInstance(mContext)
                    .getDownloadInfo(id);
            if (downloadInfo != null) {
                // File type 6 takes its icon from the APK file at getApkPath instead of from an
                // icon URL.
                boolean isAPK = downloadInfo.getFileType() == 6;
                iconBitmap = getIconBitmap(isAPK ? downloadInfo.getApkPath() : downloadInfo.getIconUrl(), true, isAPK);
                if (iconBitmap != null) {
                    LogUtils.i("== refreshDownloadedNotification  iconBitmap != null "
                            + i + " iconCount:" + iconCount);
                    bitmaps[iconCount] = iconBitmap;
                    iconCount++;
                }
            }
        }
        // A ticker is built only for a single new download in state 5 and only when the caller
        // asked for one.
        if (newDownloadInfo != null
                && newDownloadInfo.getDownloadState() == 5
                && ticker) {
            downloadInfoToastString = res.getString(
                    R.string.notification_download_complete_ticker,
                    newDownloadInfo.getAppName());
        }
        // More than 4 downloaded items picks the "more" text; 1 to 4 pick the other.
        if (downloadedInfoList.size() > 4) {
            text = this.mContext
                    .getString(R.string.notification_download_complete_toinstall_more);
        } else {
            text = this.mContext
                    .getString(R.string.notification_download_complete_toinstall_one);
        }
        // notify
        PendingIntent notiIntent = getDownloadPendingIntent(1,
                ID_DOWNLOAD_COMPLETED);
        Notification notify = null;
        NotificationAction action = null;

        // The button label is plural for more than one item, and its intent opens the download
        // page with install-all set.
        String standardContentText = (downloadedInfoList.size() > 1) ? this.mContext
                .getString(R.string.notification_installs) : this.mContext
                .getString(R.string.notification_install);
        action = new NotificationAction(standardContentText, getDownloadPendingIntent(1, ID_DOWNLOAD_COMPLETED, true));
        if (Build.VERSION.SDK_INT < 16) {
            notify = getSystemNotification(R.drawable.stat_download_complete, -1,
                    getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                    downloadInfoToastString, title, text, notiIntent, getDeleteIntent(ID_DOWNLOAD_COMPLETED));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notify = getCustomNotificationWithBuilder(R.drawable.stat_download_complete, -1,
                        getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                        downloadInfoToastString, title, text, notiIntent, getDeleteIntent(ID_DOWNLOAD_COMPLETED), true,
                        action, NOTIFICATION_CONTENT_SIZE, null, CHANNEL_ID_DOWNLOADED);
            } else {
                notify = getCustomNotification(R.drawable.stat_download_complete, -1,
                        getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                        downloadInfoToastString, title, text, notiIntent, getDeleteIntent(ID_DOWNLOAD_COMPLETED), true,
                        action, NOTIFICATION_CONTENT_SIZE, null);
            }
            // addIcons fills the R.id.icons strip of the collapsed view with the collected
            // bitmaps.
            addIcons(notify, bitmaps);
        }
        notify(ID_DOWNLOAD_COMPLETED, notify);
    }

    /**
     * Rebuilds the failure notification from the full failed list. ids[0], when present, names the
     * newest failure for the ticker and for ordering the names.
     */
    protected void refreshDownloadFailedNotification(long[] ids) {
        Resources res = getResources();
        if (res == null) {
            return;
        }

        String text = null;
        DownloadInfo newDownloadInfo = null;
        if (ids != null && ids.length != 0) {
            newDownloadInfo = DownloadManager.getInstance(mContext)
                    .getDownloadInfo(ids[0]);
        }

        List<DownloadInfo> list = DownloadManager.getInstance(mContext)
                .getAllDownloadFailedInfo();

        StringBuilder sb = new StringBuilder();

        String title = null;
        String downloadInfoToastString = null;

        // The ticker exists only when the newest download is in state 4.
        if (newDownloadInfo != null
                && newDownloadInfo.getDownloadState() == 4) {
            downloadInfoToastString = res
                    .getString(R.string.notification_download_failed_ticker,
                            newDownloadInfo.getAppName());
        }

        int startPosition = 0;
        int failedCount = list.size();
        // Zero failures removes the notification. One failure names that app in the title. Two or
        // more put the count in the title and two names in the text.
        if (failedCount < 1) {
            cancel(ID_DOWNLOAD_FAILED);
            return;
        } else if (failedCount == 1) {
            title = res.getString(
                    R.string.notification_download_failed_ticker, list.get(0)
                            .getAppName());
            text = mContext
                    .getString(R.string.notification_download_failed_content_one);
        } else {
            title = res.getString(
                    R.string.notification_download_failed_title_one, failedCount);
            // Traces: list [A,B,C] with newest C in state 4 gives "C、A". With no newest info,
            // [A,B] gives "A、B". With newest A in state 4, [A,B] gives "A、B", because the first
            // branch finds A equal to the newest.
            for (int i = startPosition; i < list.size(); i++) {
                DownloadInfo failedInfo = list.get(i);
                if (i == startPosition) {
                    if (downloadInfoToastString != null
                            && failedInfo.getAid() != newDownloadInfo.getAid()) {
                        sb.append(newDownloadInfo.getAppName()).append('、');
                        sb.append(failedInfo.getAppName());
                        break;
                    } else {
                        sb.append(failedInfo.getAppName()).append('、');
                    }
                } else {
                    if (newDownloadInfo != null
                            && failedInfo.getAid() == newDownloadInfo.getAid()) {
                        continue;
                    } else {
                        sb.append(failedInfo.getAppName());
                        break;
                    }
                }
            }
            text = mContext.getString(
                    R.string.notification_download_failed_content,
                    sb.toString());
        }
        int icon = R.drawable.stat_error;
        Bitmap smallIcon = getNotificationIcon();
        PendingIntent intent = this.getDownloadPendingIntent(0,
                NotiManager.ID_DOWNLOAD_FAILED);

        Notification result = null;
        if (Build.VERSION.SDK_INT < 16) {
            result = getSystemNotification(icon, -1, smallIcon, -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL, downloadInfoToastString,
                    title, text, intent, getDeleteIntent(ID_DOWNLOAD_FAILED));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                result = getCustomNotificationWithBuilder(icon, -1, smallIcon, -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, downloadInfoToastString,
                        title, text, intent, getDeleteIntent(ID_DOWNLOAD_FAILED),
                        CHANNEL_ID_OTHER);
            } else {
                result = getCustomNotification(icon, -1, smallIcon, -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, downloadInfoToastString,
                        title, text, intent, getDeleteIntent(ID_DOWNLOAD_FAILED));
            }
        }
        notify(ID_DOWNLOAD_FAILED, result);
    }

    /**
     * Posts an install-complete notification under the app's per-app id and remembers package →
     * id, so removal or a failed download can cancel it through cancelPackage.
     */
    public void notifyInstalled(long id, String packageName, String appName) {
        Resources res = getResources();
        if (res == null) {
            return;
        }
        // The completed-downloads notification is refreshed first, with no ticker.
        refreshDownloadedNotification(new long[]{id}, false);

        int notiId = getAppNotificationId(id);
        Intent launchIntent = mContext.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // Without a launchable activity, an empty Intent is used so the PendingIntent can still be
        // created.
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
        LogUtils.i("packageName:" + packageName + " notiId:" + notiId + " size:" + mPackageNotificationIdMap.size());
        mPackageNotificationIdMap.put(packageName, notiId);
        String ticker = res
                .getString(
                        R.string.notification_install_complete_ticker,
                        TextUtils.isEmpty(appName) ? StringFormatUtils
                                .getNoneNullString(appName) : appName.trim()
                );
        String title = res
                .getString(R.string.notification_install_complete_title);
        String text = res.getString(
                R.string.notification_install_complete_content,
                TextUtils.isEmpty(appName) ? StringFormatUtils
                        .getNoneNullString(appName) : appName.trim());
        int icon = R.drawable.stat_download_complete;
        // Request code 0 is shared by every install notification. Intents that compare equal, such
        // as two empty fallbacks, therefore share one PendingIntent whose extras are replaced.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(icon, -1, getNotificationIcon(),
                    -1, System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL, ticker, title, text, pi,
                    getDeleteIntent(notiId));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(icon, -1, getNotificationIcon(),
                        -1, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, ticker, title, text, pi,
                        getDeleteIntent(notiId), false, null, NOTIFICATION_CONTENT_SIZE, null, CHANNEL_ID_INSTALL);
            } else {
                notification = getCustomNotification(icon, -1, getNotificationIcon(),
                        -1, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, ticker, title, text, pi,
                        getDeleteIntent(notiId));
            }

        }
        notify(notiId, notification);
    }

    private void cancelDownloadNotification(long id) {
        int notiId = getAppNotificationId(id);
        cancel(notiId);
    }

    public void cancelDownloadUncompleteNotification() {
        cancel(ID_FOUND_UNCOMPLETE_DOWNLOAD);
        cancel(ID_FOUND_UNCOMPLETE_DOWNLOAD_ON_SD_MOUNTED);
    }

    /**
     * download selects an install button, otherwise a download button for AppManager's market
     * update. isSilent switches the content text and, from API 16, the size line.
     */
    public void notifyMarketUpdate(String pushInfo, boolean download, boolean isSilent) {
        final Resources res = getResources();
        if (res == null) {
            return;
        }

        Intent intent = new Intent(mContext, MarketUpdateDialog.class);
        intent.putExtra("EXTRA_PUSH_INFO", pushInfo);
        intent.putExtra("EXTRA_SILENT_DOWNLOADED", isSilent);
        // Above API 18 a time-based action is added to the dialog intent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.setAction(String.valueOf(System.currentTimeMillis()));
        }

        // Tab 0, page 0, with MarketUpdateDialog as the child and operation type 3; used both for
        // the body click and for the details button.
        final PendingIntent pendIntent = getMainPendingIntent(0, 0, ID_FOUND_MARKET_UPDATE, null,
                intent);

        String ticker = res.getString(R.string.notification_market_update_ticker);
        String title = res.getString(R.string.notification_market_update_ticker);
        String text;
        if (download) {
            text = isSilent ? res.getString(R.string.notification_market_silent_update_content) : res
                    .getString(R.string.notification_market_update_content_no_silent);
        } else {
            text = res.getString(R.string.notification_market_update_content);
        }

        List<NotificationAction> actions = new ArrayList<>(2);
        String standardContentText = res.getString(download ? R.string.notification_install
                : R.string.notification_update);
        // The install variant passes operation type 8 to MarketService. The download variant
        // carries the MarketUpdateInfo as EXTRA_APP_INFO.
        NotificationAction installText = new NotificationAction(standardContentText,
                download ?
                        getNotificationInstallIntent(ID_FOUND_MARKET_UPDATE, 8)
                        :
                        getNotificationDownloadIntent(ID_FOUND_MARKET_UPDATE,
                                AppManager.getInstance(mContext).getMarketUpdate(), null));
        String detail = res.getString(R.string.notification_detail);
        NotificationAction openDetail = new NotificationAction(detail, pendIntent);
        actions.add(openDetail);
        actions.add(installText);

        Notification notification = null;
        // Below API 16 the content text is replaced by separate strings and the two actions go to
        // the reflected builder.
        if (Build.VERSION.SDK_INT < 16) {
            if (download) {
                text = isSilent ? res.getString(R.string.notification_anzhi_update_download) : res.getString(R.string.notification_market_update_content_no_silent);
            } else {
                text = res.getString(R.string.notification_anzhi_update_undownload);
            }
            notification = getSystemNotification(R.drawable.stat_logo, -1,
                    getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                    ticker, title, text, pendIntent, getDeleteIntent(ID_FOUND_MARKET_UPDATE), actions);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(R.drawable.stat_logo, -1,
                        getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                        ticker, title, text, pendIntent, getDeleteIntent(ID_FOUND_MARKET_UPDATE), true,
                        installText, NOTIFICATION_CONTENT_SIZE, null, CHANNEL_ID_OTHER);
            } else {
                notification = getCustomNotification(R.drawable.stat_logo, -1,
                        getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                        ticker, title, text, pendIntent, getDeleteIntent(ID_FOUND_MARKET_UPDATE), true,
                        installText, NOTIFICATION_CONTENT_SIZE, null);
            }

            // The expanded view needs the pending market update. Delta mode shows delta size text,
            // otherwise the formatted full size.
            final MarketUpdateInfo updateInfo = AppManager.getInstance(mContext).getMarketUpdate();
            CharSequence sizeText;
            final String versionInfo = mContext.getString(R.string.version_text, updateInfo.getAppVersionName());
            if (updateInfo.isDeltaMode()) {
                sizeText = StringFormatUtils.getDeltaSizeText(
                        mContext,
                        updateInfo.getAppSize(),
                        updateInfo.getDeltaSize(),
                        getResources().getColor(R.color.item_delta_text),
                        true
                );
            } else {
                sizeText = getResources().getString(R.string.size_text, StringFormatUtils.formatFileSize(updateInfo.getAppSize()));
            }
            // 切换文字描述
            if (isSilent) {
                sizeText = StringFormatUtils.getDeltaSizeTextForZero(
                        mContext,
                        updateInfo.getAppSize(),
                        getResources().getColor(R.color.item_delta_text),
                        true);
            }
            makeMarketUpdateNotification(notification, getNotificationIcon(),
                    System.currentTimeMillis(), title, versionInfo,
                    sizeText, updateInfo.getDescription());
            // makeButtons adds both the details and install buttons to the expanded view.
            makeButtons(notification, actions);
        }
        notify(ID_FOUND_MARKET_UPDATE, notification);
    }

    public void cancelMarketUpdateNotification() {
        cancel(ID_FOUND_MARKET_UPDATE);
    }

    /**
     * 最终确定。如果是增量更新，必须要更新 如果需要通过强制通知更新栏，也应更新
     */
    public void notifyAppUpdate(int updates, boolean ticker, String pushInfo,
                                boolean isDeltaAppUpdate, boolean isSilent, boolean forceAppNotify) {
        // Delegates with isDownListChange=false, so the update list comes from
        // getNonInstalledUpdates.
        notifyAppUpdate(updates, ticker, pushInfo, isDeltaAppUpdate, isSilent, forceAppNotify, false);
    }

    public void notifyAppUpdate(int updates, boolean ticker, String pushInfo,
                                boolean isDeltaAppUpdate, boolean isSilent, boolean forceAppNotify, boolean isDownListChange) {
        // Zero updates always removes the notification, whatever the other flags say.
        if (updates == 0) {
            cancel(ID_FOUND_APP_UPDATE);
            return;
        }
        // Posting continues if any one holds: a delta update, a non-null pushInfo, the login
        // preference, or forceAppNotify. Otherwise the call does nothing.
        boolean refreshIt = isDeltaAppUpdate ? true : pushInfo != null ? true
                : DataPref.getInstance(mContext)
                .shouldShowUpdateNotifyOnLogin() ? true : forceAppNotify ? true
                : false;
        if (refreshIt == false) {
            return;
        }

        final Resources res = getResources();
        if (res == null) {
            return;
        }
        // updateWhen is reset only when nothing is stored yet, so refreshes keep the first time.
        if (mNotifications.get(ID_FOUND_APP_UPDATE) == null) {
            updateWhen = System.currentTimeMillis();
        }

        // The id is marked as shown before posting. The filter check in notifyAppUpdatesProperly
        // looks at the posted notification, so a first showing is still posted.
        mNotificationIds.add(ID_FOUND_APP_UPDATE);
        PendingIntent pendIntent = getUpdateIntent(false);
        List<AppUpdateInfo> appUpdateList = new ArrayList<>();

        StringBuilder appNames = new StringBuilder();
        List<String> appUpdateNames = new ArrayList<>();
        long updateAllSize = 0L;
        // For a download-list change, only updates that were downloaded silently (state 5, from
        // silent, not a push silent download) are listed and sized.
        if (isDownListChange) { // 下载列表有变化
            List<AppUpdateInfo> _appUpdateInfoList = AppManager.getInstance(
                    mContext).getAppUpdates();
            for (int i = 0; i < _appUpdateInfoList.size(); i++) {
                AppUpdateInfo update = _appUpdateInfoList.get(i);
                if (update != null) {
                    DownloadInfo info = DownloadManager.getInstance(mContext)
                            .getDownloadInfo(update.getAid());
                    if (info != null
                            && info.getDownloadState() == 5
                            && info.isDownloadedFromSilent()
                            && !info.isPushSilentDownload()) {
                        updateAllSize += update.getAppSize();
                        appUpdateNames.add(update.getAppName());
                        appUpdateList.add(update);
                        // The i<2 test looks at list positions, so only matches at positions 0 and
                        // 1 reach the short name list.
                        if (i < 2) {
                            if (i != 0) {
                                appNames.append("、");
                            }
                            appNames.append(update.getAppName());
                        }
                    }
                }
            }
        }
        // Falls back to every non-installed update when the change list found nothing, and clears
        // anything gathered above.
        if (!isDownListChange || appUpdateList.size() == 0) {
            appUpdateNames.clear();
            appNames.setLength(0);
            appUpdateList = AppManager.getInstance(
                    mContext).getNonInstalledUpdates(false);
            for (int i = 0; i < appUpdateList.size(); i++) {
                AppUpdateInfo update = appUpdateList.get(i);
                if (update != null) {
                    DownloadInfo info = DownloadManager.getInstance(mContext)
                            .getDownloadInfo(update.getAid());
                    // Already downloaded entries add their full size; delta entries add appSize −
                    // deltaSize; others add nothing. For example, 30 MB downloaded plus a 50 MB
                    // app with a 10 MB delta gives 70 MB.
                    if (info != null
                            && info.getDownloadState() == 5) {
                        updateAllSize += update.getAppSize();
                    } else if (update.isDeltaMode()) {
                        updateAllSize += update.getAppSize()
                                - update.getDeltaSize();
                    }
                    appUpdateNames.add(update.getAppName());
                    if (i < 2) {
                        if (i != 0) {
                            appNames.append("、");
                        }
                        appNames.append(update.getAppName());
                    }
                }
            }
        }
        // With a positive size and not silent, the ticker carries count and size; otherwise it
        // carries only the count.
        CharSequence tickerText = "";
        if (updateAllSize > 0) {
            String str = StringFormatUtils.simpleFormatSize(updateAllSize, false);
            if (isSilent) {
                tickerText = res
                        .getString(
                                R.string.notification_app_silent_update_ticker,
                                updates);
            } else {
                tickerText = res
                        .getString(R.string.notification_app_update_ticker,
                                updates, str);
            }
            LogUtils.i("==== res.getString(R.string.notification_app_update_ticker, updateCount, str):" + res
                    .getString(R.string.notification_app_update_ticker,
                            updates, str));
            if (!isSilent) {
                // The last str.length() characters of the ticker are coloured, where the formatted
                // size sits when the resource ends with it.
                final int start = tickerText.length() - str.length();
                final int color = res.getColor(R.color.update_notify_delta_size_color);
                tickerText = StringUtils.getHighLightText(tickerText.toString(), color,
                        start, tickerText.length());
            }
        } else {
            if (isSilent) {
                tickerText = res.getString(R.string.notification_app_silent_update_ticker, updates);
            } else {
                tickerText = res.getString(R.string.notification_app_update,
                        updates);
            }
        }

        CharSequence title = tickerText;
        String texts = null;
        // More than 4 updates picks the plural content resource. These texts are used only by the
        // API < 16 path; the background build recomputes its own.
        if (updates > 4) {
            if (isSilent) {
                texts = res.getString(R.string.notification_app_silent_updates_contents,
                        appNames.toString());
            } else {
                texts = res.getString(R.string.notification_app_updates_content,
                        (appNames.append(" ")).toString());
            }
        } else {
            if (isSilent) {
                texts = res.getString(R.string.notification_app_silent_updates_content,
                        appNames.toString());
            } else {
                texts = res.getString(R.string.notification_app_update_content,
                        (appNames.append(" ")).toString());
            }

        }

        // With ticker false, null is passed so no ticker text is set.
        notifyAppUpdatesProperly(updates, ticker ? tickerText : null, title, texts,
                appUpdateNames, pendIntent, isSilent, isDeltaAppUpdate, forceAppNotify, appUpdateList);
    }

    /**
     * Below API 16 posts at once. Otherwise it builds on UnimportantTaskExecutor, because icons
     * may be downloaded synchronously.
     */
    private void notifyAppUpdatesProperly(final int updates, final CharSequence tickerText,
                                          final CharSequence title,
                                          final CharSequence standardContentText,
                                          final List<String> appUpdateNames,
                                          final PendingIntent pendIntent,
                                          final boolean isSilent,
                                          final boolean isDeltaUpdate, final boolean isMustNotify, final List<AppUpdateInfo> _appUpdateInfoList) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(R.drawable.stat_logo, -1,
                    getNotificationIcon(), -1, updateWhen,
                    Notification.FLAG_AUTO_CANCEL, tickerText, title,
                    standardContentText, pendIntent, getDeleteIntent(ID_FOUND_APP_UPDATE));
            notify(ID_FOUND_APP_UPDATE, notification);
        } else {
            // The Runnable reads the caller's list later and sorts it in place, so the caller
            // should not rely on that list's order afterwards.
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (notifyAppUpdateLock) {
                        // Sorts by download number, highest first; an entry that cannot be parsed
                        // compares equal. For example, counts "500", "x", "1200" start with
                        // "1200".
                        Collections.sort(_appUpdateInfoList,
                                new Comparator<AppUpdateInfo>() {
                                    @Override
                                    public int compare(AppUpdateInfo ap1, AppUpdateInfo ap2) {
                                        try {
                                            long count1 = Long.valueOf(ap1.getDownloadNumber());
                                            long count2 = Long.valueOf(ap2.getDownloadNumber());
                                            if (count1 > count2)
                                                return -1;
                                            else if (count1 < count2)
                                                return 1;
                                        } catch (Exception e) {
                                        }
                                        return 0;
                                    }
                                });
                        //  update tip 显示内容
                        Notification notification = null;
                        Bitmap iconBitmap = null;
                        Bitmap[] bitmaps = new Bitmap[4];
                        int iconCount = 0;
                        // Up to 4 icons are taken from the sorted list, so the most downloaded
                        // apps head the icon strip.
                        for (int i = 0; i < _appUpdateInfoList.size() && iconCount < 4; i++) {
                            AppUpdateInfo updateInfo = _appUpdateInfoList.get(i);
                            if (updateInfo != null) {
                                String iconUrl = updateInfo.getIconUrl();
                                iconBitmap = getIconBitmap(iconUrl, true);
                                if (iconBitmap != null) {
                                    bitmaps[iconCount] = iconBitmap;
                                    iconCount++;
                                }
                            }
                        }

                        String standContentString = "";
                        if (appUpdateNames.size() > 4) {
                            if (isSilent) {
                                standContentString = mContext.getString(R.string.notification_app_silent_updates_contents, " ");
                            } else {
                                standContentString = mContext.getString(R.string.notification_app_updates_content, " ");
                            }
                        } else {
                            if (isSilent) {
                                standContentString = mContext.getString(R.string.notification_app_silent_updates_content, " ");
                            } else {
                                standContentString = mContext.getString(R.string.notification_app_update_content, " ");
                            }
                        }
                        LogUtils.i("==== NotificationAction standardContentText:" + standContentString);

                        List<NotificationAction> actions = new ArrayList<>(2);
                        String installText = null;
                        if (isSilent) {
                            installText = (updates > 1) ? mContext.getString(R.string.notification_installs) : mContext.getString(R.string.notification_install);
                        } else {
                            installText = (updates > 1) ? mContext.getString(R.string.notification_updates) : mContext.getString(R.string.notification_update);
                        }

                        // Silent mode installs via operation type 7; otherwise the batch update
                        // intent is used. Labels are plural for more than one update.
                        NotificationAction buttonText = new NotificationAction(installText,
                                isSilent ? getNotificationInstallIntent(ID_FOUND_APP_UPDATE, 7) : getUpdateIntent(true));

                        String detailText = mContext.getString(R.string.notification_detail);
                        NotificationAction detail = new NotificationAction(detailText, pendIntent);
                        actions.add(detail);
                        actions.add(buttonText);
                        // buttonText is shown inside the collapsed view. The details and button
                        // actions are added to the expanded view by makeButtons below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                            notification = getCustomNotificationWithBuilder(R.drawable.stat_logo, 0,
                                    getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                                    tickerText, title, standContentString, pendIntent, getDeleteIntent(ID_FOUND_APP_UPDATE),
                                    true, buttonText, NOTIFICATION_CONTENT_SIZE, null, CHANNEL_ID_OTHER);
                        } else {
                            notification = getCustomNotification(R.drawable.stat_logo, 0,
                                    getNotificationIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                                    tickerText, title, standContentString, pendIntent, getDeleteIntent(ID_FOUND_APP_UPDATE),
                                    true, buttonText, NOTIFICATION_CONTENT_SIZE, null);
                        }
                        notification.priority = Notification.PRIORITY_DEFAULT;
                        // Keeps the first showing's time when known; 0 or less falls back to now.
                        notification.when = updateWhen <= 0 ? System.currentTimeMillis() : updateWhen;
                        notification = addIcons(notification, bitmaps);
                        StringBuilder builder = new StringBuilder();
                        // At most 30 names go into the big text. Past 30, the plural "updates"
                        // resource is used.
                        int size = _appUpdateInfoList.size() > 30 ? 30 : _appUpdateInfoList.size();
                        for (int i = 0; i < size; i++) {
                            if (i != 0) {
                                builder.append("、");
                            }
                            builder.append(_appUpdateInfoList.get(i).getAppName());
                        }
                        String texts = null;
                        if (_appUpdateInfoList.size() > 30) {
                            if (isSilent) {
                                texts = mContext.getString(R.string.notification_app_silent_updates_contents, (builder.append(" ")).toString());
                            } else {
                                texts = mContext.getString(R.string.notification_app_updates_content, (builder.append(" ")).toString());
                            }
                        } else {
                            if (isSilent) {
                                texts = mContext.getString(R.string.notification_app_silent_updates_content, (builder.append(" ")).toString());
                            } else {
                                texts = mContext.getString(R.string.notification_app_update_content, (builder.append(" ")).toString());
                            }
                        }
                        makeBigTextNotification(notification, getNotificationIcon(),
                                System.currentTimeMillis(), title, texts);
                        makeButtons(notification, actions);
                        // A repost is skipped only when a notification is already stored and
                        // neither isDeltaUpdate nor isMustNotify is set; a first showing always
                        // posts.
                        boolean isFilter = mNotifications.get(ID_FOUND_APP_UPDATE) != null
                                && !isDeltaUpdate && !isMustNotify;
                        if (!isFilter) {
                            NotiManager.this.notify(ID_FOUND_APP_UPDATE, notification);
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the update notification through cancel, which also clears isUpdate.
     */
    public void cancelAppUpdateNotification() {
        cancel(ID_FOUND_APP_UPDATE);
    }

    /**
     * Cancels every id saved by an earlier run and removes it from the live set. An id this
     * process has reposted since is cancelled as well, because the saved set is not told apart
     * from live ids.
     */
    public void cancelDeadNotifictions() {
        List<Integer> oldIds = DataPref.getInstance(mContext).loadNotificationIdSet();
        if (oldIds != null) {
            for (Integer id : oldIds) {
                try {
                    if (mNotiMgr != null && id != null) {
                        mNotiMgr.cancel(id);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                synchronized (mNotifications) {
                    if (id != null) {
                        mNotifications.remove(id);
                    }
                }
            }
            // The set is saved again only when removeAll actually dropped an id.
            if (mNotificationIds.removeAll(oldIds)) {
                synchronized (mNotifications) {
                    DataPref.getInstance(mContext).saveNotificationIdSet(mNotificationIds);
                }
            }
        }
    }

    /**
     * Runs with pushInfo null, forceAppNotify false and isDownListChange true.
     */
    private void refreshAppUpdateCount(boolean ticker, boolean isDeltaAppUpdate) {
        refreshAppUpdateCount(ticker, null, isDeltaAppUpdate);
    }

    /**
     * A ticker is shown only when the update notification is not already tracked. The post runs as
     * silent, forced, and limited to silently downloaded updates.
     */
    public void notifySilentAppUpdate(String pushInfo, int updatesSize) {
        boolean hasNotifyNotice = mNotificationIds.contains(ID_FOUND_APP_UPDATE) ? true : false;
        notifyAppUpdate(updatesSize, !hasNotifyNotice, pushInfo, false, true, true, true);
    }

    /**
     * Adds forceAppNotify=false and isDownListChange=true.
     */
    public void refreshAppUpdateCount(boolean ticker, String pushInfo, boolean isDeltaAppUpdate) {
        refreshAppUpdateCount(ticker, pushInfo, isDeltaAppUpdate, false, true);
    }

    /**
     * Does nothing when update notifications are off in settings. Stores the informing list in
     * appUpdateInfos for containsPackageName.
     */
    public void refreshAppUpdateCount(boolean ticker, String pushInfo,
                                      boolean isDeltaAppUpdate, boolean forceAppNotify, boolean isDownListChange) {
        if (!SettingsManager.getInstance(mContext).isNotifyUpdate()) {
            return;
        }
        appUpdateInfos = AppManager.getInstance(mContext).getInformingAppUpdates();
        int installedCount = appUpdateInfos == null ? 0 : appUpdateInfos.size();
        boolean isDownload = forceAppNotify;
        // isDownload becomes true only if every informing update is silently downloaded. An empty
        // list leaves it at forceAppNotify.
        if (isDownListChange && appUpdateInfos != null) {
            for (int i = 0; i < appUpdateInfos.size(); i++) {
                final AppUpdateInfo update = appUpdateInfos.get(i);
                final DownloadInfo downInfo = DownloadManager.getInstance(mContext)
                        .getDownloadInfo(update.getAid());
                if (downInfo != null
                        && downInfo.getDownloadState() == 5
                        && downInfo.isDownloadedFromSilent()
                        && !downInfo.isPushSilentDownload()) {
                    isDownload = true;
                } else {
                    isDownload = false;
                    break;
                }
            }
        }
        // A silent-download refresh not triggered by a push records the current time through
        // DataPref.
        if (pushInfo == null && isDownload && isDownListChange) {
            DataPref.getInstance(mContext).setLastSilentNotiUpdateTMS(System.currentTimeMillis());
        }
        LogUtils.i("==== refreshAppUpdateCount refreshAppUpdateCount");
        // isSilent is the combined result; forceAppNotify is always passed as false here.
        notifyAppUpdate(installedCount, ticker, pushInfo, isDeltaAppUpdate,
                isDownload && isDownListChange, false);
    }

    /**
     * Refreshes only when the update notification is tracked and the package appears in the last
     * fetched informing list.
     */
    public void refreshUpdateNotifyOnUpdateChangeNone(String pkg) {
        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)
                && containsPackageName(pkg)) {
            refreshAppUpdateCount(false, true);
        }
    }

    /**
     * Refreshes the update notification, refreshes the completed-downloads notification for a
     * matching download, and on an update install cancels the app-update push for that package.
     */
    @Override
    public void onPackageAdded(PackageInfo pkg_info, boolean update) {
        if (pkg_info != null) {
            refreshUpdateNotifyOnUpdateChangeNone(pkg_info.packageName);
            DownloadInfo downInfo = DownloadManager.getInstance(mContext)
                    .getDownloadInfo(pkg_info.packageName,
                            pkg_info.versionCode);
            if (downInfo != null) {
                long[] ids = new long[1];
                ids[0] = downInfo.getAid();
                refreshDownloadedNotification(ids, false);
            }
            if (update) {
                if (this.mAppUpdatePushPkgMap != null
                        && this.mAppUpdatePushPkgMap
                        .containsKey(pkg_info.packageName)) {
                    int id_ = this.mAppUpdatePushPkgMap.get(pkg_info.packageName);
                    cancel(id_);
                    this.mAppUpdatePushPkgMap.remove(pkg_info.packageName);
                }
            }
        }
    }


    /**
     * Also cancels the install-complete notification through cancelPackage and any app-update push
     * keyed by this package.
     */
    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)
                && containsPackageName(packageName)) {
            refreshAppUpdateCount(false, true);
        }
        cancelPackage(packageName);
        if (this.mAppUpdatePushPkgMap != null
                && this.mAppUpdatePushPkgMap.containsKey(packageName)) {
            int id_ = this.mAppUpdatePushPkgMap.get(packageName);
            cancel(id_);
            this.mAppUpdatePushPkgMap.remove(packageName);
        }
    }

    /**
     * Checks only the snapshot from the last refreshAppUpdateCount; an empty or null snapshot
     * gives false.
     */
    private boolean containsPackageName(String packageName) {
        if (appUpdateInfos != null) {
            for (int i = 0; i < appUpdateInfos.size(); i++) {
                AppUpdateInfo update = appUpdateInfos.get(i);
                if (update != null) {
                    if (update.getPackageName().equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike containsPackageName, this fetches the informing list fresh on each call.
     */
    private boolean containsAid(long id) {
        List<AppUpdateInfo> lists = AppManager.getInstance(mContext).getInformingAppUpdates();
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                AppUpdateInfo update = lists.get(i);
                if (update != null) {
                    if (update.getAid() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * updatable becomes the ticker flag. The delta argument is true, so a tracked notification is
     * reposted.
     */
    @Override
    public void onDeltaUpdatableChange(boolean updatable) {
        LogUtils.i("==== NotiManager onDeltaUpdatableChange onDeltaUpdatableChange");
        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)) {
            refreshAppUpdateCount(updatable, true);
        }
    }

    /**
     * Refreshes when a ticker is wanted or the notification is tracked. Being tracked passes
     * isDeltaAppUpdate=true, which forces the repost.
     */
    @Override
    public void onAppUpdateChecked(int updates, int isInformingUpdateCount,
                                   String pushInfo, boolean ticker) {
        LogUtils.i("==== NotiManager onAppUpdateChecked onAppUpdateChecked informingCount:" + isInformingUpdateCount);
        if (ticker
                || mNotificationIds.contains(ID_FOUND_APP_UPDATE)) {
            refreshAppUpdateCount(ticker, pushInfo, mNotificationIds
                    .contains(ID_FOUND_APP_UPDATE) ? true : false);
        }
    }

    @Override
    public void onInformingUpdateCountChanged(int isInformingCount) {
        LogUtils.i("==== NotiManager onInformingUpdateCountChanged onInformingUpdateCountChanged informingCount:" + isInformingCount);
        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)) {
            refreshAppUpdateCount(false, true);
        }
    }

    /**
     * A new download refreshes the downloading notification with a start ticker for it.
     */
    @Override
    public void onDownloadCreated(DownloadInfo downloadInfo) {
        refreshDownloadingNotification(new long[]{downloadInfo.getAid()},
                true);
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int newState, int oldState) {
        LogUtils.i("==== NotiManager onDownloadStateChanged onDownloadStateChanged newState " + newState);
        // The state numbers are matched as given; each case only chooses which notifications to
        // refresh.
        switch (newState) {
            case 2:
                refreshDownloadingNotification(aids, false);
                break;

            // State 1 refreshes with a ticker and, if the failure notification is tracked,
            // rebuilds it as well.
            case 1:
                refreshDownloadingNotification(aids, true);
                if (mNotificationIds.contains(ID_DOWNLOAD_FAILED)) {
                    LogUtils.e("unfind STATE_DOWNLOADING refresh!");
                    refreshDownloadFailedNotification(aids);
                }
                break;

            case 3:
            case 8:
                refreshDownloadingNotification(aids, false);
                break;
            // States 4 and 10 cancel install-complete notifications of the affected packages, then
            // refresh the downloading and failure notifications.
            case 4:
            case 10:
                for (long id : aids) {
                    final DownloadInfo info = DownloadManager.getInstance(mContext)
                            .getDownloadInfo(id);
                    if (info != null) {
                        cancelPackage(info.getPackageName());
                    }
                }
                refreshDownloadingNotification(aids, false);
                refreshDownloadFailedNotification(aids);
                break;
            case 5:
                refreshDownloadingNotification(aids, false);
                // The completed notification gets a ticker unless the previous state was 6.
                refreshDownloadedNotification(aids, oldState != 6);
                if (SettingsManager.getInstance(mContext).isNotifyUpdate()) {
                    DownloadInfo info = DownloadManager.getInstance(mContext).getDownloadInfo(aids[0]);
                    // A non-silent download of another app only refreshes an update notification
                    // that is tracked and lists aids[0], then returns. A missing info, a silent
                    // download, or this app's own package falls through to the check below.
                    if (info != null && !info.isDownloadedFromSilent()
                            && !mContext.getPackageName().equals(info.getPackageName())) {
                        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)
                                && aids.length != 0 && containsAid(aids[0])) {
                            // 常规更新才走这个逻辑
                            refreshAppUpdateCount(false, true);
                        }
                        return;
                    }
                    // The count posted is the number of non-installed updates, not the informing
                    // count.
                    int installedCount = AppManager.getInstance(mContext).getNonInstalledUpdatesCount();
                    List<AppUpdateInfo> informingAllList = AppManager.getInstance(mContext)
                            .getInformingAppUpdates();
                    boolean isDownloadAll = false;
                    if (informingAllList != null) {
                        for (int i = 0; i < informingAllList.size(); i++) {
                            final AppUpdateInfo update = informingAllList.get(i);
                            final DownloadInfo downInfo = DownloadManager.getInstance(mContext)
                                    .getDownloadInfo(update.getAid());
                            if (downInfo != null
                                    && downInfo.getDownloadState() == 5
                                    && downInfo.isDownloadedFromSilent()
                                    && !downInfo.isPushSilentDownload()) {
                                isDownloadAll = true;
                            } else {
                                isDownloadAll = false;
                                break;
                            }
                        }
                    }
                    // Reduces to: every informing update is silently downloaded and
                    // shouldShowSilentUpdateNotifyOnLogin() is true. When isDownloadAll is false
                    // the preference is never read.
                    if (isDownloadAll && (!isDownloadAll || DataPref.getInstance(mContext).shouldShowSilentUpdateNotifyOnLogin())) {
                        LogUtils.i("==== NotiManager onDownloadStateChanged isDownloadAll:" + isDownloadAll);
                        // The non-null pushInfo "-1" always passes notifyAppUpdate's gate. Ticker,
                        // isSilent and forceAppNotify are all true here.
                        notifyAppUpdate(installedCount, isDownloadAll, "-1", false, isDownloadAll, isDownloadAll);
                    } else {
                        LogUtils.i("==== NotiManager onDownloadStateChanged 如果全部零流量更新下载完成则提示" + "  return isDownloadAll:" + isDownloadAll);
                        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)) {
                            refreshAppUpdateCount(false, true);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Progress ticks refresh without a ticker; animation=false passes -1 as the new id.
     */
    @Override
    public void onDownloadProgressed(long id, long current, long total) {
        refreshDownloadingNotification(new long[]{id}, false);
    }

    /**
     * Each notification that could list a deleted download is rebuilt only if it is tracked.
     */
    @Override
    public void onDownloadDeleted(long[] ids) {
        LogUtils.i("==== onDownloadDeleted onDownloadDeleted");
        refreshDownloadingNotification(ids, false);
        if (mNotificationIds.contains(ID_DOWNLOAD_COMPLETED)) {
            refreshDownloadedNotification(ids, false);
        }
        if (mNotificationIds.contains(ID_DOWNLOAD_FAILED)) {
            refreshDownloadFailedNotification(ids);
        }
        // Reposts the update count with forceAppNotify=true, so it bypasses the repost filter, but
        // only when the first deleted id is an informing update.
        if (mNotificationIds.contains(ID_FOUND_APP_UPDATE)
                && SettingsManager.getInstance(mContext).isNotifyUpdate()
                && ids.length != 0 && containsAid(ids[0])) {
            int installedCount = AppManager.getInstance(mContext)
                    .getNonInstalledUpdatesCount();
            notifyAppUpdate(installedCount, false, null, false, false, true);
        }
    }

    @Override
    public void onInstallStart(long id) {

    }

    /**
     * getAppNotificationId allocates an id if none is mapped, so an unknown id cancels a fresh,
     * unused id.
     */
    @Override
    public void onInstallCancel(long id) {
        cancel(this.getAppNotificationId(id));
    }

    /**
     * On failure the per-app notification is removed and the system package installer is opened on
     * the APK file; any failure to start it is logged.
     */
    @Override
    public void onInstallEnd(long id, boolean success) {
        if (!success) {
            cancelDownloadNotification(id);
            DownloadInfo info = DownloadManager.getInstance(mContext).getDownloadInfo(id);
            if (info != null) {
                String apkPath = info.getApkPath();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkPath),
                        "application/vnd.android.package-archive");
                if (mContext != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
    }

    protected void notifyAutoInstallFailed(long id, String packageName,
                                           String appName, String msg) {
    }

    @Override
    public void onConnected() {
    }

    /**
     * Posts each pushed item. A null entry ends processing of the rest of the list, not just that
     * entry.
     */
    @Override
    public void onPushReceived(List<PushInfo> pushlist, int flag, String producer) {
        for (int i = 0; i < pushlist.size(); i++) {
            PushInfo pushInfo = pushlist.get(i);
            if (pushInfo == null) {
                return;
            }
            LogUtils.e("pId:" + producer);
            // Without bit 0x80, a push not marked for background is skipped until
            // MarketBaseActivity reports the UI launched.
            if ((flag & 0x80) == 0
                    && !pushInfo.isPushInBackground()
                    && !MarketBaseActivity.hasUILaunched()) {
                LogUtils.w("Can not push when unlaunched. push info "
                        + pushInfo.getPushInfo());
                continue;
            }
            // With bit 0x80, only the entry whose push id, as a string, equals producer is
            // handled. Producer "37" accepts push id 37 only.
            if ((flag & 0x80) != 0
                    && !producer.equals("" + pushInfo.getPushId())) {
                LogUtils.w("is not in levle 128 push info "
                        + pushInfo.getPushInfo());
                continue;
            }
            // Every handled type except 4 and 9 is reported to AdsAnalyze as displayed, even when
            // bit 0x80 leads to no notification.
            if (pushInfo.getType() != 4 && pushInfo.getType() != 9) {
                AdsAnalyze.getInstance().displayed(pushInfo);
            }
            // Types 1 and 5 are bulletins and cast to BulletinPushInfo; each case casts to its own
            // subclass. Types not listed here post nothing.
            switch (pushInfo.getType()) {
                case 1:
                case 5:
                    notifyBulletinPushInfo((BulletinPushInfo) pushInfo,
                            flag);
                    break;
                case 2:
                    notifySubjectPushInfo((SubjectPushInfo) pushInfo,
                            flag);
                    break;

                case 3:
                    notifyAppPushInfo((AppPushInfo) pushInfo, flag);
                    break;

                case 6:
                    notifyActionPushInfo((ActionPushInfo) pushInfo,
                            flag);
                    break;
                case 10:
                    nofityMarketPagePushInfo(pushInfo,
                            flag);
                    break;
                case 8:
                    notifyPagePushInfo((WebPushInfo) pushInfo,
                            flag);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-dispatches one push with flag 256, or 1 for type 10. Neither value has bit 0x80, so the
     * notification is posted instead of acted on at once.
     */
    public void resetFullScreenNotify(PushInfo pushInfo) {
        if (pushInfo == null) {
            return;
        }
        switch (pushInfo.getType()) {
            case 1:
            case 5:
                notifyBulletinPushInfo((BulletinPushInfo) pushInfo,
                        256);
                break;
            case 2:
                notifySubjectPushInfo((SubjectPushInfo) pushInfo,
                        256);
                break;

            case 3:
                notifyAppPushInfo((AppPushInfo) pushInfo,
                        256);
                break;

            case 6:
                notifyActionPushInfo((ActionPushInfo) pushInfo,
                        256);
                break;
            case 10:
                nofityMarketPagePushInfo(pushInfo, 1);
                break;
            case 8:
                notifyPagePushInfo((WebPushInfo) pushInfo,
                        256);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the click intent first, because with bit 0x80 that call performs the launch, and then
     * returns without posting.
     */
    private void nofityMarketPagePushInfo(PushInfo pushInfo,
                                          int flag) {
        final int id = getPushNotificationId(REQ_PUSH_TYPE
                + pushInfo.getPushId());
        PendingIntent intent = getPushCommonPendingIntent(id, pushInfo, flag);
        if ((flag & 0x80) != 0) {
            return;
        }
        int icon = R.drawable.ic_stat_topic;
        Bitmap smallIcon = getNotificationIcon();
        Bitmap iconBitmap = getIconBitmap(pushInfo.getIconUrl(), true);
        if (iconBitmap != null) {
            smallIcon = iconBitmap;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pushInfo.getTitle(),
                    pushInfo.getTitle(),
                    pushInfo.getDescription(),
                    intent, getDeleteIntent(id));
        } else {
            notification = getCustomPushNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pushInfo.getTitle(),
                    pushInfo.getTitle(),
                    pushInfo.getDescription(),
                    intent, getDeleteIntent(id), pushInfo);
        }
        notify(id, notification);
    }

    /**
     * Cancels the per-app notification while holding the app-map lock, then any install-complete
     * notification for the package; the mappings themselves stay.
     */
    public void cancelAppId(String packageName, long id) {
        synchronized (mAppNotificationIdMap) {
            Integer notifyId = mAppNotificationIdMap.get(id);
            if (notifyId != null) {
                cancel(notifyId.intValue());
            }
        }
        cancelPackage(packageName);
    }

    /**
     * Removes the mapping and cancels its notification, so a second call for the same package does
     * nothing.
     */
    public void cancelPackage(String packageName) {
        synchronized (mPackageNotificationIdMap) {
            Integer id = mPackageNotificationIdMap.remove(packageName);
            if (id != null) {
                cancel(id.intValue());
            }
        }
    }

    /**
     * Returns true when the image path has taken over and the caller must not post its own
     * notification. It needs all four image URLs; if any is empty it returns false.
     */
    private boolean checkAndLoadPushImage(final PushInfo pInfo,
                                          final PendingIntent intent,
                                          final PendingIntent deleteIntent,
                                          final CharSequence title, final CharSequence content) {
        if (pInfo == null) {
            return false;
        }

        if (StringUtils.isEmpty(pInfo.getBigImageWifiUrl())
                || StringUtils.isEmpty(pInfo.getBigImage3gUrl())
                || StringUtils.isEmpty(pInfo.getSmallImageWifiUrl())
                || StringUtils.isEmpty(pInfo.getSmallImage3gUrl())) {
            return false;
        }
        // A positive delay is in seconds: 5 posts the image notification 5000 ms later on the
        // application handler.
        long delayTime = DataPrefBranch.getInstance(mContext).getImagePushDelay();
        if (delayTime > 0) {
            LogUtils.e("Delay load image push " + pInfo);
            MarketApplication.getApplication()
                    .postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            checkAndLoadPushImageInner(pInfo, intent,
                                    deleteIntent, title, content);
                        }
                    }, delayTime * 1000);
        } else {
            checkAndLoadPushImageInner(pInfo, intent, deleteIntent, title,
                    content);
        }
        return true;
    }

    /**
     * Picks the 3G URLs while on mobile data and the Wi-Fi URLs otherwise. It posts at once from
     * the memory cache, or loads on a background task.
     */
    private void checkAndLoadPushImageInner(final PushInfo pInfo,
                                            final PendingIntent intent,
                                            final PendingIntent deleteIntent,
                                            final CharSequence title, final CharSequence content) {
        final boolean mobileConnected = Connectivity
                .getInstance(mContext).isMobileConnected();
        final String bigImageUrl = mobileConnected ? pInfo
                .getBigImage3gUrl() : pInfo.getBigImageWifiUrl();
        final String smallImageUrl = mobileConnected ? pInfo
                .getSmallImage3gUrl() : pInfo
                .getSmallImageWifiUrl();
        Drawable bigImage = ImageMemCache.getImage(bigImageUrl);
        Drawable smallImage = ImageMemCache.getImage(smallImageUrl);
        // Both images must be BitmapDrawables in memory for the immediate path.
        if (bigImage instanceof BitmapDrawable
                && smallImage instanceof BitmapDrawable) {
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getImageNotificationWithBuilder(((BitmapDrawable) bigImage).getBitmap(),
                        ((BitmapDrawable) smallImage).getBitmap(), intent,
                        deleteIntent, title, content, CHANNEL_ID_PUSH);
            } else {
                notification = getImageNotification(
                        ((BitmapDrawable) bigImage).getBitmap(),
                        ((BitmapDrawable) smallImage).getBitmap(), intent,
                        deleteIntent, title, content);
            }
            notify(getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId()), notification);
        } else {
            // The background path checks memory, then the local file keyed by url.hashCode(), then
            // downloads each image that is still missing.
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable bigImage = ImageMemCache
                            .getImage(bigImageUrl);
                    Drawable smallImage = ImageMemCache
                            .getImage(smallImageUrl);
                    // The local image file name is the decimal hashCode of the URL.
                    if (bigImage == null) {
                        bigImage = AsyncImageLoader.loadLocalImage(
                                mContext,
                                String.valueOf(bigImageUrl
                                        .hashCode()), true);
                    }
                    if (smallImage == null) {
                        smallImage = AsyncImageLoader.loadLocalImage(
                                mContext,
                                String.valueOf(smallImageUrl
                                        .hashCode()), true);
                    }
                    if (bigImage instanceof BitmapDrawable
                            && smallImage instanceof BitmapDrawable) {
                        ImageMemCache.putImage(bigImageUrl,
                                bigImage);
                        ImageMemCache.keepImage(bigImage);
                        ImageMemCache.putImage(smallImageUrl, smallImage);
                        ImageMemCache.keepImage(smallImage);
                    } else {
                        // Downloaded images are stored and kept in ImageMemCache, so a later push
                        // with the same URL takes the immediate path.
                        if (bigImage == null) {
                            bigImage = AsyncImageLoader
                                    .downloadImage(
                                            mContext,
                                            String.valueOf(bigImageUrl
                                                    .hashCode()),
                                            bigImageUrl, true);
                            ImageMemCache.putImage(
                                    bigImageUrl, bigImage);
                            ImageMemCache.keepImage(bigImage);
                        }
                        if (smallImage == null) {
                            smallImage = AsyncImageLoader
                                    .downloadImage(
                                            mContext,
                                            String.valueOf(smallImageUrl
                                                    .hashCode()),
                                            smallImageUrl, true);
                            ImageMemCache.putImage(
                                    smallImageUrl, smallImage);
                            ImageMemCache.keepImage(smallImage);
                        }
                    }
                    // Posts only when both images resolved to bitmaps; otherwise the push is
                    // logged and shows nothing.
                    if (bigImage instanceof BitmapDrawable
                            && smallImage instanceof BitmapDrawable) {
                        Notification notification = null;
                        final int id = getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                            notification = getImageNotificationWithBuilder(
                                    ((BitmapDrawable) bigImage).getBitmap(),
                                    ((BitmapDrawable) smallImage).getBitmap(), intent,
                                    deleteIntent, title, content, CHANNEL_ID_PUSH);
                        } else {
                            notification = getImageNotification(
                                    ((BitmapDrawable) bigImage).getBitmap(),
                                    ((BitmapDrawable) smallImage).getBitmap(), intent,
                                    deleteIntent, title, content);
                        }
                        // getInstance returns this same singleton, so the id bookkeeping is shared
                        // with every other post.
                        NotiManager.getInstance(mContext).notify(
                                id,
                                notification);
                    } else {
                        LogUtils.e("download bigImage notification error! "
                                + String.valueOf(pInfo));
                    }
                }
            });
        }
    }

    /**
     * Offers a details button and an install button. The install button carries an AppInfo built
     * from the push, with setReqAppInfo(1).
     */
    public void notifyAppPushInfo(AppPushInfo pInfo, int flag) {
        LogUtils.i("notify App PushInfo!" + pInfo.getPushInfo());
        final int id = getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId());
        PendingIntent intent = getPushPendingIntent(0, 0, null, id, pInfo,
                flag);
        // Bit 0x80: the pending intent above already dispatched the push, so nothing is posted.
        if ((flag & 0x80) != 0) {
            return;
        }
        PendingIntent deleteIntent = getDeleteIntent(id);
        int icon = R.drawable.ic_stat_message;
        Bitmap smallIcon = getNotificationIcon();
        Bitmap iconBitmap = getIconBitmap(pInfo.getIconUrl(), true);
        if (iconBitmap != null) {
            smallIcon = iconBitmap;
        }
        Notification notification = null;

        List<NotificationAction> actions = new ArrayList<>(2);
        String standardContentText = getResources().getString(R.string.notification_install);
        AppInfo appInfo = new AppInfo();
        appInfo.setAid(pInfo.getAppId());
        appInfo.setAppName(pInfo.getAppName());
        appInfo.setPackageName(pInfo.getPackageName());
        appInfo.setAppVersionCode(pInfo.getVersionCode());
        appInfo.setIconUrl(pInfo.getIconUrl());
        appInfo.setIconGifUrl(pInfo.getIconUrl());
        appInfo.setReqAppInfo(1);
        NotificationAction installText = new NotificationAction(standardContentText, getNotificationDownloadIntent(id, appInfo, pInfo));
        String detail = getResources().getString(R.string.notification_detail);
        NotificationAction openDetail = new NotificationAction(detail, intent);

        actions.add(openDetail);
        actions.add(installText);

        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    intent, deleteIntent);
        } else {

            // From API 16 a push with all four image URLs is handed to the image path, and this
            // method returns.
            if (checkAndLoadPushImage(pInfo, intent, deleteIntent, pInfo.getTitle(),
                    pInfo.getDescription())) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(
                        icon,
                        R.drawable.ic_notification_right_icon,
                        smallIcon,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        pInfo.getTitle(),
                        pInfo.getTitle(),
                        pInfo.getDescription(),
                        intent, deleteIntent, false, null, NOTIFICATION_CONTENT_SIZE, actions, CHANNEL_ID_PUSH);
            } else {
                notification = getCustomNotification(
                        icon,
                        R.drawable.ic_notification_right_icon,
                        smallIcon,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        pInfo.getTitle(),
                        pInfo.getTitle(),
                        pInfo.getDescription(),
                        intent, deleteIntent, false, null, NOTIFICATION_CONTENT_SIZE, actions);
            }
        }
        notify(id, notification);
    }

    /**
     * Opens SpecialSubDetailNewActivity for the subject, with position -1 and type 2.
     */
    public void notifySubjectPushInfo(SubjectPushInfo pInfo, int flag) {
        LogUtils.i("notify Subject PushInfo!" + pInfo.getPushInfo());

        Intent childIntent = new Intent(mContext,
                SpecialSubDetailNewActivity.class);
        childIntent.putExtra("SUBJECT_ID",
                pInfo.getSubjectId());
        childIntent.putExtra("EXTRA_SUBJECT_TYPE", 1);
        childIntent.putExtra("title",
                pInfo.getSujectName());
        childIntent.putExtra("EXTRA_PUSHINFO", pInfo.getPushInfo());
        childIntent.putExtra("EXTRA_TYPE", 2);
        childIntent.putExtra("SUBJECT_LIST_POSITION", -1);

        final int id = getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId());
        PendingIntent intent = null;
        // Tab 0 is used when MainActivity or its home group is missing and the cooperate-channel
        // preference is on; otherwise tab 3.
        if ((MainActivity.getInstance() == null || MainActivity.getInstance()
                .getHomeGroup() == null)
                && DataPref.getInstance(mContext)
                .isCooperateChannelShow()) {
            intent = getPushPendingIntent(0, 0, childIntent, id, pInfo, flag);
        } else {
            intent = getPushPendingIntent(
                    3, 0, childIntent, id,
                    pInfo, flag);
        }
        if ((flag & 0x80) != 0) {
            return;
        }
        int icon = R.drawable.ic_stat_topic;
        Bitmap smallIcon = getNotificationIcon();
        Bitmap iconBitmap = getIconBitmap(pInfo.getIconUrl(), true);
        if (iconBitmap != null) {
            smallIcon = iconBitmap;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    intent, getDeleteIntent(id));
        } else {
            notification = getCustomPushNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    intent, getDeleteIntent(id), pInfo);
        }
        notify(id, notification);
    }

    /**
     * Opens MarketBulletinDialog with the push as EXTRA_DATA. Type 5 replaces the description with
     * the downloading content string.
     */
    public void notifyBulletinPushInfo(BulletinPushInfo pInfo, int flag) {
        LogUtils.i("notify Bulletin PushInfo!" + pInfo.getPushInfo());
        final Resources res = getResources();
        if (res == null) {
            return;
        }
        // The source position is set to -1 before the push is put into the dialog intent.
        pInfo.setSrcPosition(-1);

        Intent intent = new Intent(mContext, MarketBulletinDialog.class);
        intent.putExtra("EXTRA_DATA", pInfo);

        final int id = getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId());
        PendingIntent pendIntent = getPushPendingIntent(0, 0, intent, id,
                pInfo, false, flag);
        if ((flag & 0x80) != 0) {
            return;
        }

        int icon = R.drawable.ic_stat_message;
        Bitmap smallIcon = getNotificationIcon();
        Bitmap iconBitmap = getIconBitmap(pInfo.getIconUrl(), true);
        if (iconBitmap != null) {
            smallIcon = iconBitmap;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getType() == 5 ? res.getString(R.string.notification_downloading_content) : pInfo.getDescription(),
                    pendIntent, getDeleteIntent(id));
        } else {
            notification = getCustomPushNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getType() == 5 ? res.getString(R.string.notification_downloading_content) : pInfo.getDescription(),
                    pendIntent, getDeleteIntent(id), pInfo);
        }

        notify(id, notification);
    }

    /**
     * Opens ActionWebPageActivity with the activity id, name and URL, and ACTION_FROM 3.
     */
    public void notifyActionPushInfo(ActionPushInfo pInfo, int flag) {
        LogUtils.i("notify Action PushInfo!" + pInfo.getPushInfo());

        Intent intent = new Intent(mContext, ActionWebPageActivity.class);
        intent.putExtra("EXTRA_PUSH_INFO",
                pInfo.getPushInfo());
        intent.putExtra("ACTION_ID",
                pInfo.getActivityId());
        intent.putExtra("ACTION_NAME",
                pInfo.getActionName());
        intent.putExtra("ACTION_URL",
                pInfo.getActionUrl());
        intent.putExtra("ACTION_FROM", 3);

        final int id = getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId());
        PendingIntent pendIntent = getPushPendingIntent(0, 0, intent, id,
                pInfo, flag);
        if ((flag & 0x80) != 0) {
            return;
        }
        PendingIntent deleteIntent = getDeleteIntent(id);
        int icon = R.drawable.ic_stat_message;
        Bitmap smallIcon = getNotificationIcon();
        Bitmap iconBitmap = getIconBitmap(pInfo.getIconUrl(), true);
        if (iconBitmap != null) {
            smallIcon = iconBitmap;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    pendIntent, deleteIntent);
        } else {
            notification = getCustomPushNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    pendIntent, deleteIntent, pInfo);
        }

        notify(id, notification);
    }

    /**
     * Page push with no child intent: a click lands on MainActivity tab 0, page 0.
     */
    public void notifyPagePushInfo(WebPushInfo pInfo, int flag) {
        LogUtils.i("notify Page PushInfo!" + pInfo.getPushInfo());
        final int id = getPushNotificationId(REQ_PUSH_TYPE + pInfo.getPushId());
        PendingIntent intent = getPushPendingIntent(0, 0, null, id, pInfo,
                flag);

        if ((flag & 0x80) != 0) {
            return;
        }
        PendingIntent deleteIntent = getDeleteIntent(id);
        int icon = R.drawable.ic_stat_message;
        Bitmap smallIcon = getNotificationIcon();
        Bitmap iconBitmap = getIconBitmap(pInfo.getIconUrl(), true);
        if (iconBitmap != null) {
            smallIcon = iconBitmap;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    intent, deleteIntent);
        } else {
            notification = getCustomPushNotification(
                    icon,
                    R.drawable.ic_notification_right_icon,
                    smallIcon,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    pInfo.getTitle(),
                    pInfo.getTitle(),
                    pInfo.getDescription(),
                    intent, deleteIntent, pInfo);
        }
        notify(id, notification);
    }

    /**
     * Shortcut with no actions.
     */
    public Notification getSystemNotification(int icon_id, int smallIcon,
                                              Bitmap largeIcon, int progress, long when, int flag,
                                              CharSequence tickerText,
                                              CharSequence contentTitle,
                                              CharSequence contentText,
                                              PendingIntent contentIntent, PendingIntent deleteIntent) {
        return this.getSystemNotification(icon_id, smallIcon, largeIcon, progress,
                when, flag, tickerText, contentTitle, contentText, contentIntent, deleteIntent, null);
    }

    /**
     * Builds through the reflected builder on API 14+ and falls back to the legacy Notification
     * constructor when that yields nothing. smallIcon > 0 and progress >= 0 enable those fields;
     * pass -1 to skip them.
     */
    public Notification getSystemNotification(int icon_id, int smallIcon,
                                              Bitmap largeIcon, int progress, long when, int flag,
                                              CharSequence tickerText,
                                              CharSequence contentTitle,
                                              CharSequence contentText,
                                              PendingIntent contentIntent, PendingIntent deleteIntent, List<NotificationAction> actions) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                // mBuilder is an instance field, so overlapping calls from different threads would
                // share it.
                mBuilder = mConstructor.newInstance(mContext);
                if (mBuilder != null) {
                    if (largeIcon != null)
                        setLargeIcon.invoke(mBuilder, largeIcon);
                    // The reflected setSmallIcon gets level 0. The status icon itself is
                    // overwritten with icon_id after building.
                    if (smallIcon > 0)
                        setSmallIcon.invoke(mBuilder, smallIcon, 0);
                    if (tickerText != null)
                        setTicker.invoke(mBuilder, StringUtils.getHighLightTextByHtml(tickerText, null));
                    if (when > 0l)
                        setWhen.invoke(mBuilder, when);
                    // Only a flag equal to FLAG_AUTO_CANCEL or FLAG_ONGOING_EVENT is applied;
                    // combined bits match neither branch.
                    if (flag == Notification.FLAG_AUTO_CANCEL)
                        setAutoCancel.invoke(mBuilder, true);
                    else if (flag == Notification.FLAG_ONGOING_EVENT)
                        setOngoing.invoke(mBuilder, true);
                    if (contentTitle != null) {
                        CharSequence contentTitleText = StringUtils
                                .getHighLightTextByHtml(contentTitle);
                        setContentTitle.invoke(mBuilder, contentTitleText);
                    }
                    if (contentText != null) {
                        CharSequence contentString = StringUtils
                                .getHighLightTextByHtml(contentText);
                        setContentText.invoke(mBuilder, contentString);
                    }
                    // Progress is on a fixed 0–100 scale: 35 shows a bar 35% full.
                    if (progress >= 0)
                        setProgress.invoke(mBuilder, 100, progress, false);
                    if (contentIntent != null)
                        setContentIntent.invoke(mBuilder, contentIntent);
                    if (deleteIntent != null)
                        setDeleteIntent.invoke(mBuilder, deleteIntent);

                    // 在通知栏增加操作按钮
                    if (Build.VERSION.SDK_INT >= 16) {
                        if (mBuilder != null && actions != null) {
                            for (NotificationAction action : actions) {
                                addAction.invoke(mBuilder, action.getIcon(),
                                        action.getTitle(), action.getActionIntent());
                            }
                        }
                    }

                    // getNotification builds the result; icon and when are then forced to the
                    // arguments.
                    notification = (Notification) getNotification.invoke(mBuilder);
                    notification.icon = icon_id;
                    notification.when = when;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.e(e);
            } catch (IllegalAccessException e) {
                LogUtils.e(e);
            } catch (InvocationTargetException e) {
                LogUtils.e(e);
            } catch (InstantiationException e) {
                LogUtils.e(e);
            } catch (NullPointerException e) {
                LogUtils.e(e);
            }
        }
        // Fallback for below API 14, or when reflection failed or threw: the deprecated
        // constructor with flags, delete and content intents copied in. Actions are lost.
        if (notification == null) {
            notification = new Notification(icon_id, tickerText, when);
            notification.tickerText = StringUtils.getHighLightTextByHtml(
                    tickerText, null);
            notification.flags = flag;
            if (deleteIntent != null) {
                notification.deleteIntent = deleteIntent;
            }
            notification.contentIntent = contentIntent;
            notification.when = when;
        }

        return notification;
    }

    /**
     * Returns null when the push went to the image path. notify() ignores null, so callers may
     * pass the result straight in.
     */
    public Notification getCustomPushNotification(int icon,
                                                  int smallIcon, Bitmap largeIcon, int progress, long when, int flag,
                                                  CharSequence tickerText,
                                                  CharSequence contentTitle,
                                                  CharSequence contentText,
                                                  PendingIntent contentIntent, PendingIntent deleteIntent,
                                                  PushInfo pInfo) {
        if (checkAndLoadPushImage(pInfo, contentIntent, deleteIntent,
                contentTitle, contentText)) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
            return getCustomNotificationWithBuilder(icon,
                    smallIcon, largeIcon, progress, when, flag, tickerText,
                    contentTitle, contentText, contentIntent, deleteIntent, false, null, NOTIFICATION_CONTENT_SIZE, null, CHANNEL_ID_PUSH);
        } else {
            return getCustomNotification(icon,
                    smallIcon, largeIcon, progress, when, flag, tickerText,
                    contentTitle, contentText, contentIntent, deleteIntent, false, null, NOTIFICATION_CONTENT_SIZE, null);
        }
    }

    /**
     * Shortcut: no inline action, default text size, no action list.
     */
    public Notification getCustomNotification(int icon,
                                              int smallIcon, Bitmap largeIcon, int progress, long when, int flag,
                                              CharSequence tickerText,
                                              CharSequence contentTitle,
                                              CharSequence contentText,
                                              PendingIntent contentIntent, PendingIntent deleteIntent) {
        return this.getCustomNotification(icon, smallIcon, largeIcon, progress,
                when, flag, tickerText, contentTitle,
                contentText, contentIntent, deleteIntent, false, null, NOTIFICATION_CONTENT_SIZE, null);
    }

    /**
     * Large-image push for below API 26: the big view holds the image scaled to the screen width,
     * the collapsed view the small image.
     */
    private Notification getImageNotification(Bitmap bigImage,
                                              Bitmap smallImage, PendingIntent intent,
                                              PendingIntent dintent, CharSequence stitle,
                                              CharSequence stext) {

        Notification notification = new Notification();
        RemoteViews bigContentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_big_image);
        if (VersionUtils.hasNougat() && DataPref.getInstance(mContext).UseNotiFoldMode()) {
            notification.contentIntent = intent;
        }
        Matrix matrix = new Matrix();
        // Scales to screen width: a 720×360 image on a 1080-pixel-wide screen gets factor 1.5 and
        // becomes 1080×540.
        float factor = GlobalData.screenWidth * 1.0f / bigImage.getWidth();
        matrix.postScale(factor, factor);
        Bitmap bigBitmap = Bitmap.createBitmap(bigImage, 0, 0,
                bigImage.getWidth(), bigImage.getHeight(), matrix, true);
        bigContentView.setImageViewBitmap(R.id.big_image, bigBitmap);
        notification.bigContentView = bigContentView;
        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_small_image);
        view.setImageViewBitmap(R.id.small_image, smallImage);
        notification.contentView = view;
        notification.contentIntent = intent;
        notification.deleteIntent = dintent;
        // The block runs once. It makes the notification public with sound only when mobile data
        // is available or the UI was never launched, and the screen is on with no keyguard
        // restriction.
        if (VersionUtils.hasLollipop() && DataPref.getInstance(mContext).useFullScreenIntent()) {
            do {
                // 亮屏且未锁屏时公开显示
                try {
                    if (Connectivity.getInstance(mContext).isMobileAvailable()
                            || !MarketBaseActivity.hasUILaunched()) {
                        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                        // inKeyguardRestrictedInputMode is called through ReflectUtils. Any
                        // failure, including a null result unboxing, is caught and logged.
                        boolean isSceenOn = pm.isInteractive();
                        boolean locking = ReflectUtils.invoke(boolean.class, KeyguardManager.class,
                                "inKeyguardRestrictedInputMode", (Class<?>[]) null, km, (Object[]) null);
                        if (isSceenOn && !locking) {
                            notification.visibility = Notification.VISIBILITY_PUBLIC;
                            notification.defaults = Notification.DEFAULT_SOUND;
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.e(e);
                }
            } while (false);
        }
        // when is set 86,400,000 ms (one day) ahead of now.
        notification.when = (System.currentTimeMillis() + 24 * 60
                * 60 * 1000);
        notification.priority = Notification.PRIORITY_MAX;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.stat_logo;
        notification.tickerText = null;

        return notification;
    }

    /**
     * Builder form of getImageNotification for API 26+, posted on the given channel.
     */
    private Notification getImageNotificationWithBuilder(Bitmap bigImage,
                                                         Bitmap smallImage, PendingIntent intent,
                                                         PendingIntent dintent, CharSequence stitle,
                                                         CharSequence stext, String channelId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                channelId);
        RemoteViews bigContentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_big_image);
        Matrix matrix = new Matrix();
        float factor = GlobalData.screenWidth * 1.0f / bigImage.getWidth();
        matrix.postScale(factor, factor);
        Bitmap bigBitmap = Bitmap.createBitmap(bigImage, 0, 0,
                bigImage.getWidth(), bigImage.getHeight(), matrix, true);
        bigContentView.setImageViewBitmap(R.id.big_image, bigBitmap);
        builder.setCustomBigContentView(bigContentView);
        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_small_image);
        view.setImageViewBitmap(R.id.small_image, smallImage);
        builder.setContent(view);
        builder.setContentIntent(intent);
        builder.setDeleteIntent(dintent);
        if (VersionUtils.hasLollipop() && DataPref.getInstance(mContext).useFullScreenIntent()) {
            do {
                // 亮屏且未锁屏时公开显示
                try {
                    if (Connectivity.getInstance(mContext).isMobileAvailable()
                            || !MarketBaseActivity.hasUILaunched()) {
                        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isSceenOn = pm.isInteractive();
                        boolean locking = ReflectUtils.invoke(boolean.class, KeyguardManager.class,
                                "inKeyguardRestrictedInputMode", (Class<?>[]) null, km, (Object[]) null);
                        if (isSceenOn && !locking) {
                            builder.setDefaults(Notification.DEFAULT_SOUND);
                            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.e(e);
                }
            } while (false);
        }
        // setFullScreenIntent(intent, true) reuses the click intent as the full-screen intent, on
        // top of maximum priority and auto-cancel.
        builder.setWhen(System.currentTimeMillis() + 24 * 60 * 60 * 1000).setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true).setSmallIcon(R.drawable.stat_logo)
                .setFullScreenIntent(intent, true); // 设置悬浮显示
        return builder.build();
    }

    /**
     * Builds a notification titled DUMMY_TITLE, inflates its default content view and reads the
     * title's text colour. It looks up android.R.id.title first, then walks the tree for the
     * TextView showing the marker.
     */
    private int getNotificationColorInternal() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(DUMMY_TITLE);
        int id = android.R.id.title;
        // Needs a non-null contentView from the compat builder; if it is missing, the exception
        // reaches the constructor's Throwable catch.
        ViewGroup view = (ViewGroup) builder.build().contentView.apply(mContext, new FrameLayout(mContext));
        TextView title = (TextView) view.findViewById(id);
        if (title != null) {
            return title.getCurrentTextColor();
        } else {
            // The filter writes titleColor directly. If no TextView matches, the previous value
            // (0) is returned.
            iteratorView(view, new Filter() {
                @Override
                public void filter(View view) {
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        if (DUMMY_TITLE.equals(tv.getText().toString())) {
                            titleColor = tv.getCurrentTextColor();
                        }
                    }
                }
            });
            return titleColor;
        }
    }

    /**
     * Visits the node first, then its children depth-first, so every view in the tree is handed to
     * the filter.
     */
    private void iteratorView(View view, Filter filter) {
        if (view == null || filter == null) {
            return;
        }
        filter.filter(view);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                iteratorView(vg.getChildAt(i), filter);
            }
        }
    }

    /**
     * True when the probed title colour is far from black. White text, distance about 441.7, means
     * a dark bar; a titleColor of 0 gives false.
     */
    public boolean isDarkNotificationBar() {
        return !isColorSimilar(Color.BLACK, titleColor);
    }

    /**
     * rgb颜色欧几里得距离
     */
    public static boolean isColorSimilar(int color1, int color2) {
        // Alpha is forced to 0xFF so only RGB counts. Black against 0x555555 gives √(3·85²) ≈
        // 147.2, similar; against 0x808080 it gives ≈ 221.7, not similar.
        int b1 = 0xFF000000 | color1;
        int b2 = 0xFF000000 | color2;
        int red = Color.red(b1) - Color.red(b2);
        int green = Color.green(b1) - Color.green(b2);
        int blue = Color.blue(b1) - Color.blue(b2);
        double distance = Math.sqrt(red * red + green * green + blue * blue);
        return distance < COLOR_THESHOLD;
    }

    /**
     * Hand-built notification for API 16–25. The layout depends on the system property, the
     * title-colour preference and isDarkNotificationBar.
     */
    public Notification getCustomNotification(int icon,
                                              int smallIcon, Bitmap largeIcon, int progress, long when, int flag,
                                              CharSequence tickerText,
                                              CharSequence contentTitle,
                                              CharSequence contentText,
                                              PendingIntent contentIntent, PendingIntent deleteIntent, boolean isAction,
                                              NotificationAction notifyButton, int titleSize, List<NotificationAction> actions) {
        Notification notification = new Notification();
        notification.tickerText = StringUtils.getHighLightTextByHtml(
                tickerText, null);
        notification.icon = icon;
        notification.flags = flag;
        notification.deleteIntent = deleteIntent;
        notification.contentIntent = contentIntent;
        if (VersionUtils.hasNougat() && DataPref.getInstance(mContext).UseNotiFoldMode()) {
            notification.contentIntent = contentIntent;
        }
        RemoteViews notificationView = null;
        // A non-empty "ro.miui.ui.version.code" property selects the *_to_miui layouts; otherwise
        // the plain ones are used.
        String miui = SystemUtils.getSystemProperty("ro.miui.ui.version.code");
        DataPref instance = DataPref.getInstance(mContext);
        if (!TextUtils.isEmpty(miui)) {
            if (instance.isCloseNotifyTitleColor()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_to_miui);
            } else if (isDarkNotificationBar()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_to_miui_black);
            } else {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_to_miui_white);
            }
        } else {
            if (instance.isCloseNotifyTitleColor()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard);
            } else if (isDarkNotificationBar()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_black);
            } else {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_white);
            }
        }
        // Title and text pass through getHighLightTextByHtml before being set, as in the other
        // builders.
        notificationView.setImageViewBitmap(R.id.icon, largeIcon);
        CharSequence title = StringUtils.getHighLightTextByHtml(contentTitle);
        notificationView.setTextViewText(R.id.title, title);

        title = StringUtils.getHighLightTextByHtml(contentText);
        notificationView.setTextViewText(R.id.text, title);
        if (Build.VERSION.SDK_INT >= 16) {
            notificationView.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }
        // isAction with a button shows that button and hides the right icon and the time. isAction
        // with a null button changes no visibility. Without isAction the HH:mm time and right icon
        // show.
        if (isAction) {
            if (notifyButton != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    notificationView.setTextViewCompoundDrawables(R.id.action, 0, notifyButton.getIcon(), 0,
                            0);
                }
                notificationView.setTextViewText(R.id.action,
                        notifyButton.getTitle());
                notificationView.setOnClickPendingIntent(R.id.action,
                        notifyButton.getActionIntent());
                notificationView.setViewVisibility(R.id.action, View.VISIBLE);
                notificationView.setViewVisibility(R.id.right_icon,
                        View.GONE);
                notificationView.setViewVisibility(R.id.time,
                        View.GONE);
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            notificationView.setTextViewText(R.id.time, format.format(new Date(when)));
            notificationView.setViewVisibility(R.id.action, View.GONE);
            notificationView.setViewVisibility(R.id.time,
                    View.VISIBLE);
            notificationView.setViewVisibility(R.id.right_icon, View.VISIBLE);
        }

        // No expanded view is set here. makeButtons clones the collapsed view into one when
        // actions are supplied.
        notification.bigContentView = null;
        notification.contentView = notificationView;
        // 在通知栏增加操作按钮
        if (actions != null) {
            // Turns the actions into buttons inside the expanded view instead of system actions.
            makeButtons(notification, actions);
        }
        return notification;
    }

    // Only work with Android O above, 其他系统还是走原来的逻辑
    public Notification getCustomNotificationWithBuilder(int icon,
                                                         int smallIcon, Bitmap largeIcon, int progress, long when, int flag,
                                                         CharSequence tickerText,
                                                         CharSequence contentTitle,
                                                         CharSequence contentText,
                                                         PendingIntent contentIntent, PendingIntent deleteIntent, String channelID) {
        // Shortcut with no inline button, default text size and no actions.
        return getCustomNotificationWithBuilder(icon, smallIcon, largeIcon, progress, when, flag,
                tickerText, contentTitle, contentText, contentIntent, deleteIntent, false,
                null, NOTIFICATION_CONTENT_SIZE, null, channelID);
    }

    // Only work with Android O above, 其他系统还是走原来的逻辑
    public Notification getCustomNotificationWithBuilder(int icon,
                                                         int smallIcon, Bitmap largeIcon, int progress, long when, int flag,
                                                         CharSequence tickerText,
                                                         CharSequence contentTitle,
                                                         CharSequence contentText,
                                                         PendingIntent contentIntent, PendingIntent deleteIntent, boolean isAction,
                                                         NotificationAction notifyButton, int titleSize, List<NotificationAction> actions, final String channelID) {
        // Compat builder on the given channel. The layout choice and inline-button rules match
        // getCustomNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelID)
                .setTicker(StringUtils.getHighLightTextByHtml(tickerText, null))
                .setSmallIcon(icon)
                .setDeleteIntent(deleteIntent)
                .setContentIntent(contentIntent);

        // Flags are tested bit by bit here, so a combined value turns on both auto-cancel and
        // ongoing.
        if ((flag & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) {
            builder.setAutoCancel(true);
        }
        // Ongoing notifications also get an empty vibration and no sound, so progress refreshes
        // stay quiet on channels that allow sound.
        if ((flag & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT) {
            builder.setOngoing(true).setVibrate(new long[]{0}).setSound(null);
        }
        RemoteViews notificationView = null;
        String miui = SystemUtils.getSystemProperty("ro.miui.ui.version.code");
        DataPref instance = DataPref.getInstance(mContext);
        if (!TextUtils.isEmpty(miui)) {
            if (instance.isCloseNotifyTitleColor()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_to_miui);
            } else if (isDarkNotificationBar()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_to_miui_black);
            } else {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_to_miui_white);
            }
        } else {
            if (instance.isCloseNotifyTitleColor()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard);
            } else if (isDarkNotificationBar()) {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_black);
            } else {
                notificationView = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_standard_white);
            }
        }
        notificationView.setImageViewBitmap(R.id.icon, largeIcon);
        CharSequence title = StringUtils.getHighLightTextByHtml(contentTitle);
        notificationView.setTextViewText(R.id.title, title);

        title = StringUtils.getHighLightTextByHtml(contentText);
        notificationView.setTextViewText(R.id.text, title);
        if (Build.VERSION.SDK_INT >= 16) {
            notificationView.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }
        if (isAction) {
            if (notifyButton != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    notificationView.setTextViewCompoundDrawables(R.id.action, 0, notifyButton.getIcon(), 0,
                            0);
                }
                notificationView.setTextViewText(R.id.action,
                        notifyButton.getTitle());
                notificationView.setOnClickPendingIntent(R.id.action,
                        notifyButton.getActionIntent());
                notificationView.setViewVisibility(R.id.action, View.VISIBLE);
                notificationView.setViewVisibility(R.id.right_icon,
                        View.GONE);
                notificationView.setViewVisibility(R.id.time,
                        View.GONE);
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            notificationView.setTextViewText(R.id.time, format.format(new Date(when)));
            notificationView.setViewVisibility(R.id.action, View.GONE);
            notificationView.setViewVisibility(R.id.time,
                    View.VISIBLE);
            notificationView.setViewVisibility(R.id.right_icon, View.VISIBLE);
        }

        // 在通知栏增加操作按钮
        if (Build.VERSION.SDK_INT >= 16) {
            // Each action becomes a system NotificationCompat.Action. A failing one is logged and
            // skipped.
            if (builder != null && actions != null) {
                for (NotificationAction action : actions) {
                    try {
                        builder.addAction(new NotificationCompat.Action(action.getIcon(), action.getTitle(), action.getActionIntent()));
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
        // The custom view replaces only the collapsed content; an expanded view may be set on the
        // built notification afterwards.
        builder.setCustomContentView(notificationView);
        return builder.build();
    }

    /**
     * Sets an expanded view with icon, title, HH:mm of when and the long text. Below API 16 the
     * notification is returned unchanged.
     */
    private Notification makeBigTextNotification(Notification notification,
                                                 Bitmap icon, long when,
                                                 CharSequence title,
                                                 CharSequence bigText) {
        if (Build.VERSION.SDK_INT < 16) {
            LogUtils.e("can not makeBigTextNotification under api 16");
            return notification;
        }
        RemoteViews bigContentView = null;
        if (DataPref.getInstance(mContext).isCloseNotifyTitleColor()) {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_big_text);
        } else if (isDarkNotificationBar()) {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_big_text_black);
        } else {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_big_text_white);
        }
        bigContentView.setImageViewBitmap(R.id.icon, icon);
        CharSequence str = StringUtils.getHighLightTextByHtml(title);
        bigContentView.setTextViewText(R.id.title, str);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        bigContentView.setTextViewText(R.id.time, format.format(new Date(when)));
        str = StringUtils.getHighLightTextByHtml(bigText);
        bigContentView.setTextViewText(R.id.big_text, str);
        notification.bigContentView = bigContentView;

        return notification;
    }

    /**
     * Expanded view for the market update with version, size line and description. Below API 16
     * the notification is returned unchanged.
     */
    private Notification makeMarketUpdateNotification(Notification notification,
                                                      Bitmap icon, long when,
                                                      CharSequence title,
                                                      CharSequence versionInfo,
                                                      CharSequence sizeInfo,
                                                      CharSequence bigText) {
        if (Build.VERSION.SDK_INT < 16) {
            LogUtils.e("can not makeBigTextNotification under api 16");
            return notification;
        }
        RemoteViews bigContentView = null;
        if (DataPref.getInstance(mContext).isCloseNotifyTitleColor()) {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_market_update);
        } else if (isDarkNotificationBar()) {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_market_update_black);
        } else {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_market_update_white);
        }
        bigContentView.setImageViewBitmap(R.id.icon, icon);
        CharSequence str = StringUtils.getHighLightTextByHtml(title);
        bigContentView.setTextViewText(R.id.title, str);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        bigContentView.setTextViewText(R.id.time, format.format(new Date(when)));
        bigContentView.setTextViewText(R.id.appVersionCode, versionInfo);
        bigContentView.setTextViewText(R.id.appSize, sizeInfo);
        bigContentView.setTextViewText(R.id.big_text,
                StringUtils.getHighLightTextByHtml(bigText));
        notification.bigContentView = bigContentView;

        return notification;
    }

    /**
     * Expanded view with up to 3 progress rows. The "more" marker depends on the total count of
     * downloading ids, not on the rows shown.
     */
    private Notification makeDownloadingNotification(Notification notification,
                                                     Bitmap icon, String timeString,
                                                     CharSequence ticker,
                                                     CharSequence title,
                                                     List<Long> ids) {
        if (Build.VERSION.SDK_INT < 16) {
            LogUtils.e("can not makeDownloadingNotification under api 16");
            return notification;
        }
        DataPref dataPref = DataPref.getInstance(mContext);
        RemoteViews bigContentView = null;
        if (dataPref.isCloseNotifyTitleColor()) {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading);
        } else if (isDarkNotificationBar()) {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading_black);
        } else {
            bigContentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading_white);
        }
        bigContentView.setImageViewBitmap(R.id.icon, icon);
        CharSequence str = StringUtils.getHighLightTextByHtml(title);
        bigContentView.setTextViewText(R.id.title, str);
        bigContentView.setTextViewText(R.id.time, timeString);
        notification.bigContentView = bigContentView;
        // The row container is cleared first, so a refresh replaces rows instead of appending to
        // the old ones.
        bigContentView.removeAllViews(R.id.line2);
        RemoteViews itemLayout = null;
        if (dataPref.isCloseNotifyTitleColor()) {
            itemLayout = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading_item);
        } else if (isDarkNotificationBar()) {
            itemLayout = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading_item_black);
        } else {
            itemLayout = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading_item_white);
        }
        int i = 0;
        // i walks all ids and index counts rows. Only state-1 items get a row, so with states
        // [1,2,1,1,1] the rows are items 1, 3 and 4.
        for (int index = 0; i < ids.size() && index < 3; i++) {
            DownloadInfo downloadInfo = DownloadManager.getInstance(mContext)
                    .getDownloadInfo(ids.get(i).longValue());
            if (downloadInfo != null) {
                int state = downloadInfo.getDownloadState();
                if (1 == state) {
                    RemoteViews view = itemLayout.clone();
                    view.setImageViewBitmap(
                            R.id.icon,
                            getIconBitmap(downloadInfo.getIconUrl(), false));
                    view.setTextViewText(R.id.name, downloadInfo.getAppName());
                    // In delta mode the skipped part counts as done: appSize 100 MB, deltaSize 20
                    // MB and 10 MB downloaded gives (10+80)/100 = 90%.
                    long deltaSize = downloadInfo.isDeltaMode() ? (downloadInfo
                            .getAppSize() - downloadInfo.getDeltaSize()) : 0;
                    long increment = downloadInfo.getCurrentBytes()
                            + deltaSize;
                    int progress = (int) (((float) increment)
                            / downloadInfo.getAppSize() * 100);
                    view.setProgressBar(R.id.progress, 100, progress, false);
                    bigContentView.addView(R.id.line2, view);
                    index++;
                }
            }
        }

        // Four or more downloading ids show the "more" marker, even if some of them got no row.
        if (ids.size() > 3) {
            bigContentView.setViewVisibility(R.id.downloading_more, View.VISIBLE);
        } else {
            bigContentView.setViewVisibility(R.id.downloading_more, View.GONE);
        }

        // The divider is hidden, not removed, for zero or one download, so the layout keeps its
        // spacing.
        if (ids.size() <= 1) {
            bigContentView.setViewVisibility(R.id.action_divider,
                    View.INVISIBLE);
        } else {
            bigContentView.setViewVisibility(R.id.action_divider,
                    View.VISIBLE);
        }

        // The posting time is forced back to downloadWhen on every refresh.
        notification.priority = Notification.PRIORITY_MAX;
        notification.when = downloadWhen;

        return notification;
    }

    /**
     * Fills the R.id.icons strip of the collapsed view from an array packed from index 0, stopping
     * at the first null.
     */
    private Notification addIcons(Notification notification,
                                  Bitmap[] iconList) {
        // The strip is cleared before the version check, so below API 16 it ends up empty.
        notification.contentView.removeAllViews(R.id.icons);
        if (Build.VERSION.SDK_INT < 16) {
            LogUtils.e("can not addIcons to notification under api 16");
            return notification;
        }

        for (int i = 0; i < iconList.length; i++) {
            if (iconList[i] == null) {
                return notification;
            }
            RemoteViews view = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_app_icon);
            view.setImageViewBitmap(R.id.icon, iconList[i]);
            notification.contentView.addView(R.id.icons, view);
        }

        return notification;
    }

    /**
     * Shortcut with isAPK=false.
     */
    private Bitmap getIconBitmap(String url, boolean downloadIfNeeded) {
        return getIconBitmap(url, downloadIfNeeded, false);
    }

    /**
     * Search order: memory cache, then the APK file or the local file cache, then a download.
     * Cached and downloaded icons come back as scaled copies; an empty URL gives null; any other
     * failure gives the default downloading image.
     */
    private Bitmap getIconBitmap(String url, boolean downloadIfNeeded, boolean isAPK) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Memory hits are copied scaled to 48 dp, so the cached bitmap itself is never handed to a
        // RemoteViews.
        Drawable drawable = ImageMemCache.getIcon(url);
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Matrix matrix = scaleBitmap(bitmap);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        // APK icons come from LocalPackageManager and are returned unscaled.
        if (isAPK) {
            drawable = (Drawable) LocalPackageManager.showUninstallAPKIcon(mContext, url, true);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } else {
            final String iconUrl = url;
            final String hash = String.valueOf(iconUrl.hashCode());
            // The local cache key is the decimal hashCode of the URL, the same key used for the
            // download.
            drawable = AsyncImageLoader.loadLocalImage(mContext, hash, false);
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Matrix matrix = scaleBitmap(bitmap);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } else {
                // downloadIfNeeded=true waits for the download on the calling thread and keeps the
                // result in the memory cache.
                if (downloadIfNeeded) {
                    currentIconTask.add(url);
                    drawable = AsyncImageLoader.downloadImage(mContext,
                            hash, iconUrl, false);
                    currentIconTask.remove(url);
                    if (drawable != null && (drawable instanceof BitmapDrawable)) {
                        ImageMemCache.putIcon(url, drawable);
                        ImageMemCache.keepIcon(drawable);
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        Matrix matrix = scaleBitmap(bitmap);
                        return Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);
                    } else {
                        return BitmapFactory.decodeResource(getResources(),
                                R.drawable.notification_downloading_default);
                    }
                } else {
                    // Otherwise one background download per URL is started and the default image
                    // is returned now; a later call finds the icon in memory.
                    if (currentIconTask.add(url)) {
                        UnimportantTaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Drawable ret = AsyncImageLoader.downloadImage(mContext,
                                        hash, iconUrl, false);
                                NotiManager.this.currentIconTask.remove(iconUrl);
                                ImageMemCache.putIcon(iconUrl, ret);
                                ImageMemCache.keepIcon(ret);
                            }
                        });
                    }
                }
            }
        }
        // Reached when nothing usable was found. Callers that test for null still get an image
        // here.
        return BitmapFactory.decodeResource(getResources(),
                R.drawable.notification_downloading_default);
    }

    /**
     * Scale that maps the bitmap to 48 dp per side: at density 2.0 a 72×72 icon gets factor 96/72
     * ≈ 1.33 and becomes 96×96 pixels.
     */
    private Matrix scaleBitmap(Bitmap bitmap) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        Matrix matrix = new Matrix();
        try {
            int width = bitmap.getWidth() == 0 ? 1 : bitmap.getWidth();
            int height = bitmap.getHeight() == 0 ? 1 : bitmap.getHeight();
            // A zero width or height counts as 1, so the factor stays finite.
            matrix.setScale(48 * density / width, 48 * density / height);
        } catch (Exception e) {
            LogUtils.e(e);
            matrix.setScale(1, 1);
        }
        return matrix;
    }

    /**
     * Puts one button per action into the R.id.actions row of the expanded view, cloning the
     * collapsed view when there is no expanded view yet.
     */
    private Notification makeButtons(Notification notification,
                                     List<NotificationAction> actions) {
        if (Build.VERSION.SDK_INT < 16) {
            LogUtils.e("can not makeButtons in notification under api 16");
            return notification;
        }

        // The clone keeps the collapsed layout, so the expanded form is that layout with the
        // actions row made visible.
        if (notification.bigContentView == null) {
            notification.bigContentView = notification.contentView.clone();
        }

        RemoteViews button = notification.bigContentView;
        button.setViewVisibility(R.id.actions, View.VISIBLE);
        button.removeAllViews(R.id.actions);

        for (NotificationAction action : actions) {
            RemoteViews layout = null;
            if (DataPref.getInstance(mContext).isCloseNotifyTitleColor()) {
                layout = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_action);
            } else if (isDarkNotificationBar()) {
                layout = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_action_black);
            } else {
                layout = new RemoteViews(mContext.getPackageName(),
                        R.layout.notification_action_white);
            }
            // The action icon is set as the left compound drawable of the button text.
            layout.setTextViewCompoundDrawables(R.id.action0, action.getIcon(), 0, 0, 0);
            layout.setTextViewText(R.id.action0, action.getTitle());
            layout.setOnClickPendingIntent(R.id.action0,
                    action.getActionIntent());
            button.addView(R.id.actions, layout);
        }

        return notification;
    }

    /**
     * Each non-null list is posted item by item, gifts first, then new servers, then follows.
     */
    @Override
    public void onGamePushReceived(List<GiftPushInfo> giftPush, List<NewServerPushInfo> newServerPush, List<FollowAppPushInfo> followPush) {
        if (giftPush != null) {
            for (GiftPushInfo push : giftPush) {
                notifyGiftPushInfo(push);
            }
        }
        if (newServerPush != null) {
            for (NewServerPushInfo push : newServerPush) {
                notifyNewServicePushInfo(push);
            }
        }
        if (followPush != null) {
            for (FollowAppPushInfo push : followPush) {
                notifyFollowAppPushInfo(push);
            }
        }
    }

    /**
     * Opens GiftDetailActivity for the gift. Content intent and delete intent use the fixed
     * ID_GIFT while the notification uses a push id keyed "1"+pushId.
     */
    private void notifyGiftPushInfo(GiftPushInfo pInfo) {
        if (pInfo == null) {
            return;
        }

        LogUtils.i("notify Gift PushInfo!" + pInfo);

        Intent intent = new Intent();
        intent.setClass(mContext, GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.GIFT_ID_PUSH, pInfo.getGiftId() + "");
        intent.putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
        intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 0);

        // The prefix "1" keeps gift keys apart from ordinary push keys such as "0"+pushId.
        final int id = getPushNotificationId(String.valueOf(1) + pInfo.getPushId());
        String title = getResources().getString(R.string.notification_gift_title, pInfo.getAppName());
        String content = getResources().getString(R.string.notification_gift_desc, pInfo.getGiftName());
        PendingIntent pendIntent = getMainPendingIntent(0, 0, ID_GIFT,
                null, intent);
        Bitmap bmp = getIconBitmap(pInfo.getIconUrl(), true);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    R.drawable.ic_stat_apk,
                    R.drawable.ic_notification_right_icon,
                    bmp,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    title,
                    title,
                    content,
                    pendIntent, getDeleteIntent(ID_GIFT), null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        title,
                        content,
                        pendIntent, getDeleteIntent(ID_GIFT), CHANNEL_ID_PUSH);
            } else {
                notification = getCustomNotification(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        title,
                        content,
                        pendIntent, getDeleteIntent(ID_GIFT));
            }
        }
        notify(id, notification);
    }

    /**
     * Only server types 1 and 2 produce a notification; any other type returns before an intent is
     * built.
     */
    public void notifyNewServicePushInfo(NewServerPushInfo pInfo) {
        if (pInfo == null) {
            return;
        }
        LogUtils.i("notify New Server PushInfo!" + pInfo.getPushId());

        Intent intent = new Intent(mContext, AppDetailsActivity.class);
        AppInfo app = new AppInfo();
        app.setAppName(pInfo.getAppName());
        app.setPackageName(pInfo.getPackageName());
        app.setPushInfo(pInfo.getPackageName());
        intent.putExtra("EXTRA_DATA", app);
        intent.putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
        intent.putExtra("EXTRA_DATA_TYPE", 4);
        final int id = getPushNotificationId(String.valueOf(2)
                + pInfo.getPushId());
        String title = null;
        String content = null;
        // Type 1 uses the "new" title and description strings, type 2 the "test" ones.
        switch (pInfo.getServerType()) {
            case 1:
                content = getResources().getString(R.string.notification_ns_desc_new,
                        pInfo.getAppName());
                title = getResources().getString(R.string.notification_ns_title_new,
                        pInfo.getAppName());
                break;
            case 2:
                content = getResources().getString(R.string.notification_ns_desc_test,
                        pInfo.getAppName());
                title = getResources().getString(R.string.notification_ns_title_test,
                        pInfo.getAppName());
                break;
            default:
                return;
        }
        PendingIntent pendIntent = getMainPendingIntent(0, 0, ID_NEW_SERVER,
                null, intent);
        Bitmap bmp = getIconBitmap(pInfo.getIconUrl(), true);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    R.drawable.ic_stat_apk,
                    R.drawable.ic_notification_right_icon,
                    bmp,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    title,
                    title,
                    content,
                    pendIntent, getDeleteIntent(ID_NEW_SERVER), null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        title,
                        content,
                        pendIntent, getDeleteIntent(ID_NEW_SERVER), CHANNEL_ID_PUSH);
            } else {
                notification = getCustomNotification(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        title,
                        content,
                        pendIntent, getDeleteIntent(ID_NEW_SERVER));
            }
        }
        notify(id, notification);
    }

    /**
     * Opens the app's details with auto-download set and operation type 11, which also attaches
     * the AppInfo for launching after install.
     */
    @Deprecated
    public void notifySubscribe(AppInfo app) {
        if (app == null) {
            return;
        }
        LogUtils.i("notify Subscribe App! " + app.getAppName());

        Intent intent = new Intent(mContext, AppDetailsActivity.class);
        intent.putExtra("EXTRA_DATA", app);
        intent.putExtra("EXTRA_DATA_ADS_TYPE", 13);
        intent.putExtra("EXTRA_DATA_TYPE", 4);
        intent.putExtra("EXTRA_AUTODOWN", 1);
        // Keyed by package name plus "_subscribe", so repeated calls for one app reuse a single
        // notification.
        final int id = getPushNotificationId(app.getPackageName() + "_subscribe");
        app.setAnalysisPath("131098");
        String title = getResources().getString(R.string.notification_subcribe_app_title, app.getAppName());
        String content = getResources().getString(R.string.notification_subcribe_app_desc);
        PendingIntent pendIntent = getMainPendingIntent(0, 0, ID_NEW_SERVER,
                null, intent, 11, app);
        Bitmap bmp = getIconBitmap(app.getIconUrl(), true);
        // getIconBitmap returns null only for an empty icon URL, so this return effectively
        // requires a URL.
        if (bmp == null) {
            LogUtils.e("subcribe noti icon is null!");
            return;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    R.drawable.ic_stat_apk,
                    R.drawable.ic_notification_right_icon,
                    bmp,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    title,
                    title,
                    content,
                    pendIntent, getDeleteIntent(ID_NEW_SERVER), null);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        title,
                        content,
                        pendIntent, getDeleteIntent(ID_NEW_SERVER), CHANNEL_ID_OTHER);
            } else {
                notification = getCustomNotification(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        title,
                        content,
                        pendIntent, getDeleteIntent(ID_NEW_SERVER));
            }
        }
        notify(id, notification);
    }

    /**
     * Follow types 1–4 each build their own target intent; any other type returns without posting.
     */
    public void notifyFollowAppPushInfo(FollowAppPushInfo pInfo) {
        if (pInfo == null) {
            return;
        }
        LogUtils.i("notify Follow App PushInfo!" + pInfo.getPushId());

        Intent intent = null;
        String desc = null;
        switch (pInfo.getFollowPushType()) {
            case 1:// 动态
                desc = getResources()
                        .getString(R.string.notification_follow_app_desc_action,
                                pInfo.getAppName());
                intent = new Intent(mContext, AppDetailsActivity.class);
                AppInfo app = new AppInfo();
                app.setAppName(pInfo.getAppName());
                app.setPackageName(pInfo.getPkg());
                app.setPushInfo(pInfo.getPkg());
                intent.putExtra("EXTRA_DATA", app);
                intent.putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
                intent.putExtra("EXTRA_DATA_TYPE", 8);
                break;
            case 2:// 礼包
                desc = getResources()
                        .getString(R.string.notification_follow_app_desc_gift,
                                pInfo.getAppName());
                GiftInfo gift = new GiftInfo();
                gift.setGameName(pInfo.getAppName());
                gift.setGamePkg(pInfo.getPkg());
                intent = new Intent(mContext, GiftMoreActivity.class);
                intent.putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
                intent.putExtra("EXTRA_REQUST_TYPE", 1);
                intent.putExtra("EXTRA_DATA", gift);
                break;
            case 3:// 测试
                desc = getResources()
                        .getString(
                                R.string.notification_follow_app_desc_test_server,
                                pInfo.getAppName());
                intent = new Intent(mContext, AppDetailsActivity.class);
                AppInfo app2 = new AppInfo();
                app2.setAppName(pInfo.getAppName());
                app2.setPackageName(pInfo.getPkg());
                app2.setPushInfo(pInfo.getPkg());
                intent.putExtra("EXTRA_DATA", app2);
                intent.putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
                intent.putExtra("EXTRA_DATA_TYPE", 9);
                break;
            case 4:// 开服
                desc = getResources()
                        .getString(R.string.notification_follow_app_desc_new_server,
                                pInfo.getAppName());
                intent = new Intent(mContext, AppDetailsActivity.class);
                AppInfo app3 = new AppInfo();
                app3.setAppName(pInfo.getAppName());
                app3.setPackageName(pInfo.getPkg());
                app3.setPushInfo(pInfo.getPkg());
                intent.putExtra("EXTRA_DATA", app3);
                intent.putExtra("EXTRA_PUSH_ID", pInfo.getPushId());
                intent.putExtra("EXTRA_DATA_TYPE", 10);
                break;
            default:
                return;
        }

        // The key is "4", then the follow type, then the push id: type 1 with push id 23 gives
        // "4123".
        final int id = getPushNotificationId(String.valueOf(4)
                + pInfo.getFollowPushType() + pInfo.getPushId());
        String title = getResources().getString(R.string.notification_follow_app_title, pInfo.getAppName());
        PendingIntent pendIntent = getMainPendingIntent(
                0, 0,
                ID_FOLLOW_APP, null, intent);
        Bitmap bmp = getIconBitmap(pInfo.getIconUrl(), true);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = getSystemNotification(
                    R.drawable.ic_stat_apk,
                    R.drawable.ic_notification_right_icon,
                    bmp,
                    -1,
                    System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL,
                    title,
                    pInfo.getAppName(),
                    desc,
                    pendIntent, getDeleteIntent(ID_FOLLOW_APP), null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android8.0
                notification = getCustomNotificationWithBuilder(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        pInfo.getAppName(),
                        desc,
                        pendIntent, getDeleteIntent(ID_FOLLOW_APP), CHANNEL_ID_PUSH);
            } else {
                notification = getCustomNotification(
                        R.drawable.ic_stat_apk,
                        R.drawable.ic_notification_right_icon,
                        bmp,
                        -1,
                        System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL,
                        title,
                        pInfo.getAppName(),
                        desc,
                        pendIntent, getDeleteIntent(ID_FOLLOW_APP));
            }
        }
        notify(id, notification);
    }

    /**
     * Shows posting progress. Below API 14 it uses the reflected path; otherwise it builds a
     * compat notification and then updates the progress views in place.
     */
    public void notifyPosting(SendPostProgressInfo pInfo) {
        if (versionLessThan14()) {
            notifyPostingLowVersion(pInfo);
            return;
        }

        int id = pInfo.getNotifyId();

        long now = System.currentTimeMillis();
        // Throttled per id: a refresh less than NOTIFY_FREQUENCY after the last accepted one is
        // dropped.
        long lastUpdateNotificationTime = mLastUpdateNotificationTimes.get(id, 0l);
        if (now - lastUpdateNotificationTime < NOTIFY_FREQUENCY) {
            return;
        }
        mLastUpdateNotificationTimes.put(id, now);

        Notification notification = mNotifications.get(id);
        // A new notification is built when none is stored for the id or its iconLevel is above 2;
        // otherwise the stored one is updated.
        if (notification == null || notification.iconLevel > 2) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

            String[] strings = new String[2];
            fillDownloadingNotificationContent(strings, pInfo);
            String ticker = strings[0];

            int icon = R.drawable.stat_logo;
            mBuilder.setSmallIcon(icon);
            mBuilder.setTicker(ticker);
            mBuilder.setWhen(System.currentTimeMillis());

            mBuilder.setContent(getRemoteViews(id, pInfo));
            notification = mBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notify(id, notification);
        } else {
            // Updates the stored notification's content view in place and posts it again under the
            // same id.
            int progress = computeProgress(pInfo);
            notification.contentView.setProgressBar(R.id.notify_download_progress, 100, progress, false);
            notification.contentView.setTextViewText(R.id.notify_download_percent, progress + "%");
            notify(id, notification);
        }
    }

    /**
     * Integer percentage capped at 100: 350 of 1000 gives 35, and a size of 0 or less gives 0.
     */
    private int computeProgress(SendPostProgressInfo pInfo) {
        int progress = pInfo.getAppSize() > 0 ? 100 * pInfo.getCurrentSize() / pInfo.getAppSize() : 0;
        progress = Math.min(progress, 100);
        return progress;
    }

    /**
     * Layout variant follows the title-colour preference and isDarkNotificationBar, like the other
     * custom layouts.
     */
    private RemoteViews getRemoteViews(int id, SendPostProgressInfo pInfo) {
        int layoutId;
        if (DataPref.getInstance(mContext).isCloseNotifyTitleColor()) {
            layoutId = R.layout.notify_remote_downloading;
        } else if (isDarkNotificationBar()) {
            layoutId = R.layout.notify_remote_downloading_black;
        } else {
            layoutId = R.layout.notify_remote_downloading_white;
        }
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);
        rv.setImageViewBitmap(R.id.icon, getNotificationIcon());
        rv.setTextViewText(R.id.notify_download_title, pInfo.getAppName());
        return rv;
    }

    /**
     * Path for API < 14 that posts a progress notification through getSystemNotification.
     */
    private void notifyPostingLowVersion(SendPostProgressInfo pInfo) {
        Resources res = getResources();
        if (res == null) {
            return;
        }

        int id = pInfo.getNotifyId();
        String[] strings = new String[2];
        fillDownloadingNotificationContent(strings, pInfo);
        Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        // Parses the "NN%" text back to a number by dropping the trailing '%': "35%" gives 35.
        int progress = Integer.parseInt(strings[1].subSequence(0, strings[1].length() - 1).toString());
        if (progress > 100) {
            progress = 100;
        }
        String ticker = strings[0];

        // As with the downloading notification, downloadWhen changes only when nothing is stored
        // for this id.
        Notification notification = mNotifications.get(id);
        if (notification == null) {
            downloadWhen = System.currentTimeMillis();
        }

        long when = downloadWhen;
        String title = pInfo.getAppName();
        String content = progress + "%";
        // A broadcast for action "nothing" serves as the content intent, so the click has an
        // intent to fire.
        Intent emptyIntent = new Intent("nothing");
        PendingIntent emptyPendingIntent = PendingIntent.getBroadcast(mContext, id, emptyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notify(id,
                getSystemNotification(
                        R.drawable.ic_launcher,
                        R.drawable.ic_launcher,
                        icon,
                        progress,
                        when,
                        Notification.FLAG_ONGOING_EVENT,
                        ticker,
                        title,
                        content,
                        emptyPendingIntent, null,
                        null));
    }

    /**
     * Fills contents[0] with the app name and contents[1] with an integer percentage followed by
     * '%'; an array not of length 2 is left untouched.
     */
    private void fillDownloadingNotificationContent(CharSequence[] contents,
                                                    SendPostProgressInfo pInfo) {
        if (contents == null || contents.length != 2) {
            return;
        }

        StringBuilder nameSB = new StringBuilder();
        StringBuilder progressSB = new StringBuilder(4);

        nameSB.append(pInfo.getAppName());

        int appSize = pInfo.getAppSize();
        int currentSize = pInfo.getCurrentSize();
        // The division is done in int before widening: 1 of 3 gives 33, and a size of 0 gives 0.
        long progress = appSize > 0 ? 100 * currentSize / appSize : 0;

        contents[0] = nameSB.toString();
        contents[1] = progressSB.append(progress).append('%').toString();
    }

    private boolean versionLessThan14() {
        return Build.VERSION.SDK_INT < 14;
    }

    /**
     * Callback used by iteratorView to visit every view in an inflated tree.
     */
    private interface Filter {
        void filter(View view);
    }
}
