/*
 * Builds, posts, tracks and cancels the app's status-bar notifications: active, finished and
 * failed downloads, install completion, app and self updates, several kinds of server pushes, and
 * a separate progress display fed by DownloadProgress. The singleton attaches itself to app,
 * download, install and push callbacks in registerListeners, and most callbacks rebuild the
 * affected notification from the managers' current state instead of patching it. Each notify call
 * in the class goes through postNotification, which records the id in activeNotifyIds and
 * activeNotifications and persists the id set; later cancel and refresh decisions read that shared
 * state. Ids come from fixed constants or from three counters that start in separate ranges. The
 * build path depends on the API level: reflective Notification.Builder below 16, hand-made
 * RemoteViews from 16, NotificationCompat with channels from 26.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.v4.R;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketReceiver;
import com.priravan.market.app.MarketService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.ActionPushInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppPushInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BulletinPushInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.model.SubjectPushInfo;
import com.priravan.market.model.WebPushInfo;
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
import com.priravan.market.control.DownloadManager;

/**
 * Implements the app-update, package, download, install and push listener interfaces so one object
 * reacts to all of those sources; no callback arrives until registerListeners has attached it.
 */
@SuppressLint("NewApi")
public class AppNotificationManager implements AppManager.AppUpdateListener, AppManager.UpdateStateListener,
		AppManager.PackageChangeListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
		GamePushManager.PushResultListener, PushManager2.PushObserver {
	/**
	 * Process-wide singleton made by the first getInstance call; the Context given on that first
	 * call is kept for the object's whole life.
	 */
	private static AppNotificationManager instance;

	/**
	 * Next id for a per-download notification. getDownloadNotifyId counts it up from 0 and starts
	 * over at 0 once it reaches 65535, which keeps download ids below the push range.
	 */
	private static int downloadNotifyCounter;
	/**
	 * Next id for string-keyed push notifications, starting at PUSH_NOTIFY_ID_START so push ids
	 * sit above download ids and below the fixed message ids that begin at 131072.
	 */
	private static int pushNotifyCounter = 65535;
	private static final int PUSH_NOTIFY_ID_START = 65535;

	/**
	 * Next id for notifications keyed by a numeric push id, starting at PUSH_LONG_NOTIFY_ID_START,
	 * above every fixed message id.
	 */
	private static int pushLongNotifyCounter = 196607;
	private static final int PUSH_LONG_NOTIFY_ID_START = 196607;

	// msg notification ID
	private static final int UPDATE_SIMPLE_NOTIFY_ID = 131072;
	/**
	 * Unlike the other fixed ids, this one is checked by postNotification and the cancel methods
	 * to keep updateNotificationShown in step, and many callbacks refresh the update summary only
	 * while this id is in activeNotifyIds.
	 */
	private static final int UPDATE_NOTIFY_ID = 131073;
	/**
	 * Also handed to DaemonService as the foreground notification id, so the downloading
	 * notification and the foreground service use one slot.
	 */
	private static final int DOWNLOADING_NOTIFY_ID = 131074;
	private static final int DOWNLOADED_NOTIFY_ID = 131077;
	private static final int DOWNLOAD_FAILED_NOTIFY_ID = 131078;
	private static final int NEW_GIFT_NOTIFY_ID = 131079;
	private static final int NEW_SERVER_NOTIFY_ID = 131080;
	private static final int NEW_FOLLOW_APP_NOTIFY_ID = 131081;

	/**
	 * Compared with DownloadInfo.getVersionCode() throughout: the silent-update checks require
	 * this value, and notifyAppUpdatePush and refreshDownloadedNotification pick their button or
	 * ticker text from it.
	 */
	private static final int KSI_VALUE = 5;
	/**
	 * Bit in launchSetting meaning "show the target now instead of posting": buildPushIntent and
	 * getLaunchIntent act on it at once and the push methods return before building anything. For
	 * example 0x80 or 0x180 carry the bit, while 256 (0x100) and 1, used by notifyPush, do not.
	 */
	private static final int SETTING_SHOW_ACTIVITY = 0x80;

	/**
	 * Channel ids registered in the constructor on API 26+ and named again by each
	 * createChannelNotification call; on those versions a notification for an unregistered channel
	 * id is not shown, so a new channel must be added in both places.
	 */
	private static final String DEFAULT_CHANNEL_DOWNLOADING = "azChannel_downloading";
	private static final String DEFAULT_CHANNEL_DOWNLOADED = "azChannel_downloaded";
	private static final String DEFAULT_CHANNEL_APK_INSTALL = "azChannel_install";
	private static final String DEFAULT_CHANNEL_SERVICE_RUN = "azChannel_servicerun";
	private static final String DEFAULT_CHANNEL_OTHER = "azChannel_other";
	private static final String DEFAULT_CHANNEL_PUSH = "azChannel_push";

	/**
	 * Callback that visitTree calls once per view, parent before children; detectTitleTextColor
	 * uses it to search for the title TextView.
	 */
	interface ViewVisitor {
		void visit(View v);
	}

	/**
	 * Reflective Notification.Builder from the most recent createReflectiveNotification call;
	 * createNotificationViews also applies actions through this shared object, so its value
	 * depends on which build ran last.
	 */
	private Object notificationBuilder;
	/**
	 * Time shown on the downloading notification; it is reset only when no downloading
	 * notification is tracked, so it keeps the start of the current batch across refreshes.
	 */
	private long downloadStartTime;
	/**
	 * Time of the first showing of the update summary; notifyAppUpdate sets it only when no update
	 * notification is tracked, so later refreshes keep the original time.
	 */
	private long updateStartTime;
	/**
	 * App icon decoded on first use by getDefaultBitmap and reused afterwards.
	 */
	private Bitmap defaultIcon;
	/**
	 * URLs whose network load is under way; loadBitmapWithFallback uses it so a background load
	 * for one URL is queued at most once at a time.
	 */
	private Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Serializes the background update-summary builds in postUpdateNotification so overlapping
	 * refreshes sort and post one after another.
	 */
	private Object updateLock = new Object();
	/**
	 * Cached updatable apps, replaced by refreshAppUpdateCount; containsUpdatePackage reads this
	 * cache rather than asking AppManager again.
	 */
	private List<AppUpdateInfo> updatableApps = new ArrayList<AppUpdateInfo>();
	/**
	 * True from the first post of UPDATE_NOTIFY_ID until it is cancelled or cleared, so the update
	 * display event is recorded once per showing.
	 */
	boolean updateNotificationShown = false;
	/**
	 * Marker title put into a throwaway notification by detectTitleTextColor, which then finds the
	 * system title TextView by this text.
	 */
	private String defaultTitle = "DUMMY_TITLE";

	private Context context;
	/**
	 * Can be null if the system service lookup fails; the post and cancel paths check it before
	 * use.
	 */
	private NotificationManager notificationManager;
	/**
	 * Download id to the notification id from getDownloadNotifyId, so repeated calls for one
	 * download reuse one slot; clearIdMaps also locks on this map.
	 */
	private HashMap<Long, Integer> downloadNotifyIds;
	/**
	 * String key to push notification id; callers prefix keys per push kind ("0", "1", "2", or "4"
	 * plus a type) so kinds with equal numeric ids get different entries.
	 */
	private HashMap<String, Integer> pushNotifyIdsByKey;
	/**
	 * Numeric push id to notification id for app-update pushes, so the notification and both of
	 * its PendingIntents agree on one id.
	 */
	private HashMap<Long, Integer> pushNotifyIdsByLongKey;
	/**
	 * Package name to update-push notification id, filled by getPackageNotifyId so
	 * onPackageChanged and onPackageStateChanged can cancel that notification when the package
	 * changes.
	 */
	private HashMap<String, Integer> packageNotifyIds;
	/**
	 * Package name to install-complete notification id, filled by notifyInstallComplete and
	 * emptied entry by entry in removeNotificationFor.
	 */
	private HashMap<String, Integer> packageNotifyIdsByName;
	/**
	 * Ids believed to be on screen. A synchronized set because callbacks and background tasks
	 * touch it; most changes are followed by persisting it through AppPrefs so
	 * cancelListedNotifications can clear leftovers in a later run.
	 */
	private Set<Integer> activeNotifyIds;
	/**
	 * The posted Notification per id, kept so later updates can find and modify it (download
	 * progress reuses it in place); guarded by synchronizing on this array.
	 */
	private SparseArray<Notification> activeNotifications;
	/**
	 * Last progress post time per id, used to throttle notifyDownloadProgress to one post per
	 * second per id.
	 */
	private SparseArray<Long> lastProgressTime;

	/**
	 * The Builder class in API 14 and above
	 */
	private Class builderClass;
	/**
	 * Methods of the Builder class in API >= 14
	 */
	private Method setSmallIconMethod;
	private Method setLargeIconMethod;
	private Method setTickerMethod;
	private Method setWhenMethod;
	private Method setOngoingMethod;
	private Method setAutoCancelMethod;
	private Method setContentTextMethod;
	private Method setContentTitleMethod;
	private Method setProgressMethod;
	private Method setContentIntentMethod;
	private Method setDeleteIntentMethod;
	private Method getNotificationMethod;
	/**
	 * Notification.Builder(Context) constructor; it stays null on API 26+ and below 14, and
	 * createReflectiveNotification then ends up in its plain Notification path.
	 */
	private Constructor builderConstructor;
	/**
	 * Resolved only from API 16, where Notification.Builder has addAction; it stays null below
	 * that.
	 */
	private Method addActionMethod;

	/**
	 * Title text colour of the system notification, detected once in the constructor; it stays 0
	 * if detection throws, which isSimilarColor treats as black after forcing full alpha.
	 */
	private int defaultTextColor;

	/**
	 * On API 26+ registers six channels; on API 14 to 25 looks up Notification.Builder and its
	 * setters by reflection instead. Reflection failures are only logged and leave the Method
	 * fields null. The title colour is detected last, in its own try.
	 */
	@TargetApi(26)
	private AppNotificationManager(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotifyIds = new HashMap<>(8);
		pushNotifyIdsByKey = new HashMap<>(4);
		pushNotifyIdsByLongKey = new HashMap<>();
		packageNotifyIds = new HashMap<>();
		packageNotifyIdsByName = new HashMap<String, Integer>(8);
		activeNotifyIds = Collections.synchronizedSet(new HashSet<Integer>(8));
		activeNotifications = new SparseArray<Notification>(8);
		lastProgressTime = new SparseArray<Long>(3);

		if (Build.VERSION.SDK_INT >= 26) {
			//通知渠道，正在下载
			NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_DOWNLOADING, "下载中", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("显示下载过程及进度");
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			// The single-zero vibration pattern, together with disabled vibration, lights and a
			// null sound, keeps the frequent progress refreshes on this channel silent.
			notificationChannel.setVibrationPattern(new long[]{0});
			notificationChannel.setSound(null, null);
			notificationManager.createNotificationChannel(notificationChannel);

			//通知渠道，下载其他状态
			notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_DOWNLOADED, "下载", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("下载其他状态");
			notificationManager.createNotificationChannel(notificationChannel);

			//通知渠道，各种推送
			notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_PUSH, "推送", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("几种推送");
			notificationManager.createNotificationChannel(notificationChannel);

			//通知渠道，安装完成提示
			notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_APK_INSTALL, "安装", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription("安装完成提示");
			notificationManager.createNotificationChannel(notificationChannel);

			//通知渠道，服务
			notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_SERVICE_RUN, "服务", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setSound(null, null);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setVibrationPattern(new long[]{0});
			notificationChannel.setDescription("服务临时运行");
			notificationManager.createNotificationChannel(notificationChannel);

			//通知渠道，其他
			notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_OTHER, "其他", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription("更新等其他通知");
			notificationManager.createNotificationChannel(notificationChannel);

		} else if (Build.VERSION.SDK_INT >= 14) {
			try {
				builderClass = Class.forName("android.app.Notification$Builder");
				if (builderClass != null) {
					// The two-int overload takes an icon resource and an icon level;
					// createReflectiveNotification always passes level 0.
					setSmallIconMethod = builderClass.getMethod("setSmallIcon", int.class, int.class);
					setLargeIconMethod = builderClass.getMethod("setLargeIcon", Bitmap.class);

					setTickerMethod = builderClass.getMethod("setTicker", CharSequence.class);
					setWhenMethod = builderClass.getMethod("setWhen", long.class);
					setOngoingMethod = builderClass.getMethod("setOngoing", boolean.class);
					setAutoCancelMethod = builderClass.getMethod("setAutoCancel", boolean.class);
					setContentTextMethod = builderClass.getMethod("setContentText", CharSequence.class);
					setContentTitleMethod = builderClass.getMethod("setContentTitle", CharSequence.class);
					setProgressMethod = builderClass.getMethod("setProgress", int.class, int.class, boolean.class);

					setContentIntentMethod = builderClass.getMethod("setContentIntent", PendingIntent.class);
					setDeleteIntentMethod = builderClass.getMethod("setDeleteIntent", PendingIntent.class);
					getNotificationMethod = builderClass.getMethod("getNotification");

					builderConstructor = builderClass.getConstructor(Context.class);

					// addAction is looked up only from API 16; below that addActionMethod remains
					// null.
					if (Build.VERSION.SDK_INT >= 16) {
						addActionMethod = builderClass.getMethod("addAction", int.class, CharSequence.class,
								PendingIntent.class);
					}
				} else {
					Logger.error("classBuilder is null!");
				}
			} catch (ClassNotFoundException e) {
				Logger.exception(e);
			} catch (NoSuchMethodException e) {
				Logger.exception(e);
			} catch (IllegalArgumentException e) {
				Logger.exception(e);
			}
		}

		// Guarded on its own because it inflates real views; a failure here must not abort
		// construction of the singleton.
		try {
			defaultTextColor = detectTitleTextColor();
		} catch (Throwable err) {
			Logger.exception(err);
		}
	}

	/**
	 * Lazy singleton; synchronized so two threads calling at once cannot create two instances with
	 * separate counters and tracking state.
	 */
	public static synchronized AppNotificationManager getInstance(Context c) {
		if (instance == null) {
			instance = new AppNotificationManager(c);
		}
		return instance;
	}

	/**
	 * Attaches this instance to every event source; until this runs, download, package and push
	 * events do not reach the class. The push observer is registered under the key KEY_AD_PUSH.
	 */
	public void registerListeners() {
		AppManager.getInstance(context).addAppUpdateListener(this);
		AppManager.getInstance(context).addPackageChangeListener(this);
		AppManager.getInstance(context).addUpdateStateListener(this);
		DownloadManager.getInstance(context).registerDownloadObserver(this);
		DownloadManager.getInstance(context).registerInstallObserver(this);
		PushManager2.getInstance(context).registerPushObserver("KEY_AD_PUSH", this);
		GamePushManager.getInstance(context).scheduleSubscribeAlarm(this);
	}

	/**
	 * Decodes the app-icon resource once; later calls return the same Bitmap object.
	 */
	private Bitmap getDefaultBitmap() {
		if (defaultIcon == null) {
			defaultIcon = BitmapFactory.decodeResource(getResources3(), 2131231424);
		}
		return defaultIcon;
	}

	/**
	 * Central post path. A null notification is ignored, which matters because
	 * createPushNotification returns null while big images load. The id and Notification are
	 * recorded and the id set persisted before notify, so the id stays tracked even if notify
	 * throws, since that exception is only logged.
	 */
	private void postNotification(int id, Notification notification) {
		if (notification == null) {
			return;
		}
		activeNotifyIds.add(id);
		synchronized (activeNotifications) {
			activeNotifications.put(id, notification);
			AppPrefs.getInstance(context).setNotificationIds(activeNotifyIds);
		}
		try {
			if (notificationManager != null) {
				notificationManager.notify(id, notification);
			}
		} catch (Exception e) {
			Logger.exception(e);
		}
		// Records NOTIFY_APP_UPDATE once per showing; cancelNotification, removeNotification and
		// clearAllNotifications reset the flag.
		if (!updateNotificationShown && id == UPDATE_NOTIFY_ID) {
			EventLogger.getInstance(context).record("NOTIFY_APP_UPDATE", 1);
			updateNotificationShown = true;
		}
	}

	/**
	 * Cancels the system notification, then drops the id from tracking and re-persists only when
	 * it was tracked; for an unknown id this is just a system cancel.
	 */
	public void cancelNotification(int id) {
		if (notificationManager != null) {
			try {
				notificationManager.cancel(id);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
		boolean remove = activeNotifyIds.remove(id);
		if (remove) {
			synchronized (activeNotifications) {
				activeNotifications.remove(id);
				AppPrefs.getInstance(context).setNotificationIds(activeNotifyIds);
			}
			if (id == UPDATE_NOTIFY_ID) {
				updateNotificationShown = false;
			}
		}
	}

	/**
	 * Same bookkeeping as cancelNotification without a system cancel, so a notification still on
	 * screen stays there but is no longer tracked.
	 */
	public void removeNotification(int id) {
		boolean remove = activeNotifyIds.remove(id);
		if (remove) {
			synchronized (activeNotifications) {
				activeNotifications.remove(id);
				AppPrefs.getInstance(context).setNotificationIds(activeNotifyIds);
			}
			if (id == UPDATE_NOTIFY_ID) {
				updateNotificationShown = false;
			}
		}
	}

	/**
	 * Cancels every tracked id of any kind, download and update ids as well as pushes, then
	 * empties both tracking structures and persists the empty set; with nothing tracked it does
	 * nothing.
	 */
	private void cancelPushNotifications() {
		if (activeNotifyIds.size() > 0) {
			for (Integer allIds : activeNotifyIds) {
				if (notificationManager != null) {
					notificationManager.cancel(allIds);
				}
			}
			activeNotifyIds.clear();
			synchronized (activeNotifications) {
				activeNotifications.clear();
				AppPrefs.getInstance(context).setNotificationIds(activeNotifyIds);
			}
		}
	}

	/**
	 * Forgets all tracking and resets updateNotificationShown without cancelling anything in the
	 * system.
	 */
	public void clearAllNotifications() {
		if (activeNotifyIds.size() > 0) {
			activeNotifyIds.clear();
			synchronized (activeNotifications) {
				activeNotifications.clear();
				AppPrefs.getInstance(context).setNotificationIds(activeNotifyIds);
			}
			updateNotificationShown = false;
		}
	}

	private Resources getResources3() {
		return context.getResources();
	}

	/**
	 * Returns the cached id for this download or allocates the next counter value; the method is
	 * synchronized on the instance and also locks the map that clearIdMaps locks.
	 */
	private synchronized int getDownloadNotifyId(long downloadId) {
		synchronized (downloadNotifyIds) {
			Integer notifyId = downloadNotifyIds.get(downloadId);
			if (notifyId != null) {
				return notifyId;
			}
			notifyId = downloadNotifyCounter++;
			// Wrap-around: when the counter reaches 65535, for example on the 65536th new
			// download, it is reset to 0 and this call returns 0.
			if (notifyId >= 65535) {
				Logger.warn("More than 65535 notification ID for app were dispatched. Is it normal?");
				downloadNotifyCounter = 0;
				notifyId = 0;
			}
			// 记录以便下次批量重设
			downloadNotifyIds.put(downloadId, notifyId);
			return notifyId;
		}
	}

	/**
	 * Same caching scheme as getDownloadNotifyId for string keys; ids run 65535, 65536 and upward
	 * as new keys arrive.
	 */
	private synchronized int getPushNotifyId(String key) {
		synchronized (pushNotifyIdsByKey) {
			Integer notifyId = pushNotifyIdsByKey.get(key);
			if (notifyId != null) {
				return notifyId;
			}
			notifyId = pushNotifyCounter++;
			// When the counter reaches 131071 it restarts at PUSH_NOTIFY_ID_START, and this
			// particular call returns 0.
			if (notifyId >= 131071) {
				Logger.warn("More than 131071 notification ID for push message were dispatched. Is it normal?");
				pushNotifyCounter = PUSH_NOTIFY_ID_START;
				notifyId = 0;
			}
			// 记录以便下次批量重设
			pushNotifyIdsByKey.put(key, notifyId);
			return notifyId;
		}
	}

	/**
	 * Allocates by numeric push id and also records package to id in packageNotifyIds; a repeated
	 * call with the same push id returns the first id and leaves packageNotifyIds unchanged.
	 */
	private synchronized int getPackageNotifyId(long pushId, String pkgName) {
		synchronized (pushNotifyIdsByLongKey) {
			Integer notifyId = pushNotifyIdsByLongKey.get(pushId);
			if (notifyId != null) {
				return notifyId;
			}
			notifyId = pushLongNotifyCounter++;
			// Reaching 262142 restarts the counter at PUSH_LONG_NOTIFY_ID_START and returns 0 for
			// this call.
			if (notifyId >= 262142) {
				Logger.warn("More than 196607 notification ID for push message were dispatched. Is it normal?");
				pushLongNotifyCounter = PUSH_LONG_NOTIFY_ID_START;
				notifyId = 0;
			}
			// 记录以便下次批量重设
			pushNotifyIdsByLongKey.put(pushId, notifyId);
			packageNotifyIds.put(pkgName, notifyId);
			return notifyId;
		}
	}

	/**
	 * Resets the download and string-keyed push maps, their counters and the package-to-install-id
	 * map, so ids are reallocated from the start of each range; all of it runs under the download
	 * map's lock.
	 */
	private void clearIdMaps() {
		synchronized (downloadNotifyIds) {
			downloadNotifyIds.clear();
			packageNotifyIdsByName.clear();
			downloadNotifyCounter = 0;
			pushNotifyIdsByKey.clear();
			pushNotifyCounter = PUSH_NOTIFY_ID_START;
		}
	}

	/**
	 * Cancels everything tracked before resetting the id maps, so no notification still on screen
	 * keeps an id that could be handed out again.
	 */
	public void cancelAllNotifications() {
		cancelPushNotifications();
		clearIdMaps();
	}

	/**
	 * Notification for the foreground service on the service-run channel; setChannelId exists only
	 * from API 26.
	 */
	public Notification createServiceNotification() {
		return new Notification.Builder(context)
				.setChannelId(DEFAULT_CHANNEL_SERVICE_RUN)
				.setContentText("正在运行")
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(2131231424)
				.build();
	}

	/**
	 * Shows the aggregate downloading notification while DownloadManager reports active downloads,
	 * otherwise cancels it and leaves the foreground state. With showIndicator the first id names
	 * a download in the title; without it updateId -1 gives no title. An empty ids array while
	 * downloads are active leaves the current notification untouched.
	 */
	protected void refreshDownloadingNotification(final long[] ids, boolean showIndicator) {
		List<Long> downloadingIds = DownloadManager.getInstance(context).getDownloadingAppIds(true);
		if (downloadingIds.size() > 0) {
			if (ids.length != 0) {
				buildDownloadingNotification(downloadingIds, showIndicator ? ids[0] : -1);
			}
		} else {
			cancelNotification(DOWNLOADING_NOTIFY_ID);
			DaemonService.stopForegroundNotification();
		}
	}

	/**
	 * Builds and posts the one downloading notification covering all active downloads: a count
	 * text, a stable start time, a click to the download page, and from API 16 a big view listing
	 * items.
	 */
	private void buildDownloadingNotification(List<Long> idList, long updateId) {
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		String contentTitle = null;
		if (updateId != -1) {
			DownloadInfo currentInfo = DownloadManager.getInstance(context).getDownloadInfo(updateId);
			// For one hard-coded package name the whole refresh is skipped, so that download never
			// changes this notification.
			if (currentInfo != null && "com.priravan.fasttransfer".equals(currentInfo.getPkgName())) {
				return;
			}
			if (currentInfo != null && !StringUtils.isEmpty(currentInfo.getDisplayName())) {
				contentTitle = res.getString(2131559289, currentInfo.getDisplayName());
			}
		}
		String text = res.getString(2131559296, idList.size());
		String subText = res.getString(2131559294);
		// Only a fresh notification gets a new start time; refreshes keep the first one so the
		// shown time does not move on every progress tick.
		if (activeNotifications.get(DOWNLOADING_NOTIFY_ID) == null) {
			downloadStartTime = System.currentTimeMillis();
		}
		PendingIntent builds = getPageIntent(0, DOWNLOADING_NOTIFY_ID);
		Notification notification;
		// Below API 16 only the plain reflective notification is built; from 16 a custom content
		// view and big view are added, and from 26 the build goes through NotificationCompat on
		// the downloading channel.
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2130772014, -1, getDefaultBitmap(), -1,
					downloadStartTime, Notification.FLAG_ONGOING_EVENT, contentTitle, text, subText, builds,
					getDeleteIntent(DOWNLOADING_NOTIFY_ID));
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createChannelNotification(2130772014, -1, getDefaultBitmap(),
						-1, downloadStartTime, Notification.FLAG_ONGOING_EVENT, contentTitle, text, subText, builds,
						getDeleteIntent(DOWNLOADING_NOTIFY_ID), false, null, 14, null, DEFAULT_CHANNEL_DOWNLOADING);
			} else {
				notification = createCompatNotification(2130772014, -1, getDefaultBitmap(),
						-1, downloadStartTime, Notification.FLAG_ONGOING_EVENT, contentTitle, text, subText, builds,
						getDeleteIntent(DOWNLOADING_NOTIFY_ID));
			}
			// The big view shows the start time as HH:mm in the default locale, e.g. 14:05.
			String downloadingTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(downloadStartTime));
			makeDownloadingNotification(notification, getDefaultBitmap(), downloadingTime, contentTitle, text, idList);
		}

		// Promoted to foreground through DaemonService before the regular post, both under the
		// same id.
		DaemonService.startForegroundNotification(DOWNLOADING_NOTIFY_ID, notification);
		postNotification(DOWNLOADING_NOTIFY_ID, notification);
	}

	/**
	 * Entry point for app-update pushes; packs the arguments into a PushMessage and posts under
	 * getPackageNotifyId(pushId, pkgName), the same id getUpdatePushIntent and
	 * getAppUpdatePushIntent compute, so the notification and its intents share one request code.
	 */
	@BySDKLibInvoke
	public void notifyAppUpdatePush(int pushId, long downloadId, String pkgName, String versionName, int versionCode,
									String downloadUrl, long size, String iconUrl, String title, String updateDetails) {
		PushMessage pushInfo = new PushMessage();
		long id = pushId;
		pushInfo.setId(id);
		pushInfo.setDownloadId(downloadId);
		pushInfo.setPkgName(pkgName);
		pushInfo.setVersionName(versionName);
		pushInfo.setVersionCode(versionCode);
		pushInfo.setSize(size);
		pushInfo.setIconUrl(iconUrl);
		pushInfo.setLogoUrl(iconUrl);
		pushInfo.setTitle(title);
		pushInfo.setContent(updateDetails);
		if (Build.VERSION.SDK_INT < 16) {
			Notification notification = createNotification(2131231761, -1, getDefaultBitmap(), -1,
					System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, updateDetails,
					getUpdatePushIntent(pushInfo), null);
			postNotification(getPackageNotifyId(id, pkgName), notification);
		} else {
			List<NotifyAction> actions = new ArrayList<NotifyAction>();
			DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(downloadId);
			// The button label depends on whether the download for this push exists with version
			// code KSI_VALUE.
			String updateText = downloadInfo != null && downloadInfo.getVersionCode() == KSI_VALUE ? "立即安装" : "立即更新";
			NotifyAction action = new NotifyAction(updateText, getAppUpdatePushIntent(pushInfo));
			actions.add(action);
			// iconSize true means an uncached icon is downloaded on this thread, so this call can
			// block while it loads.
			Bitmap bitmap = loadBitmap(iconUrl, true);
			Notification notification;
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createChannelNotification(2131231761, -1, bitmap, 0,
						System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, updateDetails,
						getUpdatePushIntent(pushInfo), null, true, action, 14, actions, DEFAULT_CHANNEL_OTHER);
			} else {
				notification = createNotificationViews(2131231761, -1, bitmap, 0,
						System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, updateDetails,
						getUpdatePushIntent(pushInfo), null, true, action, 14, actions);
			}
			postNotification(getPackageNotifyId(id, pkgName), notification);
		}
	}

	/**
	 * Download-page intent without the install-all extra.
	 */
	public PendingIntent getPageIntent(int pageIndex, int notifyId) {
		return getDownloadIntent(pageIndex, notifyId, false);
	}

	//先跳转主界面再跳转下载页
	public PendingIntent getDownloadIntent(int pageIndex, int notifyId, boolean installAll) {
		// Intents are nested: the MarketService intent carries this MainActivity intent as
		// EXTRA_MAIN_INTENT, which in turn carries the DownloadActivity intent as
		// EXTRA_CHILD_INTENT; the notification id travels as notification_id.
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", 0);
		activityIntent.putExtra("PAGE_INDEX", 0);
		Intent downloadIntent = new Intent(context, DownloadActivity.class);
		downloadIntent.putExtra("PAGE_INDEX", pageIndex);
		downloadIntent.putExtra("INSTALL_ALL_DOWNLOADED", installAll);
		activityIntent.putExtra("EXTRA_CHILD_INTENT", downloadIntent);
		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 3);
		serviceIntent.putExtra("notification_id", notifyId);
		// A time-based action makes each Intent differ under Intent.filterEquals, so the system
		// creates a fresh PendingIntent instead of reusing an older one with the same request code
		// and component.
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		// The notification id doubles as request code; FLAG_UPDATE_CURRENT replaces the extras
		// only if a matching PendingIntent still exists.
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens MainActivity on tab 4 with the update page as child; updateAll sets IS_ONEKEY_UPDATE.
	 * The request code is always UPDATE_NOTIFY_ID.
	 */
	private PendingIntent getUpdateIntent(boolean updateAll) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", 4);
		activityIntent.putExtra("ID_CLICK_UPDATE", true);
		Intent updateIntent = new Intent(context, AppUpdateActivity.class);
		updateIntent.putExtra("IS_ONEKEY_UPDATE", updateAll);
		activityIntent.putExtra("EXTRA_CHILD_INTENT", updateIntent);
		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 5);
		serviceIntent.putExtra("notification_id", UPDATE_NOTIFY_ID);
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		return PendingIntent.getService(context, UPDATE_NOTIFY_ID, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Service intent with operation type 6 carrying the app to act on; the push is attached only
	 * when it is Parcelable, otherwise only the app info travels.
	 */
	private PendingIntent getAppPushIntent(int notifyId, AppInfo info, PushMessage pushInfo) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", 0);
		activityIntent.putExtra("PAGE_INDEX", 0);
		activityIntent.putExtra("EXTRA_FORCE_SWITCH", true);
		Intent downloadIntent = new Intent(context, DownloadActivity.class);
		downloadIntent.putExtra("PAGE_INDEX", 0);
		activityIntent.putExtra("EXTRA_CHILD_INTENT", downloadIntent);

		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 6);
		serviceIntent.putExtra("notification_id", notifyId);

		serviceIntent.putExtra("EXTRA_APP_INFO", info);
		if (pushInfo != null && pushInfo instanceof Parcelable) {
			activityIntent.putExtra("EXTRA_PUSH_ID", pushInfo.getBaseId());
			serviceIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
		}

		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens main tab 4 with an operation type chosen by the caller, 7 or 8 in this class.
	 */
	private PendingIntent getMainTabIntent(int notifyId, int optType) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", 4);
		activityIntent.putExtra("EXTRA_FORCE_SWITCH", true);
		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", optType);
		serviceIntent.putExtra("notification_id", notifyId);
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Shorthand for buildServiceIntent with operation type 3 and no app attached.
	 */
	public PendingIntent getActivityIntent(int tabIndex, int pageIndex, int notifyId,
			String extraInfo, Intent pageIntent) {
		return buildServiceIntent(tabIndex, pageIndex, notifyId, extraInfo, pageIntent, 3, null);
	}

	/**
	 * General service intent: tab, page and analysis extras for MainActivity, an optional child
	 * page, and, when appInfo is given, the app plus EXTRA_LAUNCH_WHEN_INSTALL set to 1.
	 */
	public PendingIntent buildServiceIntent(int tabIndex, int pageIndex, int notifyId,
											String extraInfo, Intent pageIntent, int optType, BaseAppInfo appInfo) {

		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", tabIndex);
		activityIntent.putExtra("PAGE_INDEX", pageIndex);
		activityIntent.putExtra("EXTRA_ANALYSIS_INFO", extraInfo);
		activityIntent.putExtra("EXTRA_FORCE_SWITCH", true);
		if (pageIntent != null) {
			activityIntent.putExtra("EXTRA_CHILD_INTENT", pageIntent);
		}

		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", optType);
		if (appInfo != null) {
			//安装完成直接启动
			serviceIntent.putExtra("EXTRA_LAUNCH_WHEN_INSTALL", 1);
			serviceIntent.putExtra("EXTRA_APP_INFO", appInfo);
		}
		serviceIntent.putExtra("notification_id", notifyId);
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Push intent without the bulletin-force flag.
	 */
	public PendingIntent getPushIntent(int tabIndex, int pageIndex, Intent pageIntent, int notifyId, PushMessage pushInfo,
			int launchSetting) {
		return buildPushIntent(tabIndex, pageIndex, pageIntent, notifyId, pushInfo, false, launchSetting);
	}

	/**
	 * Sets the push state to -1 before attaching it. With SETTING_SHOW_ACTIVITY the push also goes
	 * on the MainActivity intent and the service intent is shown at once through
	 * MainActivity.showIntentFromNotification; the PendingIntent is returned either way.
	 */
	public PendingIntent buildPushIntent(int tabIndex, int pageIndex, Intent pageIntent, int notifyId,
			PushMessage pushInfo, boolean bulletinForce, int launchSetting) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", tabIndex);
		activityIntent.putExtra("PAGE_INDEX", pageIndex);
		activityIntent.putExtra("EXTRA_FORCE_SWITCH", true);
		if (bulletinForce) {
			activityIntent.putExtra("EXTRA_BULLETIN_FORCE_SWITCH", true);
		}
		Intent serviceIntent = new Intent(context, MarketService.class);
		if (pageIntent != null) {
			activityIntent.putExtra("EXTRA_CHILD_INTENT", pageIntent);
		}
		if (pushInfo != null && pushInfo instanceof Parcelable) {
			// 置前台
			pushInfo.setState(-1);
			activityIntent.putExtra("EXTRA_PUSH_ID", pushInfo.getBaseId());
			if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
				activityIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
			}
			serviceIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
		}
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 4);
		serviceIntent.putExtra("notification_id", notifyId);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			MainActivity.showIntentFromNotification(context, serviceIntent);
		}
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens the details page for the pushed app with push tag "UPDATE:" plus the base id; the
	 * request code comes from getPackageNotifyId so it matches the id notifyAppUpdatePush posts
	 * under.
	 */
	public PendingIntent getUpdatePushIntent(PushMessage pushInfo) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", 4);
		Intent detailsByPkg = new Intent(context, AppDetailsActivity.class);
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(pushInfo.getAppName());
		appInfo.setVersionName(pushInfo.getVersionName());
		appInfo.setPackageName(pushInfo.getPkgName());
		appInfo.setAppId(pushInfo.getAppId());
		appInfo.setFromType(pushInfo.getFromType());
		appInfo.setPushTag("UPDATE:" + pushInfo.getBaseId());
		detailsByPkg.putExtra("EXTRA_DATA", appInfo);
		detailsByPkg.putExtra("EXTRA_DATA_TYPE", 12);
		activityIntent.putExtra("EXTRA_CHILD_INTENT", detailsByPkg);
		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 10);
		serviceIntent.putExtra("EXTRA_PUSH_INFO", "UPDATE:" + pushInfo.getBaseId());

		final int notifyId = getPackageNotifyId(pushInfo.getId(), pushInfo.getPkgName());
		serviceIntent.putExtra("notification_id", notifyId);
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Same routing and request code as getUpdatePushIntent, but the child is the update page for
	 * this package; notifyAppUpdatePush uses it for the action button.
	 */
	public PendingIntent getAppUpdatePushIntent(PushMessage pushInfo) {
		Intent activityIntent = new Intent(context, MainActivity.class);
		activityIntent.putExtra("TAB_INDEX", 4);

		Intent updateIntent = new Intent(context, AppUpdateActivity.class);
		updateIntent.putExtra("UPDATE_PKG", pushInfo.getPkgName());
		updateIntent.putExtra("APP_UPDATE_PUSH_ID", "UPDATE:" + pushInfo.getBaseId());
		activityIntent.putExtra("EXTRA_CHILD_INTENT", updateIntent);

		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_MAIN_INTENT", activityIntent);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 10);
		serviceIntent.putExtra("EXTRA_PUSH_INFO", "UPDATE:" + pushInfo.getBaseId());

		final int notifyId = getPackageNotifyId(pushInfo.getId(), pushInfo.getPkgName());
		serviceIntent.putExtra("notification_id", notifyId);
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Service-only intent carrying the push's launch parameters, with no MainActivity intent. With
	 * SETTING_SHOW_ACTIVITY the launch info that ActionDispatcher finds for those parameters is
	 * dispatched at once with the argument 30.
	 */
	public PendingIntent getLaunchIntent(int notifyId, PushMessage pushInfo, int launchSetting) {
		Intent serviceIntent = new Intent(context, MarketService.class);
		serviceIntent.putExtra("EXTRA_OPT_TYPE", 4);
		serviceIntent.putExtra("notification_id", notifyId);
		serviceIntent.putExtra("LAUNCH_PARAMS", pushInfo.getLaunchParams());
		serviceIntent.putExtra("EXTRA_PUSHINFO", pushInfo.getKey());
		if (pushInfo != null && pushInfo instanceof Parcelable) {
			// 置前台
			pushInfo.setState(-1);
			serviceIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable) pushInfo);
		}
		serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			LaunchBaseInfo info = ActionDispatcher.getInstance().findLaunchInfo(pushInfo.getLaunchParams());
			if (info != null) {
				ActionDispatcher.getInstance().dispatch(info, context, 30);
			}
		}
		return PendingIntent.getService(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Broadcast to MarketReceiver when the user clears the notification; FLAG_CANCEL_CURRENT
	 * discards any earlier PendingIntent with this id, so the extra always matches the latest
	 * post.
	 */
	private PendingIntent getDeleteIntent(int id) {
		Intent intent = new Intent("cn.ralrenex.market.action.DELETE_SINGLE_INTENT_CLICK");
		intent.setClass(context, MarketReceiver.class);
		intent.putExtra("notification_id", id);
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * The service notification shares DOWNLOADING_NOTIFY_ID, so cancelling it removes the
	 * downloading notification.
	 */
	public void cancelServiceNotification() {
		cancelNotification(DOWNLOADING_NOTIFY_ID);
	}

	/**
	 * Rebuilds the downloaded-files summary from DownloadManager's completed list. A single id
	 * whose download mode is 0 or 5, or which is auto, leaves the notification as it is, and an
	 * empty list cancels it. At most 4 icons are shown, and install controls whether a ticker may
	 * appear.
	 */
	protected void refreshDownloadedNotification(long ids[], boolean install) {
		Resources res = getResources3();
		if (res == null || ids == null) {
			return;
		}
		DownloadInfo updateInfo;
		if (ids.length == 1) {
			updateInfo = DownloadManager.getInstance(context).getDownloadInfo(ids[0]);
			if (updateInfo != null && (updateInfo.getDownloadMode() == 0 || updateInfo.getDownloadMode() == 5)) {
				return;
			}
		} else {
			updateInfo = null;
		}
		if (updateInfo != null && updateInfo.isAuto()) {
			return;
		}
		List<DownloadInfo> completedList = DownloadManager.getInstance(context).getDownloadedList(true);
		int count = completedList.size();
		if (count < 1) {
			cancelNotification(DOWNLOADED_NOTIFY_ID);
			return;
		}
		String title = res.getString(2131559281, count);
		Bitmap[] icons = new Bitmap[4];
		int iconCount = 0;
		// Collects at most 4 icons; entries with no DownloadInfo or an empty lookup key are
		// skipped, so fewer icons than downloads may appear.
		for (int i = 0; i < completedList.size() && iconCount < 4; i++) {
			Logger.info("== refreshDownloadedNotification  i = " + i + " iconCount:" + iconCount);
			// getFileSize() of the listed entry is used as the id for the DownloadInfo lookup.
			long downloadId = completedList.get(i).getFileSize();
			final DownloadInfo info = DownloadManager.getInstance(context).getDownloadInfo(downloadId);
			if (info == null) {
				continue;
			}
			// Download mode 6 loads the icon by download URL through the fallback loader; other
			// modes load it by package name.
			boolean onlyOneByDownload = info.getDownloadMode() == 6;
			Bitmap iconBitmap = loadBitmapWithFallback(onlyOneByDownload ? info.getDownloadUrl() : info.getPackageName(), true,
					onlyOneByDownload);
			if (iconBitmap != null) {
				Logger.info("== refreshDownloadedNotification  iconBitmap != null " + i + " iconCount:" + iconCount);
				icons[iconCount++] = iconBitmap;
			}
		}
		String indicator = null;
		// A ticker appears only for a single passed download with version code KSI_VALUE and
		// install true; otherwise it stays null.
		if (updateInfo != null && updateInfo.getVersionCode() == KSI_VALUE && install) {
			indicator = res.getString(2131559280, updateInfo.getDisplayName());
		}
		String text;
		// More than 4 completed downloads picks a different body string.
		if (completedList.size() > 4) {
			text = context.getString(2131559282);
		} else {
			text = context.getString(2131559283);
		}
		PendingIntent builds = getPageIntent(1, DOWNLOADED_NOTIFY_ID);
		String installAll;
		// The label switches between one and several items; the button opens the downloaded page
		// with install-all set.
		if (completedList.size() > 1) {
			installAll = context.getString(2131559308);
		} else {
			installAll = context.getString(2131559304);
		}
		NotifyAction action = new NotifyAction(installAll, getDownloadIntent(1, DOWNLOADED_NOTIFY_ID, true));
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2131231756, -1, getDefaultBitmap(), -1,
					System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, indicator, title, text, builds,
					getDeleteIntent(DOWNLOADED_NOTIFY_ID));
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createChannelNotification(2131231756, -1, getDefaultBitmap(),
						-1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, indicator, title, text, builds,
						getDeleteIntent(DOWNLOADED_NOTIFY_ID), true, action, 14, null, DEFAULT_CHANNEL_DOWNLOADED);
			} else {
				notification = createNotificationViews(2131231756, -1, getDefaultBitmap(),
						-1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, indicator, title, text, builds,
						getDeleteIntent(DOWNLOADED_NOTIFY_ID), true, action, 14, null);
			}
			// From API 16 the collected icons replace the icon row of the content view.
			addIconsToNotification(notification, icons);
		}
		postNotification(DOWNLOADED_NOTIFY_ID, notification);
	}

	//下载失败
	protected void refreshFailedNotification(long downloadIds[]) {
		// Rebuilds the download-failed summary from DownloadManager's failed list; the first
		// passed id, if any, is looked up as the download that triggered the refresh.
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		DownloadInfo updateInfo = null;
		if (downloadIds != null && downloadIds.length != 0) {
			updateInfo = DownloadManager.getInstance(context).getDownloadInfo(downloadIds[0]);
		}
		List<DownloadInfo> failedList = DownloadManager.getInstance(context).getAllDownloadFailedInfo();
		StringBuilder failedTextBuilder = new StringBuilder();
		String title;
		String contentText;
		String actionText = null;
		// actionText is set only for a passed download with version code 4; it also serves as the
		// ticker.
		if (updateInfo != null && updateInfo.getVersionCode() == 4) {
			actionText = res.getString(2131559287, updateInfo.getDisplayName());
		}
		// No failures cancels the notification; one failure is named in the title; several put the
		// count in the title and at most two names in the text.
		int size = failedList.size();
		if (size < 1) {
			cancelNotification(DOWNLOAD_FAILED_NOTIFY_ID);
			return;
		} else if (size == 1) {
			title = res.getString(2131559287, failedList.get(0).getDisplayName());
			contentText = context.getString(2131559286);
		} else {
			title = res.getString(2131559288, size);
			// E.g. failed [A, B, C]: if the passed download B has version code 4, i=0 yields
			// "B、A"; if B has another code, A is appended with a separator, B is skipped at i=1
			// and C ends it, giving "A、C"; if the passed download is A, the result is "A、B".
			for (int i = 0; i < failedList.size(); i++) {
				DownloadInfo info = failedList.get(i);
				if (i == 0) {
					if (actionText != null && info.getFileSize() != updateInfo.getFileSize()) {
						failedTextBuilder.append(updateInfo.getDisplayName());
						failedTextBuilder.append('、');
						failedTextBuilder.append(info.getDisplayName());
						break;
					} else {
						failedTextBuilder.append(info.getDisplayName());
						failedTextBuilder.append('、');
					}
				} else {
					if (updateInfo != null && info.getFileSize() == updateInfo.getFileSize()) {
						continue;
					}
					failedTextBuilder.append(info.getDisplayName());
					break;
				}
			}

			contentText = context.getString(2131559285, failedTextBuilder.toString());

		}
		PendingIntent builds = getPageIntent(0, DOWNLOAD_FAILED_NOTIFY_ID);
		Notification failedNotification;
		if (Build.VERSION.SDK_INT < 16) {
			failedNotification = createNotification(2131231760, -1, getDefaultBitmap(), -1,
					System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, actionText, title, contentText, builds,
					getDeleteIntent(DOWNLOAD_FAILED_NOTIFY_ID));
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				failedNotification = createActionNotification(2131231760, -1, getDefaultBitmap(), -1,
						System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, actionText, title, contentText, builds,
						getDeleteIntent(DOWNLOAD_FAILED_NOTIFY_ID), DEFAULT_CHANNEL_OTHER);
			} else {
				failedNotification = createCompatNotification(2131231760, -1, getDefaultBitmap(), -1,
						System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, actionText, title, contentText, builds,
						getDeleteIntent(DOWNLOAD_FAILED_NOTIFY_ID));
			}
		}
		postNotification(DOWNLOAD_FAILED_NOTIFY_ID, failedNotification);
	}

	/**
	 * Posts an install-complete notice that launches the app, under the download's own
	 * notification id, after first refreshing the downloaded summary. The package is mapped to
	 * that id in packageNotifyIdsByName, which removeNotificationFor later uses to cancel it.
	 */
	public void notifyInstallComplete(long downloadId, String pkgName, String labelName) {
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		refreshDownloadedNotification(new long[] { downloadId }, false);
		int id = getDownloadNotifyId(downloadId);
		// Packages without a launcher activity get an empty Intent, so the notice still has a
		// content intent.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (launchIntent == null) {
			launchIntent = new Intent();
		}
		Logger.info("packageName:" + pkgName + " notiId:" + id + " size:" + packageNotifyIdsByName.size());
		packageNotifyIdsByName.put(pkgName, id);
		// A blank label goes through FormatUtils.nullToEmpty; a non-blank one is trimmed before
		// formatting.
		String tickerQueue = res.getString(2131559306, TextUtils.isEmpty(labelName) ? FormatUtils.nullToEmpty(labelName) : labelName.trim());
		String contentTittle = res.getString(2131559307);
		String contentText = res.getString(2131559305, TextUtils.isEmpty(labelName) ? FormatUtils.nullToEmpty(labelName) : labelName.trim());
		// Request code 0 for every install notice; launch intents for different packages differ by
		// component, so they do not replace each other's PendingIntent.
		PendingIntent launch = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification installCompleteNotification;
		if (Build.VERSION.SDK_INT < 16) {
			installCompleteNotification = createNotification(2131231756, -1, getDefaultBitmap(),
					-1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerQueue, contentTittle,
					contentText, launch, getDeleteIntent(id));
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				installCompleteNotification = createChannelNotification(2131231756, -1,
						getDefaultBitmap(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerQueue,
						contentTittle, contentText, launch, getDeleteIntent(id), false, null, 14, null, DEFAULT_CHANNEL_APK_INSTALL);
			} else {
				installCompleteNotification = createCompatNotification(2131231756, -1,
						getDefaultBitmap(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerQueue,
						contentTittle, contentText, launch, getDeleteIntent(id));
			}
		}
		postNotification(id, installCompleteNotification);
	}

	/**
	 * Goes through the download id mapping, allocating an id if this download never had one.
	 */
	private void cancelDownloadNotification(long downloadId) {
		cancelNotification(getDownloadNotifyId(downloadId));
	}

	/**
	 * Posts the self-update notice. Its body string depends on update and autoDownload; the main
	 * click opens MarketUpdateDialog, and the second button either opens main tab 4 with operation
	 * type 8 or hands the market's own update info to getAppPushIntent.
	 */
	public void notifyUpdateAvailable(String pushInfo, boolean update, boolean autoDownload) {
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		Intent activityIntent;
		activityIntent = new Intent(context, MarketUpdateDialog.class);
		activityIntent.putExtra("EXTRA_PUSH_INFO", pushInfo);
		activityIntent.putExtra("EXTRA_SILENT_DOWNLOADED", autoDownload);
		// The unique action is set only above API 18; on older versions the dialog Intent carries
		// no action.
		if (Build.VERSION.SDK_INT > 18) {
			activityIntent.setAction(String.valueOf(System.currentTimeMillis()));
		}
		PendingIntent activity = getActivityIntent(0, 0, UPDATE_SIMPLE_NOTIFY_ID, null, activityIntent);
		String updateTitle = res.getString(2131559312);
		String statusBarText = res.getString(2131559312);
		int updateTipsId = 2131559311;
		String text;
		if (update) {
			text = res.getString(autoDownload ? 2131559309 : 2131559311);
		} else {
			text = res.getString(2131559310);
		}
		List<NotifyAction> actions = new ArrayList<NotifyAction>(2);
		String updateText = res.getString(update ? 2131559304 : 2131559319);
		// With update true the button routes through getMainTabIntent; otherwise the app's own
		// update info goes to getAppPushIntent without a push.
		NotifyAction action = new NotifyAction(updateText, update ? getMainTabIntent(UPDATE_SIMPLE_NOTIFY_ID, 8)
				: getAppPushIntent(UPDATE_SIMPLE_NOTIFY_ID, AppManager.getInstance(context).getMarketUpdateInfo(), null));
		String detailText = res.getString(2131559279);
		actions.add(new NotifyAction(detailText, activity));
		actions.add(action);
		Notification updateNotification;
		// Below API 16 the reflective builder receives both actions directly; from 16 only the
		// replacement action sits in the content view, and both are added later as custom buttons
		// in the big view.
		if (Build.VERSION.SDK_INT < 16) {
			String updateContent = update ? res.getString(autoDownload ? 2131559270 : updateTipsId) : res.getString(2131559271);
			updateNotification = createReflectiveNotification(2131231761, -1, getDefaultBitmap(), -1,
					System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, updateTitle, statusBarText,
					updateContent, activity, getDeleteIntent(UPDATE_SIMPLE_NOTIFY_ID), actions);
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				updateNotification = createChannelNotification(2131231761, -1, getDefaultBitmap(), -1,
						System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, updateTitle, statusBarText,
						text, activity, getDeleteIntent(UPDATE_SIMPLE_NOTIFY_ID), true, action, 14, null, DEFAULT_CHANNEL_OTHER);
			} else {
				updateNotification = createNotificationViews(2131231761, -1, getDefaultBitmap(), -1,
						System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, updateTitle, statusBarText,
						text, activity, getDeleteIntent(UPDATE_SIMPLE_NOTIFY_ID), true, action, 14, null);
			}

			// The big view has the version in its title, a size line and the changelog; in delta
			// mode the size line is a range built from full and delta sizes, and autoDownload
			// overrides it with a labelled full size.
			MarketUpdateInfo marketUpdateInfo = AppManager.getInstance(context).getMarketUpdateInfo();
			String contentTittle = context.getString(2131559760, marketUpdateInfo.getVersion());
			CharSequence contentFullSize;
			if (marketUpdateInfo.isDeltaMode()) {
				contentFullSize = FormatUtils.formatSizeRange(context, marketUpdateInfo.getSize(),
						marketUpdateInfo.getDeltaSize(), getResources3().getColor(2131099891), true);
			} else {
				contentFullSize = getResources3().getString(2131559504, FormatUtils.formatSize(marketUpdateInfo.getSize()));
			}
			if (autoDownload) {
				contentFullSize = FormatUtils.formatSizeWithLabel(context, marketUpdateInfo.getSize(),
						getResources3().getColor(2131099891), true);
			}
			makeThreeLineNotification(updateNotification, getDefaultBitmap(), System.currentTimeMillis(),
					statusBarText, contentTittle, contentFullSize, marketUpdateInfo.getChangelog());
			// The buttons go into the three-line big view created just above.
			addActionButtons(updateNotification, actions);
		}
		postNotification(UPDATE_SIMPLE_NOTIFY_ID, updateNotification);
	}

	public void cancelUpdateNotification() {
		cancelNotification(UPDATE_SIMPLE_NOTIFY_ID);
	}

	/**
	 * checkDownload defaults to false, so only the full update list is used.
	 */
	public void notifyAppUpdate(int updateCount, boolean isUpdateAll, String pushTag, boolean forceShow,
			boolean slient, boolean isActualUpdated) {
		notifyAppUpdate(updateCount, isUpdateAll, pushTag, forceShow, slient, isActualUpdated, false);
	}

	/**
	 * Builds the app-update summary. A count of 0 cancels it; without forceShow, a push tag, the
	 * AppPrefs check or an actual update it returns silently. Names, size total and strings are
	 * computed here; icons and the final post happen in postUpdateNotification.
	 */
	public void notifyAppUpdate(int updateCount, boolean isUpdateAll, String pushTag, boolean forceShow,
								boolean slient, boolean isActualUpdated, boolean checkDownload) {
		if (updateCount == 0) {
			cancelNotification(UPDATE_NOTIFY_ID);
			return;
		}
		if (!forceShow && pushTag == null && !AppPrefs.getInstance(context).checkKnotiUpdate() && !isActualUpdated) {
			return;
		}
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		if (activeNotifications.get(UPDATE_NOTIFY_ID) == null) {
			updateStartTime = System.currentTimeMillis();
		}
		// The ID is marked active before the asynchronous build runs. A fresh notification is
		// passed on as forced, so the later check still lets it post.
		boolean wasActive = !activeNotifyIds.add(UPDATE_NOTIFY_ID);
		PendingIntent updateIntent = getUpdateIntent(false);
		List<AppUpdateInfo> updates = new ArrayList<>();
		StringBuilder contentText = new StringBuilder();
		List<String> waitInstallUpdates = new ArrayList<>();
		long cd = 0;
		// With checkDownload only updates whose download is auto, not background and has version
		// code KSI_VALUE are gathered, and their sizes summed in cd.
		if (checkDownload) {
			List<AppUpdateInfo> downloadableUpdates = AppManager.getInstance(context).getDownloadableUpdates();
			for (int i = 0; i < downloadableUpdates.size(); i++) {
				final AppUpdateInfo info = downloadableUpdates.get(i);
				if (info != null) {
					DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(info.getAid());
					if (downloadInfo != null && downloadInfo.getVersionCode() == KSI_VALUE && downloadInfo.isAuto()
							&& !downloadInfo.isBackground()) {
						cd += info.getSize();
						waitInstallUpdates.add(info.getDisplayName());
						updates.add(info);
						// i is the index in downloadableUpdates, so only qualifying entries at
						// index 0 or 1 are named; with both qualifying the text reads "A、B".
						if (i < 2) {
							if (i != 0) {
								contentText.append("、");
							}
							contentText.append(info.getDisplayName());
						}
					}
				}
			}
		}
		// Falls back to the full update list when checkDownload is off or nothing qualified,
		// discarding names and text gathered so far; cd needs no reset because nothing was added
		// to it in that case.
		if (!checkDownload || updates.size() == 0) {
			waitInstallUpdates.clear();
			contentText.setLength(0);
			updates = AppManager.getInstance(context).getUpdates(false);
			for (int i = 0; i < updates.size(); i++) {
				final AppUpdateInfo info = updates.get(i);
				if (info != null) {
					DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(info.getAid());
					// cd adds the full size for a download with version code KSI_VALUE and size
					// minus delta size for a delta update. E.g. a 5 MB entry of the first kind and
					// a 10 MB delta update with 3 MB delta give cd = 5 + 7 = 12 MB.
					if (downloadInfo != null && downloadInfo.getVersionCode() == KSI_VALUE) {
						cd += info.getSize();
					} else if (info.isDeltaMode()) {
						cd += info.getSize() - info.getDeltaSize();
					}
					waitInstallUpdates.add(info.getDisplayName());
					if (i < 2) {
						if (i != 0) {
							contentText.append("、");
						}
						contentText.append(info.getDisplayName());
					}
				}
			}
		}
		CharSequence statusText;
		// A positive cd puts its formatted size into the non-silent status text; the silent text
		// uses only the count either way.
		if (cd > 0) {
			String cdText = FormatUtils.formatSizeDecimal(cd, false);
			if (slient) {
				statusText = res.getString(2131559272, updateCount);
			} else {
				statusText = res.getString(2131559277, updateCount, cdText);
			}
			Logger.info("==== res.getString(R.string.notification_app_update_ticker, updateCount, str):" + res.getString(2131559277, updateCount, cdText));
			if (!slient) {
				// Colours the tail of the status text, which requires the formatted string to end
				// with cdText: a 20-character text whose cdText "12.0MB" has 6 characters gets
				// characters 14 to 20 coloured.
				int start = statusText.length() - cdText.length();
				statusText = StringUtils.colorRange((String) statusText, res.getColor(2131100102), start, statusText.length());
			}
		} else {
			if (slient) {
				statusText = res.getString(2131559272, updateCount);
			} else {
				statusText = res.getString(2131559275, updateCount);
			}
		}
		String updateContent;
		// Above 4 updates a different summary string is used; the non-silent variants append a
		// space to the names first.
		if (updateCount > 4) {
			if (slient) {
				updateContent = res.getString(2131559274, contentText.toString());
			} else {
				updateContent = res.getString(2131559278, contentText.append(" ").toString());
			}
		} else {
			if (slient) {
				updateContent = res.getString(2131559273, contentText.toString());
			} else {
				updateContent = res.getString(2131559276, contentText.append(" ").toString());
			}
		}
		// The ticker is passed only when isUpdateAll is true; the force argument is forceShow or a
		// notification that was not yet active.
		postUpdateNotification(updateCount, isUpdateAll ? statusText : null, statusText, updateContent,
				waitInstallUpdates, updateIntent, slient, forceShow || !wasActive, isActualUpdated, updates);
	}

	/**
	 * Below API 16 the simple notification is posted on the calling thread. Otherwise the build
	 * runs on TaskExecutor2 because it may download icons, and under updateLock so overlapping
	 * refreshes post one after another.
	 */
	private void postUpdateNotification(final int count, final CharSequence statusText, final CharSequence contentTittle,
			CharSequence updateContent, final List<String> waitInstall, final PendingIntent updateIntent, final boolean slient,
			final boolean forceShow, final boolean isActualUpdated, final List<AppUpdateInfo> updateInfos) {
		if (Build.VERSION.SDK_INT < 16) {
			postNotification(UPDATE_NOTIFY_ID, createNotification(2131231761, -1, getDefaultBitmap(), -1,
					updateStartTime, Notification.FLAG_AUTO_CANCEL, statusText, contentTittle, updateContent,
					updateIntent, getDeleteIntent(UPDATE_NOTIFY_ID)));
		} else {
			TaskExecutor2.execute(new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					synchronized (updateLock) {
						// 按更新时间倒序
						Collections.sort(updateInfos, new Comparator<AppUpdateInfo>() {
							@Override
							public int compare(AppUpdateInfo a, AppUpdateInfo b) {
								long aTime, bTime;
								// getUpdateTime is parsed as a long for a newest-first order, e.g.
								// times 200 and 100 put 200 first; if either value fails to parse
								// the pair compares equal.
								try {
									aTime = Long.valueOf(a.getUpdateTime());
									bTime = Long.valueOf(b.getUpdateTime());
								} catch (Exception e) {
									return 0;
								}
								if (aTime > bTime) {
									return -1;
								}
								if (aTime < bTime) {
									return 1;
								}
								return 0;
							}
						});

						Bitmap[] icons = new Bitmap[4];
						int iconCount = 0;
						// Icons for the first entries in that order, at most 4, loaded
						// synchronously on this background thread.
						for (int i = 0; i < updateInfos.size() && iconCount < 4; i++) {
							final AppUpdateInfo info = updateInfos.get(i);
							if (info == null) {
								continue;
							}
							String iconUrl = info.getIconUrl();
							Bitmap iconBitmap = loadBitmap(iconUrl, true);
							if (iconBitmap != null) {
								icons[iconCount++] = iconBitmap;
							}
						}

						String contentText;
						// The collapsed text uses a blank for the names; the string depends on
						// whether more than 4 apps wait and on slient.
						if (waitInstall.size() > 4) {
							if (slient) {
								contentText = context.getString(2131559274, " ");
							} else {
								contentText = context.getString(2131559278, " ");
							}
						} else {
							if (slient) {
								contentText = context.getString(2131559273, " ");
							} else {
								contentText = context.getString(2131559276, " ");
							}
						}
						Logger.info("==== NotificationAction standardContentText:" + contentText);

						List<NotifyAction> actions = new ArrayList<NotifyAction>(2);
						// Silent mode takes its label from one pair of strings and opens main tab
						// 4 with operation type 7; otherwise another pair and the one-key update
						// intent. Singular and plural switch at count > 1.
						String oneUpdateText = slient ?
								(count > 1 ? context.getString(2131559308) : context.getString(2131559304)) :
								(count > 1 ? context.getString(2131559320) : context.getString(2131559319));
						NotifyAction action = new NotifyAction(oneUpdateText,
								slient ? getMainTabIntent(UPDATE_NOTIFY_ID, 7) : getUpdateIntent(true));
						actions.add(new NotifyAction(context.getString(2131559279), updateIntent));
						actions.add(action);

						Notification notification;
						if (Build.VERSION.SDK_INT >= 26) {
							notification = createChannelNotification(2131231761, 0,
									getDefaultBitmap(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
									statusText, contentTittle, contentText, updateIntent, getDeleteIntent(UPDATE_NOTIFY_ID),
									true, action, 14, null, DEFAULT_CHANNEL_OTHER);
						} else {
							notification = createNotificationViews(2131231761, 0,
									getDefaultBitmap(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
									statusText, contentTittle, contentText, updateIntent, getDeleteIntent(UPDATE_NOTIFY_ID),
									true, action, 14, null);
						}
						// Default priority and the time of the first showing, or now when none was
						// recorded.
						notification.priority = Notification.PRIORITY_DEFAULT;
						notification.when = updateStartTime <= 0 ? System.currentTimeMillis() : updateStartTime;
						addIconsToNotification(notification, icons);

						StringBuilder fullText = new StringBuilder();
						// The expanded text lists at most 30 names; with more, the other summary
						// string is chosen.
						int lastIndex = updateInfos.size() > 30 ? 30 : updateInfos.size();
						for (int index = 0; index < lastIndex; index++) {
							if (index != 0) {
								fullText.append("、");
							}
							fullText.append(updateInfos.get(index).getDisplayName());
						}
						String updateInfo;
						if (updateInfos.size() > 30) {
							if (slient) {
								updateInfo = context.getString(2131559274, fullText.append(" ").toString());
							} else {
								updateInfo = context.getString(2131559278, fullText.append(" ").toString());
							}
						} else {
							if (slient) {
								updateInfo = context.getString(2131559273, fullText.append(" ").toString());
							} else {
								updateInfo = context.getString(2131559276, fullText.append(" ").toString());
							}
						}
						makeBigTextNotification(notification, getDefaultBitmap(), System.currentTimeMillis(),
								contentTittle, updateInfo);
						addActionButtons(notification, actions);
						// Posts when forced or when isActualUpdated is true; the contains test is
						// false only if the id was removed while this task waited.
						if (!activeNotifyIds.contains(UPDATE_NOTIFY_ID) || forceShow || isActualUpdated) {
							postNotification(UPDATE_NOTIFY_ID, notification);
						}
					}
				}
			});
		}
	}

	public void cancelAppUpdateNotification() {
		cancelNotification(UPDATE_NOTIFY_ID);
	}

	/**
	 * Cancels the ids persisted in AppPrefs, which can include notifications posted before the
	 * process last stopped, removes them from tracking, and persists the remainder if anything was
	 * removed.
	 */
	public void cancelListedNotifications() {
		List<Integer> pendingIds = AppPrefs.getInstance(context).getNotificationIds();
		if (pendingIds != null) {
			for (Integer id : pendingIds) {
				try {
					if (notificationManager != null && id != null) {
						notificationManager.cancel(id);
					}
				} catch (Exception e) {
					Logger.exception(e);
				}
				synchronized (activeNotifications) {
					if (id != null) {
						activeNotifications.remove(id);
					}
				}
			}
			boolean remove = activeNotifyIds.removeAll(pendingIds);
			if (remove) {
				synchronized (activeNotifications) {
					AppPrefs.getInstance(context).setNotificationIds(activeNotifyIds);
				}
			}
		}
	}

	//替换已有的更新通知
	private void refreshAppUpdatesSimple(boolean downloadAuto, boolean forceState) {
		// No push tag; downloadAuto becomes the isUpdateAll flag.
		refreshAppUpdates(downloadAuto, null, forceState);
	}

	/**
	 * Posts the silent variant with isActualUpdated and checkDownload set; the ticker is included
	 * only when no update notification is tracked.
	 */
	public void notifyAppUpdateCount(String tag, int updateCount) {
		notifyAppUpdate(updateCount, !activeNotifyIds.contains(UPDATE_NOTIFY_ID),
				tag, false, true, true, true);
	}

	/**
	 * Non-silent refresh that still checks downloads; refreshAppUpdateCount may turn it silent.
	 */
	public void refreshAppUpdates(boolean downloadAuto, String pushTag, boolean forceState) {
		refreshAppUpdateCount(downloadAuto, pushTag, forceState, false, true);
	}

	/**
	 * Runs only with the isKsus setting on. Recaches updatable apps; with checkDownload, slient
	 * ends true only if every app has an auto, non-background download with version code
	 * KSI_VALUE, and an empty list leaves the caller's value. forceState becomes notifyAppUpdate's
	 * forceShow.
	 */
	public void refreshAppUpdateCount(boolean downloadAuto, String pushTag, boolean forceState, boolean slient, boolean checkDownload) {
		if (AppSettings.getInstance(context).isKsus()) {
			updatableApps = AppManager.getInstance(context).getUpdatableApps();
			int count = updatableApps == null ? 0 : updatableApps.size();
			//是否全部已静默下载
			if (checkDownload && updatableApps != null) {
				// E.g. three apps where the second lacks such a download: slient becomes true at
				// i=0, then false at i=1, and the loop stops.
				for (int i = 0; i < updatableApps.size(); i++) {
					AppUpdateInfo info = updatableApps.get(i);
					DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(info.getAid());
					if (downloadInfo == null || downloadInfo.getVersionCode() != KSI_VALUE || !downloadInfo.isAuto()
							|| downloadInfo.isBackground()) {
						slient = false;
						break;
					}
					slient = true;
				}
			}
			// A silent refresh not caused by a push stores the current time in AppPrefs.
			if (pushTag == null && slient && checkDownload) {
				AppPrefs.getInstance(context).setSilentUpdateTms(System.currentTimeMillis());
			}
			Logger.info("==== refreshAppUpdateCount refreshAppUpdateCount");
			// slient && checkDownload means a caller's slient true is ignored without
			// checkDownload.
			notifyAppUpdate(count, downloadAuto, pushTag, forceState, slient && checkDownload, false);
		}
	}

	/**
	 * Refreshes the update summary only while it is showing and the package is in the cached
	 * update list.
	 */
	public void onPackageRemoved(String pkgName) {
		if (activeNotifyIds.contains(UPDATE_NOTIFY_ID) && containsUpdatePackage(pkgName)) {
			refreshAppUpdatesSimple(false, true);
		}
	}

	/**
	 * On any package change refreshes the update summary if needed and the downloaded summary when
	 * a download matches this package and version; for an added package it also cancels the
	 * update-push notification recorded for it.
	 */
	@Override
	public void onPackageChanged(PackageInfo packageInfo, boolean isAdded) {
		if (packageInfo != null) {
			onPackageRemoved(packageInfo.packageName);
			DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(packageInfo.packageName, packageInfo.versionCode);
			if (downloadInfo != null) {
				refreshDownloadedNotification(new long[] { downloadInfo.getFileSize() }, false);
			}
			//安装完成后取消安装通知
			if (isAdded && packageNotifyIds != null && packageNotifyIds.containsKey(packageInfo.packageName)) {
				cancelNotification(packageNotifyIds.get(packageInfo.packageName).intValue());
				packageNotifyIds.remove(packageInfo.packageName);
			}
		}
	}

	/**
	 * Besides the update-summary refresh, cancels the install-complete notice and the update-push
	 * notification for this package.
	 */
	@Override
	public void onPackageStateChanged(String pkgName, boolean extra) {
		if (activeNotifyIds.contains(UPDATE_NOTIFY_ID) && containsUpdatePackage(pkgName)) {
			refreshAppUpdatesSimple(false, true);
		}
		removeNotificationFor(pkgName);

		if (packageNotifyIds != null && packageNotifyIds.containsKey(pkgName)) {
			cancelNotification(packageNotifyIds.get(pkgName).intValue());
			packageNotifyIds.remove(pkgName);
		}
	}

	/**
	 * Linear scan over the cached updatableApps; a null cache gives false, and the cache may be
	 * older than AppManager's current list.
	 */
	private boolean containsUpdatePackage(String pkgName) {
		List<AppUpdateInfo> mNotInstalledUpdates = updatableApps;
		if (mNotInstalledUpdates != null) {
			for (int i = 0; i < mNotInstalledUpdates.size(); i++) {
				AppUpdateInfo ui = mNotInstalledUpdates.get(i);
				if (ui != null && ui.getPkgName().equals(pkgName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Asks AppManager afresh and matches the argument against each update's getAid().
	 */
	private boolean containsUpdateDownload(long fileSize) {
		List<AppUpdateInfo> mNotInstalledUpdates = AppManager.getInstance(context).getUpdatableApps();
		if (mNotInstalledUpdates != null) {
			for (int i = 0; i < mNotInstalledUpdates.size(); i++) {
				AppUpdateInfo ui = mNotInstalledUpdates.get(i);
				if (ui != null && ui.getAid() == fileSize) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Refreshes only while the update summary is tracked; autoDownload becomes isUpdateAll.
	 */
	@Override
	public void onDeltaUpdatableChange(boolean autoDownload) {
		Logger.info("==== NotiManager onDeltaUpdatableChange onDeltaUpdatableChange");
		if (activeNotifyIds.contains(UPDATE_NOTIFY_ID)) {
			refreshAppUpdatesSimple(autoDownload, true);
		}
	}

	/**
	 * At boot the summary is refreshed even when nothing is showing; pkgs travels as the push tag,
	 * and a non-null tag makes notifyAppUpdate skip its preference gate.
	 */
	@Override
	public void onUpdateChecked(int updateCount, int oldCount, String pkgs, boolean isBoot) {
		Logger.info("==== NotiManager onAppUpdateChecked onAppUpdateChecked informingCount:" + oldCount);
		if (isBoot || activeNotifyIds.contains(UPDATE_NOTIFY_ID)) {
			refreshAppUpdates(isBoot, pkgs, activeNotifyIds.contains(UPDATE_NOTIFY_ID));
		}
	}

	@Override
	public void onInformingCountChanged(int informingCount) {
		Logger.info("==== NotiManager onInformingUpdateCountChanged onInformingUpdateCountChanged informingCount:" + informingCount);
		if (activeNotifyIds.contains(UPDATE_NOTIFY_ID)) {
			refreshAppUpdatesSimple(false, true);
		}
	}

	/**
	 * A new download shows the downloading notification with its name in the title.
	 */
	@Override
	public void onDownloadCreated(DownloadInfo info) {
		refreshDownloadingNotification(new long[]{info.getAid()}, true);
	}

	/**
	 * Dispatches by new state number: 1, 2, 3 and 8 refresh the downloading notification (1 with a
	 * title, and 1 also rebuilds a shown failure summary); 4 and 10 clear per-package notices and
	 * rebuild the failure summary; 5 also rebuilds the downloaded summary and, with isKsus, the
	 * update summary.
	 */
	@Override
	public void onDownloadStateChanged(long[] downloadIds, int newState, int oldState) {
		Logger.info("==== NotiManager onDownloadStateChanged onDownloadStateChanged newState " + newState);
		switch (newState) {
		case 1:
			refreshDownloadingNotification(downloadIds, true);
			if (activeNotifyIds.contains(DOWNLOAD_FAILED_NOTIFY_ID)) {
				Logger.error("unfind STATE_DOWNLOADING refresh!");
				refreshFailedNotification(downloadIds);
			}
			break;
		case 2:
			refreshDownloadingNotification(downloadIds, false);
			break;
		case 3:
			refreshDownloadingNotification(downloadIds, false);
			break;
		case 5:
			refreshDownloadingNotification(downloadIds, false);
			// The install flag is false only when the previous state was 6.
			refreshDownloadedNotification(downloadIds, oldState != 6);
			if (AppSettings.getInstance(context).isKsus()) {
				DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(downloadIds[0]);
				// A manual download of another app refreshes the update summary only when it shows
				// and this download belongs to an update, then stops.
				if (downloadInfo != null && !downloadInfo.isAuto()
						&& !context.getPackageName().equals(downloadInfo.getPkgName())) {
					if (activeNotifyIds.contains(UPDATE_NOTIFY_ID) && downloadIds.length != 0
							&& containsUpdateDownload(downloadIds[0])) {
						refreshAppUpdatesSimple(false, true);
					}
					return;
				}
				int updateCount = AppManager.getInstance(context).getUpdateCount();
				//是否所有更新都已静默下载完成
				boolean isDownloadedAll = false;
				List<AppUpdateInfo> downloadableApps = AppManager.getInstance(context).getUpdatableApps();
				if (downloadableApps != null) {
					// isDownloadedAll stays false for an empty list and becomes false at the first
					// app lacking an auto, non-background download with version code KSI_VALUE.
					for (int i = 0; i < downloadableApps.size(); i++) {
						AppUpdateInfo info = downloadableApps.get(i);
						DownloadInfo downloadInfo2 = DownloadManager.getInstance(context).getDownloadInfo(info.getAid());
						if (downloadInfo2 == null || downloadInfo2.getVersionCode() != KSI_VALUE || !downloadInfo2.isAuto()
								|| downloadInfo2.isBackground()) {
							isDownloadedAll = false;
							break;
						}
						isDownloadedAll = true;
					}
				}
				// Push tag "-1" is non-null, so notifyAppUpdate's preference gate is skipped; the
				// silent and actual-update flags are both true on this path.
				if (isDownloadedAll && AppPrefs.getInstance(context).checkSilentUpdate()) {
					Logger.info("==== NotiManager onDownloadStateChanged isDownloadAll:" + isDownloadedAll);
					notifyAppUpdate(updateCount, isDownloadedAll, "-1", false, isDownloadedAll, isDownloadedAll);
					return;
				}
				Logger.info("==== NotiManager onDownloadStateChanged 如果全部零流量更新下载完成则提示"
						+ "  return isDownloadAll:" + isDownloadedAll);
				if (activeNotifyIds.contains(UPDATE_NOTIFY_ID)) {
					refreshAppUpdatesSimple(false, true);
				}
			}
			break;
		case 4:
		case 10:
			// Cancels any install-complete notice for the packages involved before rebuilding the
			// summaries.
			for (long loopId : downloadIds) {
				DownloadInfo info = DownloadManager.getInstance(context).getDownloadInfo(loopId);
				if (info != null) {
					removeNotificationFor(info.getPkgName());
				}
			}
			refreshDownloadingNotification(downloadIds, false);
			refreshFailedNotification(downloadIds);
			break;
		case 8:
			refreshDownloadingNotification(downloadIds, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The argument is passed on as the download id; the refresh shows no title.
	 */
	@Override
	public void onDownloadProgressed(long fileSize, long downloaded, long speed) {
		refreshDownloadingNotification(new long[]{fileSize}, false);
	}

	/**
	 * Refreshes the summaries that are showing; the update summary is rebuilt with isActualUpdated
	 * true when the deleted download belongs to an update.
	 */
	@Override
	public void onDownloadDeleted(long[] downloadIds) {
		Logger.info("==== onDownloadDeleted onDownloadDeleted");
		refreshDownloadingNotification(downloadIds, false);
		if (activeNotifyIds.contains(DOWNLOADED_NOTIFY_ID)) {
			refreshDownloadedNotification(downloadIds, false);
		}
		if (activeNotifyIds.contains(DOWNLOAD_FAILED_NOTIFY_ID)) {
			refreshFailedNotification(downloadIds);
		}

		if (activeNotifyIds.contains(UPDATE_NOTIFY_ID) && AppSettings.getInstance(context).isKsus()
				&& downloadIds.length != 0 && containsUpdateDownload(downloadIds[0])) {
			notifyAppUpdate(AppManager.getInstance(context).getUpdateCount(), false, null, false, false, true);
		}
	}

	/**
	 * When isInstalling is false, cancels the download's notification and opens the system
	 * installer view for the file at getDownloadUrl(); an exception from startActivity is only
	 * logged.
	 */
	@Override
	public void onInstallEnd(long fileSize, boolean isInstalling) {
		if (!isInstalling) {// 取消安装，或安装失败时
			cancelDownloadNotification(fileSize);
			DownloadInfo info = DownloadManager.getInstance(context).getDownloadInfo(fileSize);
			if (info != null) {
				String path = info.getDownloadUrl();
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
				installIntent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
				if (context != null) {
					try {
						context.startActivity(installIntent);
					} catch (Exception e) {
						Logger.exception(e);
					}
				}
			}
		}
	}

	@Override
	public void onInstallCancel(long downloadId) {
		cancelNotification(getDownloadNotifyId(downloadId));
	}

	/**
	 * Processes pushes in order; a null entry ends the whole loop and drops the rest. Without
	 * SETTING_SHOW_ACTIVITY a push is shown only if marked show-always or an activity exists; with
	 * it, only the push whose base id equals pushId is handled.
	 */
	@Override
	public void onPushReceived(List<PushMessage> pushInfos, int launchSetting, String pushId) {
		for (int i = 0; i < pushInfos.size(); i++) {
			PushMessage pushInfo = pushInfos.get(i);
			if (pushInfo == null) {
				return;
			}
			Logger.error("pId:" + pushId);
			int showActivity = launchSetting & SETTING_SHOW_ACTIVITY;
			if (showActivity == 0 && !pushInfo.isShowAlways() && !MarketBaseActivity.hasActivities()) {
				Logger.warn("Can not push when unlaunched. push info " + pushInfo.getKey());
			} else if (showActivity != 0 && !pushId.equals("" + pushInfo.getBaseId())) {
				Logger.warn("is not in levle 128 push info " + pushInfo.getKey());
			} else {
				// Types 4 and 9 are not reported as displayed; the switch below has no case for
				// them either.
				if (pushInfo.getType() != 4 && pushInfo.getType() != 9) {
					// 通知统计收到推送
					AdStatistics.getInstance().reportPushDisplayed(pushInfo);
				}
				// The cast must match the type number: 1 and 5 BulletinPushInfo, 2
				// SubjectPushInfo, 3 AppPushInfo, 6 ActionPushInfo, 8 WebPushInfo; a mismatch
				// throws ClassCastException.
				switch (pushInfo.getType()) {
					case 1:
					case 5:
						notifyBulletinPush((BulletinPushInfo) pushInfo, launchSetting);
						break;
					case 2:
						notifySubjectPush((SubjectPushInfo) pushInfo, launchSetting);
						break;
					case 3:
						notifyAppPush((AppPushInfo) pushInfo, launchSetting);
						break;
					case 6:
						notifyActionPush((ActionPushInfo) pushInfo, launchSetting);
						break;
					case 8:
						notifyWebPush((WebPushInfo) pushInfo, launchSetting);
						break;
					case 10:
						notifyGenericPush(pushInfo, launchSetting);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Shows a stored push with launchSetting 256, or 1 for type 10; neither has
	 * SETTING_SHOW_ACTIVITY, so none of them opens its target directly.
	 */
	public void notifyPush(PushMessage info) {
		if (info == null) {
			return;
		}
		switch (info.getType()) {
		case 1:
		case 5:
			notifyBulletinPush((BulletinPushInfo) info, 256);
			break;
		case 2:
			notifySubjectPush((SubjectPushInfo) info, 256);
			break;
		case 3:
			notifyAppPush((AppPushInfo) info, 256);
			break;
		case 6:
			notifyActionPush((ActionPushInfo) info, 256);
			break;
		case 8:
			notifyWebPush((WebPushInfo) info, 256);
			break;
		case 10:
			notifyGenericPush(info, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Key "0" plus base id like the other server pushes; with SETTING_SHOW_ACTIVITY
	 * getLaunchIntent has already dispatched the launch and nothing is posted.
	 */
	private void notifyGenericPush(PushMessage info, int launchSetting) {
		int notify = getPushNotifyId("0" + info.getBaseId());
		final PendingIntent launchIntent = getLaunchIntent(notify, info, launchSetting);
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			return;
		}
		Bitmap iconBitmap = loadBitmap(info.getIconUrl(), true);
		if (iconBitmap == null) {
			iconBitmap = getDefaultBitmap();
		}
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2131231533, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, getDeleteIntent(notify));
		} else {
			notification = createPushNotification(2131231533, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, getDeleteIntent(notify), info);
		}
		postNotification(notify, notification);
	}

	/**
	 * Cancels the download's notification only if an id was allocated, then the package's
	 * install-complete notice.
	 */
	public void cancelNotificationFor(String pkgName, long downloadId) {
		synchronized (downloadNotifyIds) {
			Integer id = downloadNotifyIds.get(downloadId);
			if (id != null) {
				cancelNotification(id);
			}
		}
		removeNotificationFor(pkgName);
	}

	/**
	 * Removes the mapping as it cancels, so a second call for the same package does nothing.
	 */
	public void removeNotificationFor(String pkgName) {
		synchronized (packageNotifyIdsByName) {
			Integer id = packageNotifyIdsByName.remove(pkgName);
			if (id != null) {
				cancelNotification(id);
			}
		}
	}

	/**
	 * Download and show big image notification with large view and popup view.
	 */
	private boolean notifyWhenImagesReady(final PushMessage info, final PendingIntent launchIntent,
			final PendingIntent deleteIntent, final CharSequence tickerText, final CharSequence contentText) {
		// All four image URLs must be present; false tells the caller to build a normal
		// notification. True means the image notification is posted from here, now or later, so
		// the caller must not post its own.
		if (info == null || StringUtils.isEmpty(info.getBigImageUrl()) || StringUtils.isEmpty(info.getBigImageWifiUrl())
				|| StringUtils.isEmpty(info.getPopupImageUrl()) || StringUtils.isEmpty(info.getPopupImageWifiUrl())) {
			return false;
		}
		// 设置了延迟时推迟加载大图
		long loadDelay = AppPrefs2.getInstance(context).getImagePushDelay();
		// The delay preference is in seconds: 30 schedules the build 30000 ms later through
		// MarketApplication.postDelayed.
		if (loadDelay > 0) {
			Logger.error("Delay load image push " + info);
			MarketApplication.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					buildPushImageNotification(info, launchIntent, deleteIntent, tickerText, contentText);
				}
			}, loadDelay * 1000);
		} else {
			buildPushImageNotification(info, launchIntent, deleteIntent, tickerText, contentText);
		}
		return true;
	}

	private void buildPushImageNotification(final PushMessage info, final PendingIntent launchIntent,
			final PendingIntent deleteIntent, final CharSequence tickerText, final CharSequence contentText) {
		final String icon, text;
		// On Wi-Fi both image URLs come from the Wi-Fi variants.
		if (NetworkMonitor.getInstance(context).isWifi()) {
			icon = info.getBigImageWifiUrl();
			text = info.getPopupImageWifiUrl();
		} else {
			icon = info.getBigImageUrl();
			text = info.getPopupImageUrl();
		}
		Drawable iconDrawable = DrawableCache.getSmallDrawable(icon);
		Drawable textDrawable = DrawableCache.getSmallDrawable(text);
		// With both images cached as BitmapDrawable the notification is built and posted at once;
		// otherwise loading continues on a background thread.
		if (iconDrawable instanceof BitmapDrawable && textDrawable instanceof BitmapDrawable) {
			Notification imageNotification;
			if (Build.VERSION.SDK_INT >= 26) {
				imageNotification = createDualImageChannelNotification(((BitmapDrawable) iconDrawable).getBitmap(),
						((BitmapDrawable) textDrawable).getBitmap(), launchIntent, deleteIntent, tickerText, contentText, DEFAULT_CHANNEL_PUSH);
			} else {
				imageNotification = createDualImageNotification(((BitmapDrawable) iconDrawable).getBitmap(),
						((BitmapDrawable) textDrawable).getBitmap(), launchIntent, deleteIntent, tickerText, contentText);
			}
			postNotification(getPushNotifyId("0" + info.getBaseId()), imageNotification);
		} else {
			TaskExecutor2.execute(new Runnable() {
				@Override
				public void run() {
					Drawable iconDrawable = DrawableCache.getSmallDrawable(icon);
					Drawable textDrawable = DrawableCache.getSmallDrawable(text);

					// First tries loadIcon under the URL's hash as key; only if both are not
					// bitmaps then does each missing image get downloaded by URL, and each result
					// is put into the small-drawable cache.
					if (iconDrawable == null) {
						iconDrawable = ImageLoader4.loadIcon(context, String.valueOf(icon.hashCode()), true);
					}
					if (textDrawable == null) {
						textDrawable = ImageLoader4.loadIcon(context, String.valueOf(text.hashCode()), true);
					}
					if (iconDrawable instanceof BitmapDrawable && textDrawable instanceof BitmapDrawable) {
						DrawableCache.putSmallDrawable(icon, iconDrawable);
						DrawableCache.recycleSmallDrawable(iconDrawable);
						DrawableCache.putSmallDrawable(text, textDrawable);
						DrawableCache.recycleSmallDrawable(textDrawable);
						final int id = getPushNotifyId("0" + info.getBaseId());
						Notification imageNotification;
						if (Build.VERSION.SDK_INT >= 26) {
							imageNotification = createDualImageChannelNotification(((BitmapDrawable) iconDrawable).getBitmap(),
									((BitmapDrawable) textDrawable).getBitmap(), launchIntent, deleteIntent, tickerText, contentText, DEFAULT_CHANNEL_PUSH);
						} else {
							imageNotification = createDualImageNotification(((BitmapDrawable) iconDrawable).getBitmap(),
									((BitmapDrawable) textDrawable).getBitmap(), launchIntent, deleteIntent, tickerText, contentText);
						}
						getInstance(context).postNotification(id, imageNotification);
					} else {
						if (iconDrawable == null) {
							iconDrawable = ImageLoader4.loadUrlDrawable(context, String.valueOf(icon.hashCode()),
									icon, true);
							DrawableCache.putSmallDrawable(icon, iconDrawable);
							DrawableCache.recycleSmallDrawable(iconDrawable);
						}

						if (textDrawable == null) {
							textDrawable = ImageLoader4.loadUrlDrawable(context, String.valueOf(text.hashCode()),
									text, true);
							DrawableCache.putSmallDrawable(text, textDrawable);
							DrawableCache.recycleSmallDrawable(textDrawable);
						}

						if (iconDrawable instanceof BitmapDrawable && textDrawable instanceof BitmapDrawable) {
							final int id = getPushNotifyId("0" + info.getBaseId());
							Notification imageNotification;
							if (Build.VERSION.SDK_INT >= 26) {
								imageNotification = createDualImageChannelNotification(((BitmapDrawable) iconDrawable).getBitmap(),
										((BitmapDrawable) textDrawable).getBitmap(), launchIntent, deleteIntent, tickerText, contentText, DEFAULT_CHANNEL_PUSH);
							} else {
								imageNotification = createDualImageNotification(((BitmapDrawable) iconDrawable).getBitmap(),
										((BitmapDrawable) textDrawable).getBitmap(), launchIntent, deleteIntent, tickerText, contentText);
							}
							getInstance(context).postNotification(id, imageNotification);
						} else {
							// If either image still fails, nothing is posted for this push,
							// because the caller already skipped the normal notification.
							Logger.error("download bigImage notification error! " + String.valueOf(info));
						}
					}
				}
			});
		}
	}

	/**
	 * App push with a details button and a download button that goes through getAppPushIntent;
	 * with SETTING_SHOW_ACTIVITY the target is shown and nothing posted.
	 */
	public void notifyAppPush(AppPushInfo info, int launchSetting) {
		Logger.info("notify App PushInfo!" + info.getKey());
		int notify = getPushNotifyId("0" + info.getBaseId());
		final PendingIntent launchIntent = getPushIntent(0, 0, null, notify, info, launchSetting);
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			return;
		}
		PendingIntent delIntent = getDeleteIntent(notify);
		Bitmap iconBitmap = loadBitmap(info.getIconUrl(), true);
		if (iconBitmap == null) {
			iconBitmap = getDefaultBitmap();
		}

		List<NotifyAction> actions = new ArrayList<NotifyAction>(2);
		String downloadText = getResources3().getString(2131559304);
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(info.getAppName());
		appInfo.setVersionName(info.getVersionName());
		appInfo.setPackageName(info.getPkgName());
		appInfo.setAppId(info.getAppId());
		appInfo.setIconUrl(info.getIconUrl());
		appInfo.setLogoUrl(info.getIconUrl());
		appInfo.setFromType(1);
		NotifyAction action = new NotifyAction(downloadText, getAppPushIntent(notify, appInfo, info));
		String pushDetailText = getResources3().getString(2131559279);
		actions.add(new NotifyAction(pushDetailText, launchIntent));
		actions.add(action);
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2131231532, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, delIntent);
		} else {
			// Image pushes return here; the image path posts the notification itself.
			if (notifyWhenImagesReady(info, launchIntent, delIntent, info.getTitle(), info.getContent())) {
				return;
			}
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createChannelNotification(2131231532, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
						info.getContent(), launchIntent, delIntent, false, null, 14, actions, DEFAULT_CHANNEL_PUSH);
			} else {
				notification = createNotificationViews(2131231532, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
						info.getContent(), launchIntent, delIntent, false, null, 14, actions);
			}
		}
		postNotification(notify, notification);
	}

	/**
	 * The subject page receives getPushTime() as SUBJECT_ID and getTargetUrl() as the title extra.
	 */
	public void notifySubjectPush(SubjectPushInfo info, int launchSetting) {
		Logger.info("notify Subject PushInfo!" + info.getKey());
		Intent subIntent = new Intent(this.context, SpecialSubDetailNewActivity.class);
		subIntent.putExtra("SUBJECT_ID", info.getPushTime());
		subIntent.putExtra("EXTRA_SUBJECT_TYPE", 1);
		subIntent.putExtra("title", info.getTargetUrl());
		subIntent.putExtra("EXTRA_PUSHINFO", info.getKey());
		subIntent.putExtra("EXTRA_TYPE", 2);
		subIntent.putExtra("SUBJECT_LIST_POSITION", -1);
		int notify = getPushNotifyId("0" + info.getBaseId());
		// 主界面未启动时按设置选择跳转的标签页
		boolean launch = MainActivity.getInstance() != null && MainActivity.getInstance().getHomeTab() != null
				? false : AppPrefs.getInstance(context).isOswchsBit7();
		// Main tab 0 is chosen only when MainActivity has no home tab yet and the preference bit
		// is set; otherwise tab 3.
		PendingIntent launchIntent;
		if (launch) {
			launchIntent = getPushIntent(0, 0, subIntent, notify, info, launchSetting);
		} else {
			launchIntent = getPushIntent(3, 0, subIntent, notify, info, launchSetting);
		}
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			return;
		}
		Bitmap iconBitmap = loadBitmap(info.getIconUrl(), true);
		if (iconBitmap == null) {
			iconBitmap = getDefaultBitmap();
		}
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2131231533, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, getDeleteIntent(notify));
		} else {
			notification = createPushNotification(2131231533, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, getDeleteIntent(notify), info);
		}
		postNotification(notify, notification);
	}

	/**
	 * The push, set to state -1, is the data for MarketBulletinDialog, which opens as the child
	 * page.
	 */
	public void notifyBulletinPush(BulletinPushInfo info, int launchSetting) {
		Logger.info("notify Bulletin PushInfo!" + info.getKey());
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		info.setState(-1);
		Intent bulletinIntent = new Intent(this.context, MarketBulletinDialog.class);
		bulletinIntent.putExtra("EXTRA_DATA", info);
		int notify = getPushNotifyId("0" + info.getBaseId());
		PendingIntent launchIntent = buildPushIntent(0, 0, bulletinIntent, notify, info, false, launchSetting);
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			return;
		}
		Bitmap iconBitmap = loadBitmap(info.getIconUrl(), true);
		if (iconBitmap == null) {
			iconBitmap = getDefaultBitmap();
		}
		Notification notification;
		// Type 5 shows a fixed string instead of the push content.
		String bulletinSummary = info.getType() == 5 ? res.getString(2131559294) : info.getContent();
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(
					2131231532,
					2131231459,
					iconBitmap,
					-1,
					System.currentTimeMillis(),
					Notification.FLAG_AUTO_CANCEL,
					info.getTitle(),
					info.getTitle(),
					bulletinSummary,
					launchIntent,
					getDeleteIntent(notify));
		} else {
			notification = createPushNotification(
					2131231532,
					2131231459,
					iconBitmap,
					-1,
					System.currentTimeMillis(),
					Notification.FLAG_AUTO_CANCEL,
					info.getTitle(),
					info.getTitle(),
					bulletinSummary,
					launchIntent,
					getDeleteIntent(notify),
					info);
		}
		postNotification(notify, notification);
	}

	/**
	 * Opens ActionWebPageActivity with the action id, name and URL and ACTION_FROM 3.
	 */
	public void notifyActionPush(ActionPushInfo info, int launchSetting) {
		Logger.info("notify Action PushInfo!" + info.getKey());
		Intent actionIntent = new Intent(this.context, ActionWebPageActivity.class);
		actionIntent.putExtra("EXTRA_PUSH_INFO", info.getKey());
		actionIntent.putExtra("ACTION_ID", info.getActionId());
		actionIntent.putExtra("ACTION_NAME", info.getActionName());
		actionIntent.putExtra("ACTION_URL", info.getActionUrl());
		actionIntent.putExtra("ACTION_FROM", 3);
		int notify = getPushNotifyId("0" + info.getBaseId());
		final PendingIntent launchIntent = getPushIntent(0, 0, actionIntent, notify, info, launchSetting);
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			return;
		}
		PendingIntent delIntent = getDeleteIntent(notify);
		Bitmap iconBitmap = loadBitmap(info.getIconUrl(), true);
		if (iconBitmap == null) {
			iconBitmap = getDefaultBitmap();
		}
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2131231532, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, delIntent);
		} else {
			notification = createPushNotification(2131231532, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, delIntent, info);
		}
		postNotification(notify, notification);
	}

	/**
	 * No child page; the push reaches the service only as EXTRA_PUSH_INFO.
	 */
	public void notifyWebPush(WebPushInfo info, int launchSetting) {
		Logger.info("notify Page PushInfo!" + info.getKey());
		int notify = getPushNotifyId("0" + info.getBaseId());
		final PendingIntent launchIntent = getPushIntent(0, 0, null, notify, info, launchSetting);
		if ((launchSetting & SETTING_SHOW_ACTIVITY) != 0) {
			return;
		}
		PendingIntent delIntent = getDeleteIntent(notify);
		Bitmap iconBitmap = loadBitmap(info.getIconUrl(), true);
		if (iconBitmap == null) {
			iconBitmap = getDefaultBitmap();
		}
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createNotification(2131231532, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, delIntent);
		} else {
			notification = createPushNotification(2131231532, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, info.getTitle(), info.getTitle(),
					info.getContent(), launchIntent, delIntent, info);
		}
		postNotification(notify, notification);
	}

	/**
	 * Reflective build without actions.
	 */
	public Notification createNotification(int icon, int smallIcon, Bitmap largeIcon, int progress, long when,
			int flags, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText,
			PendingIntent contentIntent, PendingIntent deleteIntent) {
		return createReflectiveNotification(icon, smallIcon, largeIcon, progress, when, flags, tickerText, contentTitle,
				contentText, contentIntent, deleteIntent, (List<NotifyAction>) null);
	}

	/**
	 * Each reflective setter runs only for a meaningful argument: positive small icon and time,
	 * non-null texts and intents, progress of 0 or more. flags selects auto-cancel or ongoing only
	 * when it equals exactly one of them. Any reflection error falls through to the deprecated
	 * Notification constructor.
	 */
	public Notification createReflectiveNotification(int icon, int smallIcon, Bitmap largeIcon, int progress,
			long when, int flags, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText,
			PendingIntent contentIntent, PendingIntent deleteIntent, List<NotifyAction> actions) {
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				notificationBuilder = builderConstructor.newInstance(context);
				if (notificationBuilder != null) {
					if (largeIcon != null) {
						setLargeIconMethod.invoke(notificationBuilder, largeIcon);
					}
					if (smallIcon > 0) {
						// Level 0 for the given small icon resource.
						setSmallIconMethod.invoke(notificationBuilder, smallIcon, 0);
					}
					if (tickerText != null) {
						setTickerMethod.invoke(notificationBuilder, StringUtils.safeText(tickerText, null));
					}
					if (when > 0) {
						setWhenMethod.invoke(notificationBuilder, when);
					}
					if (flags == Notification.FLAG_AUTO_CANCEL) {
						setAutoCancelMethod.invoke(notificationBuilder, true);
					} else if (flags == Notification.FLAG_ONGOING_EVENT) {
						setOngoingMethod.invoke(notificationBuilder, true);
					}
					if (contentTitle != null) {
						CharSequence title = StringUtils.safeText(contentTitle);
						setContentTitleMethod.invoke(notificationBuilder, title);
					}
					if (contentText != null) {
						CharSequence content = StringUtils.safeText(contentText);
						setContentTextMethod.invoke(notificationBuilder, content);
					}
					// Determinate progress out of 100; callers pass -1 to leave the bar off.
					if (progress >= 0) {
						setProgressMethod.invoke(notificationBuilder, 100, progress, false);
					}
					if (contentIntent != null) {
						setContentIntentMethod.invoke(notificationBuilder, contentIntent);
					}
					if (deleteIntent != null) {
						setDeleteIntentMethod.invoke(notificationBuilder, deleteIntent);
					}
					if (Build.VERSION.SDK_INT >= 16 && notificationBuilder != null && actions != null) {
						for (NotifyAction action : actions) {
							addActionMethod.invoke(notificationBuilder, action.getIcon(), action.getTitle(),
									action.getIntent());
						}
					}
					// The builder's result then gets icon and when overwritten with the arguments,
					// so a when of 0 or less still ends up as the notification's time.
					Notification notification = (Notification) getNotificationMethod.invoke(notificationBuilder);
					notification.icon = icon;
					notification.when = when;
					return notification;
				}
			} catch (final IllegalArgumentException e) {
				Logger.exception(e);
			} catch (final IllegalAccessException e) {
				Logger.exception(e);
			} catch (final InvocationTargetException e) {
				Logger.exception(e);
			} catch (final InstantiationException e) {
				Logger.exception(e);
			} catch (final NullPointerException e) {
				Logger.exception(e);
			}
		}
		// Fallback also used below API 14, where the reflective block is skipped; only icon,
		// ticker, flags, intents and time are applied here.
		Notification notification = new Notification(icon, tickerText, when);
		notification.tickerText = StringUtils.safeText(tickerText, null);
		notification.flags = flags;
		if (deleteIntent != null) {
			notification.deleteIntent = deleteIntent;
		}
		notification.contentIntent = contentIntent;
		notification.when = when;
		return notification;
	}

	/**
	 * Returns null when the push has all image URLs, because the image path posts instead;
	 * postNotification ignores that null.
	 */
	public Notification createPushNotification(int icon, int smallIcon, Bitmap largeIcon, int progress,
			long when, int flags, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText,
			PendingIntent contentIntent, PendingIntent deleteIntent, PushMessage push) {
		if (notifyWhenImagesReady(push, contentIntent, deleteIntent, contentTitle, contentText)) {
			// 大图加载中
			return null;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			return createChannelNotification(icon, smallIcon, largeIcon, progress, when, flags, tickerText,
					contentTitle, contentText, contentIntent, deleteIntent, false, null, 14, null, DEFAULT_CHANNEL_PUSH);
		}
		return createNotificationViews(icon, smallIcon, largeIcon, progress, when, flags, tickerText,
				contentTitle, contentText, contentIntent, deleteIntent, false, null, 14, null);
	}

	/**
	 * Custom content view with no replacement action or extra actions and text size 14.
	 */
	public Notification createCompatNotification(int icon, int smallIcon, Bitmap largeIcon, int progress,
			long when, int flags, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText,
			PendingIntent contentIntent, PendingIntent deleteIntent) {
		return createNotificationViews(icon, smallIcon, largeIcon, progress, when, flags, tickerText,
				contentTitle, contentText, contentIntent, deleteIntent, false, null, 14, null);
	}

	/**
	 * Builds the image notification by hand for API 16 to 25: the wide image scaled to the
	 * screen's short side in the big view, the popup image as collapsed view, maximum priority and
	 * a time one day ahead.
	 */
	@SuppressLint("NewApi")
	@TargetApi(16)
	private Notification createDualImageNotification(Bitmap bigImage, Bitmap popupImage, PendingIntent launchIntent,
			PendingIntent delIntent, CharSequence tickerText, CharSequence contentText) {
		Notification notification = new Notification();

		RemoteViews bigContentView = new RemoteViews(context.getPackageName(), 2131427555);
		// Sets the content intent early under this device and preference condition; it is set
		// again unconditionally below.
		if (DeviceUtils.isStyledUi() && AppPrefs.getInstance(context).isOswchsBit26()) {
			notification.contentIntent = launchIntent;
		}
		Matrix matrix = new Matrix();
		// 按屏幕短边缩放大图
		float scale = AppSessionState.screenShortSide * 1f / bigImage.getWidth();
		// Uniform scale so the big image's width equals the screen's short side: a 720-pixel-wide
		// image on a 1080 short side gets scale 1.5 and becomes 1080 wide.
		matrix.postScale(scale, scale);
		bigContentView.setImageViewBitmap(2131296448, Bitmap.createBitmap(bigImage, 0, 0, bigImage.getWidth(), bigImage
				.getHeight(), matrix, true));
		notification.bigContentView = bigContentView;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), 2131427570);
		contentView.setImageViewBitmap(2131297546, popupImage);
		notification.contentView = contentView;

		notification.contentIntent = launchIntent;
		notification.deleteIntent = delIntent;
		// Sound and public visibility are added only when the screen is interactive and keyguard
		// is not restricting input, checked through reflection; any error leaves the notification
		// without them.
		if (DeviceUtils.isScreenLockAware() && AppPrefs.getInstance(context).isOswchsBit3()) {
			try {
				if (NetworkMonitor.getInstance(context).isConnected() || !MarketBaseActivity.hasActivities()) {
					final PowerManager powerService = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					final KeyguardManager keyguardService = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					// 为了旧版本兼容性，使用反射api
					if (powerService.isInteractive() && !ReflectUtil.invokeMethod(boolean.class,
							KeyguardManager.class, "inKeyguardRestrictedInputMode", (Class[]) null,
							keyguardService, (Object[]) null).booleanValue()) {
						notification.visibility = Notification.VISIBILITY_PUBLIC;
						notification.defaults = Notification.DEFAULT_SOUND;
					}
				}
			} catch (final Throwable err) {
				Logger.exception(err);
			}
		}
		// 86,400,000 ms, one day ahead of now.
		notification.when = System.currentTimeMillis() + 86400000L;
		notification.priority = Notification.PRIORITY_MAX;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = 2131231761;
		notification.tickerText = null;
		return notification;
	}

	/**
	 * API 26 counterpart of createDualImageNotification built with NotificationCompat on the given
	 * channel; it additionally sets a high-priority full-screen intent.
	 */
	private Notification createDualImageChannelNotification(Bitmap bigImage, Bitmap popupImage,
															PendingIntent launchIntent,
															PendingIntent delIntent, CharSequence tickerText,
															CharSequence contentText, String channelId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

		RemoteViews bigContentView = new RemoteViews(context.getPackageName(), 2131427555);
		Matrix matrix = new Matrix();
		float scale = AppSessionState.screenShortSide * 1f / bigImage.getWidth();
		matrix.postScale(scale, scale);
		bigContentView.setImageViewBitmap(2131296448, Bitmap.createBitmap(bigImage, 0, 0, bigImage.getWidth(), bigImage
				.getHeight(), matrix, true));
		builder.setCustomBigContentView(bigContentView);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), 2131427570);
		contentView.setImageViewBitmap(2131297546, popupImage);
		builder.setContent(contentView).setContentIntent(launchIntent)
				.setDeleteIntent(delIntent);

		if (DeviceUtils.isScreenLockAware() && AppPrefs.getInstance(context).isOswchsBit3()) {
			try {
				if (NetworkMonitor.getInstance(context).isConnected() || !MarketBaseActivity.hasActivities()) {
					final PowerManager powerService = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					final KeyguardManager keyguardService = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					// 为了旧版本兼容性，使用反射api
					if (powerService.isInteractive() && !ReflectUtil.invokeMethod(boolean.class,
							KeyguardManager.class, "inKeyguardRestrictedInputMode", (Class[]) null,
							keyguardService, (Object[]) null).booleanValue()) {
						builder.setDefaults(Notification.DEFAULT_SOUND);
						builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					}
				}
			} catch (final Throwable err) {
				Logger.exception(err);
			}
		}
		builder.setWhen(System.currentTimeMillis() + 86400000L).setPriority(Notification.PRIORITY_MAX)
				.setAutoCancel(true).setSmallIcon(2131231761)
				.setFullScreenIntent(launchIntent, true);
		return builder.build();
	}

	/**
	 * Renders a NotificationCompat notification with the marker title into a FrameLayout and reads
	 * the colour of the TextView showing it. The framework title id is tried first; if that view
	 * is missing, the tree is searched for a TextView whose text equals the marker, and its colour
	 * is written into defaultTextColor as a side effect.
	 */
	private int detectTitleTextColor() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(defaultTitle);
		// apply inflates the builder's default content layout into real views so their colours can
		// be read.
		ViewGroup group = (ViewGroup) builder.build().contentView.apply(context, new FrameLayout(context));
		TextView textView = (TextView) group.findViewById(android.R.id.title);
		if (textView == null) {
			visitTree(group, new ViewVisitor() {
				@Override
				public void visit(View v) {
					if (v instanceof TextView) {
						TextView text = (TextView) v;
						if (defaultTitle.equals(text.getText().toString())) {
							defaultTextColor = text.getCurrentTextColor();
						}
					}
				}
			});
			return defaultTextColor;
		}
		return textView.getCurrentTextColor();
	}

	/**
	 * Pre-order recursion: the visitor sees a parent before its children; a null view or visitor
	 * does nothing.
	 */
	private void visitTree(View v, ViewVisitor visitor) {
		if (v == null) {
			return;
		}
		if (visitor == null) {
			return;
		}
		visitor.visit(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			int count = g.getChildCount();
			for (int i = 0; i < count; i++) {
				visitTree(g.getChildAt(i), visitor);
			}
		}
	}

	/**
	 * True when the detected title colour is far from black under isSimilarColor.
	 */
	public boolean isLightTitle() {
		return !isSimilarColor(0xFF000000, defaultTextColor);
	}

	/**
	 * Ignores alpha by forcing it to FF, then compares the Euclidean RGB distance with 180. White
	 * against black: sqrt(3 × 255²) ≈ 441.7, not similar; grey 0x666666 against black: sqrt(3 ×
	 * 102²) ≈ 176.7, similar.
	 */
	public static boolean isSimilarColor(int baseColor, int color) {
		int simpleBaseColor = baseColor | 0xFF000000;
		int simpleColor = color | 0xFF000000;
		int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
		int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
		int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
		double value = Math.sqrt((baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue));
		return value < 180.0;
	}

	/**
	 * Builds a plain Notification with a custom content view. The layout depends on a system
	 * property, the layout preference bit and the title colour. With replaceContent and an action,
	 * the action button replaces the time and right icon; without replaceContent the time is
	 * shown.
	 */
	public Notification createNotificationViews(int icon, int smallIcon, Bitmap largeIcon,
												int progress, long when, int flags,
												CharSequence tickerText, CharSequence contentTitle,
												CharSequence contentText, PendingIntent contentIntent,
												PendingIntent deleteIntent, boolean replaceContent,
												NotifyAction replaceAction, int textSize, List<NotifyAction> actions) {
		Notification notification = new Notification();
		notification.tickerText = StringUtils.safeText(tickerText, null);
		notification.icon = icon;
		notification.flags = flags;
		notification.deleteIntent = deleteIntent;
		notification.contentIntent = contentIntent;
		if (DeviceUtils.isStyledUi() && AppPrefs.getInstance(context).isOswchsBit26()) {
			notification.contentIntent = contentIntent;
		}

		AppPrefs prefs = AppPrefs.getInstance(context);
		RemoteViews contentView;
		// A non-empty value for this system property selects the second set of three layouts.
		if (!TextUtils.isEmpty(StorageUtil.getSystemProperty("ro.miui.ui.version.code"))) {// miui
			if (prefs.isOswchsBit24()) {
				contentView = new RemoteViews(context.getPackageName(), 2131427573);
			} else if (isLightTitle()) {
				contentView = new RemoteViews(context.getPackageName(), 2131427574);
			} else {
				contentView = new RemoteViews(context.getPackageName(), 2131427575);
			}
		} else if (prefs.isOswchsBit24()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427571);
		} else if (isLightTitle()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427572);
		} else {
			contentView = new RemoteViews(context.getPackageName(), 2131427576);
		}

		contentView.setImageViewBitmap(R.id.icon, largeIcon);
		contentView.setTextViewText(R.id.title, StringUtils.safeText(contentTitle));
		contentView.setTextViewText(R.id.text, StringUtils.safeText(contentText));
		if (Build.VERSION.SDK_INT >= 16) {
			contentView.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		// replaceContent with a null action leaves all visibilities at the layout defaults.
		if (replaceContent) {
			if (replaceAction != null) {
				if (Build.VERSION.SDK_INT >= 16) {
					contentView.setTextViewCompoundDrawables(2131296281, 0, replaceAction.getIcon(), 0, 0);
				}
				contentView.setTextViewText(2131296281, replaceAction.getTitle());
				contentView.setOnClickPendingIntent(2131296281, replaceAction.getIntent());
				contentView.setViewVisibility(2131296281, View.VISIBLE);
				contentView.setViewVisibility(R.id.right_icon, View.GONE);
				contentView.setViewVisibility(R.id.time, View.GONE);
			}
		} else {
			contentView.setTextViewText(R.id.time,
					new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(when)));
			contentView.setViewVisibility(2131296281, View.GONE);
			contentView.setViewVisibility(R.id.time, View.VISIBLE);
			contentView.setViewVisibility(R.id.right_icon, View.VISIBLE);
		}
		// Actions are applied through notificationBuilder, the builder from the last
		// createReflectiveNotification call; the loop runs only when one exists.
		if (Build.VERSION.SDK_INT >= 16 && notificationBuilder != null && actions != null) {
			for (NotifyAction action : actions) {
				try {
					addActionMethod.invoke(notificationBuilder, action.getIcon(), action.getTitle(),
							action.getIntent());
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}
		// Cleared here; addActionButtons later clones the content view when no big view exists.
		notification.bigContentView = null;
		notification.contentView = contentView;
		return notification;
	}

	/**
	 * Channel build with no replacement action or extra actions and text size 14.
	 */
	public Notification createActionNotification(int icon, int smallIcon, Bitmap largeIcon, int progress,
			long when, int flags, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText,
			PendingIntent contentIntent, PendingIntent deleteIntent, String channelId) {
		return createChannelNotification(icon, smallIcon, largeIcon, progress, when, flags, tickerText,
				contentTitle, contentText, contentIntent, deleteIntent, false, null, 14, null, channelId);
	}

	/**
	 * NotificationCompat build for API 26+. flags is tested bit by bit, so auto-cancel and ongoing
	 * can both apply, and ongoing also turns off vibration and sound. Layout choice, text size and
	 * replacement logic match createNotificationViews, while actions become real compat actions on
	 * this builder.
	 */
	public Notification createChannelNotification(int icon, int smallIcon, Bitmap largeIcon,
												  int progress, long when, int flags,
												  CharSequence tickerText, CharSequence contentTitle,
												  CharSequence contentText, PendingIntent contentIntent,
												  PendingIntent deleteIntent, boolean replaceContent,
												  NotifyAction replaceAction, int textSize, List<NotifyAction> actions,
												  String channelId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setTicker(StringUtils.safeText(tickerText, null)).setSmallIcon(icon).setDeleteIntent(deleteIntent)
				.setContentIntent(contentIntent);
		if ((flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) {
			builder.setAutoCancel(true);
		}
		if ((flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT) {
			builder.setOngoing(true).setVibrate(new long[]{0L}).setSound(null);
		}

		AppPrefs prefs = AppPrefs.getInstance(context);
		RemoteViews contentView;
		if (!TextUtils.isEmpty(StorageUtil.getSystemProperty("ro.miui.ui.version.code"))) {// miui
			if (prefs.isOswchsBit24()) {
				contentView = new RemoteViews(context.getPackageName(), 2131427573);
			} else if (isLightTitle()) {
				contentView = new RemoteViews(context.getPackageName(), 2131427574);
			} else {
				contentView = new RemoteViews(context.getPackageName(), 2131427575);
			}
		} else if (prefs.isOswchsBit24()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427571);
		} else if (isLightTitle()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427572);
		} else {
			contentView = new RemoteViews(context.getPackageName(), 2131427576);
		}

		contentView.setImageViewBitmap(R.id.icon, largeIcon);
		contentView.setTextViewText(R.id.title, StringUtils.safeText(contentTitle));
		contentView.setTextViewText(R.id.text, StringUtils.safeText(contentText));
		if (Build.VERSION.SDK_INT >= 16) {
			contentView.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		if (replaceContent) {
			if (replaceAction != null) {
				if (Build.VERSION.SDK_INT >= 16) {
					contentView.setTextViewCompoundDrawables(2131296281, 0, replaceAction.getIcon(), 0, 0);
				}
				contentView.setTextViewText(2131296281, replaceAction.getTitle());
				contentView.setOnClickPendingIntent(2131296281, replaceAction.getIntent());
				contentView.setViewVisibility(2131296281, View.VISIBLE);
				contentView.setViewVisibility(R.id.right_icon, View.GONE);
				contentView.setViewVisibility(R.id.time, View.GONE);
			}
		} else {
			contentView.setTextViewText(R.id.time,
					new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(when)));
			contentView.setViewVisibility(2131296281, View.GONE);
			contentView.setViewVisibility(R.id.time, View.VISIBLE);
			contentView.setViewVisibility(R.id.right_icon, View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= 16 && builder != null && actions != null) {
			for (NotifyAction action : actions) {
				try {
					builder.addAction(new NotificationCompat.Action(action.getIcon(), action.getTitle(), action.getIntent()));
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}
		// The custom view replaces the standard collapsed layout.
		builder.setCustomContentView(contentView);
		return builder.build();
	}

	/**
	 * Sets a big view with title, time and long text; below API 16 the notification is returned
	 * unchanged.
	 */
	@SuppressLint("NewApi")
	private Notification makeBigTextNotification(Notification n, Bitmap largeIcon, long when,
			CharSequence contentTitle, CharSequence contentText) {
		if (Build.VERSION.SDK_INT < 16) {
			Logger.error("can not makeBigTextNotification under api 16");
			return n;
		}
		RemoteViews contentView;
		if (AppPrefs.getInstance(context).isOswchsBit24()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427556);
		} else if (isLightTitle()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427557);
		} else {
			contentView = new RemoteViews(context.getPackageName(), 2131427558);
		}
		contentView.setImageViewBitmap(R.id.icon, largeIcon);
		contentView.setTextViewText(R.id.title, StringUtils.safeText(contentTitle));
		contentView.setTextViewText(R.id.time,
				new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(when)));
		contentView.setTextViewText(2131296450, StringUtils.safeText(contentText));
		n.bigContentView = contentView;
		return n;
	}

	/**
	 * Three-line big view; the first two lines are set as given, only the third goes through
	 * StringUtils.safeText.
	 */
	@SuppressLint("NewApi")
	private Notification makeThreeLineNotification(Notification n, Bitmap largeIcon, long when,
			CharSequence contentTitle, CharSequence firstLine, CharSequence secondLine, CharSequence thirdLine) {
		if (Build.VERSION.SDK_INT < 16) {
			Logger.error("can not makeBigTextNotification under api 16");
			return n;
		}
		RemoteViews contentView;
		if (AppPrefs.getInstance(context).isOswchsBit24()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427565);
		} else if (isLightTitle()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427566);
		} else {
			contentView = new RemoteViews(context.getPackageName(), 2131427567);
		}

		contentView.setImageViewBitmap(R.id.icon, largeIcon);
		contentView.setTextViewText(R.id.title, StringUtils.safeText(contentTitle));
		contentView.setTextViewText(R.id.time,
				new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(when)));
		contentView.setTextViewText(2131296356, firstLine);
		contentView.setTextViewText(2131296355, secondLine);
		contentView.setTextViewText(2131296450, StringUtils.safeText(thirdLine));
		n.bigContentView = contentView;
		return n;
	}

	/**
	 * Big view listing up to three downloading items with name and progress bar, a more-indicator
	 * when there are over three ids, and a divider for two or more; it also raises priority and
	 * pins the time to downloadStartTime.
	 */
	@SuppressLint("NewApi")
	private Notification makeDownloadingNotification(Notification n, Bitmap largeIcon, String when,
			CharSequence contentTitle, CharSequence contentText, List<Long> downloadingIds) {
		if (Build.VERSION.SDK_INT < 16) {
			Logger.error("can not makeDownloadingNotification under api 16");
			return n;
		}
		AppPrefs instance = AppPrefs.getInstance(context);
		RemoteViews contentView;
		if (instance.isOswchsBit24()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427559);
		} else if (isLightTitle()) {
			contentView = new RemoteViews(context.getPackageName(), 2131427560);
		} else {
			contentView = new RemoteViews(context.getPackageName(), 2131427564);
		}

		contentView.setImageViewBitmap(R.id.icon, largeIcon);
		// The title slot is filled with contentText, the count line.
		contentView.setTextViewText(R.id.title, StringUtils.safeText(contentText));
		contentView.setTextViewText(R.id.time, when);
		n.bigContentView = contentView;

		// Rows are rebuilt from scratch on every refresh.
		contentView.removeAllViews(2131297188);
		final RemoteViews tmp2 = instance.isOswchsBit24() ? new RemoteViews(context.getPackageName(), 2131427561)
				: isLightTitle() ? new RemoteViews(context.getPackageName(), 2131427562)
				: new RemoteViews(context.getPackageName(), 2131427563);
		int addedNum = 0;
		// Only downloads with version code 1 get a row, so fewer than three rows can show even
		// with more downloads.
		for (int i = 0; i < downloadingIds.size() && addedNum < 3; i++) {
			DownloadInfo info = DownloadManager.getInstance(context).getDownloadInfo(downloadingIds.get(i).longValue());
			if (info == null || 1 != info.getVersionCode()) {
				continue;
			}

			// Each row is a fresh clone of one template, so settings on one row do not carry into
			// another.
			RemoteViews itemContent = tmp2.clone();
			itemContent.setImageViewBitmap(R.id.icon, loadBitmap(info.getPackageName(), false));
			itemContent.setTextViewText(2131297287, info.getDisplayName());
			// Downloaded bytes: for a delta download, size minus delta progress plus app size;
			// otherwise just app size. E.g. size 1000, delta progress 600, app size 100 gives 500,
			// so p = 50; a non-delta download with app size 250 of 1000 gives p = 25.
			long downloaded = (info.isDeltaDownload() ? info.getSize() - info.getDeltaProgress() : 0L) + info.getAppSize();
			int p = (int) ((float) downloaded / info.getSize() * 100.0F);
			itemContent.setProgressBar(2131297367, 100, p, false);
			contentView.addView(2131297188, itemContent);
			++addedNum;
		}

		// The indicator counts all ids, including ones skipped above.
		if (downloadingIds.size() > 3) {
			contentView.setViewVisibility(2131296805, View.VISIBLE);
		} else {
			contentView.setViewVisibility(2131296805, View.GONE);
		}
		if (downloadingIds.size() <= 1) {
			contentView.setViewVisibility(R.id.action_divider, View.INVISIBLE);
		} else {
			contentView.setViewVisibility(R.id.action_divider, View.VISIBLE);
		}

		n.priority = Notification.PRIORITY_MAX;
		n.when = downloadStartTime;

		return n;
	}

	/**
	 * Empties the icon row, then adds one image view per leading non-null bitmap; the row is
	 * emptied even below API 16.
	 */
	@SuppressLint("NewApi")
	private Notification addIconsToNotification(Notification n, Bitmap[] bitmaps) {
		n.contentView.removeAllViews(2131296964);
		if (Build.VERSION.SDK_INT < 16) {
			Logger.error("can not addIcons to notification under api 16");
			return n;
		}

		// Stops at the first null, so callers fill the array from index 0.
		for (int i = 0; i < bitmaps.length && bitmaps[i] != null; i++) {
			RemoteViews contentView = new RemoteViews(context.getPackageName(), 2131427554);
			contentView.setImageViewBitmap(R.id.icon, bitmaps[i]);
			n.contentView.addView(2131296964, contentView);
		}
		return n;
	}

	/**
	 * Without fallback loading.
	 */
	private Bitmap loadBitmap(final String url, boolean iconSize) {
		return loadBitmapWithFallback(url, iconSize, false);
	}

	/**
	 * Returns an icon for a URL or key, scaled to 48 dp: from the drawable cache, else via
	 * ImageLoader5 when fallbackLoading (unscaled), else from ImageLoader4 by the key's hash, else
	 * by a blocking download when iconSize is true. Without iconSize the download is queued in the
	 * background and a placeholder returned now. Empty input returns null.
	 */
	private Bitmap loadBitmapWithFallback(final String url, boolean iconSize, boolean fallbackLoading) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Drawable d = DrawableCache.getDrawable(url);
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			Matrix matrix = createIconMatrix(bitmap);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// Fallback mode returns the loaded bitmap unscaled and never downloads through
		// ImageLoader4.
		if (fallbackLoading) {
			Drawable loaded = (Drawable) ImageLoader5.loadDrawable(context, url, true);
			if (loaded instanceof BitmapDrawable) {
				return ((BitmapDrawable) loaded).getBitmap();
			}
		} else {
			// The hash of the URL is the ImageLoader4 storage key.
			final String key = String.valueOf(url.hashCode());
			Drawable icon = ImageLoader4.loadIcon(context, key, false);
			if (icon != null && icon instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
				Matrix matrix = createIconMatrix(bitmap);
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			if (iconSize) {
				// 同步加载
				loadingUrls.add(url);
				// The URL is marked as loading around this blocking call, so no background request
				// for it is queued meanwhile.
				Drawable avatar = ImageLoader4.loadUrlDrawable(context, key, url, false);
				loadingUrls.remove(url);

				if (avatar != null && avatar instanceof BitmapDrawable) {
					DrawableCache.putDrawable(url, avatar);
					DrawableCache.recycleDrawable(avatar);
					Bitmap bitmap = ((BitmapDrawable) avatar).getBitmap();
					Matrix matrix = createIconMatrix(bitmap);
					return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				// Placeholder when the blocking download gives no bitmap.
				return BitmapFactory.decodeResource(getResources3(), 2131231649);
			}
			// 异步加载，同一地址只提交一次
			if (loadingUrls.add(url)) {
				// Reached only when add returned true, so no other load for this URL is in flight;
				// a later call finds the result in the cache.
				TaskExecutor2.execute(new Runnable() {
					@Override
					public void run() {
						Drawable avatar = ImageLoader4.loadUrlDrawable(context, key, url, false);
						loadingUrls.remove(url);
						DrawableCache.putDrawable(url, avatar);
						DrawableCache.recycleDrawable(avatar);
					}
				});
			}
		}
		// Placeholder for every path that did not return a real icon.
		return BitmapFactory.decodeResource(getResources3(), 2131231649);
	}

	/**
	 * Scale matrix to 48 dp per side: density 3.0 and a 96 × 96 bitmap give 144 / 96 = 1.5 on each
	 * axis. A zero dimension counts as 1, and any error leaves scale 1.
	 */
	private Matrix createIconMatrix(Bitmap b) {
		float density = getResources3().getDisplayMetrics().density;
		// Resize to standard size
		final float size = 48f;
		Matrix matrix = new Matrix();
		try {
			final int width = b.getWidth() == 0 ? 1 : b.getWidth();
			final int height = b.getHeight() == 0 ? 1 : b.getHeight();
			matrix.setScale((density * size) / width, (density * size) / height);
		} catch (Exception e) {
			Logger.exception(e);
			matrix.setScale(1, 1);
		}
		return matrix;
	}

	/**
	 * Fills the big view's action container with one button per action, using a button layout that
	 * matches the layout preference and title colour; without a big view, a clone of the content
	 * view becomes it.
	 */
	@SuppressLint("NewApi")
	private Notification addActionButtons(final Notification n, List<NotifyAction> actions) {
		if (Build.VERSION.SDK_INT < 16) {
			Logger.error("can not makeButtons in notification under api 16");
			return n;
		}
		if (n.bigContentView == null) {
			n.bigContentView = n.contentView.clone();
		}
		RemoteViews contentView = n.bigContentView;
		contentView.setViewVisibility(R.id.actions, View.VISIBLE);
		// Cleared first so a rebuilt notification does not accumulate buttons.
		contentView.removeAllViews(R.id.actions);
		for (NotifyAction action : actions) {
			RemoteViews tmp;
			if (AppPrefs.getInstance(context).isOswchsBit24()) {
				tmp = new RemoteViews(context.getPackageName(), R.layout.notification_action);
			} else if (isLightTitle()) {
				tmp = new RemoteViews(context.getPackageName(), 2131427551);
			} else {
				tmp = new RemoteViews(context.getPackageName(), 2131427553);
			}
			tmp.setTextViewCompoundDrawables(R.id.action0, action.getIcon(), 0, 0, 0);
			tmp.setTextViewText(R.id.action0, action.getTitle());
			tmp.setOnClickPendingIntent(R.id.action0, action.getIntent());
			contentView.addView(R.id.actions, tmp);
		}
		return n;
	}

	/**
	 * Null lists are skipped; each entry of the others is posted separately.
	 */
	@Override
	public void onPushResult(List<GiftPushInfo> giftPushInfos, List<NewServerPushInfo> newServerPushInfos,
			List<FollowAppPush> followAppInfos) {
		if (giftPushInfos != null) {
			for (GiftPushInfo info : giftPushInfos) {
				notifyGiftPush(info);
			}
		}
		if (newServerPushInfos != null) {
			for (NewServerPushInfo info : newServerPushInfos) {
				notifyNewServerPush(info);
			}
		}
		if (followAppInfos != null) {
			for (FollowAppPush info : followAppInfos) {
				notifyFollowAppPush(info);
			}
		}
	}

	/**
	 * Key "1" plus push id; the PendingIntent request code is NEW_GIFT_NOTIFY_ID for every gift,
	 * while the notification id comes from the key.
	 */
	private void notifyGiftPush(GiftPushInfo giftPushInfo) {
		if (giftPushInfo == null) {
			return;
		}
		Logger.info("notify Gift PushInfo!" + giftPushInfo);
		Intent giftIntent = new Intent();
		giftIntent.setClass(this.context, GiftDetailActivity.class);
		giftIntent.putExtra(GiftDetailActivity.KEY_GIFT_ID, String.valueOf(giftPushInfo.getGiftId()));
		giftIntent.putExtra("EXTRA_PUSH_ID", giftPushInfo.getPushId());
		giftIntent.putExtra(GiftDetailActivity.REQUEST_FROM, 0);
		int notify = getPushNotifyId(String.valueOf(1) + giftPushInfo.getPushId());
		String tickerText = getResources3().getString(2131559303, giftPushInfo.getGameName());
		String contentText = getResources3().getString(2131559302, giftPushInfo.getCategory());
		PendingIntent launchIntent = getActivityIntent(0, 0, NEW_GIFT_NOTIFY_ID, null, giftIntent);
		Bitmap iconBitmap = loadBitmap(giftPushInfo.getIconUrl(), true);
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createReflectiveNotification(2131231531, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText, tickerText,
					contentText, launchIntent, getDeleteIntent(NEW_GIFT_NOTIFY_ID), (List<NotifyAction>) null);
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createActionNotification(2131231531, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText, tickerText,
						contentText, launchIntent, getDeleteIntent(NEW_GIFT_NOTIFY_ID), DEFAULT_CHANNEL_PUSH);
			} else {
				notification = createCompatNotification(2131231531, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText, tickerText,
						contentText, launchIntent, getDeleteIntent(NEW_GIFT_NOTIFY_ID));
			}
		}

		postNotification(notify, notification);
	}

	/**
	 * Only types 1 and 2 continue, each with its own texts; any other type returns without
	 * posting. Key "2" plus push id.
	 */
	public void notifyNewServerPush(NewServerPushInfo newServerPushInfo) {
		if (newServerPushInfo == null) {
			return;
		}
		Logger.info("notify New Server PushInfo!" + newServerPushInfo.getPushId());
		Intent newServerIntent = new Intent(this.context, AppDetailsActivity.class);
		AppInfo appInfo = new AppInfo();
		appInfo.setVersionName(newServerPushInfo.getAppName());
		appInfo.setPackageName(newServerPushInfo.getPkgName());
		appInfo.setPushTag(newServerPushInfo.getPkgName());
		newServerIntent.putExtra("EXTRA_DATA", appInfo);
		newServerIntent.putExtra("EXTRA_PUSH_ID", newServerPushInfo.getPushId());
		newServerIntent.putExtra("EXTRA_DATA_TYPE", 4);
		int notify = getPushNotifyId(String.valueOf(2) + newServerPushInfo.getPushId());
		String contentText;
		String tickerText;
		switch (newServerPushInfo.getType()) {
		case 1:
			contentText = getResources3().getString(2131559313, newServerPushInfo.getAppName());
			tickerText = getResources3().getString(2131559315, newServerPushInfo.getAppName());
			break;
		case 2:
			contentText = getResources3().getString(2131559314, newServerPushInfo.getAppName());
			tickerText = getResources3().getString(2131559316, newServerPushInfo.getAppName());
			break;
		default:
			return;
		}
		PendingIntent launchIntent = getActivityIntent(0, 0, NEW_SERVER_NOTIFY_ID, null, newServerIntent);
		Bitmap iconBitmap = loadBitmap(newServerPushInfo.getIconUrl(), true);
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createReflectiveNotification(2131231531, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText, tickerText,
					contentText, launchIntent, getDeleteIntent(NEW_SERVER_NOTIFY_ID), (List<NotifyAction>) null);
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createActionNotification(2131231531, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText, tickerText,
						contentText, launchIntent, getDeleteIntent(NEW_SERVER_NOTIFY_ID), DEFAULT_CHANNEL_PUSH);
			} else {
				notification = createCompatNotification(2131231531, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText, tickerText,
						contentText, launchIntent, getDeleteIntent(NEW_SERVER_NOTIFY_ID));
			}
		}

		postNotification(notify, notification);
	}

	/**
	 * Types 1 to 4 choose text and target: details page with data types 8, 9 or 10, or the gift
	 * list for type 2; other types post nothing. Key "4" + type + push id, e.g. type 3 and push id
	 * 17 give "4317".
	 */
	public void notifyFollowAppPush(FollowAppPush followInfo) {
		if (followInfo == null) {
			return;
		}
		Logger.info("notify Follow App PushInfo!" + followInfo.getPushId());
		Intent followAppIntent;
		String contentText;
		switch (followInfo.getType()) {
		case 1: {
			contentText = getResources3().getString(2131559297, followInfo.getAppName());
			followAppIntent = new Intent(this.context, AppDetailsActivity.class);
			AppInfo appInfo = new AppInfo();
			appInfo.setVersionName(followInfo.getAppName());
			appInfo.setPackageName(followInfo.getPkgName());
			appInfo.setPushTag(followInfo.getPkgName());
			followAppIntent.putExtra("EXTRA_DATA", appInfo);
			followAppIntent.putExtra("EXTRA_PUSH_ID", followInfo.getPushId());
			followAppIntent.putExtra("EXTRA_DATA_TYPE", 8);
			break;
		}
		case 2: {
			contentText = getResources3().getString(2131559298, followInfo.getAppName());
			GiftInfo giftInfo = new GiftInfo();
			giftInfo.setAppName(followInfo.getAppName());
			giftInfo.setPackageName(followInfo.getPkgName());
			followAppIntent = new Intent(this.context, GiftMoreActivity.class);
			followAppIntent.putExtra("EXTRA_PUSH_ID", followInfo.getPushId());
			followAppIntent.putExtra("EXTRA_REQUST_TYPE", 1);
			followAppIntent.putExtra("EXTRA_DATA", giftInfo);
			break;
		}
		case 3: {
			contentText = getResources3().getString(2131559300, followInfo.getAppName());
			followAppIntent = new Intent(this.context, AppDetailsActivity.class);
			AppInfo appInfo = new AppInfo();
			appInfo.setVersionName(followInfo.getAppName());
			appInfo.setPackageName(followInfo.getPkgName());
			appInfo.setPushTag(followInfo.getPkgName());
			followAppIntent.putExtra("EXTRA_DATA", appInfo);
			followAppIntent.putExtra("EXTRA_PUSH_ID", followInfo.getPushId());
			followAppIntent.putExtra("EXTRA_DATA_TYPE", 9);
			break;
		}
		case 4: {
			contentText = getResources3().getString(2131559299, followInfo.getAppName());
			followAppIntent = new Intent(this.context, AppDetailsActivity.class);
			AppInfo appInfo = new AppInfo();
			appInfo.setVersionName(followInfo.getAppName());
			appInfo.setPackageName(followInfo.getPkgName());
			appInfo.setPushTag(followInfo.getPkgName());
			followAppIntent.putExtra("EXTRA_DATA", appInfo);
			followAppIntent.putExtra("EXTRA_PUSH_ID", followInfo.getPushId());
			followAppIntent.putExtra("EXTRA_DATA_TYPE", 10);
			break;
		}
		default:
			return;
		}
		int notify = getPushNotifyId(String.valueOf(4) + followInfo.getType() + followInfo.getPushId());
		String tickerText = getResources3().getString(2131559301, followInfo.getAppName());
		PendingIntent launchIntent = getActivityIntent(0, 0, NEW_FOLLOW_APP_NOTIFY_ID, null, followAppIntent);
		Bitmap iconBitmap = loadBitmap(followInfo.getIconUrl(), true);
		Notification notification;
		if (Build.VERSION.SDK_INT < 16) {
			notification = createReflectiveNotification(2131231531, 2131231459,
					iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText,
					followInfo.getAppName(), contentText, launchIntent, getDeleteIntent(NEW_FOLLOW_APP_NOTIFY_ID),
					(List<NotifyAction>) null);
		} else {
			if (Build.VERSION.SDK_INT >= 26) {
				notification = createActionNotification(2131231531, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText,
						followInfo.getAppName(), contentText, launchIntent, getDeleteIntent(NEW_FOLLOW_APP_NOTIFY_ID), DEFAULT_CHANNEL_PUSH);
			} else {
				notification = createCompatNotification(2131231531, 2131231459,
						iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, tickerText,
						followInfo.getAppName(), contentText, launchIntent, getDeleteIntent(NEW_FOLLOW_APP_NOTIFY_ID));
			}
		}

		postNotification(notify, notification);
	}

	/**
	 * Progress notification keyed by progress.getType(). Below API 14 it goes through
	 * notifyProgressCompat. Otherwise it posts at most once a second per id, updating the tracked
	 * notification in place when its iconLevel is 2 or less, else building a new ongoing one.
	 */
	public void notifyDownloadProgress(DownloadProgress progress) {
		if (isPreGingerbread()) {
			notifyProgressCompat(progress);
			return;
		}
		int id = progress.getType();
		long lastTime = lastProgressTime.get(id, 0L);
		// 1 sec/1 notification
		if (System.currentTimeMillis() - lastTime < 1000) {
			return;
		}
		// E.g. last post at 10,000 ms and now 10,600 ms: 600 < 1000, so the update is dropped; the
		// time is stored only for updates that pass.
		lastProgressTime.put(id, System.currentTimeMillis());
		Notification notification = activeNotifications.get(id);
		// Mutates the stored contentView's bar and percent text and reposts under the same id.
		if (notification != null && notification.iconLevel <= 2) {
			final int total = getProgressPercent(progress);
			notification.contentView.setProgressBar(2131297309, 100, total, false);
			notification.contentView.setTextViewText(2131297308, total + "%");
			postNotification(id, notification);
		} else {
			// First post, or a tracked notification with iconLevel above 2: builds a fresh one
			// from the progress layout; bar and percent are filled by later updates.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
			String[] text = new String[2];
			fillProgressText(text, progress);
			String tickerText = text[0];
			notificationBuilder.setSmallIcon(2131231761);
			notificationBuilder.setTicker(tickerText);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setContent(buildProgressViews(id, progress));
			Notification progressNotification = notificationBuilder.build();
			// flags is overwritten, so only the ongoing flag remains.
			progressNotification.flags = Notification.FLAG_ONGOING_EVENT;
			postNotification(id, progressNotification);
		}
	}

	/**
	 * Integer percent capped at 100, 0 when total is 0 or less: 37 of 50 gives 3700 / 50 = 74.
	 */
	private int getProgressPercent(DownloadProgress progress) {
		return Math.min(progress.getTotal() > 0 ? progress.getProgress() * 100 / progress.getTotal() : 0, 100);
	}

	/**
	 * Progress layout with the app icon and item name; the bar is not set here.
	 */
	private RemoteViews buildProgressViews(int id, DownloadProgress progress) {
		int layoutId = AppPrefs.getInstance(context).isOswchsBit24() ? 2131427591 : isLightTitle() ? 2131427592 : 2131427593;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
		contentView.setImageViewBitmap(R.id.icon, getDefaultBitmap());
		contentView.setTextViewText(2131297310, progress.getName());
		return contentView;
	}

	/**
	 * Path for API below 14: formats the text, parses the percent back out of it, and posts a
	 * reflective ongoing notification with that progress.
	 */
	private void notifyProgressCompat(DownloadProgress progress) {
		Resources res = getResources3();
		if (res == null) {
			return;
		}
		int id = progress.getType();
		String[] text = new String[2];
		fillProgressText(text, progress);
		Bitmap largeIcon = BitmapFactory.decodeResource(res, 2131231424);
		// Strips the trailing '%': "74%" becomes 74; values above 100 are clamped.
		int percent = Integer.parseInt(text[1].subSequence(0, text[1].length() - 1).toString());
		if (percent > 100) {
			percent = 100;
		}
		String tickerText = text[0];
		// Start time reset only for a fresh notification with this id.
		if (activeNotifications.get(id) == null) {
			downloadStartTime = System.currentTimeMillis();
		}
		final long when = downloadStartTime;
		final String contentTitle = progress.getName();
		final String progressRatio = percent + "%";
		// The content intent is a broadcast with action "nothing" and the id as request code.
		final Intent closePopupIntent = new Intent("nothing");
		postNotification(id, createReflectiveNotification(2131231424, 2131231424, largeIcon, percent, when,
				Notification.FLAG_ONGOING_EVENT, (CharSequence) tickerText, (CharSequence) contentTitle,
				(CharSequence) progressRatio, PendingIntent.getBroadcast(context, id, closePopupIntent,
						PendingIntent.FLAG_UPDATE_CURRENT), (PendingIntent) null, (List<NotifyAction>) null));
	}

	/**
	 * Fills text[0] with the name and text[1] with the integer percent plus '%'; an array not of
	 * length 2 is left untouched.
	 */
	private void fillProgressText(CharSequence[] text, DownloadProgress progress) {
		if (text == null || text.length != 2) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		StringBuilder progressBuilder = new StringBuilder(4);
		builder.append(progress.getName());
		int total = progress.getTotal();
		int progressIndex = progress.getProgress();
		// Not capped here: progress 120 of 100 gives "120%", which notifyProgressCompat clamps.
		long progressVal = total > 0 ? (progressIndex * 100 / total) : 0;
		text[0] = builder.toString();
		text[1] = progressBuilder.append(progressVal).append('%').toString();
	}

	/**
	 * True below API 14, where notifyDownloadProgress takes the compat path.
	 */
	private boolean isPreGingerbread() {
		return Build.VERSION.SDK_INT < 14;
	}

	/**
	 * An install start changes no notification.
	 */
	@Override
	public void onInstallStart(long downloadId) {
	}

	/**
	 * A reset changes no notification.
	 */
	@Override
	public void onReset() {
	}
}
