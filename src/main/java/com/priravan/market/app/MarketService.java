/*
 * Receives start commands whose integer EXTRA_OPT_TYPE picks the work, and runs that work off the
 * main thread. Opt 1 handles connectivity broadcasts on a background executor. Static state about
 * the last connection and network type means only real transitions suspend or resume downloads,
 * sync config, report the channel and upload cached logs; that path then stops the service by
 * startId. Other opts run on a new thread: package and storage events go to AppManager, and
 * notification clicks cancel the notification and open the main screen or a login screen. Opt 12
 * preloads images before starting an activity of this package.
 */
package com.priravan.market.app;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralrenex.market.RalreNexLoginAndRegister;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.SplashLogo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.priravan.market.control.NotiManager;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import unnamed.DrawableUtils;
import unnamed.AppLogger;
import unnamed.StorageDirs;
import unnamed.Logger2;
import unnamed.ReflectUtil;
import unnamed.StringUtils2;
import com.priravan.common.util.SystemUtils;
import unnamed.AndroidVersion;
import com.priravan.market.analysis.ads.AdsAnalyze;
import unnamed.EventLogger;
import com.priravan.market.async.AsyncCallback;
import unnamed.ImageLoader4;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundExecutor2;
import unnamed.TaskRunner2;
import com.priravan.market.control.ConfigManager;
import com.priravan.market.control.CustomPushManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GamePushManager;
import unnamed.DrawableCache;
import unnamed.ActionDispatcher;
import com.priravan.market.control.NoContentImgManager;
import unnamed.MarketFeatureSwitch;
import com.priravan.market.control.PushShortcutIconManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.PushInfo;
import unnamed.HttpFetcher;
import unnamed.ClickLogger;
import com.priravan.market.net.protocol.ChannelIDProtocol;
import unnamed.ProtocolRequest;
import com.priravan.market.persist.DataPref;

public class MarketService extends Service {
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that constructs the
	 * service; download suspend and resume calls are posted through it and it is also handed to
	 * suspendAllDownloads.
	 */
	private Handler handler;
	/**
	 * Last connectivity state seen by handleConnectivityChange. It is null until the first
	 * connectivity event, so that event counts as a change in either direction. Being static, it
	 * outlives a single service instance within the process.
	 */
	private static Boolean connected;
	/**
	 * Network type from the last connected transition; -2 at start can never equal the -1 used for
	 * no active network or any real type, so the first connected event always passes. A type
	 * change while staying connected, such as Wi-Fi 1 to mobile 0, is also handled as a new
	 * connection.
	 */
	public static int connectingNetType = -2;
	/**
	 * Makes uploadAnalysisLogs run one resend batch at a time; the batch callback clears it.
	 */
	private AtomicBoolean analysisRunning = new AtomicBoolean(false);

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start intents.
		return null;
	}

	public MarketService() {
		handler = new Handler();
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		DrawableUtils.onServiceStart(this, intent, startId);
		super.onStart(intent, startId);
		// stopSelf(startId) only stops the service if no later start request has arrived, so a
		// null intent ends just this request.
		if (intent != null) {
			handleCommand(intent, startId);
		} else {
			stopSelf(startId);
		}
		Logger2.info("Alarm market service on start!!" + startId);
	}

	/**
	 * 处理Intent
	 * 
	 * @param intent
	 *            要处理的Intent
	 * @param startId
	 *            startId
	 */
	private void handleCommand(final Intent intent, final int startId) {
		// Missing extra gives 0, which reaches the default branch and does nothing.
		final int opt = intent.getIntExtra("EXTRA_OPT_TYPE", 0);
		if (opt == 1) {
			// Connectivity events carry the original broadcast in EXTRA_INTENT, and startId is
			// passed on so that path can stop the service once its background work finishes.
			BackgroundExecutor2.execute(new Runnable() {
				public void run() {
					Intent parcelableExtra = (Intent) intent
							.getParcelableExtra("EXTRA_INTENT");
					handleConnectivityChange(getApplicationContext(),
							parcelableExtra, startId);
				}
			});
		} else {
			Logger2.info("pre new Thread handleCommand action  opt " + opt
					+ ", startId " + startId);
			// All other opts get a fresh thread per command.
			new Thread() {
				@Override
				public void run() {
					Logger2.info("handleCommand new Thread opt " + opt);
					switch (opt) {
					// Package, storage and notification-dismiss broadcasts arrive wrapped in
					// EXTRA_INTENT.
					case 2:
						Intent parcelableExtra = (Intent) intent
								.getParcelableExtra("EXTRA_INTENT");
						handlePackageIntent(getApplicationContext(),
								parcelableExtra);
						break;
					// Opts 3, 4, 5 and 10 are push notification clicks.
					case 3:
					case 4:
					case 5:
					case 10:
						PushInfo pushInfo = intent
								.getParcelableExtra("EXTRA_PUSH_INFO");

						// The lock-screen variant is only considered when the push carries all
						// four lock-screen fields and the OS version check passes.
						if (pushInfo != null
								&& AndroidVersion.isSupportedVersion()
								&& !StringUtils2.isEmpty(pushInfo.getLockScreenTitle())
								&& !StringUtils2.isEmpty(pushInfo.getLockScreenContent())
								&& !StringUtils2.isEmpty(pushInfo.getLockScreenIcon())
								&& !StringUtils2.isEmpty(pushInfo.getLockScreenUrl())) {

							try {
								PowerManager pm = (PowerManager) getApplicationContext()
										.getSystemService(Context.POWER_SERVICE);
								KeyguardManager km = (KeyguardManager) getApplicationContext()
										.getSystemService(
												Context.KEYGUARD_SERVICE);

								// If the screen is off or the keyguard restricts input, the push
								// is re-shown as a full-screen notification and the command ends,
								// so no activity is opened behind the lock. The keyguard query
								// goes through reflection; any failure is logged and handling
								// continues as if unlocked.
								if (!pm.isScreenOn()
										|| ReflectUtil
												.invoke(boolean.class,
														KeyguardManager.class,
														"inKeyguardRestrictedInputMode",
														(Class<?>[]) null, km,
														(Object[]) null)) {
									NotiManager.getInstance(
											getApplicationContext())
											.resetFullScreenNotify(pushInfo);
									return;
								}
							} catch (Throwable e1) {
								Logger2.exception(e1);
							}

						}

						// A non-empty LAUNCH_PARAMS string wins: it is parsed and dispatched
						// directly, so handleNotificationIntent and its login check are skipped
						// for this click.
						String launchParams = intent
								.getStringExtra("LAUNCH_PARAMS");

						if (!TextUtils.isEmpty(launchParams)) {
							LaunchBaseInfo launchInfo = ActionDispatcher.getInstance()
									.parse(launchParams);

							// The click is recorded only when parsing succeeds, and the push's
							// extra and the launch info are then linked to each other.
							if (launchInfo != null) {
								AdsAnalyze
										.getInstance().clicked(
												pushInfo);
								if (pushInfo != null) {
									launchInfo.setExtra(pushInfo.getExtra());
									pushInfo.setLaunchInfo(launchInfo);
								}
							}

							ActionDispatcher.getInstance().launch(launchInfo,
									getApplicationContext(), 11);
							String pushInfoString = intent
									.getStringExtra("EXTRA_PUSHINFO");
							// When the raw push string came with the intent, it is acknowledged
							// through MarketFeatureSwitch.
							if (pushInfoString != null)
								MarketFeatureSwitch
										.getInstance(getApplicationContext())
										.ackPush(pushInfoString, null);
							break;
						}
						// Otherwise the push info is attached to the nested main intent so the
						// screen opened later can see which push led to it.
						if (pushInfo != null) {
							parcelableExtra = (Intent) intent
									.getParcelableExtra("EXTRA_MAIN_INTENT");
							if (parcelableExtra != null)
								parcelableExtra.putExtra(
										"EXTRA_PUSH_INFO",
										(Parcelable) pushInfo);
						}

						handleNotificationIntent(getApplicationContext(), opt,
								intent, pushInfo);
						break;
					case 6:
					case 7:
					case 8:
						// Opts 6, 7 and 8 are download and install notification clicks; the app
						// info and any push info are copied onto the nested main intent before
						// handleNotificationIntent passes it on.
						AppInfo appInfo = intent
								.getParcelableExtra("EXTRA_APP_INFO");
						PushInfo downloadPushInfo = null;
						if (appInfo != null) {
							parcelableExtra = (Intent) intent
									.getParcelableExtra("EXTRA_MAIN_INTENT");
							downloadPushInfo = intent
									.getParcelableExtra("EXTRA_PUSH_INFO");
							if (parcelableExtra != null) {
								parcelableExtra.putExtra(
										"EXTRA_DOWNLOAD_INFO",
										appInfo);
								if (downloadPushInfo != null)
									parcelableExtra
											.putExtra(
													"EXTRA_PUSH_INFO",
													(Parcelable) downloadPushInfo);
							}
						}
						handleNotificationIntent(getApplicationContext(), opt,
								intent, downloadPushInfo);
						break;
					// Opt 9 forwards a behavior-analysis broadcast from EXTRA_INTENT.
					case 9:
						parcelableExtra = (Intent) intent
								.getParcelableExtra("EXTRA_INTENT");
						handleBehaviorIntent(getApplicationContext(),
								parcelableExtra);
						break;
					// Opt 11 carries no push info.
					case 11:
						handleNotificationIntent(getApplicationContext(), opt,
								intent, null);
						break;
					// Opt 12 starts the activity in EXTRA_INTENT on TaskRunner2 after its images
					// are preloaded.
					case 12:
						parcelableExtra = (Intent) intent
								.getParcelableExtra("EXTRA_INTENT");
						if (parcelableExtra != null) {
							Logger2.info("Alarm start Activity Before!"
									+ parcelableExtra.getIntExtra(
											"EXTRA_SUBCRIBE_ID",
											0));
							final Intent parcelableconex = parcelableExtra;
							TaskRunner2.execute(new Runnable() {

								@Override
								public void run() {

									// The intent runs only if it resolves to an activity of this
									// package. The resolved component is then pinned explicitly,
									// and the URI grant flags are cleared so the started activity
									// gets no read or write URI permission through this intent.
									ComponentName target = parcelableconex
											.resolveActivity(getPackageManager());
									if (target == null
											|| !getPackageName().equals(
													target.getPackageName())) {
										return;
									}
									parcelableconex.setComponent(target);
									parcelableconex.setFlags(parcelableconex.getFlags()
											& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
													| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

									// preload the big image and the icon before the activity starts
									for (int i = 0; i < 2; i++) {

										// Pass 0 loads EXTRA_IMG_BIG, pass 1 loads EXTRA_IMG_ICON;
										// empty URLs are skipped.
										final String url = i == 0 ? parcelableconex
												.getStringExtra("EXTRA_IMG_BIG")
												: parcelableconex
														.getStringExtra("EXTRA_IMG_ICON");
										if (!StringUtils2
												.isEmpty(url)) {
											// The cache key is the URL's hashCode as a decimal
											// string, so URLs with equal hashes share a key.
											final String key = String
													.valueOf(url.hashCode());
											// The locally cached image is tried first; only if it
											// is missing is the URL fetched.
											Drawable drawable = ImageLoader4.loadDrawable(
													MarketService.this, key,
													false,
													ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD);

											if (drawable == null)
												drawable = ImageLoader4
														.loadUrlDrawableCached(MarketService.this,
																key, url,
																false,
																ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD);
											
											DrawableCache.putDrawable(url,
													drawable);

											DrawableCache
													.recycleDrawable(drawable);
										}
									}

									Logger2.info("Alarm start Activity!"
											+ parcelableconex
													.getIntExtra(
															"EXTRA_SUBCRIBE_ID",
															0));
									startActivity(parcelableconex);

								}
							});

						}
						break;
					default:
						break;
					}
				}
			}.start();

		}
	}

	/**
	 * For the behavior-analysis action, an EXTRA_FASTER of 1 or 2 is logged as an ANZHI_FAST event
	 * with that value; any other value, including the default 0, and any other action log nothing.
	 */
	protected void handleBehaviorIntent(Context context, Intent serviceIntent) {
		if (serviceIntent == null)
			return;
		String action = serviceIntent.getAction();
		Logger2.debug("action " + action);
		if (action.equals("cn.ralrenex.market.behavior.analyze")) {
			int isFasterBack = serviceIntent.getIntExtra(
					"EXTRA_FASTER", 0);


			Logger2.verbose("======!!!!!! handleBehaviorReceivedIntent:"
					+ isFasterBack);

			if (isFasterBack == 1) {
				EventLogger.getInstance(getApplicationContext()).logEvent(
						"ANZHI_FAST", 1);
			} else if (isFasterBack == 2) {
				EventLogger.getInstance(getApplicationContext()).logEvent(
						"ANZHI_FAST", 2);
			}

		}

	}

	/**
	 * Each opt branch cancels the notification named by notification_id (default 0), adds
	 * CLEAR_TOP and opens a screen with the service intent. Most branches first mark the nested
	 * EXTRA_MAIN_INTENT so that screen knows what was clicked. With no stored user name, every opt
	 * instead opens the login screen.
	 */
	private void handleNotificationIntent(Context context, int opt, Intent serviceIntent, PushInfo pushInfo) {
		if (serviceIntent == null) {
			return;
		}
		if (DataPref.getInstance(context).userNameIsEmpty()) {// 判断用户是否登录
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The login screen is started as a launcher main intent in a new task; NEW_TASK is
			// needed when starting an activity from a non-activity context. The original
			// serviceIntent is not passed along.
			Intent gaintent = new Intent();
			gaintent.setClassName(context.getPackageName(),
					RalreNexLoginAndRegister.class.getName());
			gaintent.setAction(Intent.ACTION_MAIN);
			gaintent.addCategory(Intent.CATEGORY_LAUNCHER);
			gaintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			context.startActivity(gaintent);
			AdsAnalyze.getInstance()
					.clicked(pushInfo);
			return;

		}
		// Opt 4 opens the push message through MarketFeatureSwitch instead of MainActivity.
		if (opt == 4) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			MarketFeatureSwitch.getInstance(context).openPushMessage(serviceIntent);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 3) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			MainActivity.launch(context, serviceIntent);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 5) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Opt 5 marks the main intent to update all apps and also logs NOTIFY_APP_UPDATE with
			// value 2.
			Intent mainIntent = (Intent) serviceIntent
					.getParcelableExtra("EXTRA_MAIN_INTENT");
			mainIntent.putExtra("EXTRA_UPDATE_ALL_INTENT", true);

			MainActivity.launch(context, serviceIntent);
			EventLogger.getInstance(context).logEvent(
					"NOTIFY_APP_UPDATE", 2);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 6) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Opts 6, 7 and 8 differ only in the flag put on the main intent: notification
			// download, install, or market install.
			Intent mainIntent = (Intent) serviceIntent
					.getParcelableExtra("EXTRA_MAIN_INTENT");
			mainIntent.putExtra("EXTRA_IS_NOTIFYCATION_DOWNLOAD",
					true);

			MainActivity.launch(context, serviceIntent);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 7) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent mainIntent = (Intent) serviceIntent
					.getParcelableExtra("EXTRA_MAIN_INTENT");
			mainIntent.putExtra(
					"EXTRA_IS_NOTIFICATION_INSTALL", true);

			MainActivity.launch(context, serviceIntent);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 8) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent mainIntent = (Intent) serviceIntent
					.getParcelableExtra("EXTRA_MAIN_INTENT");
			mainIntent.putExtra(
					"EXTRA_IS_NOTIFICATION_INSTALL_MARKET", true);

			MainActivity.launch(context, serviceIntent);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 10) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			// Opt 10 posts a receipt with value 1 for the raw push string, when one is present,
			// before opening the main screen.
			String pushInfo1 = serviceIntent
					.getStringExtra("EXTRA_PUSH_INFO");
			if (!StringUtils2.isEmpty(pushInfo1))
				MarketFeatureSwitch.getInstance(getApplicationContext())
						.postPushReceipt(pushInfo1, 1, null);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainActivity.launch(context, serviceIntent);
			AdsAnalyze.getInstance().clicked(pushInfo);
		} else if (opt == 11) {

			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).cancel(
					notificationId);
			// When the notification asks to launch on install and the app is installed at the
			// given version, the app itself is opened instead of the main screen. A click with the
			// app's id and analysis path is then logged in the background. Otherwise it falls
			// through to the main screen; no ad click is recorded for opt 11.
			if (serviceIntent.getIntExtra(
					"EXTRA_LAUNCH_WHEN_INSTALL", 0) == 1) {
				final AppInfo appInfo = (AppInfo) serviceIntent
						.getParcelableExtra("EXTRA_APP_INFO");
				if (appInfo != null && !StringUtils2.isEmpty(appInfo.getPackageName())
						&& AppManager.getInstance(context).isAppInstalled(appInfo.getPackageName(),
								appInfo.getVersionCode(), true)) {
					MarketBaseActivity.launchPackage(context,
							appInfo.getPackageName());
					TaskRunner2.execute(new Runnable() {

						@Override
						public void run() {
							ClickLogger cl = new ClickLogger(context);
							cl.setAnalysisPath(appInfo.getAnalysisPath());
							cl.setClickData(Integer.valueOf(8),
									Integer.valueOf(0),
									Long.valueOf(appInfo.getAid()), appInfo.getPackageName());
							cl.send();
						}
					});
					return;
				}

			}
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainActivity.launch(context, serviceIntent);

		}
	}

	/**
	 * Turns system package and storage broadcasts, plus this app's notification-dismiss actions,
	 * into AppManager, DownloadManager and NotiManager calls.
	 */
	private void handlePackageIntent(Context context, Intent serviceIntent) {
		if (serviceIntent == null) {
			return;
		}
		String action = serviceIntent.getAction();
		Logger2.debug("action " + action);

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = parsePackageName(serviceIntent.getDataString());
			boolean replacing = serviceIntent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);

			// An upgrade sends REMOVED then ADDED, both with EXTRA_REPLACING; the REMOVED branch
			// below already reports the re-add, so a replacing ADDED is ignored to avoid counting
			// it twice.
			if (!replacing) {
				AppManager.getInstance(context).onPackageAdded(packageName, replacing);
			}

		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = parsePackageName(serviceIntent.getDataString());
			boolean replacing = serviceIntent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);

			// For a replace, removal and re-add are both reported here, in that order.
			AppManager.getInstance(context).onPackageRemoved(packageName, replacing);
			if (replacing) {
				AppManager.getInstance(context).onPackageAdded(packageName, replacing);
			}

		} else if (action
				.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
			String[] packages = serviceIntent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			AppManager.getInstance(context).onPackagesAvailable(packages);
		} else if (action
				.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
			String[] packages = serviceIntent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			AppManager.getInstance(context).onPackagesUnavailable(packages);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// On mount, storage directories are re-initialised before AppManager is told; on
			// unmount, downloads are stopped first, then storage is re-initialised.
			StorageDirs.initStorage(context);
			AppManager.getInstance(context).onMediaStateChanged(Intent.ACTION_MEDIA_MOUNTED);
		} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			DownloadManager.getInstance(context).onSDUnmounted();
			AppManager.getInstance(context).onMediaStateChanged(Intent.ACTION_MEDIA_UNMOUNTED);
			StorageDirs.initStorage(context);
			StorageDirs.onInitialized(context);
		} else if (action
				.equals("cn.ralrenex.market.action.DELETE_INTENT_CLICK")) {
			// Dismissing all notifications or a single one by notification_id.
			NotiManager.getInstance(context)
					.onCancelAll();
		} else if (action
				.equals("cn.ralrenex.market.action.DELETE_SINGLE_INTENT_CLICK")) {
			int notificationId = serviceIntent.getIntExtra(
					"notification_id", 0);
			NotiManager.getInstance(context).onCancel(
					notificationId);
		} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
		}
	}

	/**
	 * Compares the active network with the static connected and connectingNetType fields and acts
	 * only on transitions. Repeated events in the same state do nothing. Only the connected branch
	 * stops the service, through its background callback.
	 */
	private void handleConnectivityChange(final Context context, Intent intent,
			final int startId) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		AppLogger.log("action " + action);

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			SettingsManager.getInstance(this).checkShowIcon();

			NetworkInfo activeNetInfo = null;
			// Stays -1 when there is no active network, distinct from every real type and from the
			// initial -2.
			int connectingType = -1;
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				activeNetInfo = cm.getActiveNetworkInfo();
			}
			if (activeNetInfo != null) {
				connectingType = activeNetInfo.getType();
			}

			final boolean isWifi;
			final boolean isConnectivity = activeNetInfo != null
					&& activeNetInfo.isConnected();

			AppLogger
					.log("sConnected "
							+ (connected == null ? "null" : connected)
							+ ",isConnectivity " + isConnectivity
							+ ",sConnectingType " + connectingNetType
							+ " ,actNetInfo "
							+ (activeNetInfo == null ? "null" : activeNetInfo));

			// Disconnected transition: the previous state was connected or unknown and there is
			// now no connected network. Once connected is false, later disconnected events skip
			// this branch.
			if ((connected == null || connected) && !isConnectivity) {
				ConfigManager.getInstance(getApplicationContext()).notifyNetChanged(
						activeNetInfo);

				connected = false;

				AppLogger.log("action " + action + ",disconnected! ");

				handler.post(new Runnable() {
					@Override
					public void run() {
						DownloadManager.getInstance(context).suspendAllDownloads(
								true, handler);
					}
				});
				SilentDownloadManager.getInstance(context).pauseAllSilentDownload();

				// A reminder is shown only when one is due, update notifications are enabled, and
				// there are both suspended downloads and updatable apps. For example, 2 suspended
				// and 5 updatable shows a notification with count 2 and saves the time.
				if (DataPref.getInstance(context)
						.shouldShowUpdateNotifyOnNetChange(false)) {
					if (SettingsManager.getInstance(context).isNotifyUpdate()) {
						int tasks = DownloadManager.getInstance(
								context).getSuspendedDownloadsCount();
						int update = AppManager.getInstance(context)
								.getUpdatableApps().size();
						if (tasks > 0 && update > 0) {
							NotiManager.getInstance(
									context).notifySilentAppUpdate(
									"-1", tasks);
							DataPref.getInstance(
									context)
									.setLastNotiUpdateTMSOnNetChange(
											System.currentTimeMillis());
						}
					}
				}
			} else if ((connected == null || !connected
					|| connectingNetType != connectingType) && isConnectivity) {
				ConfigManager.getInstance(getApplicationContext()).notifyNetChanged(
						activeNetInfo);

				connected = true;
				connectingNetType = connectingType;
				isWifi = connectingNetType == ConnectivityManager.TYPE_WIFI;
				AppLogger.log("action " + action + ",connected! netType "
						+ connectingNetType);

				// On Wi-Fi, silent downloads resume only when no regular download is running, and
				// the saved suspended set is cleared. On any other type, all downloads are
				// suspended and silent ones paused, so transfers continue only on Wi-Fi.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isWifi) {
							if (DownloadManager.getInstance(context).getDownloadingCount() == 0) {
								SilentDownloadManager.getInstance(context)
										.resumeAllDownload();
							}
							DataPref.getInstance(context).saveSuspendedDownloads(
									(Set) null);
						} else {
							DownloadManager.getInstance(context).suspendAllDownloads(
									true, handler);
							SilentDownloadManager.getInstance(context)
									.pauseAllSilentDownload();
						}
					}
				});

				BackgroundExecutor.execute(new Runnable() {
					public void run() {
						// Reloads the app list once if the application flagged it, clearing the
						// flag first.
						if (((MarketApplication) context.getApplicationContext())
								.needsAppReload()) {
							((MarketApplication) context
									.getApplicationContext()).setNeedsAppReload(false);
							AppManager.getInstance(context).reload();
						}
						MarketBaseActivity topActivity = MarketBaseActivity
								.getCurrentActivity();
						if (topActivity != null && !topActivity.isFinishing()) {
							// The toast uses one of two string resources depending on whether the
							// network is Wi-Fi.
							topActivity
									.showToast(isWifi ? 2131559630
											: 2131559629, Toast.LENGTH_SHORT);
						}
						AppLogger
								.log("change to the connected state! inWifi:" + isWifi);
						long currTms = System.currentTimeMillis();

						String pushReason = null;

						// Bits are checked in order and the first match wins: 0x04 with push
						// messages enabled gives -3, 0x02 with a net-change push due gives -2,
						// 0x08 with a foreground activity gives -4, otherwise null. For example,
						// pushLevel 0x06 with push messages off and a push due gives -2.
						int pushLevel = DataPref.getInstance(context)
								.getPushLevel();

						if (SettingsManager.getInstance(context)
								.isPushMessage()
								&& (pushLevel & 0x04) != 0) {
							pushReason = "-3";
						} else if ((pushLevel & 0x02) != 0
								&& DataPref.getInstance(context)
										.shouldPushWhenNetChange(currTms)) {
							pushReason = "-2";
						} else if ((pushLevel & 0x08) != 0
								&& MarketBaseActivity.hasForegroundActivity()) {
							pushReason = "-4";
						}

						AppLogger
								.log("syncConfig pushInfo "
										+ (pushReason == null ? "null"
												: pushReason));

						// The config sync runs only when due and carries the push reason chosen
						// above.
						if (DataPref.getInstance(context)
								.shouldSyncConfig(currTms)) {
							ConfigManager.getInstance(context).asynConfig(currTms,
									pushReason);
						}
						CustomPushManager.getInstance(context).syncData();
						MarketFeatureSwitch.getInstance(context)
								.checkAndRequestPush(currTms);
						GamePushManager.getInstance(context).preparePushOnNetChange();
						TaskCenterManager.getInstance(context)
							.preparePushOnNetChange();
						SubscribeActionAppHolder.postEventMapSubscribeId(context, 0L, 0);
						NoContentImgManager.getInstance(context).initNoContentImgInfos(false);
						// The reminder time is saved only when at least one update is counted.
						if (DataPref.getInstance(context)
								.shouldShowUpdateNotifyOnNetChange(false)) {
							int count = AppManager.getInstance(context)
									.getUpdateCount("-1");
							if (count > 0)
								DataPref.getInstance(context)
										.setLastNotiUpdateTMSOnNetChange(
												System.currentTimeMillis());
						}
						// Splash refresh, update checks and shortcut creation run only on Wi-Fi;
						// on other networks resolveRedirect is called with the IMEI.
						if (isWifi) {
							SplashLogo.getInstance(context)
									.refreshInBackground();
							AppManager.getInstance(context)
									.requestUpdates(null);
							AppManager.getInstance(context).checkUpdates();
							PushShortcutIconManager.getInstance(context)
									.silentShortcutIconCreate();
						} else {
							HttpFetcher.getInstance(context).
								resolveRedirect(SystemUtils.getIMEI(
										context), true);
						}
						// The channel is reported when it was never submitted or when the stored
						// ids differ from the current ones.
						if (!DataPref.getInstance(context)
								.hasSubmitChannel()) {
							reportChannel(context, pushReason);
						} else {
							if (!isSameChannel(context))
								reportChannel(context, pushReason);
						}

						// with bit 0x10 set, logs are only uploaded over Wi-Fi
						int traffic = DataPref.getInstance(context)
								.getNetAnalysisLevel()
								& 0x10;
						if (traffic == 0 || (traffic > 0 && isWifi)) {
							uploadAnalysisLogs(context);
						}
					}
				}, new AsyncCallback() {

					@Override
					public void onDoneInBackground() {
						// Runs after the background work, so the service stops only if no newer
						// start arrived.
						stopSelf(startId);
					}
				});
			}
			// else do nothing
		}
	}

	/**
	 * getAndSet returns the previous value, so a call made while a batch is running is dropped,
	 * not queued. Cached requests of each listed type are resent in order, then the callback
	 * clears the flag.
	 */
	private void uploadAnalysisLogs(final Context context) {
		if (!analysisRunning.getAndSet(true)) {
			TaskRunner2.executeWithCallback(new Runnable() {
				@Override
				public void run() {
					ProtocolRequest.resendCached(context,
							"POST_DOWNLOAD_STATE");
					ProtocolRequest.resendCached(context,
							"POST_NET_ANALYSIS_INFO");
					ProtocolRequest.resendCached(context,
							"SOFT_INSTALL");
					ProtocolRequest.resendCached(context,
							"ANALYSIS_TRAFFIC");
					ProtocolRequest.resendCached(context,
							"ANALYSIS_PHONEINFO");
					ProtocolRequest.resendCached(context,
							"ANALYSIS_LAUNCH");
					ProtocolRequest.resendCached(context,
							"ONLINE_ANALYSIS");
					ProtocolRequest.resendCached(context,
							"LOGOUT");
				}
			}, new AsyncCallback() {
				@Override
				public void onDoneInBackground() {
					analysisRunning.set(false);
				}
			});
		}
	}

	/**
	 * True only when both stored ids are non-null and equal to the current two-element pair; a
	 * missing or wrongly sized pair, or any null stored id, gives false, which leads to a report.
	 */
	private boolean isSameChannel(Context context) {
		boolean isSame = false;
		String oldScid = DataPref.getInstance(context)
				.getSysChannelID();
		String oldTcid = DataPref.getInstance(context)
				.getNonSysChannelID();
		String[] cids = MarketApplication.getInstance().getChannelIds();
		if (cids != null && cids.length == 2) {
			if (oldScid != null && oldTcid != null
					&& oldScid.equals(cids[0]) && oldTcid.equals(cids[1])) {
				isSame = true;
			} else {
				isSame = false;
			}
		}
		return isSame;
	}

	/**
	 * On TaskRunner2, sends the current channel id pair with the push reason; if the pair is
	 * missing or not two long, only an error is logged.
	 */
	private void reportChannel(final Context context, final String pushReason) {
		TaskRunner2.execute(new Runnable() {

			@Override
			public void run() {
				String[] cids = MarketApplication.getInstance().getChannelIds();
				if (cids != null && cids.length == 2) {
					new ChannelIDProtocol(context, pushReason).setInput(cids[0],
							cids[1]).request();
				} else {
					Logger2.error("Get Channel ID has exception!");
				}
			}
		});

	}

	/**
	 * Returns the text after the first "package:", e.g. "package:com.example.app" gives
	 * "com.example.app". Returns null when "package:" is absent. Returns the input unchanged when
	 * nothing follows "package:" or when StringUtils2 treats it as empty.
	 */
	public static String parsePackageName(String dataString) {
		if (!StringUtils2.isEmpty(dataString)) {
			final String SCHEME = "package:";
			int schemeOff = dataString.indexOf(SCHEME);
			if (schemeOff != -1) {
				final int encodedAuthorityEnd = schemeOff + SCHEME.length();
				if (encodedAuthorityEnd >= SCHEME.length()
						&& encodedAuthorityEnd < dataString.length()) {
					return dataString.substring(encodedAuthorityEnd);
				}
			} else {
				return null;
			}
		}

		return dataString;
	}

}
