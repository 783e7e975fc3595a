/*
 * Runs the launch splash for MainActivity and hands control to the market once the splash ends.
 * loadSplash starts a background login through runLogin, then shows one of three splashes: a
 * scheduled SplashInfo, the bundled default image, or an ad loaded through TTAdNative. The login
 * task may swap in a cooperate splash if one loads in time. Timers, ad callbacks, the skip button
 * and the login task all end in enterMarket, which leads to initAfterLogin; an AtomicBoolean guard
 * makes its startup requests run once. The fields splashInfo, cooperateInfo, recommendChecking and
 * loggedIn are shared between the UI thread, Timer threads and background tasks. createDialog
 * builds the startup prompts, and confirming any of them restarts the splash.
 */
package unnamed;

import android.widget.Toast;
import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.PushService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.util.BuildOption;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import com.priravan.market.control.DownloadManager;

public class SplashView extends FrameLayout implements View.OnClickListener {
	/**
	 * Static root of the inflated splash layout. showSplashInfo and showDefaultSplash reassign it
	 * on every call.
	 */
	private static View splashRootView;

	private MainActivity activity;

	private AppPrefs settings;
	private AppSettings userPrefs;
	private AppManager appManager;

	private TouchTracker touchListener;

	ImageView splashImage;
	/**
	 * Set by sendUserInfo after a 200 result. From then on sendUserInfo returns false at once, so
	 * user info is sent at most once per view instance.
	 */
	private boolean channelReported = false;
	/**
	 * Written by the login task when login returns 200. enterMarket reads it to choose between
	 * initAfterLogin and the recommend-install and update-check path.
	 */
	private boolean loggedIn = false;
	/**
	 * Has a count of one. It is created in loadSplash before runLogin starts and counted down once
	 * the splash is chosen. The cooperate branch of runLogin waits on it so that it reads
	 * splashInfo and startTime only after the UI thread has set them.
	 */
	private CountDownLatch loadLatch;

	/**
	 * Makes initAfterLogin run its body at most once, even though enterMarket and the login task
	 * can both call it.
	 */
	private AtomicBoolean initStarted = new AtomicBoolean(false);

	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private ImageView logoImage;
	/**
	 * Becomes true once loadSplash has chosen a splash. The login task only posts enterMarket
	 * while this is true.
	 */
	boolean splashShown = false;

	/**
	 * Timeout of the market splash in milliseconds, taken from SplashInfo seconds times 1000. Zero
	 * makes showSplashInfo use its 2000 ms default.
	 */
	private int splashDuration = 0;
	private SplashTimerTask splashTimeoutTask;
	/**
	 * Time the market splash timeout was scheduled. A cooperate splash only takes over if its
	 * image finished loading within 2000 ms of this time.
	 */
	private long startTime;

	RelativeLayout skipLayout;
	TextView countdownText;
	/**
	 * Seconds shown in the countdown text. startCountdown lowers it one step per second but never
	 * below 1, and the skip button sets it to 0.
	 */
	int countdownSeconds = 0;
	boolean showCountdown = false;
	private Timer countdownTimer;

	private boolean splashFinished;

	/**
	 * Written from background tasks and read on the UI thread in enterMarket. While true,
	 * enterMarket leaves the activity's dialog up so the recommend-install screen is not closed.
	 */
	volatile boolean recommendShown = false;

	/**
	 * True while an ad splash is on screen. enterMarket does not dismiss the activity's dialog
	 * while it is set. The ad's skip, time-over and click callbacks clear it.
	 */
	volatile boolean adShowing = false;
	/**
	 * Lets only one caller show a recommend-install screen. Each caller does compareAndSet(false,
	 * true) inside a block synchronized on this object. runLogin sets it back to false when its
	 * first attempt shows nothing, so a later path can try again.
	 */
	AtomicBoolean recommendChecking = new AtomicBoolean(false);
	private TTAdNative adNative;

	/**
	 * Uses the activity as the view's context, caches the settings and AppManager singletons, and
	 * fills displayMetrics from the default display. One TouchTracker is shared by every splash
	 * image this view inflates.
	 */
	public SplashView(MainActivity activity) {
		super(activity);

		this.setBackgroundResource(R.color.market_background_white);

		this.activity = activity;
		this.settings = AppPrefs.getInstance(this.activity);
		this.appManager = AppManager.getInstance((Context) this.activity);
		this.userPrefs = AppSettings.getInstance(this.activity);

		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		touchListener = new TouchTracker();
	}

	/**
	 * Request code passed to requestPermissions below.
	 */
	private static final int REQ_PERMISS_UI_OK_PERMISS_DENIED = 1;

	/**
	 * Returns true when the platform has no runtime permissions or when READ_PHONE_STATE and
	 * WRITE_EXTERNAL_STORAGE are both granted. Otherwise it requests the missing ones, shows a
	 * message and returns false, so loadSplash stops. checkSelfPermission and requestPermissions
	 * are called by reflection through ReflectUtil.invoke. loadSplash(true) skips this check
	 * altogether.
	 */
	private boolean checkPermissions() {
		if (!DeviceUtils.isRuntimePermissionSupported())
			return true;

		ArrayList<String> mPermiList = new ArrayList<String>(4);
		if (ReflectUtil.invoke(Integer.TYPE, Context.class, "checkSelfPermission", new Class[] { String.class },
				activity, new Object[] { permission.READ_PHONE_STATE }) != PackageManager.PERMISSION_GRANTED) {
			mPermiList.add(permission.READ_PHONE_STATE);
		}
		if (ReflectUtil.invoke(Integer.TYPE, Context.class, "checkSelfPermission", new Class[] { String.class },
				activity, new Object[] { permission.WRITE_EXTERNAL_STORAGE }) != PackageManager.PERMISSION_GRANTED) {
			mPermiList.add(permission.WRITE_EXTERNAL_STORAGE);
		}
		// Only the missing permissions are requested. For example, if storage is granted but phone
		// state is not, the array holds the single entry READ_PHONE_STATE.
		if (mPermiList.size() > 0) {
			String[] permissions = new String[mPermiList.size()];
			mPermiList.toArray(permissions);
			ReflectUtil.invoke(Void.class, Activity.class, "requestPermissions", new Class[] { String[].class,
					Integer.TYPE }, activity, new Object[] { permissions, REQ_PERMISS_UI_OK_PERMISS_DENIED });
			activity.showMessage("请您允许使用这些权限，否则可能无法正常使用示例应用。", 1);
			return false;
		}
		return true;
	}

	/**
	 * 拉取开屏广告
	 */
	public void requestSplash() {
		// Entry point used by the startup dialogs. It always goes through the permission check.
		loadSplash(false);
	}

	/**
	 * Chooses and shows the splash on the UI thread while login runs in the background. Pass true
	 * to bypass checkPermissions. The order matters: create the latch, start runLogin, choose the
	 * splash, set splashShown, then release the latch.
	 */
	public void loadSplash(boolean forceGrant) {

		if (!forceGrant && !checkPermissions())
			return;

		// Must be created before runLogin starts, because the login task calls await on this
		// field.
		loadLatch = new CountDownLatch(1);
		runLogin();
		// Looks up the splash scheduled for the current time. A null result means no market splash
		// applies.
		SplashInfo splashInfo = SplashManager.getInstance(getContext().getApplicationContext()).getSplashAt(
				System.currentTimeMillis());

		// The ad path is taken only when no splash is scheduled, ads are enabled and feature flag
		// 4 is set. Every other case goes to showSplashInfo, which falls back to the bundled image
		// when the info is null.
		if (splashInfo == null
				&& MarketApplication.adEnabled
				&& FeatureFlags.getInstance(activity).hasFlag(4)) {
			loadSplashAd();
		} else {
			showSplashInfo(splashInfo);
		}

		// Set before the latch is released, so the cooperate branch of runLogin, which waits on
		// the latch, reads it as true.
		splashShown = true;

		// Lets the login thread go on with the cooperate splash
		loadLatch.countDown();
	}

	/**
	 * Shows the bundled default splash first so the screen is not empty while the ad loads. It
	 * then requests an ad with a 3000 ms load timeout, which is the last argument of loadSplashAd.
	 * Errors and timeouts go straight to enterMarket. A loaded ad replaces the default splash with
	 * the ad view stacked above a bottom image strip.
	 */
	public void loadSplashAd() {
		showDefaultSplash();
		// 穿山甲广告
		adNative = TTAdSdk.getAdManager().createAdNative(activity);
		AdSlot adSlot = new AdSlot.Builder()
				//广告位id
				.setCodeId("YOUR_SPLASH_CODE_ID")
				.setSupportDeepLink(true)
				//期望图片的宽和高
				.setImageAcceptedSize(1080, 1568)
				.build();
		adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			@MainThread
			@Override
			public void onError(int code, String message) {
				// String.valueOf guards the log call against a null message.
				Logger.info(String.valueOf(message));
				enterMarket();
			}

			@MainThread
			@Override
			public void onTimeout() {
				enterMarket();
			}

			@MainThread
			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				Logger.info("onAd开屏广告请求成功 , ad : " + ad);
				if (ad == null) {
					return;
				}
				// Set before the view check, so any enterMarket call made from here on leaves the
				// activity's dialog in place.
				adShowing = true;
				View view = ad.getSplashView();
				if (view != null && !activity.isFinishing()) {
					// Drops the default splash added by showDefaultSplash before the ad layout is
					// built.
					removeAllViews();

					RelativeLayout linearLayout = new RelativeLayout(activity);
					FrameLayout.LayoutParams rootlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					addView(linearLayout, rootlayoutParams);

					ImageView bottomView2 = new ImageView(activity);
					RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							(int) (activity.getScreenWidth() * 0.34));
					relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					bottomView2.setId(R.id.app_logo);
					bottomView2.setPadding(0, 0, 0, 0);
					bottomView2.setScaleType(ScaleType.FIT_XY);
					bottomView2.setImageResource(R.drawable.pulse_anzhi_splash_back2);
					linearLayout.addView(bottomView2, relativeLayoutParams2);

					RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The ad view fills the space from the top of the screen down to the strip.
					relativeLayoutParams.addRule(RelativeLayout.ABOVE, bottomView2.getId());
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					linearLayout.addView(view, relativeLayoutParams);

					ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
						@Override
						public void onAdClicked(View view, int type) {
							Logger.info("onAdClicked");
							// Clearing the flag here does not enter the market. Only skip,
							// time-over, or the other exits call enterMarket.
							adShowing = false;
						}

						@Override
						public void onAdShow(View view, int type) {
							Logger.info("onAdShow");
						}

						//开屏广告关闭
						@Override
						public void onAdSkip() {
							Logger.info("onAdSkip");
							adShowing = false;
							enterMarket();
						}

						//开屏广告倒计时结束
						@Override
						public void onAdTimeOver() {
							Logger.info("onAdTimeOver");
							adShowing = false;
							enterMarket();
						}
					});
					// The download listener is attached only when the ad's interaction type is a
					// download.
					if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
						ad.setDownloadListener(new TTAppDownloadListener() {
							boolean started = false;

							@Override
							public void onIdle() {
							}

							@Override
							public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
								if (!started) {
									started = true;
								}
							}

							@Override
							public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
							}

							@Override
							public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

							}

							@Override
							public void onDownloadFinished(long totalBytes, String fileName, String appName) {

							}

							@Override
							public void onInstalled(String fileName, String appName) {

							}
						});
					}
				} else { //加载闪屏失败直接进入市场
					// Reached when the ad gave no view or the activity is finishing. In either
					// case the app moves on to the market.
					Logger.info("onAd开屏广告请求成功 , SplashView : " + view);
					enterMarket();
				}
			}
		}, 3000);
	}

	/**
	 * Builds the splash from view_market_splash. A null info, or an info with no image, uses the
	 * bundled splashscreen bitmap and the theme logo with no skip button or countdown. Otherwise
	 * it applies the info's image, duration, skip and countdown options and logo, and reports the
	 * display. In both cases it scales the image, swaps the root view in, and schedules the
	 * timeout and a later dialog-dismiss fallback.
	 */
	@SuppressWarnings("deprecation")
	private void showSplashInfo(SplashInfo splashInfo) {

		splashRootView = activity.inflateView(R.layout.view_market_splash);
		splashImage = (ImageView) splashRootView.findViewById(R.id.splash_image);
		splashImage.setOnTouchListener(touchListener);
		splashImage.setOnClickListener(this);

		logoImage = (ImageView) splashRootView.findViewById(R.id.logo_image);

		// With a translucent status bar, the platform name is pushed down by the status bar height
		// so the bar does not cover it.
		if (activity.isTranslucentStatusBar()) {
			View platformNameLayout = splashRootView.findViewById(R.id.platform_name_layout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) platformNameLayout
					.getLayoutParams();
			layoutParams.topMargin = activity.getStatusBarHeight();
			platformNameLayout.setLayoutParams(layoutParams);
		}
		skipLayout = (RelativeLayout) splashRootView.findViewById(R.id.skip_layout);
		skipLayout.setOnClickListener(this);
		countdownText = (TextView) splashRootView.findViewById(R.id.countdown_text);

		Bitmap splashBitmap = null;
		BitmapDrawable bitmapDrawable = null;

		if (splashInfo == null || splashInfo.getImage() == null) {
			// Passing a null drawable only clears the image view; no bitmap is recycled.
			clearImage(splashImage, null);

			// Decoding the full-screen resource can run out of memory. When it does, both values
			// stay null and the image view is left empty.
			try {
				splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splashscreen);
				bitmapDrawable = new BitmapDrawable(getResources(), splashBitmap);
			} catch (OutOfMemoryError err) {
				Logger.debug(err.toString());
			}
			logoImage.setImageDrawable(activity.getThemeDrawable(R.drawable.splash_logo));
			logoImage.setPadding(0, 0, 0, activity.dpToPx(45.0F));
		}

		else {
			// Stores the info so that onClick, enterMarket and the login task can read it.
			this.splashInfo = splashInfo;
			splashBitmap = splashInfo.getImage();
			// Duration is in seconds. For example, 5 gives a splashDuration of 5000 ms and a
			// countdown that starts at 5.
			splashDuration = splashInfo.getDuration() * 1000;
			countdownSeconds = splashDuration / 1000;

			splashInfo.markShown();
			showCountdown = splashInfo.isCountdownShown();
			int splashType = splashInfo.getSkipType();

			clearImage(splashImage, null);

			bitmapDrawable = new BitmapDrawable(getResources(), splashBitmap);

			EventCounter.getInstance(activity).add("SPLASH_AD", 1);

			Bitmap logoBitmap = splashInfo.getLogo();

			if (splashInfo.isSkippable()) {

				// Skip type 2 fades the image in and reveals the skip button when the animation
				// ends. Any other type shows the skip button at once.
				if (splashType == 2) {
					fadeInSkip(splashImage, skipLayout, countdownText);
				} else {
					skipLayout.setVisibility(View.VISIBLE);
					if (showCountdown) {
						startCountdown(countdownText);
					}
				}
			}

			layoutSplashBitmap(logoBitmap, splashInfo);

			AdStatistics.getInstance().reportDisplayed(splashInfo);

			// reportLaunchFlag reads this.splashInfo, so it must run after the assignment above.
			reportLaunchFlag();
		}

		// 设置背景处理。
		if (splashBitmap != null) {
			// Scales the bitmap to the screen's short side; see fitBitmapMatrix.
			splashImage.setImageMatrix(fitBitmapMatrix(splashBitmap));
			splashImage.setScaleType(ScaleType.MATRIX);
		}
		// 设置imageview图片
		if (bitmapDrawable != null) {
			splashImage.setImageDrawable(bitmapDrawable);
		}

		// Replaces whatever this view held, such as an earlier splash, with the new root.
		removeAllViews();
		addView(splashRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The timeout fires 700 ms before the splash duration ends, or 700 ms before a 2000 ms
		// default. For example, 5000 ms gives 4300 ms and no duration gives 1300 ms. The task runs
		// enterMarket on the Timer's own thread.
		splashTimeoutTask = new SplashTimerTask();
		int delay = 0;
		if (splashDuration <= 0) {
			delay = 2000;
		} else {
			delay = splashDuration;
		}

		delay -= 700;

		new Timer().schedule(splashTimeoutTask, delay);

		// Recorded after the timeout is scheduled. The login task compares the cooperate splash
		// load time against it.
		startTime = System.currentTimeMillis();

		// Fallback at twice the timeout delay, for example 2600 ms with the default. It dismisses
		// MainActivity's dialog if MainActivity is still on top and the dialog is still up.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				MainActivity mainActivity = MainActivity.getInstance();
				if (mainActivity != null && MarketBaseActivity.getTopActivity() instanceof MainActivity
						&& !mainActivity.isDialogDismissed()) {
					mainActivity.dismissDialogOnMain();
				}
			}
		}, delay * 2);
	}

	/**
	 * Shows the bundled splash image and theme logo with no skip button, countdown or timeout. It
	 * serves as the placeholder under a loading ad.
	 */
	private void showDefaultSplash() {
		splashRootView = activity.inflateView(R.layout.view_market_splash);
		splashImage = (ImageView) splashRootView.findViewById(R.id.splash_image);
		splashImage.setOnTouchListener(touchListener);
		splashImage.setOnClickListener(this);

		logoImage = (ImageView) splashRootView.findViewById(R.id.logo_image);

		Bitmap splashBitmap = null;
		BitmapDrawable bitmapDrawable = null;
		try {
			splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splashscreen);
			bitmapDrawable = new BitmapDrawable(getResources(), splashBitmap);
		} catch (OutOfMemoryError err) {
			Logger.debug(err.toString());
		}
		logoImage.setImageDrawable(activity.getThemeDrawable(R.drawable.splash_logo));
		logoImage.setPadding(0, 0, 0, activity.dpToPx(45.0F));
		// 设置背景处理。
		if (splashBitmap != null) {
			splashImage.setImageMatrix(fitBitmapMatrix(splashBitmap));
			splashImage.setScaleType(ScaleType.MATRIX);
		}
		// 设置imageview图片
		if (bitmapDrawable != null) {
			splashImage.setImageDrawable(bitmapDrawable);
		}

		removeAllViews();
		addView(splashRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fades the splash image from transparent to opaque over 500 ms, starting after a 500 ms
	 * offset. The skip button appears about a second after the call. showCountdown is read when
	 * the animation ends, not when it starts.
	 */
	private void fadeInSkip(ImageView splashImage, final RelativeLayout skipLayout, final TextView countdownText) {
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		splashImage.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				skipLayout.setVisibility(View.VISIBLE);
				if (showCountdown) {
					startCountdown(countdownText);
				}
			}
		});

		alphaAnimation.setStartOffset(500);
		alphaAnimation.setDuration(500);
		alphaAnimation.start();

	}

	/**
	 * The common exit from the splash. Timers, ad callbacks, the skip button and the login task
	 * all call it, so it can run more than once. It sets the network-disabled state and then
	 * either starts initAfterLogin, which guards itself, or tries the recommend-install screen and
	 * queues update checks. It dismisses the activity's dialog unless a recommend screen or an ad
	 * is showing, and stops the countdown.
	 */
	private void enterMarket() {
		Logger.trace(">>>> enterMarket isLogin: mActivity" + activity);

		if (activity == null) {
			return;
		}

		// If reading the extra throws, toEBook stays false and the network check below still runs.
		boolean toEBook = false;
		try {
			toEBook = activity.getIntent().getBooleanExtra("EXTRA_TO_EBOOK", false);
		} catch (Exception e) {
		}
		if (!toEBook) {
			// With no network the app is marked offline, a toast is shown and page 0 is opened.
			if (MarketApplication.isNetworkDisabled()) {
				activity.getMarketApplication().setNetworkDisabled(true);
				activity.showToast(R.string.tip_network_no_available, Toast.LENGTH_LONG);
				activity.showPage(0, 0, true);
			} else {
				activity.getMarketApplication().setNetworkDisabled(false);
			}
		}

		Logger.trace(">>>> isLogin:" + loggedIn);
		if (loggedIn) {
			initAfterLogin();
		} else {
			try {
				Logger.debug("RECOMMEND_INSTALL enterMarket isNewRecommendInstall " + AppPrefs.getInstance(activity).isNewRecommendInstall()
						+ ", shouldShowRecommendInstall " + AppPrefs.getInstance(activity).shouldShowRecommendInstall());
				// The recommend-install screen is tried only when prefs allow it, the network is
				// up, and neither a cooperate splash image nor a market splash image was shown.
				if (AppPrefs.getInstance(activity).shouldShowRecommendInstall() && NetworkMonitor.getInstance(activity).isConnected()) {

					boolean marketSplashNoShow = splashInfo == null || splashInfo.getImage() == null;
					Logger.debug("RECOMMEND_INSTALL enterMarket splashCoorperateInfo " + cooperateInfo + ", marketSplashNoShow "
							+ marketSplashNoShow + ",mRecommendInstallChecking " + recommendChecking.get());
					if (cooperateInfo == null || cooperateInfo.getImage() == null) {
						if (marketSplashNoShow) {
							// Only the first caller across all paths wins the compareAndSet.
							// Unlike runLogin, this path does not reset the flag when nothing was
							// shown.
							synchronized (recommendChecking) {
								if (recommendChecking.compareAndSet(false, true)) {
									recommendShown = AppManager.getInstance(activity.getApplicationContext()).showRecommendInstall(activity);
								}
							}
						}
					}
				}
			} catch (Throwable e) {
			}

			// When not logged in, the market and app update checks still run, but off the UI
			// thread.
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					appManager.checkMarketUpdate();
					Logger.trace(">>>> checkAppUpdate checkAppUpdate enterMarket");
					appManager.checkAppUpdate();
				}
			});
		}

		// Closes the launch dialog only when nothing else needs it to stay up.
		if (!recommendShown && !adShowing) {
			activity.dismissDialogOnMain();
		}

		// Stops the countdown ticks so they no longer post updates to this view.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Runs on a background executor. It may show the new-user recommend screen, then resets
	 * permission flags and logs in with a blocking call. If cooperate splashes are enabled, it
	 * fetches one, waits on loadLatch, and shows it on the UI thread if it arrives in time. It
	 * then branches on the login result: success leads to initAfterLogin or a posted enterMarket,
	 * an invalid account opens the account page, and other failures post enterMarket.
	 */
	private void runLogin() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean marketSplashNoShow = splashInfo == null || splashInfo.getImage() == null;
				Logger.debug("RECOMMEND_INSTALL Login isNewRecommendInstall " + AppPrefs.getInstance(activity).isNewRecommendInstall()
						+ ", marketSplashNoShow " + marketSplashNoShow);
				// This early recommend check needs no cooperate image, no market splash image, a
				// live network, and both recommend prefs set.
				if ((cooperateInfo == null || cooperateInfo.getImage() == null)
						&& AppPrefs.getInstance(activity).shouldShowRecommendInstall()
						&& NetworkMonitor.getInstance(activity).isConnected() && marketSplashNoShow
						&& AppPrefs.getInstance(activity).isNewRecommendInstall()) {
					synchronized (recommendChecking) {
						if (recommendChecking.compareAndSet(false, true)) {
							try {
								recommendShown = AppManager.getInstance(activity.getApplicationContext()).showNewRecommendInstall(activity);
							} catch (Throwable e) {
							}
							// Frees the flag when nothing was shown, so enterMarket or the
							// post-login check can try again.
							if (!recommendShown) {
								recommendChecking.set(false);
							}
						}
					}
				}

				resetPermissionFlags();
				RecentGameStore.getInstance(activity.getApplicationContext()).setLoaded(false);
				// Blocking login. Its result code selects the branch further down.
				final int loginRet = AccountManager2.login(activity.getApplicationContext(), true);
				if (settings.isCooperateSplashEnabled()) {
					cooperateInfo = new CooperateSplashInfo();
					CooperateSplash cooperateSplash = new CooperateSplash(activity);

					cooperateSplash.setOutput(cooperateInfo);
					// Fetches the cooperate splash description into cooperateInfo before waiting,
					// so the network call overlaps the UI thread's splash setup.
					int responseCode = cooperateSplash.execute();
					try {
						// Waits up to 10 seconds for loadSplash to finish choosing its splash. On
						// interrupt it logs and carries on.
						loadLatch.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Logger.error(e);
					}
					// Only a 200 response goes on to load the logo and image. Any other code drops
					// cooperateInfo so later checks treat it as absent.
					if (responseCode == 200) {
						boolean marketSplashNoShow2 = splashInfo == null || splashInfo.getImage() == null;
						BitmapDrawable cbd = (BitmapDrawable) loadDrawable(cooperateInfo.getLogoUrl());
						if (cbd != null) {
							cooperateInfo.setLogo(cbd.getBitmap());
						}

						String imageUrl = cooperateInfo.getImageUrl();
						BitmapDrawable bitmapDrawable = (BitmapDrawable) loadDrawable(imageUrl);
						// Without an image there is nothing to show, so cooperateInfo is cleared.
						if (bitmapDrawable == null) {
							cooperateInfo = null;
						} else {
							Bitmap bitmap = bitmapDrawable.getBitmap();

							cooperateInfo.setImage(bitmap);
							// True when the image finished within 2000 ms of startTime. For
							// example, startTime T and now T+1500 gives true; T+2500 gives false.
							boolean isNotTimeOut = System.currentTimeMillis() - startTime <= 2000 ? true : false;

							Logger.info("COORPERATE_SPLASH 合作闪屏终于加载出来了...  市场闪屏：" + (!marketSplashNoShow2) + ",超时："
									+ (!isNotTimeOut) + ",isLogoClose:" + activity.isDialogDismissed());
							// Posted to the UI thread because showCooperateSplash changes views.
							// It is skipped when a market splash image is already on screen.
							if (marketSplashNoShow2 && isNotTimeOut) {
								post(new Runnable() {
									@Override
									public void run() {
										showCooperateSplash(cooperateInfo);
									}
								});
							}
						}
					} else {
						cooperateInfo = null;
					}
				}

				// Login succeeded. This handles the launch parameter, marks the user logged in and
				// clears the pending-login flag. Outside limited mode it also turns on
				// auto-install and auto-upgrade and applies default settings.
				if (loginRet == 200) {
					activity.handleLaunchParam(BundleHelper.getLaunchParam());
					loggedIn = true;
					Logger.trace("Login Successful " + splashDuration);
					settings.setLoginPending(false);

					if (!settings.isLimitedMode()) {
						if (!userPrefs.isAutoInstall()) {
							userPrefs.setAutoInstall(true);
						}
						if (!userPrefs.isAutoUpgrade()) {
							userPrefs.setAutoUpgrade(true);
						}
						AppManager.getInstance(activity.getApplicationContext()).applyDefaultSettings();
					}

					// If the activity's dialog is already dismissed, startup continues at once.
					// Otherwise the splash is still up, so the recommend screen is tried and
					// market entry is deferred.
					if (activity.isDialogDismissed()) {
						initAfterLogin();
					} else {
						// Recomputed because a cooperate splash may have replaced splashInfo since
						// the first check.
						marketSplashNoShow = splashInfo == null || splashInfo.getImage() == null;
						Logger.trace("Login Successful " + splashFinished);

						Logger.debug("RECOMMEND_INSTALL Login isNewRecommendInstall " + AppPrefs.getInstance(activity).isNewRecommendInstall()
								+ ", marketSplashNoShow " + marketSplashNoShow);
						if ((cooperateInfo == null || cooperateInfo.getImage() == null)
								&& AppPrefs.getInstance(activity).shouldShowRecommendInstall()
								&& NetworkMonitor.getInstance(activity).isConnected() && marketSplashNoShow
								&& AppPrefs.getInstance(activity).isNewRecommendInstall()) {
							synchronized (recommendChecking) {
								if (recommendChecking.compareAndSet(false, true)) {
									try {
										recommendShown = AppManager.getInstance(activity.getApplicationContext()).showRecommendInstall(activity);
									} catch (Throwable e) {
									}
								}
							}
						}

						// enterMarket is posted only when no splash info is set at run time. A
						// market or cooperate splash ends through its own timeout instead.
						if (!splashFinished && splashShown) {
							activity.post2(new Runnable() {
								@Override
								public void run() {
									if (splashInfo == null) {
										enterMarket();
									}
								}
							});
						}
					}
				} else if (loginRet == 401 || loginRet == 203) {
					// Result codes 401 and 203 show an invalid-account toast and open
					// AccountTransactionsActivity with PAGE_TYPE 5, for a result.
					activity.showToast(R.string.warn_login_account_invalid, Toast.LENGTH_LONG);
					Intent intent = new Intent(activity, AccountTransactionsActivity.class);
					intent.putExtra("PAGE_TYPE", 5);
					activity.startActivityForResult(intent, 0);
				} else {
					// On any other login result the splash still exits to the market.
					if (!splashFinished && splashShown) {
						activity.post2(new Runnable() {
							@Override
							public void run() {
								enterMarket();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returns null for an empty key. Otherwise it tries DrawableCache, then a locally stored icon
	 * named by the key's hashCode, then a download from the key as a URL under that same name. The
	 * result may still be null.
	 */
	private Drawable loadDrawable(String key) {
		if (StringUtils.isEmpty((CharSequence) key)) {
			return null;
		} else if (DrawableCache.contains(key)) {
			return DrawableCache.get(key);
		}

		Drawable drawable = ImageLoader4.loadIcon(activity, String.valueOf(key.hashCode()), true);
		if (drawable != null) {
			return drawable;
		}

		drawable = ImageLoader4.loadUrlDrawable(activity, String.valueOf(key.hashCode()), key, true);
		return drawable;
	}

	// Runs only once, the flag guards against a second call from the login thread
	private void initAfterLogin() {
		// getAndSet returns the old value, so only the first caller enters. For example, a later
		// call from the login task after enterMarket already ran skips everything.
		if (!initStarted.getAndSet(true)) {

			// One background task that sends startup requests one after another; each execute call
			// blocks until it finishes.
			TaskExecutor2.execute(new Runnable() {
				@Override
				public void run() {

					AppManager.getInstance(activity.getApplicationContext()).onMarketStart(activity);
					// An activation time of 0 means none has been recorded yet, so it is
					// requested.
					if (AppPrefs.getInstance(activity.getApplicationContext()).getActivationTime() == 0) {
						ActivationTimeRequest activationTimeProtocol = new ActivationTimeRequest(
								activity.getApplicationContext());
						activationTimeProtocol.execute();
					}
					AppManager.getInstance(activity.getApplicationContext()).checkAppUpdate();
					ConfigRequest configRequest = new ConfigRequest(activity.getApplicationContext());
					configRequest.execute();
					// 配置推送: 4 or 1, plus 8 for app push, limited by the allowed levels
					int flag = 0;
					if (AppSettings.getInstance(activity.getApplicationContext()).isGamePushEnabled()) {
						flag |= 4;
					} else {
						flag |= 1;
					}
					if (AppSettings.getInstance(activity.getApplicationContext()).isAppPushEnabled()) {
						flag |= 8;
					}
					// 安全起见取交集
					flag &= AppPrefs.getInstance(activity.getApplicationContext()).getPushLevelMask();
					// Example: game push and app push both on gives 4 | 8 = 12. With a mask of 5,
					// 12 & 5 = 4, so the service starts with level 4. A mask of 0 gives 0, and no
					// service is started.
					if (flag > 0) {
						Intent intent = new Intent(activity, PushService.class);
						intent.putExtra("EXTRA_OPT_TYPE", 1);
						intent.putExtra("EXTRA_PUSH_LEVEL", flag);
						DrawableUtils.startService(intent, activity);
					}

					BatchRequest batchCallProtocol = new BatchRequest(
							activity.getApplicationContext());
					MainPageTabRequest tabRequest = new MainPageTabRequest(activity.getApplicationContext());
					GameTabListRequest drawerRequest = new GameTabListRequest(activity.getApplicationContext());
					// The drawer list and the main page tabs are sent in a single batch request.
					batchCallProtocol.setInput(drawerRequest, tabRequest).setOutput(drawerRequest, tabRequest).execute();

					// 获取顶部推荐横栏广告数据
					TopNavigationAdRequest topNavigationAdrequest = new TopNavigationAdRequest(
							activity.getApplicationContext());
					topNavigationAdrequest.setInput();
					topNavigationAdrequest.setOutput();
					topNavigationAdrequest.execute();

					StartupConfigManager.getInstance(activity.getApplicationContext()).load();
					GetConfigTask getConfigTask = new GetConfigTask(activity.getApplicationContext());
					getConfigTask.execute();
					getSearchKeywords();

					// First-launch info is requested only while its stored time is still 0.
					if (AppPrefs.getInstance(activity.getApplicationContext()).getFirstLaunchInfoTime() == 0L) {
						AppManager.getInstance(activity.getApplicationContext()).requestFirstLaunchInfo();
					}

					GoldMallRequest requestor = new GoldMallRequest(activity.getApplicationContext());
					requestor.execute();

					refreshAppData();

					// Outside limited mode this initializes tasks, reports installed apps, and
					// loads gifts and gift packs.
					if (!AppPrefs.getInstance(activity.getApplicationContext()).isLimitedMode()) {
						TaskManager taskManager = TaskManager.getInstance(activity.getApplicationContext());

						taskManager.init();

						AppManager.getInstance(activity.getApplicationContext()).updateInstalledApps();
						AppManager.getInstance(activity.getApplicationContext()).reportInstalledApps();
						AppManager.getInstance(activity.getApplicationContext()).reportInstalledPackages();

						// 发放礼包
						GiftManager.getInstance(activity.getApplicationContext()).loadGifts("");
						// Turns off the auto-install flag that runLogin turned on after a
						// successful login. The same happens for auto-upgrade below.
						if (AppSettings.getInstance(activity.getApplicationContext()).isAutoInstall()) {
							AppSettings.getInstance(activity.getApplicationContext()).setAutoInstall(false);
						}
						// 获取大礼包信息
						AppManager.getInstance(activity.getApplicationContext()).loadGiftPackInfo();

						if (AppSettings.getInstance(activity.getApplicationContext()).isAutoUpgrade()) {
							AppSettings.getInstance(activity.getApplicationContext()).setAutoUpgrade(false);
						}

						GiftCountRequest GiftCountRequest = new GiftCountRequest(activity);
						int[] giftCount = new int[3];
						// The request fills the three-slot array. Index 1 is stored as the user's
						// gift count on a 200 result, but only while RecentGameStore is not yet
						// loaded; runLogin set it to not loaded.
						int responseCode = GiftCountRequest.setOutput(new Object[] { giftCount }).execute();
						if (responseCode == 200
								&& !RecentGameStore.getInstance(activity.getApplicationContext()).isLoaded()) {
							// 刷新我的礼包数量
							AppPrefs.getInstance(activity.getApplicationContext()).setMyGiftCount(giftCount[1]);
						}

						taskManager.setAutoReport(true);
						taskManager.checkPendingTasks(activity);
						// 上报被标记为完成但未上报的邀请任务
						taskManager.reportInviteTasks(activity, settings.getAccountId(), Boolean.valueOf(false));
						taskManager.syncTasks(activity);
						taskManager.refreshTasks();
					}
					else {
						// In limited mode, installed apps are uploaded only if they have not been
						// uploaded before.
						if (!AppManager.getInstance((Context) activity).isInstalledAppsUploaded()) {
							AppManager.getInstance((Context) activity).uploadInstalledApps();
						}
					}

					GiftManager.getInstance(activity.getApplicationContext()).refreshItems(true);
					AppManager.getInstance(activity.getApplicationContext()).restartPush();

					AppActionView.reportState(activity.getApplicationContext(), 0L, 0);

					GamePushManager.getInstance(activity.getApplicationContext())
							.startPushServiceIfEnabled();

					// 拉取市场闪屏
					SplashManager.getInstance(getContext().getApplicationContext()).updateSplashes();

					TipManager.getInstance(activity.getApplicationContext()).loadTips();

					AppManager.getInstance(activity.getApplicationContext()).refreshUpgradableList();

					// The auto downloader starts only when refreshUpgradableList left at least one
					// upgradable app.
					if (AppManager.getInstance(activity.getApplicationContext()).getUpgradableList().size() > 0) {
						try {
							AutoDownloader.getInstance(activity.getApplicationContext()).start(activity);
						} catch (Exception e) {
							Logger.error(e);
						}
					}

					NoContentImageManager.getInstance(activity.getApplicationContext()).refresh(true);
					DownloadManager.getInstance(activity.getApplicationContext()).requestNoContentCommends();
					TrashCacheManager.getInstance(activity.getApplicationContext()).refreshTrashCache();

					sendUserInfo();

					CacheManager.getInstance(activity.getApplicationContext()).clean();

					// Crash logs are sent only while connected and are cleared only after a 200
					// response, so a failed send keeps them for next time.
					if (NetworkMonitor.getInstance(activity.getApplicationContext()).isConnected()) {
						String logContent = CrashHandler.readLogs(activity);
						if (!StringUtils.isEmpty((CharSequence) logContent)) {
							int code = new KeyExceptionRequest(activity
									.getApplicationContext()).setInput(logContent, getRomversion()).execute();
							if (200 == code) {
								CrashHandler.clearLogs(activity.getApplicationContext());
							}
						}
					}

					long now = System.currentTimeMillis();
					// Failure records are sent at most once per interval. For example, with the
					// last report at 1,000,000 ms and an interval of 3,600,000 ms, the next send
					// can happen from 4,600,000 ms. The time is updated only on a 200 response.
					if (now >= AppPrefs.getInstance(activity.getApplicationContext()).getLastFailureReportTime()
							+ AppPrefs.getInstance(activity.getApplicationContext()).getFailureReportInterval()) {
						List<ConnFailure> data = NetworkClient.getRecords(activity);
						if (data != null && data.size() > 0) {
							int code = new ConnFailureReportRequest(activity.getApplicationContext())
									.setInput(data).execute();
							if (200 == code) {
								AppPrefs.getInstance(activity.getApplicationContext()).setLastFailureReportTime(now);
								NetworkClient.clearRecords(activity.getApplicationContext());
							}
						}
					}
				}
			});

			// A second background task, separate from the request sequence above, for the install
			// page, limited-mode tasks, the upgrade toggle and bundled apps.
			BackgroundExecutor2.execute(new Runnable() {
				@Override
				public void run() {

					try {
						InstallPageManager.getInstance(activity.getApplicationContext()).onAction(
								3, new Object[] {});
					} catch (Exception e) {
						Logger.error(e);
					}

					if (AppPrefs.getInstance(activity.getApplicationContext()).isLimitedMode()) {
						TaskManager.getInstance(activity.getApplicationContext()).loadTasks();
					}

					// After an upgrade to a newer version code, auto-delete is turned off unless
					// its toggle is on.
					if (settings.isUpgradePending() && settings.getLastVersionCode() < MarketApplication.getVersionCode()) {
						if (!MarketApplication.getInstance().isToggleOn(R.string.value_toggle_auto_delete)) {
							RecentGameStore.getInstance(activity.getApplicationContext()).setAutoDeleteEnabled(false);
						}
					}

					BundleHelper.installBundledApps(getContext().getApplicationContext());

				}
			});

			// Runs on the calling thread; reportChannel itself moves the network call to a
			// background task.
			initChannel();
		}
	}

	/**
	 * 刷新APP数据
	 */
	public void refreshAppData() {

		AppManager.getInstance(activity.getApplicationContext()).refreshApps();
	}

	/**
	 * Reports the channel when it has never been reported, or when the stored channel no longer
	 * matches the current one.
	 */
	private void initChannel() {
		if (!AppPrefs.getInstance(activity.getApplicationContext()).isChannelReported()) {
			reportChannel(activity.getApplicationContext());
		} else if (!isChannelSaved(activity.getApplicationContext())) {
			reportChannel(activity.getApplicationContext());
		}
	}

	/**
	 * True only when the channel info has exactly two entries and both equal the stored channel
	 * and channel type. Any null value gives false.
	 */
	private boolean isChannelSaved(Context context) {
		String channelReported = AppPrefs.getInstance(context).getReportedChannel();
		String typeReported = AppPrefs.getInstance(context).getReportedChannelType();
		String[] channelType = MarketApplication.getInstance().getChannelInfo();
		if (channelType != null && channelType.length == 2 && channelReported != null
				&& typeReported != null && channelReported.equals(channelType[0])
				&& typeReported.equals(channelType[1])) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the channel and type in a background task. It logs and sends nothing when the info is
	 * null or does not have exactly two entries.
	 */
	private void reportChannel(final Context context) {
		TaskExecutor2.execute(new Runnable() {
			public void run() {
				String[] channelType = MarketApplication.getInstance().getChannelInfo();
				if ((channelType == null) || (channelType.length != 2)) {
					Logger.warn("Get Channel ID has exception!");
					return;
				}

				new SubmitChannelProtocol(context).setInput(new Object[] { channelType[0], channelType[1] }).execute();
			}
		});
	}

	/**
	 * Sends four keyword requests in one batch. It is called from the initAfterLogin task thread,
	 * where it blocks.
	 */
	private void getSearchKeywords() {
		final DefaultKeywordsRequest defaultKeywordsRequest = new DefaultKeywordsRequest(activity);

		final TopKeywordsRequest topKeywordsRequest = new TopKeywordsRequest(activity);

		final HotKeywordsRequest hotKeywordsRequest = new HotKeywordsRequest(activity);

		final SearchSuggestKeywords searchSuggestKeywords = new SearchSuggestKeywords(activity);

		new BatchRequest(activity)
				.setInput(defaultKeywordsRequest, topKeywordsRequest, hotKeywordsRequest, searchSuggestKeywords)
				.setOutput(defaultKeywordsRequest, topKeywordsRequest, hotKeywordsRequest, searchSuggestKeywords).execute();
	}

	/**
	 * Returns false without sending once a previous call has succeeded. It sends the encoded
	 * device ID with the device info. On a 200 result it marks the work done and stores the raw
	 * device ID, but only when the encoded form is not empty.
	 */
	public boolean sendUserInfo() {
		if (channelReported) {
			return false;
		}

		String deviceId = StorageUtil.getDeviceId(activity);
		String encoded = NetworkClient.getInstance(activity).encodeParam(deviceId, false);
		if (200 == new UserInfoRequest(activity).setInput(new Object[] { encoded, settings.getDeviceInfo() }).execute()) {
			channelReported = true;
			if (!TextUtils.isEmpty(encoded)) {
				AppPrefs.getInstance(activity.getApplicationContext()).setReportedDeviceId(deviceId);
			}
			return true;
		}

		return false;
	}

	/**
	 * The splash currently on screen. showCooperateSplash replaces it with the cooperate info.
	 * Background tasks read it without locking.
	 */
	SplashInfo splashInfo = null;
	/**
	 * Created and filled by the login task, and set to null there when loading fails. launchSplash
	 * copies it to a local before use.
	 */
	CooperateSplashInfo cooperateInfo = null;

	/**
	 * Clears permission flags 0 and 1 only when each is currently set to 1.
	 */
	private void resetPermissionFlags() {
		if (settings.getPermissionFlag(0) == 1) {
			settings.clearPermissionFlag(0);
		}
		if (settings.getPermissionFlag(1) == 1) {
			settings.clearPermissionFlag(1);
		}
	}

	/**
	 * Returns ro.build.display.id when it is non-empty, else ro.modversion when it is non-empty,
	 * else an empty string. Errors are logged and also give an empty string.
	 */
	private String getRomversion() {
		String romVersion = "";
		try {
			String modversion = StorageUtil.getSystemProperty("ro.modversion");
			String displayid = StorageUtil.getSystemProperty("ro.build.display.id");
			if (modversion != null && !modversion.equals("")) {
				romVersion = modversion;
			}
			if (displayid != null && !displayid.equals("")) {
				romVersion = displayid;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return romVersion;

	}

	/**
	 * Keeps the last raw screen coordinates as [downX, downY, upX, upY], for click reporting.
	 * Returning false lets the image's click listener still fire.
	 */
	class TouchTracker implements View.OnTouchListener {

		float[] coordinates = new float[4];

		private TouchTracker() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					coordinates[0] = event.getRawX();
					coordinates[1] = event.getRawY();
					break;

				case MotionEvent.ACTION_UP:
					coordinates[2] = event.getRawX();
					coordinates[3] = event.getRawY();
					break;
			}
			return false;
		}

		/**
		 * Returns the live array, not a copy, so it reflects the most recent touch.
		 */
		public float[] getCoordinates() {
			return coordinates;
		}
	}

	/**
	 * Splash timeout that marks itself cancelled when it fires and then calls enterMarket.
	 * showCooperateSplash checks the flag so it only cancels a timeout that has not yet run.
	 */
	class SplashTimerTask extends TimerTask {
		private boolean cancelled = false;

		private SplashTimerTask() {
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * Runs on whichever thread scheduled it: a Timer thread from showSplashInfo, or the
		 * activity's handler from showCooperateSplash.
		 */
		@Override
		public void run() {
			setCancelled(true);
			enterMarket();
		}
	}

	protected DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		// Returns true only for the search key, so that key is consumed. Back dismisses the dialog
		// and exits the app, but still returns false.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			Logger.debug("key = " + keyCode);
			// The search key is swallowed; back closes the dialog and leaves the app
			switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					return true;
				case KeyEvent.KEYCODE_BACK:
					if (dialog instanceof MarketDialog) {
						((MarketDialog) dialog).dismissFromActivity();
					} else {
						dialog.dismiss();
					}
					if (activity != null) {
						activity.exitApp();
					}
					break;
				default:
					break;
			}
			return false;
		}
	};

	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		// Cancelling any startup dialog finishes the activity.
		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}
	};

	/**
	 * When BuildOption.promptOnStart is set and the network prompt is still needed, this shows
	 * dialog 30 and returns false. Otherwise it returns true.
	 */
	public boolean needsPrivacyDialog() {
		if (BuildOption.promptOnStart) {
			if (settings.needsNetworkPrompt()) {
				activity.showDialog(30);
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Does nothing unless the current splash is skippable. Tapping the image opens the splash's
	 * target. Tapping skip zeroes the countdown and enters the market.
	 */
	@Override
	public void onClick(View v) {
		if (splashInfo == null || !splashInfo.isSkippable()) {
			return;
		}
		switch (v.getId()) {
			case R.id.splash_image: {
				launchSplash(splashInfo, splashImage);
				break;
			}

			case R.id.skip_layout: {
				countdownSeconds = 0;
				Logger.debug("skip splash..");
				activity.removeCallbacks(splashTimeoutTask);
				enterMarket();

				break;
			}
		}

	}

	/**
	 * Builds the startup prompt for a dialog ID from 23 to 32; any other ID returns null. Every
	 * positive button ends in requestSplash or loadSplash(false), so the permission check runs
	 * again. Negative buttons finish, kill, exit or quit. Each dialog ignores touches outside it.
	 */
	public Dialog createDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case 23: {
				dialog = new MarketDialog.Builder(activity).setTitle(2131559181)
						.setTextContent(2131559180).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								requestSplash();
							}
						}).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 24: {
				View contentView = activity.inflateView(R.layout.dialog_tips);
				final TextView contentView2 = (TextView) contentView.findViewById(R.id.tips_view);
				final CustomCheckView checkView = (CustomCheckView) contentView.findViewById(R.id.check_option);
				contentView2.setText(2131559788);

				TextView check_dialog_option = (TextView) contentView.findViewById(R.id.check_dialog_option);
				check_dialog_option.setText(2131559221);
				checkView.setCheckView(contentView.findViewById(R.id.check_option_icon));

				dialog = new MarketDialog.Builder(activity).setTitle(2131559789)
						.setContentView(contentView).setPositiveButtonText(2131559325)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The checkbox state is saved before the splash restarts, so the
								// prompt can be skipped next time.
								if (checkView.isChecked()) {
									AppSettings.getInstance(activity.getApplicationContext()).setPromptConfirmed();
								}
								requestSplash();
							}
						}).setNegativeButtonText(2131558947)
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
								// Finishing the activity alone would leave the process running, so
								// it is also killed.
								Process.killProcess(Process.myPid());
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 25: {
				dialog = new MarketDialog.Builder(activity).setTitle(2131558780)
						.setTextContent(2131558779).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								userPrefs.setPromptConfirmed();
								requestSplash();
							}
						}).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 26: {
				dialog = new MarketDialog.Builder(activity).setTitle(2131559181)
						.setTextContent(2131559346).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								requestSplash();
							}
						}).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 27: {
				View contentView = activity.inflateView(R.layout.dialog_tips);
				final TextView contentView2 = (TextView) contentView.findViewById(R.id.tips_view);
				final CustomCheckView checkBox = (CustomCheckView) contentView.findViewById(R.id.check_option);
				checkBox.setButtonDrawable(activity.getThemeDrawable(R.drawable.button_common_checkbox));
				contentView2.setText(2131559221);

				TextView check_dialog_option = (TextView) contentView.findViewById(R.id.check_dialog_option);
				check_dialog_option.setText(2131558830);
				checkBox.setCheckView(contentView.findViewById(R.id.check_option_icon));

				dialog = new MarketDialog.Builder(activity).setTitle(2131558780)
						.setContentView(contentView).setPositiveButtonText(2131558832)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (checkBox.isChecked()) {
									settings.setSkipPurchasePrompt();
								}
								requestSplash();
							}
						}).setNegativeButtonText(2131558947)
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(cancelListener);
				dialog.setOnKeyListener(keyListener);
			}
			break;
			case 28: {
				View contentView = activity.inflateView(R.layout.dialog_tips);
				final TextView tipsView = (TextView) contentView.findViewById(R.id.tips_view);
				final CustomCheckView checkBox = (CustomCheckView) contentView.findViewById(R.id.check_option);
				checkBox.setButtonDrawable(activity.getThemeDrawable(R.drawable.button_common_checkbox));

				String cancelText = activity.getString(2131558974);
				String tipsText = activity.getString(2131558973);
				String titleText = activity.getString(2131558780);
				String okText = activity.getString(2131559325);

				tipsView.setText(tipsText);

				TextView check_dialog_option = (TextView) contentView.findViewById(R.id.check_dialog_option);
				check_dialog_option.setText(cancelText);
				checkBox.setCheckView(contentView.findViewById(R.id.check_option_icon));

				dialog = new MarketDialog.Builder(activity).setTitle(titleText).setContentView(contentView)
						.setPositiveButtonText(okText).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (checkBox.isChecked()) {
									settings.setSkipSystemPrompt();
								}
								requestSplash();
							}
						}).setNegativeButtonText(2131558947)
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.exitApp();
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 29: {
				View contentView = activity.inflateView(R.layout.dialog_tips);
				final TextView tips_view = (TextView) contentView.findViewById(R.id.tips_view);
				final CustomCheckView check_option = (CustomCheckView) contentView.findViewById(R.id.check_option);
				check_option.setButtonDrawable(activity.getThemeDrawable(R.drawable.button_common_checkbox));
				tips_view.setText(2131558439);

				TextView check_dialog_option = (TextView) contentView.findViewById(R.id.check_dialog_option);
				check_dialog_option.setText(2131558974);
				check_option.setCheckView(contentView.findViewById(R.id.check_option_icon));
				dialog = new MarketDialog.Builder(activity).setTitle(2131558780).setContentView(contentView)
						.setPositiveButtonText(2131559325).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (check_option.isChecked()) {
									userPrefs.setNetworkPromptConfirmed();
								}
								requestSplash();
							}
						}).setNegativeButtonText(2131558947).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
								Process.killProcess(Process.myPid());
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 30: {
				View contentView = activity.inflateView(R.layout.dialog_tips);
				final TextView tips_view = (TextView) contentView.findViewById(R.id.tips_view);
				final CustomCheckView check_option = (CustomCheckView) contentView.findViewById(R.id.check_option);
				check_option.setButtonDrawable(activity.getThemeDrawable(R.drawable.button_common_checkbox));
				tips_view.setText(2131558787);

				TextView check_dialog_option = (TextView) contentView.findViewById(R.id.check_dialog_option);
				check_dialog_option.setText(2131558974);
				// hide drawable
				View checkIcon = contentView.findViewById(R.id.check_option_icon);
				check_option.setCheckView(checkIcon);
				checkIcon.setVisibility(View.GONE);
				dialog = new MarketDialog.Builder(activity).setTitle(2131558788).setContentView(contentView)
						.setPositiveButtonText(2131558439).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestSplash();
							}
						}).setNegativeButtonText(2131558947).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.quit(true);
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 31: {
				View contentView = activity.inflateView(R.layout.dialog_tips);
				final TextView tips_view = (TextView) contentView.findViewById(R.id.tips_view);
				final CustomCheckView check_option = (CustomCheckView) contentView.findViewById(R.id.check_option);
				check_option.setButtonDrawable(activity.getThemeDrawable(R.drawable.button_common_checkbox));
				tips_view.setText(2131559053);

				TextView check_dialog_option = (TextView) contentView.findViewById(R.id.check_dialog_option);
				check_dialog_option.setText(2131558974);
				// hide drawable
				View checkIcon = contentView.findViewById(R.id.check_option_icon);
				check_option.setCheckView(checkIcon);
				checkIcon.setVisibility(View.GONE);
				dialog = new MarketDialog.Builder(activity).setTitle(2131558780).setContentView(contentView)
						.setPositiveButtonText(2131559671).setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadSplash(false);
							}
						}).setNegativeButtonText(2131558947).setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.quit(true);
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
			case 32: {
				TextView contentView = new TextView(activity);
				StringUtils.setLinkedText(contentView, activity.getThemeColor(2131099861),
						activity.getThemeString(2131559374),
						new String[] { "《示例用户协议》", "《示例应用隐私政策》" }, new View.OnClickListener[] { new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Ignores a second tap within 1000 ms so the page is not opened
								// twice.
								if (ViewUtils.isFastClick(1000)) {
									return;
								}
								Intent intent = new Intent();
								intent.setClass(activity, WebPageActivity.class);
								intent.putExtra("EXTRA_URL", "http://m.market.example/xieyi.html");
								intent.putExtra("EXTRA_FROM", 12);
								activity.startActivity(intent);

							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (ViewUtils.isFastClick(1000)) {
									return;
								}
								Intent intent = new Intent();
								intent.setClass(activity, WebPageActivity.class);
								intent.putExtra("EXTRA_URL", "http://m.market.example/yinsi.html");
								intent.putExtra("EXTRA_FROM", 12);
								activity.startActivity(intent);
							}

						} });
				contentView.setTextColor(0xFFA5A5A5);
				contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(2131165801));
				dialog = new MarketDialog.Builder(activity).setTitle(2131559375)
						.setContentView(contentView).setNegativeButtonVisible(false).setNeutralButtonVisible(false)
						.setPositiveButtonText("我知道了").setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Records acceptance of the disclaimer before the splash
								// continues.
								userPrefs.acceptPrivacyDisclaimer();
								requestSplash();
							}
						}).create();
				dialog.setOnKeyListener(keyListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setCanceledOnTouchOutside(false);
			}
			break;
		}
		return dialog;
	}

	/**
	 * Always detaches the view's drawable. It recycles a bitmap only when a drawable is passed,
	 * and every call in this view passes null.
	 */
	private void clearImage(ImageView splashImage, BitmapDrawable splashDrawable) {
		if (splashImage != null) {
			splashImage.setImageDrawable(null);
		}

		if (splashDrawable != null) {
			splashDrawable.getBitmap().recycle();
		}
	}

	/**
	 * Shows the current count, then ticks every 1000 ms after a first 1000 ms delay. Each tick
	 * posts to the UI thread and lowers the count only while it is above 1, so 5 shows 5, 4, 3, 2,
	 * 1 and then stays at 1. It replaces countdownTimer, which enterMarket cancels.
	 */
	private void startCountdown(final TextView countdownText) {
		countdownText.setVisibility(View.VISIBLE);
		countdownText.setText(String.valueOf(countdownSeconds));
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						if (countdownSeconds > 1) {
							--countdownSeconds;
							countdownText.setText(String.valueOf(countdownSeconds));
						}
					}
				});
			}
		}, 1000l, 1000l);

	}

	/**
	 * Reports the click and, for a cooperate splash with a click URL, sends that URL in the
	 * background. It then parses the splash's launch URL as JSON. A non-empty object is dispatched
	 * to its target. An empty or unparsable one goes straight to enterMarket.
	 */
	private void launchSplash(final SplashInfo splashInfo, final ImageView imageView) {
		AdStatistics.getInstance().reportClicked(splashInfo);

		final String jsonString = splashInfo.getLaunchUrl();
		Logger.debug("launch " + jsonString);

		// 合作闪屏点击上报
		final CooperateSplashInfo clickedInfo = cooperateInfo;
		if (clickedInfo != null && !StringUtils.isEmpty((CharSequence) clickedInfo.getClickUrl())) {
			TaskExecutor2.execute(new Runnable() {
				@Override
				public void run() {
					String finalUrl = clickedInfo.getClickUrl();
					try {
						int coorperateSplashProvider = clickedInfo.getProviderType();
						if (coorperateSplashProvider == 2) {
							// Provider type 2 gets its placeholders filled, including the touch
							// coordinates.
							finalUrl = replaceAdParams(finalUrl, touchListener.getCoordinates());
						}
						NetworkClient.getInstance(activity).getHttpStatus(finalUrl);

						reportCooperateSplash(2);
					} catch (ClientProtocolException e) {
						Logger.error(e);
					} catch (IOException e) {
						Logger.error(e);
					} catch (NullPointerException e) {
						Logger.error("闪屏的ClickUrl为空", e);
					} catch (IllegalArgumentException e) {
						Logger.error("闪屏的ClickUrl包含非法字符:" + finalUrl, e);
					}
				}
			});
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.length() > 0) {

				// After 500 ms this enters the market only when the splash on screen is a
				// cooperate splash. The check is made when the task runs.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						if (SplashView.this.splashInfo instanceof CooperateSplashInfo) {
							activity.removeCallbacks(splashTimeoutTask);
							enterMarket();
						}
					}
				}, 500);

				final String key = splashInfo.getKey();
				LaunchBaseInfo launchInfo = ActionDispatcher.getInstance().parse(jsonObject);
				StatAssist.setEntry(13631488, 131072);
				StatAssist.updateReferPage(131077L);
				if (launchInfo != null) {
					// The parsed launch info is stored on the splash as its target before
					// dispatch.
					splashInfo.setLaunchTarget((LaunchTarget) launchInfo);
				}
				ActionDispatcher.getInstance().dispatch(launchInfo, activity, 4, key);
			} else {
				enterMarket();
			}
		} catch (JSONException e) {
			Logger.error(e);
			enterMarket();
		}
	}

	/**
	 * Runs on the UI thread, posted by the login task. It returns at once if the activity's dialog
	 * is already dismissed. Otherwise it shows the cooperate image, sends its show URL in the
	 * background, makes it the current splash, sets up skip and countdown, replaces the timeout,
	 * lays out the logo, then drops the bitmaps from the info.
	 */
	private void showCooperateSplash(final CooperateSplashInfo cooperateInfo) {
		if (activity.isDialogDismissed()) {
			return;
		}

		AdStatistics.getInstance().reportDisplayed(cooperateInfo);

		Bitmap splashBitmap = cooperateInfo.getImage();
		splashImage.setImageBitmap(splashBitmap);

		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				// Provider type 2 has its placeholders filled without coordinates, since no tap
				// has happened.
				String finalUrl = cooperateInfo.getShowUrl();
				try {
					int coorperateSplashProvider = cooperateInfo.getProviderType();
					if (coorperateSplashProvider == 2) {
						finalUrl = replaceAdParams(finalUrl, null);
					}
					NetworkClient.getInstance(activity).getHttpStatus(finalUrl);

					reportCooperateSplash(1);
				} catch (ClientProtocolException e) {
					Logger.error(e);
				} catch (IOException e) {
					Logger.error(e);
				} catch (NullPointerException e) {
					Logger.error("闪屏的showUrl为空", e);
				} catch (IllegalArgumentException e) {
					Logger.error("闪屏的showUrl包含非法字符:" + finalUrl, e);
				}
			}
		});
		splashImage.setImageMatrix(fitBitmapMatrix(splashBitmap));
		splashImage.setScaleType(ScaleType.MATRIX);

		this.splashInfo = cooperateInfo;

		if (cooperateInfo.isSkippable()) {
			skipLayout.setVisibility(View.VISIBLE);
			if (cooperateInfo.isCountdownShown()) {
				// getDuration is in seconds here, the same unit the countdown uses.
				countdownSeconds = cooperateInfo.getDuration();
				startCountdown(countdownText);
			} else {
				countdownText.setVisibility(View.GONE);
			}
		} else {
			skipLayout.setVisibility(View.GONE);
		}

		// The cooperate splash replaces the pending timeout with its own duration
		if (splashTimeoutTask != null && !splashTimeoutTask.isCancelled()) {
			// The old task is cancelled and also removed from the activity's handler before the
			// replacement is scheduled.
			splashTimeoutTask.cancel();
			activity.removeCallbacks(splashTimeoutTask);
		}
		reportLaunchFlag();
		splashTimeoutTask = new SplashTimerTask();
		// Posted on the activity's handler, 700 ms before the cooperate duration ends. For
		// example, 3 seconds gives 2300 ms.
		activity.postDelayed2(splashTimeoutTask, cooperateInfo.getDuration() * 1000 - 700);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// True when the image's width-to-height ratio is at most the screen's. For example, a
		// 1080x1920 image on a 1080x1920 screen gives 1080*1920 <= 1920*1080, so the logo is left
		// out.
		boolean wider = splashBitmap.getWidth() * displayMetrics.heightPixels <= splashBitmap.getHeight()
				* displayMetrics.widthPixels;
		layoutSplashBitmap(wider ? null : cooperateInfo.getLogo(), cooperateInfo);

		// The image view already holds the bitmap, so the info drops its references to it.
		cooperateInfo.setLogo((Bitmap) null);
		cooperateInfo.setImage((Bitmap) null);
	}

	/**
	 * Builds a uniform scale that maps the bitmap's width onto the screen's shorter side; the
	 * bitmap's height is not considered. For example, a 720 px wide bitmap on a 1080x1920 screen
	 * gives 1080 / 720 = 1.5.
	 */
	private Matrix fitBitmapMatrix(Bitmap splashBitmap) {

		int width = splashBitmap.getWidth();

		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int screenShortSide = screenHeight < screenWidth ? screenHeight : screenWidth;

		float scale = screenShortSide / (float) width;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		return matrix;
	}

	/**
	 * Shows the logo only when one is given and the logo type is 0; otherwise the logo view is
	 * hidden. The logo spans the screen width and keeps its aspect ratio. For example, a 540x150
	 * logo on a 1080 px screen is 150 / 540 * 1080 = 300 px tall. The splash image is then laid
	 * out above the logo.
	 */
	@SuppressWarnings("deprecation")
	private void layoutSplashBitmap(Bitmap logoBitmap, SplashInfo splashInfo) {
		boolean showLogo = logoBitmap != null && splashInfo.getLogoType() == 0;
		if (!showLogo) {
			logoImage.setVisibility(ImageView.GONE);
		} else {
			int screenWidth = DisplayInfo.screenWidth;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoImage
					.getLayoutParams();
			layoutParams.height = (int) (((float) logoBitmap.getHeight() / (float) logoBitmap.getWidth()) * screenWidth);
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			logoImage.setLayoutParams(layoutParams);
			logoImage.setPadding(0, 0, 0, 0);
			logoImage.setScaleType(ScaleType.FIT_XY);
			logoImage.setImageDrawable(new BitmapDrawable(logoBitmap));

			RelativeLayout.LayoutParams splashImageParams = (RelativeLayout.LayoutParams) splashImage
					.getLayoutParams();
			splashImageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			splashImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			splashImageParams.addRule(RelativeLayout.ABOVE, logoImage.getId());
			splashImage.setLayoutParams(splashImageParams);
			// Releases a cooperate splash bitmap from the info once the logo layout is set. The
			// image view already holds its drawable. A market splash keeps its image, which later
			// checks read.
			if (splashInfo instanceof CooperateSplashInfo) {
				splashInfo.setImage((Bitmap) null);
			}
		}
	}

	/**
	 * Fills the placeholders of a cooperate splash report URL.
	 */
	private String replaceAdParams(String urlType, float[] touchStopCoords) {

		// Latitude and longitude are filled with "-999", and the UUID comes from settings.
		// Coordinate placeholders are filled only when coordinates are given, as URL-encoded JSON
		// with down_x, down_y, up_x and up_y. Relative values are divided by 1000 and truncated,
		// so 540.0 becomes 0; absolute values are only truncated, so 540.7 becomes 540.
		if (urlType.indexOf("{LATITUDE}") > 0) {
			urlType = urlType.replace("{LATITUDE}", "-999");
		}
		if (urlType.indexOf("{UUID}") > 0) {
			urlType = urlType.replace("{UUID}", this.settings.getUuid());
		}
		if (urlType.indexOf("{LONGITUDE}") > 0) {
			urlType = urlType.replace("{LONGITUDE}", "-999");
		}

		if (urlType.indexOf("{RELATIVE_COORD}") > 0 && touchStopCoords != null) {
			JSONObject touchValues = new JSONObject();
			try {
				touchValues.put("down_x", (int) (touchStopCoords[0] / 1000f));
				touchValues.put("down_y", (int) (touchStopCoords[1] / 1000f));
				touchValues.put("up_x", (int) (touchStopCoords[2] / 1000f));
				touchValues.put("up_y", (int) (touchStopCoords[3] / 1000f));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				urlType = urlType.replace("{RELATIVE_COORD}", URLEncoder.encode(touchValues.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (urlType.indexOf("{ABSOLUTE_COORD}") > 0 && touchStopCoords != null) {
			JSONObject touchValues = new JSONObject();
			try {
				touchValues.put("down_x", (int) touchStopCoords[0]);
				touchValues.put("down_y", (int) touchStopCoords[1]);
				touchValues.put("up_x", (int) touchStopCoords[2]);
				touchValues.put("up_y", (int) touchStopCoords[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				urlType = urlType.replace("{ABSOLUTE_COORD}", URLEncoder.encode(touchValues.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Logger.info("replaceAdviewParams:" + urlType);

		return urlType;
	}

	/**
	 * Sends the cooperate splash event with its type and logs the result. Callers pass 1 after the
	 * show URL and 2 after the click URL.
	 */
	private void reportCooperateSplash(int type) {
		Logger.debug("BK_COORPERATE_SPLASH-----" + new OnlineAnalysis(activity).setInput("BK_COORPERATE_SPLASH",
				Integer.valueOf(type)).execute());
	}

	/**
	 * Reads the current splash's launch URL as JSON. When it has a LAUNCH object, its FLG value is
	 * reported; optInt gives 0 when FLG is missing. Malformed JSON is logged and nothing is
	 * reported.
	 */
	private void reportLaunchFlag() {
		String jsonString = splashInfo.getLaunchUrl();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.length() > 0) {
				JSONObject launchJson = jsonObject.optJSONObject("LAUNCH");
				if (launchJson != null) {
					StatReporter.reportClick(activity, "BK_PUSH_SPLASH", launchJson
							.optInt("FLG"));
				}
			}
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
}
