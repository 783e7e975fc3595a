/*
 * Runs the market app's startup splash screen inside the main activity, then starts login and a
 * long series of background syncs. show checks runtime permissions and starts login on a worker
 * thread. It then shows either a TTAdSdk splash ad or a local splash image with skip button,
 * countdown and close timers. Login, an optional cooperative splash request and the timers may
 * each call enterMarket, which closes the splash unless an ad or recommended-install screen is up
 * and, once logged in, runs updateItems a single time. A count-down latch makes the worker wait
 * until the splash is on screen before deciding whether the cooperative image may replace it, and
 * the startup dialogs built here call show again when accepted.
 */
package com.priravan.market.ui;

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
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketUncaughtExceptionHandler;
import com.priravan.market.app.PushService;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.CooperateQuickIconManager;
import com.priravan.market.control.CustomPushManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.FileMapDBManager;
import com.priravan.market.control.GamePushManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.control.OnlineAnalysisManager;
import com.priravan.market.control.PreDownloadManager;
import com.priravan.market.control.PushShortcutIconManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.SplashLogo;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.model.ConnFailureInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.SplashCoorperateInfo;
import com.priravan.market.model.SplashInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.BatchProtocol;
import com.priravan.market.net.protocol.ChannelIDProtocol;
import com.priravan.market.net.protocol.ConfigProtocol;
import com.priravan.market.net.protocol.ConnFailureReportProtocol;
import com.priravan.market.net.protocol.DefaultKeywordsProtocol;
import com.priravan.market.net.protocol.ExceptionProtocol;
import com.priravan.market.net.protocol.GameTabListProtocol;
import com.priravan.market.net.protocol.GetActivationTimeProtocol;
import com.priravan.market.net.protocol.GetUserCenterDataCountProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.MainPageTabProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.net.protocol.PostRomInfoProtocol;
import com.priravan.market.net.protocol.ReqGoldMallFromDuibaProtocol;
import com.priravan.market.net.protocol.SearchHotKeywordsProtocol;
import com.priravan.market.net.protocol.SplashCoorperateProtocol;
import com.priravan.market.net.protocol.SuggestKeywordsProtocol;
import com.priravan.market.net.protocol.TopActionBarADProtocol;
import com.priravan.market.net.protocol.TopKeywordsProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooConfigProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.CommonUtils;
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

import unnamed.TipManager;

/**
 * A FrameLayout owned by MainActivity that holds the splash views; it is also the click listener
 * for the skip button and the splash image.
 */
public class LogoView extends FrameLayout implements View.OnClickListener {
    public static final String EXTRA_SWITCH_INTENT = "EXTRA_SWITCH_INTENT";

    public static final String EXTRA_SWITCH_ONLY = "EXTRA_SWITCH_ONLY";

    /**
     * Boolean intent extra; when true, enterMarket skips the offline check, its toast and the jump
     * to page 0.
     */
    public static final String EXTRA_TO_EBOOK = "EXTRA_TO_EBOOK";

    /**
     * Set only after a 200 reply in postRomInfo, so each instance posts ROM info at most once
     * after success; a failure leaves it false and a later call retries.
     */
    private boolean romInfohasPosted = false;

    /**
     * Written by the login worker on a 200 reply and read by enterMarket, which then runs
     * updateItems instead of the logged-out update check.
     */
    private boolean isLogin = false;

    /**
     * Guards updateItems: getAndSet(true) lets only the first caller start the background sync,
     * however many times enterMarket or the login thread reach it.
     */
    private AtomicBoolean mUpdateItemsInited = new AtomicBoolean(false);

    private MainActivity mActivity;

    /**
     * Filled with the default display's metrics in the constructor.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    private AppManager mAppManager;

    private DataPref mDataPref;

    /**
     * Fallback splash length in ms when the splash info gives no timeout; showSplash subtracts
     * 700, so the plain splash enters the market after 1300 ms.
     */
    private static final int LOGIN_TIMEOUT = 2 * 1000;

    /**
     * Timeout in ms passed to loadSplashAd; when it expires, the SDK's onTimeout callback enters
     * the market.
     */
    private static final int LOAD_AD_TIMEOUT = 3000;

    /**
     * Set at the end of show; the login thread posts enterMarket only while it is true and the
     * guide is not showing.
     */
    boolean isSplashShowed = false;

    // 闪屏显示时长(毫秒)
    private int splashTimeout = 0;

    // 开机闪屏控件
    ImageView mImgSplash;

    /**
     * Countdown label; shows the seconds held in second and is hidden for cooperative splashes
     * that have no timer.
     */
    TextView txtTimer;

    /**
     * Seconds shown by the countdown; set from the splash timeout, decremented by showTimer down
     * to 1, and set to 0 by the skip button.
     */
    int second = 0;

    /**
     * Whether the splash info asks for a visible countdown; read again when the fade-in animation
     * ends.
     */
    boolean showTimer = false;

    /**
     * Skip button container; shown only for splashes whose info allows skipping, and a click on it
     * enters the market at once.
     */
    RelativeLayout btnSkip;

    /**
     * Request code for the account activity opened when login returns 401 or 203.
     */
    protected static final int REQUEST_CODE_LOGIN_ACTIVITY = 0;

    // 广告点击的坐标
    private AdviewClickCoords mAdviewTouchListener;

    // 闪屏高级和普通模式下，底部广告条的容器
    private ImageView webAddImage;

    // 闪屏布局(整个)
    private static View splashRoot;

    /**
     * Read by the login thread before it posts enterMarket; while true the splash is left for
     * another path to close.
     */
    private boolean guideIsShowing;
    
    /**
     * Created per show call with a count of one and counted down once the splash view is in place;
     * the login thread awaits it (up to 10 s) before judging the cooperative splash, so
     * mCurrentSplash and mMarketSplashShowTime are set by then.
     */
    private CountDownLatch mShowSplashCountDownLatch;

    /**
     * Repeating one-second countdown timer started by showTimer; enterMarket cancels it and clears
     * the field.
     */
    private Timer mTimer;
    
    private SettingsManager mSettingsManager;
    
	/**
	 * Wall-clock time at which showSplash put the market splash up; a cooperative splash may only
	 * replace it within 2000 ms of this. It stays 0 on the TTAdSdk path, so the elapsed time there
	 * is always far above the limit.
	 */
	private long mMarketSplashShowTime;
    
	/**
	 * Maximum ms after the market splash appears in which a late cooperative splash may still be
	 * swapped in.
	 */
	private static final int COORPERATE_SPLASH_WAIT_TIMEOUT = 2000;

    /**
     * True while a recommended-install screen is up; enterMarket then leaves the splash open. It
     * is volatile because worker threads write it and the UI thread reads it.
     */
    volatile boolean mRecommendInstallShowing = false;

    /**
     * Makes the recommended-install check run once: compareAndSet(false, true) inside a
     * synchronized block picks a single caller among enterMarket and the two login-thread checks.
     * The first login check resets it to false when nothing was shown, so a later check can try
     * again.
     */
    AtomicBoolean mRecommendInstallChecking = new AtomicBoolean(false);

    /**
     * Needs a MainActivity because it calls that class's inflate, timer, splash-closing and dialog
     * helpers; the constructor caches the singletons used throughout.
     */
    public LogoView(MainActivity activity) {
        super(activity);
        setBackgroundResource(R.color.bg_color);
        mActivity = activity;
        mDataPref = DataPref.getInstance(mActivity);
        mAppManager = AppManager.getInstance(mActivity);
        mSettingsManager = SettingsManager.getInstance(mActivity);
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 记录广告点击坐标
        mAdviewTouchListener = new AdviewClickCoords();
    }

    /**
     * Returns true when startup may continue. Below Android 6 it marks storage granted and returns
     * at once. Otherwise it checks the phone-state and storage permissions by reflection on
     * checkSelfPermission. Only while sFirstRequestPermission is set does it request the missing
     * ones, with request code 1, and return false. A denied permission when that flag is off is
     * not requested, and the method still returns true. External storage is marked granted only
     * when its own check passes.
     */
    private boolean checkPermission() {
        if (!VersionUtils.hasMarshmallow()) {
            MarketApplication.sExternalStorageGrant = true;
            return true;
        }
        ArrayList<String> permissionList = new ArrayList<String>(4);
        // Reflection calls Context.checkSelfPermission on the activity, which returns
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        int permissionResult = ReflectUtils.invoke(int.class, Context.class, "checkSelfPermission", new Class[]{
            String.class
        }, mActivity, new Object[]{"android.permission.READ_PHONE_STATE"});
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            if (MarketApplication.sFirstRequestPermission) {
                permissionList.add("android.permission.READ_PHONE_STATE");
            }
        }
        permissionResult = ReflectUtils.invoke(int.class, Context.class, "checkSelfPermission", new Class[]{
            String.class
        }, mActivity, new Object[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            if (MarketApplication.sFirstRequestPermission) {
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            MarketApplication.sExternalStorageGrant = true;
        }

        // Example: both permissions denied on the first request give a two-element array;
        // requestPermissions is invoked and show stops here until the result comes back through
        // the activity.
        if (permissionList.size() > 0) {
            String[] jobs = new String[permissionList.size()];
            permissionList.toArray(jobs);
            ReflectUtils.invoke(Void.class, Activity.class, "requestPermissions", new Class[]{
                String[].class, int.class
            }, mActivity, new Object[]{jobs, 1});
            // 权限未授予
            return false;
        }
        return true;
    }

  
    /**
     * Entry point with the permission check enabled.
     */
    public void show() {
        show(false);
    }

    public void show(boolean ignoredPermission) {
        // 检查权限
        boolean hasPermission = false;
        if (ignoredPermission) {
            hasPermission = true;
        } else {
            hasPermission = checkPermission();
        }

        if (hasPermission) {
            // The latch must exist before the login task starts, because that task awaits it.
            mShowSplashCountDownLatch = new CountDownLatch(1);
            // Login starts on a worker before the splash is drawn so the two overlap; the worker
            // then decides when to enter the market.
            doLoginInBackground();
            // Asks SplashLogo for the splash image valid at the current time; null means no stored
            // splash fits.
            SplashInfo splashInfo = SplashLogo.getInstance(getContext().getApplicationContext()).getLogoImage(
                    System.currentTimeMillis()); 

            // The TTAdSdk splash is used only when no local splash is due, the SDK reported itself
            // initialised and the stored switch for slot 4 is on; in every other case the local
            // splash or the bundled default is shown.
            if (splashInfo == null && MarketApplication.sCSJInited && DataPrefBranch.getInstance(mActivity).isCSJAD_ON(4)) {
                showCSJSplash();
            } else {
                showSplash(splashInfo);
            }
            isSplashShowed = true;
            // Releases the login thread that is waiting to judge the cooperative splash, now that
            // the splash view and its timestamp are set.
            mShowSplashCountDownLatch.countDown(); 
        }
    }
    
    /**
     * Ad loader created for each TTAdSdk splash request.
     */
    private TTAdNative mTTAdNative;
    /**
     * True from the ad's arrival until it is clicked, skipped or timed out; enterMarket does not
     * close the splash while it is set.
     */
    volatile boolean mCSJSplashShowing = false;
    /**
     * Shows the bundled default splash at once, then asks TTAdSdk for a splash ad within
     * LOAD_AD_TIMEOUT. Load errors, timeouts and a missing ad view all enter the market; a loaded
     * ad replaces the default splash, and its skip and time-over callbacks enter the market.
     */
    public void showCSJSplash() {
    	initDefaultSplash();
    	mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
    	//创建开屏广告请求参数AdSlot
        String codeid = "YOUR_CSJ_SPLASH_CODE_ID";
        // Ad request allowing deep links and asking for a 1080x1568 image.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1568)
                .build();
        
	    mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
	    	@Override
	    	// 加载失败
	        public void onError(int code, String message) {
	            LogUtils.d(String.valueOf(message));
	            enterMarket();
	        }
	        // 超时
	        @Override
	        public void onTimeout() {
	        	enterMarket();
	        }
	        /**
	         * 广告加载成功回调
	         * @param ad
	         */
	        @Override
	        public void onSplashAdLoad(TTSplashAd ad) {
	            LogUtils.d("onAd开屏广告请求成功 , ad : " + ad);
	            // A null ad returns without entering the market or flagging an ad as showing.
	            if(ad == null){
	                return;
	            }
	            // Set before the view is attached, so an enterMarket from the login thread does
	            // not close the splash underneath the ad.
	            mCSJSplashShowing = true;
	            View splashView = ad.getSplashView();
	            // No view is attached to a finishing activity; the market is entered instead.
	            if(splashView != null && !mActivity.isFinishing()){
	            	// Drops the default splash shown by initDefaultSplash before the ad layout
	            	// goes in.
	            	removeAllViews();
	                RelativeLayout splashRoot = new RelativeLayout(mActivity);
	                //设置开屏广告view
	                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	                addView(splashRoot, rootParams);
	                
	                ImageView imageLogo = new ImageView(mActivity);
	                // The bottom logo is 34% of screen width tall, e.g. 367 px on a 1080 px wide
	                // screen, pinned to the bottom; the ad view fills the space above it.
	                RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mActivity.getScreenWidth() * 0.34));
	                logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                imageLogo.setId(R.id.splash_bottom_logo);
	                imageLogo.setPadding(0, 0, 0, 0);
	                imageLogo.setScaleType(ImageView.ScaleType.FIT_XY);
	                imageLogo.setImageResource(R.drawable.splash_bottom);
	                splashRoot.addView(imageLogo, logoParams);
	                
	                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	                // ABOVE refers to the logo's id, so setId must run before this rule is added.
	                adParams.addRule(RelativeLayout.ABOVE, imageLogo.getId());
	                splashRoot.addView(splashView, adParams);
	              //设置splash的监听，交互回调事件
	                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
	                    
	                        @Override
	                    public void onAdClicked(View view, int type) {
	                    	 LogUtils.d("onAdClicked");
	                    	 // A click only clears the flag; the ad SDK handles the click itself
	                    	 // and the market is not entered here.
	                    	 mCSJSplashShowing = false;
	                    }
	
	                    @Override
	                    public void onAdShow(View view, int type) {
	                     	  LogUtils.d("onAdShow");
	                    }
	
	                    @Override
	                    public void onAdSkip() {
	                        LogUtils.d("onAdSkip");
	                       	mCSJSplashShowing = false;
	                    	enterMarket();
	
	                    }
	
	                    @Override
	                    public void onAdTimeOver() {
	                    	LogUtils.d("onAdTimeOver");
	                    	mCSJSplashShowing = false;
	                    	enterMarket();
	                    }
	                });
	                //下载类广告设置下载监听
	                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
	                    ad.setDownloadListener(new TTAppDownloadListener() {
	                        boolean hasShow = false;
	                        @Override
	                        public void onIdle() {
	                        }
	
	                        @Override
	                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
	                            if (!hasShow) {
	                                hasShow = true;
	                            }
	                        }
	
	                        @Override
	                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
	                                                     String appName) {
	                        }
	
	                        @Override
	                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
	                        }
	
	                        @Override
	                        public void onInstalled(String fileName, String appName) {
	                        }
	
	                        @Override
	                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
	                        }
	                    });
	                }
	
	            } else {
	                LogUtils.d("onAd开屏广告请求成功 , SplashView : " + splashView);
	                enterMarket();
	            }
	
	        }
	       
	    }, LOAD_AD_TIMEOUT);
     
    }

    /**
     * Inflates the splash layout and wires the touch, click and skip handlers. It then shows
     * either the bundled image or the stored splash with its timeout, skip and fade-in options.
     * Last it arms a TimerCallBack that enters the market 700 ms before the splash timeout, and a
     * second fallback timer at twice that delay that closes the splash if the main activity is in
     * front and the splash is still open.
     */
    private void showSplash(SplashInfo splashInfo) {
        splashRoot = mActivity.inflate(R.layout.start_splash);
        mImgSplash = ((ImageView) splashRoot.findViewById(R.id.splash_image));
        // The touch listener records raw down and up points for later click reporting; it returns
        // false, so the click listener still fires.
        mImgSplash.setOnTouchListener(mAdviewTouchListener);
        mImgSplash.setOnClickListener(this);

        webAddImage = ((ImageView) splashRoot.findViewById(R.id.splash_web_add));
        // 透明状态栏时重置跳过按钮的位置
        if (mActivity.isTransparentStatusBarAble()) {
            View operateLayoutsplash = ((View) splashRoot.findViewById(R.id.splash_operate_layout));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operateLayoutsplash.getLayoutParams();
            // With a transparent status bar, the skip area is pushed down by the status bar height
            // so the bar does not cover it.
            layoutParams.topMargin = mActivity.getStatusBarHeight();
            operateLayoutsplash.setLayoutParams(layoutParams);
        }

        btnSkip = (RelativeLayout) splashRoot.findViewById(R.id.btn_skip_lay);
        btnSkip.setOnClickListener(this);
        txtTimer = (TextView) splashRoot.findViewById(R.id.txt_timer);

        Bitmap bLogo = null;
        BitmapDrawable bdLogo = null;
        // The bundled image is used when there is no splash info or it holds no bitmap;
        // mCurrentSplash then stays null, which disables skip and image clicks in onClick.
        if (splashInfo == null || splashInfo.getBmpLogo() == null) {
            // 用预置图
            releaseSplash(mImgSplash, bdLogo);
            try {
            	bLogo = BitmapFactory.decodeResource(getResources(), R.drawable.bg_splash);
                bdLogo = new BitmapDrawable(getResources(), bLogo);
            } catch (OutOfMemoryError e) {
                LogUtils.e(e.toString());
            }
            webAddImage.setImageDrawable(mActivity.getThemeDrawable(R.drawable.bg_web_start));
            // Default bottom banner gets 45 dp of bottom padding.
            webAddImage.setPadding(0, 0, 0, mActivity.dip2px(45.0f));

        } else {
            // 用新加载图
            mCurrentSplash = splashInfo;
            bLogo = splashInfo.getBmpLogo();
            // The timeout is given in seconds; e.g. 5 gives splashTimeout 5000 and a countdown
            // starting at 5.
            splashTimeout = splashInfo.getTimeout() * 1000;
            second = splashTimeout / 1000;
            int type = splashInfo.getType();
            showTimer = splashInfo.isShowTimer();
            int showType = splashInfo.getShowType();

            releaseSplash(mImgSplash, bdLogo);
            bdLogo = new BitmapDrawable(getResources(), bLogo);
            // 计入统计
            BehaviorAnalyze.getInstance(mActivity).set("SPLASH_AD", 1);
            
            Bitmap bottomBitmap = splashInfo.getBottomBmp();
            // Skip and countdown appear only for skippable splashes; with showType 2 they appear
            // when the fade-in ends rather than at once.
            if (splashInfo.isSkip()) {
                // 2: 渐显
                if (showType == 2) {
                    showFadeInSplash(mImgSplash, btnSkip, txtTimer);
                } else {
                    btnSkip.setVisibility(View.VISIBLE);
                    if (showTimer) {
                        showTimer(txtTimer);
                    }
                }
            }
            // Shows the splash's bottom banner or hides the banner view.
            toggleBottomImage(bottomBitmap, splashInfo);

            AdsAnalyze.getInstance().displayed(splashInfo);

            // Reports the launch FLG for analytics; mCurrentSplash was set above, so it is
            // non-null here.
            reportSplash();
        }

        // Scaling by matrix anchors the image at top-left and fits it to the screen's short side.
        if (bLogo != null) {
            mImgSplash.setImageMatrix(getImageScaleMatrix(bLogo));
            mImgSplash.setScaleType(ImageView.ScaleType.MATRIX);
        }
        if (bdLogo != null) {
            mImgSplash.setImageDrawable(bdLogo);
        }
        // The whole splash layout replaces any child views and fills this frame.
        this.removeAllViews();
        this.addView(splashRoot, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        timerChecker = new TimerCallBack();
        
        // Worked example: a 3 s splash gives 3000 − 700 = 2300 ms until enterMarket and 4600 ms
        // until the fallback close; with no timeout it is 1300 ms and 2600 ms.
        int timeout = splashTimeout <= 0 ? LOGIN_TIMEOUT : splashTimeout;
		timeout = timeout - 700;
        Timer logoTimer = new Timer();
        // TimerCallBack runs on the Timer's own thread, so enterMarket is called off the UI thread
        // from here.
        logoTimer.schedule(timerChecker, timeout);
        
        // Timestamp checked against the login thread's 2000 ms cooperative-splash window.
        mMarketSplashShowTime = System.currentTimeMillis();
        
        // Fallback close: acts only when a main activity exists, is the current activity and its
        // logo is not yet closed.
        new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				MainActivity mainActivityInst = MainActivity.getInstance();
				if(mainActivityInst != null){
					if(MarketBaseActivity.getCurrentActivity() instanceof MainActivity){
						if(!mainActivityInst.isLogoClose()){
							mainActivityInst.closeSplashLogo();
						}
					}
				}
			}
		}, timeout * 2);
    }

    /**
     * Shows the bundled splash image and default bottom banner without timers, skip button or
     * analytics; it is the placeholder while the TTAdSdk ad loads.
     */
    private void initDefaultSplash(){
    	splashRoot = mActivity.inflate(R.layout.start_splash);
        mImgSplash = ((ImageView) splashRoot.findViewById(R.id.splash_image));
        mImgSplash.setOnTouchListener(mAdviewTouchListener);
        mImgSplash.setOnClickListener(this);

        webAddImage = ((ImageView) splashRoot.findViewById(R.id.splash_web_add));
        Bitmap bLogo = null;
        BitmapDrawable bdLogo = null;
        // If decoding runs out of memory, the image view keeps its layout default and no scale
        // matrix is set.
        try {
			bLogo = BitmapFactory.decodeResource(getResources(), R.drawable.bg_splash);
		    bdLogo = new BitmapDrawable(getResources(), bLogo);
		} catch (OutOfMemoryError e) {
		    LogUtils.e(e.toString());
		}
		webAddImage.setImageDrawable(mActivity.getThemeDrawable(R.drawable.bg_web_start));
		webAddImage.setPadding(0, 0, 0, mActivity.dip2px(45.0f));

        if (bLogo != null) {
            mImgSplash.setImageMatrix(getImageScaleMatrix(bLogo));
            mImgSplash.setScaleType(ImageView.ScaleType.MATRIX);
        }
        
        if (bdLogo != null) {
            mImgSplash.setImageDrawable(bdLogo);
        }
        this.removeAllViews();
        this.addView(splashRoot, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Fades the splash image in from transparent over 500 ms after a 500 ms start offset, then
     * shows the skip button and, when requested, the countdown; the countdown therefore starts
     * about a second after the splash appears.
     */
    private void showFadeInSplash(ImageView imgSplash, final RelativeLayout btConClose, final TextView tvTimer) {
        Animation logoAnima = new AlphaAnimation(0.0f, 1.0f);

        imgSplash.setAnimation(logoAnima);
        logoAnima.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 显示关闭按钮
                btConClose.setVisibility(View.VISIBLE);
                if (showTimer) {
                    showTimer(tvTimer);
                }
            }
        });
        logoAnima.setStartOffset(500);
        logoAnima.setDuration(500);
        logoAnima.start();
    }

    /**
     * Leaves the splash. Any failure reading the ebook extra counts as false. When the network is
     * disabled it marks the app offline, shows a toast and selects page 0. It then starts
     * updateItems if logged in, or runs the logged-out recommended-install and update checks. It
     * closes the splash unless a recommended-install screen or TTAdSdk ad is up, and stops the
     * countdown. Timers, skip, ad callbacks, clicks and the login thread all reach it, so it can
     * run more than once and off the UI thread.
     */
    private void enterMarket() {
        LogUtils.i(">>>> enterMarket isLogin: mActivity" + mActivity);
        if (mActivity == null) {
            return;
        }
        boolean toEbook = false;
        try {
            Intent intent = mActivity.getIntent();
            toEbook = intent.getBooleanExtra(EXTRA_TO_EBOOK, false);
        } catch (Exception e) {
        }

        if (!toEbook) {
            if (MarketApplication.isNetworkDisabled()) {
                mActivity.getMarketApplication().setOffline(true);
                mActivity.showToastSafe(R.string.offline_splash, Toast.LENGTH_LONG);
                mActivity.selectPage(0, 0, true);
            } else{
            	mActivity.getMarketApplication().setOffline(false);
            }
        }
        LogUtils.i(">>>> isLogin:" +isLogin );
        if (isLogin) {
            updateItems();
        } else {
            try{
                LogUtils.e("RECOMMEND_INSTALL enterMarket isNewRecommendInstall " + DataPref.getInstance(mActivity).isNewRecommendInstall()
                        + ", shouldShowRecommendInstall " + DataPref.getInstance(mActivity).shouldShowRecommendInstall());
                    // Logged out: the recommended-install screen is tried only on wifi, when
                    // preferences allow it and neither a cooperative nor a market splash image is
                    // showing.
                    if (DataPref
                        .getInstance(mActivity).shouldShowRecommendInstall()
                            && Connectivity.getInstance(mActivity).isWifiConnected()) {
                    boolean marketSplashNoShow = (mCurrentSplash == null || mCurrentSplash.getBmpLogo() == null); // 全屏广告不显示
                    LogUtils.e("RECOMMEND_INSTALL enterMarket splashCoorperateInfo " + splashCoorperateInfo 
                            + ", marketSplashNoShow " + marketSplashNoShow + ",mRecommendInstallChecking " + mRecommendInstallChecking.get());
                    // Once this branch claims the checking flag it leaves it set, so no later
                    // check runs.
                    if ((splashCoorperateInfo == null || splashCoorperateInfo.getBmpLogo() == null) && marketSplashNoShow) {
                        synchronized (mRecommendInstallChecking) {
                            if (mRecommendInstallChecking.compareAndSet(false, true)) {
                                mRecommendInstallShowing = AppManager.getInstance(mActivity.getApplicationContext())
                                        .checkAndShowNewRecommendInstall(mActivity);
                            }
                        }
                    }

                }
            }catch(Throwable e){
                
            }
            
            // The update check runs on a worker after its cache is cleared, so the logged-out path
            // fetches fresh update data.
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                        mAppManager.clearAppUpdatesCache();
                        LogUtils.i(">>>> checkAppUpdate checkAppUpdate enterMarket");
                        mAppManager.checkAppUpdate();
                }
            });
        }

        // Either flag keeps the splash open; with neither set the activity closes it.
        if(!mRecommendInstallShowing && !mCSJSplashShowing){
        	mActivity.closeSplashLogo();
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }
    
    /**
     * Cooperative splash data fetched by the login thread; set to null when the request fails or
     * its main image cannot be loaded. Read on the UI thread by enterMarket and clickLogo.
     */
    SplashCoorperateInfo splashCoorperateInfo = null;
    
    /**
     * Runs on a common worker. It first tries the recommended-install screen from local data and
     * resets the new-tab markers. It then logs in synchronously, handles the optional cooperative
     * splash request and branches on the login result. On success with the splash still up it
     * posts enterMarket only when no market splash is current, because a shown splash has its own
     * timer. A 401 or 203 sends the user to the account page, and any other code posts enterMarket
     * directly.
     */
    private void doLoginInBackground() {
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean marketSplashNoShow = (mCurrentSplash == null || mCurrentSplash.getBmpLogo() == null); // 全屏广告不显示
                LogUtils.e("RECOMMEND_INSTALL Login isNewRecommendInstall " + DataPref.getInstance(mActivity).isNewRecommendInstall()
                        + ", marketSplashNoShow " + marketSplashNoShow);
                if ((splashCoorperateInfo == null || splashCoorperateInfo.getBmpLogo() == null)
                        && DataPref.getInstance(mActivity).shouldShowRecommendInstall()
                        && Connectivity.getInstance(mActivity).isWifiConnected() && marketSplashNoShow && DataPref.getInstance(mActivity).isNewRecommendInstall()) {
                    synchronized (mRecommendInstallChecking) {
                        if (mRecommendInstallChecking.compareAndSet(false, true)) {
                            try {
								mRecommendInstallShowing =AppManager.getInstance(mActivity.getApplicationContext()).checkLocalAndShowNewRecommendInstall(mActivity);
                            } catch (Throwable e) {
							}
                            // If nothing was shown, the flag is released so the post-login check
                            // or enterMarket can still try.
                            if (!mRecommendInstallShowing) {
                                mRecommendInstallChecking.set(false);
                            }
                        }
                    }
                }
            	
            	//初始化新标记状态
                initNewTabBtnState();
                
                // Clears the changed-game-count flag before login, so updateItems can tell whether
                // the recent-game count changed since.
                RecentGameManage.getInstance(mActivity.getApplicationContext()).setChangeGameCnt(false);
                // Blocking login; its code (200, 401, 203 or other) picks the branch below.
                final int loginRet = UcenterProtocolManager.login(mActivity.getApplicationContext(), true);
                
                if (mDataPref.isCooperateSplashOn()) {
                	splashCoorperateInfo = new SplashCoorperateInfo();
                	SplashCoorperateProtocol splashCoorperateProtocol = new SplashCoorperateProtocol(mActivity);
                	// Status of the cooperative splash request; 200 means the info holder was
                	// filled.
                	int ps = splashCoorperateProtocol.setOutput(splashCoorperateInfo).request();
                	try {
                		// Waits up to 10 s for show to count down, so the decision below sees the
                		// market splash state and its show time; on timeout it simply proceeds.
                		mShowSplashCountDownLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) { 
                    	LogUtils.e(e); 
                    }  
                	
                	if(ps == 200) {
                		boolean marketSplashNoShow1 = (mCurrentSplash == null || mCurrentSplash.getBmpLogo() == null); // 全屏广告不显示

                		// The bottom image is optional; only the main image decides whether the
                		// cooperative splash is kept.
                		Drawable bottomDrawable = loadSplashImage(splashCoorperateInfo.getBottomLogo());
                		if (bottomDrawable != null) {
                			splashCoorperateInfo.setBottomBmp(((BitmapDrawable)bottomDrawable).getBitmap());
                		}
                		
                		final String imgUrl = splashCoorperateInfo.getLogo_url();
                		Drawable drawable = loadSplashImage(imgUrl);
                		if (drawable == null) {
                			splashCoorperateInfo = null;
                		}else{
                			splashCoorperateInfo.setBmpLogo(((BitmapDrawable)drawable).getBitmap());
                	    	// Example: market splash shown at T and image ready at T+1500 ms is
                	    	// within 2000 ms and swapped in; ready at T+2500 ms it is kept in
                	    	// splashCoorperateInfo but not shown.
                	    	boolean notTimeOut = (System.currentTimeMillis() - mMarketSplashShowTime) <= COORPERATE_SPLASH_WAIT_TIMEOUT;
                			LogUtils.d("COORPERATE_SPLASH 合作闪屏终于加载出来了...  市场闪屏：" + !marketSplashNoShow1 + ",超时：" + !notTimeOut+",isLogoClose:"+mActivity.isLogoClose());
                			if (marketSplashNoShow1 && notTimeOut) {
                				// View changes must happen on the UI thread, so the swap is posted
                				// through this view's handler.
                				post(new Runnable() {
	                			    @Override
	                			    public void run() {
	                				     changeCoorperateSplash(splashCoorperateInfo);
	                			    }
                				});
                			}
                		}
                	} else {
                		splashCoorperateInfo = null;
                    }
            	}
                
                // Success: records the browser dirs and marks the user logged in. For a user with
                // a name it turns the favorites and follows sync flags on and syncs follows from
                // the database; updateItems turns those flags off after syncing.
                if (loginRet == 200) {
                    mActivity.startDetail(LoginProtocol.getBrowserDirs());
                    isLogin = true;
                    LogUtils.i("Login Successful " + splashTimeout);
                    mDataPref.setSyncLocalGift(false);
                    if (!mDataPref.userNameIsEmpty()) {
                        if (!mSettingsManager.getFavorites()) {
                            mSettingsManager.setFavorites(true);
                        }
                        if (!mSettingsManager.getFollows()) {
                        	mSettingsManager.setFollows(true);
                        }
                        
                        AppManager.getInstance(mActivity.getApplicationContext()).syncFollowCacheByDB();
                    }

                    // If the splash is already closed, no other path will start updateItems, so it
                    // runs here.
                    if(mActivity.isLogoClose()){
                    	updateItems();
                    }else {
                    	marketSplashNoShow = (mCurrentSplash == null || mCurrentSplash.getBmpLogo() == null);
                    	LogUtils.i("Login Successful " + guideIsShowing);
                    	LogUtils.e("RECOMMEND_INSTALL Login isNewRecommendInstall " + DataPref.getInstance(mActivity).isNewRecommendInstall()
                                + ", marketSplashNoShow " + marketSplashNoShow);
                        if ((splashCoorperateInfo == null || splashCoorperateInfo.getBmpLogo() == null)
                                && DataPref.getInstance(mActivity).shouldShowRecommendInstall() && Connectivity.getInstance(mActivity).isWifiConnected()
                                && marketSplashNoShow && DataPref.getInstance(mActivity).isNewRecommendInstall()) {
                            synchronized (mRecommendInstallChecking) {
                                if (mRecommendInstallChecking.compareAndSet(false, true)) {
                                    try {
										mRecommendInstallShowing =AppManager.getInstance(mActivity.getApplicationContext()).checkAndShowNewRecommendInstall(mActivity);
                                    } catch (Throwable e) {
									}
                                }
                            }
                        }
                        // The posted task gives up when a splash is current, leaving that splash's
                        // timer or skip button to enter the market.
                        if(!guideIsShowing && isSplashShowed){
                            // 没有闪屏广告时进入市场
	                    	  mActivity.post(new Runnable() {
	                              @Override
	                              public void run() {
	                            	  if (mCurrentSplash != null){
	                            		  return;
	                            	  }
	                            	  enterMarket();
	                              }
	                          });
                        }
                    }
                    
                } else if (401 == loginRet
                        || 203 == loginRet) {
                    // 这里需要修改帐号信息
                    mActivity.showToastSafe(R.string.login_error, Toast.LENGTH_LONG);
                    // Opens the account screen with page type 5; its result returns under
                    // REQUEST_CODE_LOGIN_ACTIVITY.
                    Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
                    intent.putExtra("PAGE_TYPE", 5);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);
                } else if(!guideIsShowing && isSplashShowed) {
                    mActivity.post(new Runnable() {
                        @Override
                        public void run() {
                            enterMarket();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Returns the image for a URL from, in order, the in-memory download cache, a local file keyed
     * by the URL's hashCode, or a fresh download; an empty URL gives null. It blocks, so it runs
     * on the login worker.
     */
    private Drawable loadSplashImage(String url){
    	if (StringUtils.isEmpty(url)) {
			return null;
		}
    	
    	if (ImageMemCache.containsDownLoadKey(url)) {
			return ImageMemCache.getDownLoad(url);
		}
    	
    	Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity, String.valueOf(url.hashCode()), true);
		if (drawable != null) {
			return drawable;
		}
    	
		return AsyncImageLoader.downloadImage(mActivity, String.valueOf(url.hashCode()), url, true);
    }
    
    /**
     * Runs the post-login sync once per view. A low-priority worker sends the network requests in
     * order and a separate local-control worker handles pre-download and shortcut work. Channel
     * IDs are submitted on yet another task. Later calls do nothing because of mUpdateItemsInited.
     */
    private void updateItems() {
        if (!mUpdateItemsInited.getAndSet(true)) {
            // 直接在该界面中执行请求
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    AppManager.getInstance(mActivity.getApplicationContext()).checkAndShowDialog(mActivity);

                    // Activation time is fetched only while none is stored (0).
                    if (DataPref.getInstance(mActivity.getApplicationContext()).getActivationTMS() == 0) {
                        new GetActivationTimeProtocol(mActivity.getApplicationContext()).request();
                    }

                    AppManager.getInstance(mActivity.getApplicationContext()).checkAppUpdate();

                    ConfigProtocol configProtocol = new ConfigProtocol(mActivity.getApplicationContext());
                    configProtocol.request();

                    // Push level bits: 1 by default, 4 when push messages are on (replacing 1),
                    // plus 8 for cloud push, then masked by the stored level. Example: both on
                    // gives 12; a stored 15 keeps 12, while a stored 1 gives 0 and no service
                    // start.
                    int pushLevel = 1;
                    if (SettingsManager.getInstance(mActivity.getApplicationContext()).isPushMessage()) {
                        pushLevel = 4;
                    }
                    if (SettingsManager.getInstance(mActivity.getApplicationContext()).isCloudPush()) {
                        pushLevel |= 8;
                    }
                    pushLevel &= DataPref.getInstance(mActivity.getApplicationContext()).getPushLevel();
                    if (pushLevel > 0) {
                       Intent intent = new Intent(mActivity,PushService.class);
                       intent.putExtra("EXTRA_OPT_TYPE", 1);
                       intent.putExtra("EXTRA_PUSH_LEVEL",pushLevel);
                       CommonUtils.startService(intent, mActivity);
                    }

                    BatchProtocol batchProtocol = new BatchProtocol(mActivity.getApplicationContext());
                    MainPageTabProtocol mainPageTabProtocol = new MainPageTabProtocol(mActivity.getApplicationContext());
                    GameTabListProtocol gameTabListProtocol = new GameTabListProtocol(mActivity.getApplicationContext());
                    // The game-tab and main-page-tab protocols go out as one batch request and are
                    // filled from its reply.
                    batchProtocol.setInput(gameTabListProtocol, mainPageTabProtocol);
                    batchProtocol.setOutput(gameTabListProtocol, mainPageTabProtocol);
                    batchProtocol.request();

                    TopActionBarADProtocol topActionBarADProtocol = new TopActionBarADProtocol(mActivity.getApplicationContext());
                    topActionBarADProtocol.setInput().setOutput().request();

                    PushShortcutIconManager.getInstance(mActivity.getApplicationContext()).syncData();
                    
                    ZhiyooConfigProtocol zhiyooConfigProtocol = new ZhiyooConfigProtocol(mActivity.getApplicationContext());
                    zhiyooConfigProtocol.request();
                    
                    // 获取搜索关键词
                    getSearchKeywords();
                    
                    if (DataPref.getInstance(mActivity.getApplicationContext()).getAnzhiAutoInstallTimestamp() == 0) {
                    	//请求智能安装说明信息
                    	AppManager.getInstance(mActivity.getApplicationContext()).requestAutoInstallNoteText();
                    }
                    
                    ReqGoldMallFromDuibaProtocol mPushProtocol = new ReqGoldMallFromDuibaProtocol(mActivity.getApplicationContext());
                    mPushProtocol.request();
                    initSkinData();
                    // For named users the order matters: the user-center and favorites syncs are
                    // awaited before favorites are read locally and the favorites flag is turned
                    // off, and the follows flag is cleared only after follows are synced.
                    if (!DataPref.getInstance(mActivity.getApplicationContext()).userNameIsEmpty()) {
                        TaskCenterManager tcManager = TaskCenterManager.getInstance(mActivity.getApplicationContext());
                        tcManager.submitMarketUpdateTask();
                        AppManager.getInstance(mActivity.getApplicationContext()).blockUcenterInfoProtProcessSynced();
                        AppManager.getInstance(mActivity.getApplicationContext()).blockUntilFavoritesSynced();
                        AppManager.getInstance(mActivity.getApplicationContext()).getFavorites();//本地同步favorites
                        
                        //初始化礼包缓存数据
                        GiftManager giftManager = GiftManager.getInstance(mActivity.getApplicationContext());
                        giftManager.InitLocationGiftInfosAllCache("");                        
                        
                        if (SettingsManager.getInstance(mActivity.getApplicationContext()).getFavorites()) {
                            SettingsManager.getInstance(mActivity.getApplicationContext()).setFavorites(false);
                        }
                        AppManager.getInstance(mActivity.getApplicationContext()).blockUntilFollowsSynced();
                        if(SettingsManager.getInstance(mActivity.getApplicationContext()).getFollows()){
                        	SettingsManager.getInstance(mActivity.getApplicationContext()).setFollows(false);
                        }
                        
                        
                        GetUserCenterDataCountProtocol centerDataCountProtocol = new GetUserCenterDataCountProtocol(mActivity);
                        // Output holder of three counts; index 1 becomes the recent-games count,
                        // and only if the count was not changed locally since login.
                        int[] tempArrays = new int[3];
                        Object[] output = new Object[] {tempArrays};
                        if (centerDataCountProtocol.setOutput(output).request() == 200){
                            if(!RecentGameManage.getInstance(mActivity.getApplicationContext()).isChangeGameCnt()){
                                DataPref.getInstance(mActivity.getApplicationContext()).setRecentGames(tempArrays[1]);
                            }
                        }
                        tcManager.getWellChoosenFilterResult(true);
                        tcManager.submitSignTask(mActivity);
                        tcManager.submitBindTel(mActivity, mDataPref.getBindTel(), false);
                        tcManager.submitInviteTask(mActivity);
                        tcManager.startIfNeeded();
                        
                    }else if(!AppManager.getInstance(mActivity).isUcenterInfoNoLoginProtProcessing()){
                        AppManager.getInstance(mActivity).blockUcenterInfoNoLoginProtProcessSynced();

                    }
                    GiftManager giftManager = GiftManager.getInstance(mActivity.getApplicationContext());                    
                    giftManager.initGiftPageTabName(true);//缓存礼包tab名称 
                    //刷新banner数据
                    AppManager.getInstance(mActivity.getApplicationContext()).initDeletedBannerCache();
                    //获取订阅流水数据
                    SubscribeActionAppHolder.postEventMapSubscribeId(mActivity.getApplicationContext(), 0, 0);
                    //新游推送服务                    
                    GamePushManager.getInstance(mActivity.getApplicationContext()).startIfNeeded();
                    //开机闪屏
                    SplashLogo.getInstance(getContext().getApplicationContext()).initData();
                    //更新提示标记
                    TipManager.getInstance(mActivity.getApplicationContext()).loadTips();
                    //弹框
                    AppManager.getInstance(mActivity.getApplicationContext()).requestPopBanner();
                    //桌面快捷方式
                    if (AppManager.getInstance(mActivity.getApplicationContext()).getQuickIconInfos().size() > 0) {
                        try {
                            CooperateQuickIconManager.getInstance(mActivity.getApplicationContext()).createDesktopIcon(mActivity);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }

                    NoContentImgManager.getInstance(mActivity.getApplicationContext()).initNoContentImgInfos(true);
                    DownloadManager.getInstance(mActivity.getApplicationContext()).requestNoContentCommends();
                    FileMapDBManager.getInstance(mActivity.getApplicationContext()).updateDB();
                    //rom信息

                    postRomInfo();
                    
                    CustomPushManager.getInstance(mActivity.getApplicationContext()).syncData();
                    
                    //异常日志
                    if (Connectivity.getInstance(mActivity.getApplicationContext()).isWifiConnected()) {
                        // Crash logs are uploaded only on wifi, together with the ROM version, and
                        // deleted after a 200 reply, so a failed upload is retried on a later
                        // start.
                        String exceptionLog = MarketUncaughtExceptionHandler.getExceptionLog(mActivity);
                        if (!StringUtils.isEmpty(exceptionLog)) {
                            ExceptionProtocol exceptionProtocol = (ExceptionProtocol) new ExceptionProtocol(mActivity.getApplicationContext()).setInput(
                                    exceptionLog, getRomversion());
                            int resultCode = exceptionProtocol.request();
                            if (200 == resultCode) {
                                MarketUncaughtExceptionHandler.deleteExceptionFile(mActivity.getApplicationContext());
                            }
                        }
                    }

                    //联网失败日志
                    long nowTime = System.currentTimeMillis();
                    // Reports at most once per interval: e.g. a last report at 1,000,000 ms with a
                    // 600,000 ms interval allows the next from 1,600,000 ms. The time is updated
                    // and the records cleared only after a 200 reply.
                    if (nowTime >= DataPref.getInstance(mActivity.getApplicationContext()).getLastConnFailureReportTime() + DataPref.getInstance(mActivity.getApplicationContext()).getConnFailureReportInterval()) {
                        List<ConnFailureInfo> connFailureList = HttpEngine.getAllConnFailureRecords(mActivity);
                        if (connFailureList != null && connFailureList.size() > 0) {
                            ConnFailureReportProtocol connFailureReportProtocol = (ConnFailureReportProtocol) new ConnFailureReportProtocol(mActivity.getApplicationContext()).setInput(connFailureList);
                            int resultCode = connFailureReportProtocol.request();
                            if (200 == resultCode) {
                                DataPref.getInstance(mActivity.getApplicationContext()).setLastConnFailureReportTime(nowTime);
                                HttpEngine.clearConnFailureRecords(mActivity.getApplicationContext());
                            }
                        }
                    }
                }
            });

            // 本地控制类任务交给单独的线程池处理
            LocalControlTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // This task runs on the local-control pool, separate from the network worker
                    // above, so local work does not wait behind requests.
                    try{
                        PreDownloadManager.getInstance(mActivity.getApplicationContext()).showInstallPage(3);
                    }catch(Exception e){
                        LogUtils.e(e);
                    }                    
                   if (DataPref.getInstance(mActivity.getApplicationContext()).userNameIsEmpty()) {
                        TaskCenterManager tcManager = TaskCenterManager.getInstance(mActivity.getApplicationContext());
                        tcManager.clearMarketUpdatePref();
                    }
                    // The my-game shortcut is created when the desktop folder is on, it has not
                    // yet been made for this app version and no such shortcut exists.
                    if (mDataPref.desktopFolderOn()
                            && mDataPref.getShortCutMyGameExist() < MarketApplication.getVersionCode()
                            && !MarketApplication.getApplication().hasShortcut(R.string.my_game)) {
                        // 生成i游戏图标
                        RecentGameManage.getInstance(mActivity.getApplicationContext())
                                .creatShortCutMyGame(false);
                    }
                    LoginProtocol.goDNA(getContext().getApplicationContext());
                }

            });

            // Runs right after both tasks are queued, not after they finish.
            submitChannel();
        }
    }
    
    public void initSkinData() {
        AppManager.getInstance(mActivity.getApplicationContext()).checkThemeList();
    }

    /**
     * Submits channel IDs when they were never submitted, or when the stored pair no longer
     * matches the app's current pair.
     */
    private void submitChannel() {
        if (!DataPref.getInstance(mActivity.getApplicationContext()).hasSubmitChannel()) {
            submitChannelIDs(mActivity.getApplicationContext());
        } else {
            if (!checkChannelIDs(mActivity.getApplicationContext())) {
                submitChannelIDs(mActivity.getApplicationContext());
            }
        }
    }

    /**
     * True only when the app reports exactly two channel IDs and the stored system and non-system
     * IDs equal them in that order; a null or a different count counts as a mismatch.
     */
    private boolean checkChannelIDs(Context context) {
        String sysID = DataPref.getInstance(context).getSysChannelID();
        String nonSysID = DataPref.getInstance(context).getNonSysChannelID();
        String[] channelIDs = MarketApplication.getApplication().getChannelIDs();
        return (channelIDs != null && channelIDs.length == 2 && sysID != null && nonSysID != null && sysID
                .equals(channelIDs[0]) && nonSysID.equals(channelIDs[1]));
    }

    /**
     * Sends the two-element channel ID pair on a low-priority worker; any other shape is only
     * logged.
     */
    private void submitChannelIDs(final Context context) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String[] channelIDs = MarketApplication.getApplication().getChannelIDs();
                if (channelIDs != null && channelIDs.length == 2) {
                    new ChannelIDProtocol(context).setInput(channelIDs[0], channelIDs[1]).request();
                } else {
                    LogUtils.w("Get Channel ID has exception!");
                }
            }
        });
    }

    /**
     * Fetches suggest, top, hot and default search keywords in one blocking batch request, called
     * from the updateItems worker.
     */
    private void getSearchKeywords() {
        SuggestKeywordsProtocol suggestKeywordsProtocol = new SuggestKeywordsProtocol(mActivity);
        TopKeywordsProtocol topKeywordsProtocol = new TopKeywordsProtocol(mActivity);
        SearchHotKeywordsProtocol searchHotKeywordsProtocol = new SearchHotKeywordsProtocol(mActivity);
        DefaultKeywordsProtocol defaultKeywordsProtocol = new DefaultKeywordsProtocol(mActivity);
        BatchProtocol batchProtocol = new BatchProtocol(mActivity);
        batchProtocol.setInput(suggestKeywordsProtocol, topKeywordsProtocol, searchHotKeywordsProtocol,
                defaultKeywordsProtocol);
        batchProtocol.setOutput(suggestKeywordsProtocol, topKeywordsProtocol, searchHotKeywordsProtocol,
                defaultKeywordsProtocol);
        batchProtocol.request();
    }

    /**
     * Posts ROM info once per view. It returns false without posting while the privacy-disclaimer
     * setting is true, and false on any non-200 reply, leaving the flag clear for a retry. On
     * success the IMSI is stored as the PNS flag when the returned pn is non-empty.
     */
    public boolean postRomInfo() {
        if (!romInfohasPosted) {
            if (SettingsManager.getInstance(mActivity).isPrivacyDisclaimer()) {
                return false;
            }
            String imsi = SystemUtils.getIMSI(mActivity);
            String pn = HttpEngine.getInstance(mActivity).postPN(imsi, false);
            PostRomInfoProtocol postRomInfoProtocol = (PostRomInfoProtocol) new PostRomInfoProtocol(mActivity).setInput(pn,
                    mDataPref.getLineNum1());

            int ret = postRomInfoProtocol.request();
            if (200 == ret) {
                romInfohasPosted = true;
                if (!TextUtils.isEmpty(pn)) {
                    DataPref.getInstance(mActivity.getApplicationContext()).setPNSFlag(imsi);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers ro.build.display.id when non-empty, then ro.modversion, then an empty string.
     * Example: display id "" and modversion "X" gives "X"; a null display id gives modversion or
     * "".
     */
    private String getRomversion() {
        String romVersion = "";
        try {
            String romversion1 = SystemUtils.getSystemProperty("ro.modversion");
            String romversion2 = SystemUtils.getSystemProperty("ro.build.display.id");
            if (romversion1 == null || romversion1.equals("")) {
                romversion1 = "";
            }
            if (romversion2 == null) {
                return romversion1;
            }
            if (!romversion2.equals("")) {
                return romversion2;
            }
            return romversion1;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return romVersion;
    }

    /**
     * Clears the image view and recycles the drawable's bitmap when one is given; the view lets go
     * of the drawable before its bitmap is recycled.
     */
    private void releaseSplash(ImageView splashView, BitmapDrawable bdLogo) {
        if (splashView != null) {
            splashView.setImageDrawable(null);
        }
        if (bdLogo != null) {
            bdLogo.getBitmap().recycle();
        }
    }

    private static final int ENTER_MARKET_OFFSET = 700;

    private TimerCallBack timerChecker;

    /**
     * Task that marks itself completed and enters the market. It is used both with java.util.Timer
     * and posted to the activity as a Runnable; the completed flag lets changeCoorperateSplash
     * cancel an instance only if it has not fired yet.
     */
    private class TimerCallBack extends TimerTask {
        private boolean completed = false;

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public boolean isCompleted() {
            return completed;
        }

        @Override
        public void run() {
            setCompleted(true);
            enterMarket();
        }
    }

    /**
     * Keeps the last down and up raw screen coordinates as downX, downY, upX, upY; returning false
     * leaves the touch for the click listener.
     */
    private class AdviewClickCoords implements View.OnTouchListener {
        // 依次记录按下和抬起时的x、y坐标
        float[] coords = new float[4];

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		coords[0] = event.getRawX();
        		coords[1] = event.getRawY();
        		break;
        	case MotionEvent.ACTION_UP:
        		coords[2] = event.getRawX();
        		coords[3] = event.getRawY();
        		break;
        	}
        	return false;
        }

        /**
         * Returns the live array, so its values change with later touches.
         */
        public float[] getClickCoords() {
            return coords;
        }
    }

    /**
     * Returns false after showing debug disclaimer dialog 30 when the debug build option and the
     * stored flag are both on; the caller then waits for the dialog, whose accept button calls
     * show. Otherwise returns true.
     */
    public boolean showDialogs() {
    	if(BuildOption.DEBUG_DISCLAIMER){
    		if(mDataPref.isIniCTDisclaimer()){
    			mActivity.showDialog(30);
    			return false;
    		}
    	}
        
            return true;
    }

    /**
     * Builds the startup dialogs for ids 23 to 32; other ids return null. Each dialog blocks
     * outside touches and shares the key and cancel listeners, so back exits the market and cancel
     * finishes the activity. Accept buttons call show to start the splash, and decline buttons
     * finish, exit or kill the process.
     */
    public Dialog onCreateDialog(int id, Bundle bundle) {
        switch(id){
			case 23:
				{
					MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.moto_disclaimer_title)
						.setTextContent(R.string.moto_disclaimer_msg)
					 	.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    // Accepting starts the splash with the permission check.
			                    show();
			                }
			            }).setNegativeButtonListener(new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    mActivity.finish();
			                }
			            }).create();
					dialog.setOnKeyListener(dialogKeyListener);
					dialog.setOnCancelListener(dialogCancelListener);
					dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}
			case 24:{
				View alertDialogView = mActivity.inflate(R.layout.dialog_no_sdcard);
				TextView tvMessageDialog = (TextView) alertDialogView.findViewById(R.id.txt_msg);
				final CustomCheckView zetCB = ((CustomCheckView) alertDialogView.findViewById(R.id.iv_remember));
	
				tvMessageDialog.setText(R.string.zte_disclaimer_msg);
				((TextView) alertDialogView.findViewById(R.id.txt_remember))
						.setText(R.string.never_show_tip);
				zetCB.setCheckView(alertDialogView.findViewById(
						R.id.layout_remember));
				
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.zte_disclaimer_title)
						.setContentView(alertDialogView)
						.setPositiveButtonText(R.string.ok)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 记录不再提示
										if (zetCB.isChecked()) {
											// Only a checked box stores the don't-show-again
											// setting; show runs either way.
											SettingsManager
													.getInstance(mActivity.getApplicationContext())
													.setIniMotoDisclaimer();
										}
										show();
	
									}
								})
						.setNegativeButtonText(R.string.exit)
						.setNegativeButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mActivity.finish();
										// Kills this process right after finishing the activity,
										// so nothing more runs after the refusal.
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).create();
				
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}

		case 25: {
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.coolpad_disclaimer_title)
						.setTextContent(R.string.coolpad_disclaimer_msg)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepting always stores the disclaimer setting; this dialog has
								// no checkbox.
								mSettingsManager.setIniMotoDisclaimer();
								show();
							}
						})
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mActivity.finish();
							}
						}).create();
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}

		case 26: {
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.moto_disclaimer_title)
						.setTextContent(R.string.philips_disclaimer_msg)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										show();
									}
								})
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mActivity.finish();
									}
								}).create();
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}
	
		case 27: {
				View alertDialogView = mActivity.inflate(R.layout.dialog_no_sdcard);
				TextView tvMessageDialog = (TextView) alertDialogView
						.findViewById(R.id.txt_msg);
				final CustomCheckView cb = ((CustomCheckView) alertDialogView
						.findViewById(R.id.iv_remember));
				cb.setButtonDrawable(mActivity
						.getThemeDrawable(R.drawable.btn_checkbox));
				tvMessageDialog.setText(R.string.never_show_tip);
				((TextView) alertDialogView.findViewById(R.id.txt_remember))
						.setText(R.string.dialog_network_message);
				cb.setCheckView(alertDialogView.findViewById(
						R.id.layout_remember));
	
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.coolpad_disclaimer_title)
						.setContentView(alertDialogView)
						.setPositiveButtonText(R.string.dialog_proceed)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A checked box stores the network note flag before
										// startup continues.
										if (cb.isChecked()) {
											mDataPref.setInitNetworkNote();
										}
	
										show();
									}
								})
						.setNegativeButtonText(R.string.exit)
						.setNegativeButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mActivity.finish();
									}
								}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setOnKeyListener(dialogKeyListener);
				return dialog;
			}

		case 28: {
				View alertDialogView = mActivity.inflate(R.layout.dialog_no_sdcard);
				TextView tvMessageDialog = (TextView) alertDialogView
						.findViewById(R.id.txt_msg);
				final CustomCheckView flowCB = ((CustomCheckView) alertDialogView
						.findViewById(R.id.iv_remember));
				flowCB.setButtonDrawable(mActivity
						.getThemeDrawable(R.drawable.btn_checkbox));
				String rememberText = mActivity.getString(R.string.flow_never_show_tip);
				String messageText = mActivity.getString(R.string.flow_disclaimer_msg);
				String titleText = mActivity.getString(R.string.coolpad_disclaimer_title);
				String okText = mActivity.getString(R.string.ok);
				tvMessageDialog.setText(messageText);
				((TextView) alertDialogView.findViewById(R.id.txt_remember))
						.setText(rememberText);
				flowCB.setCheckView(alertDialogView.findViewById(
						R.id.layout_remember));
	
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(titleText)
						.setContentView(alertDialogView)
						.setPositiveButtonText(okText)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 记录不再提示
										if (flowCB.isChecked()) {
											mDataPref.setIniLenoveA68eDisclaimer();
										}
										show();
									}
								})
						.setNegativeButtonText(R.string.exit)
						.setNegativeButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// This decline path calls exitMarket rather than finish.
										mActivity.exitMarket();
									}
								}).create();
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}

		case 29: {
				View alertDialogView = mActivity.inflate(R.layout.dialog_no_sdcard);
				TextView tvMessageDialog = (TextView) alertDialogView
						.findViewById(R.id.txt_msg);
				final CustomCheckView disCB = ((CustomCheckView) alertDialogView
						.findViewById(R.id.iv_remember));
				disCB.setButtonDrawable(mActivity
						.getThemeDrawable(R.drawable.btn_checkbox));
				tvMessageDialog.setText(R.string.accepted);
				((TextView) alertDialogView.findViewById(R.id.txt_remember))
						.setText(R.string.flow_never_show_tip);
				disCB.setCheckView(alertDialogView.findViewById(
						R.id.layout_remember));
	
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.coolpad_disclaimer_title)
						.setContentView(alertDialogView)
						.setPositiveButtonText(R.string.ok)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 记录不再提示
										if (disCB.isChecked()) {
											mSettingsManager.setKtouchDisclaimer();
										}
										show();
									}
								})
						.setNegativeButtonText(R.string.exit)
						.setNegativeButtonListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mActivity.finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).create();
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}
	
		case 30:{
				View alertDialogView = mActivity.inflate(R.layout.dialog_no_sdcard);
				TextView tvMessageDialog = (TextView) alertDialogView.findViewById(R.id.txt_msg);
				CustomCheckView checkBox = ((CustomCheckView) alertDialogView.findViewById(R.id.iv_remember));
				checkBox.setButtonDrawable(mActivity.getThemeDrawable(R.drawable.btn_checkbox));
				
				tvMessageDialog.setText(R.string.debug_disclaimer_msg);
				((TextView) alertDialogView.findViewById(R.id.txt_remember)).setText(R.string.flow_never_show_tip);
				
				View layoutRememberView = alertDialogView.findViewById(R.id.layout_remember);
				checkBox.setCheckView(layoutRememberView);
				// The remember row is hidden, so the checkbox cannot be used and nothing is
				// stored.
				layoutRememberView.setVisibility(View.GONE);
					
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.debug_disclaimer_title)
						.setContentView(alertDialogView)
						.setPositiveButtonText(R.string.accepted)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										show();
									}
								})
						.setNegativeButtonText(R.string.exit)
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mActivity.exitMarket(true);
									}
								})
						.create();
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}
		case 31: {
				View alertDialogView = mActivity.inflate(R.layout.dialog_no_sdcard);
				TextView tvMessageDialog = (TextView) alertDialogView.findViewById(R.id.txt_msg);
				CustomCheckView checkBox = ((CustomCheckView) alertDialogView.findViewById(R.id.iv_remember));
				checkBox.setButtonDrawable(mActivity.getThemeDrawable(R.drawable.btn_checkbox));
				
				tvMessageDialog.setText(R.string.grant_disclaimer_msg);
				((TextView) alertDialogView.findViewById(R.id.txt_remember)).setText(R.string.flow_never_show_tip);
				
				View layoutRememberView = alertDialogView.findViewById(R.id.layout_remember);
				checkBox.setCheckView(layoutRememberView);
				layoutRememberView.setVisibility(View.GONE);
					
				MarketDialog dialog = new MarketDialog.Builder(mActivity)
						.setTitle(R.string.coolpad_disclaimer_title)
						.setContentView(alertDialogView)
						.setPositiveButtonText(R.string.togrant)
						.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// If the system will still show the permission prompt,
										// show(false) rechecks and requests again (only while
										// sFirstRequestPermission is set); otherwise the app
										// details settings screen opens for manual granting.
										if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")){									
											show(false);										
										}else{											
											// 跳转到当前应用的设置界面
											Intent intent =  new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null); 
											intent.setData(uri); 
											mActivity.startActivity(intent);
										}
									}
								})
						.setNegativeButtonText(R.string.exit)
						.setNegativeButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mActivity.exitMarket(true);
									}
								})
						.create();
				dialog.setOnKeyListener(dialogKeyListener);
				dialog.setOnCancelListener(dialogCancelListener);
				dialog.setCanceledOnTouchOutside(false);
				return dialog;
			}
		case 32:
		{
			TextView textView = new TextView(mActivity);
			String[] links = new String[]{"《安智用户协议》", "《安智市场隐私政策》"};
			// Builds a message with two clickable link texts; each opens a web page under
			// SERVER_BASE or the default base and ignores repeat clicks within 1000 ms.
			StringUtils.setTextHighLightWithClick(
					textView, 
					mActivity.getThemeColor(R.color.privacy_link),
					String.format(mActivity.getThemeString(R.string.privacy_disclaimer_msg), (Object[]) links),
					links,
					new View.OnClickListener[]{new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (com.priravan.common.util.CommonUtils.isDoubleClick(1000)) {
				                return;
				            }
							
							Intent intent = new Intent();
							intent.setClass(mActivity, WebPageActivity.class);
			    			intent.putExtra("EXTRA_URL", (BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://m.market.example") + "/xieyi.html");
			    			intent.putExtra("EXTRA_FROM", 12);
							mActivity.startActivity(intent);
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (com.priravan.common.util.CommonUtils.isDoubleClick(1000)) {
				                return;
				            }
							
							Intent intent = new Intent();
							intent.setClass(mActivity, WebPageActivity.class);
			    			intent.putExtra("EXTRA_URL", (BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://m.market.example") + "/yinsi.html");
			    			intent.putExtra("EXTRA_FROM", 12);
							mActivity.startActivity(intent);
						}
					}});
			
			textView.setTextColor(0xffA5A5A5);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.login_input_text_size)); 
			
			MarketDialog dialog = new MarketDialog.Builder(mActivity)
					.setTitle(R.string.privacy_disclaimer_title)
					.setContentView(textView)
					.setNegativeButtonVisible(false)
					.setNeutralButtonVisible(false)
					.setPositiveButtonText("同意")
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Order on accept: store the disclaimer, initialise the app,
									// allow first-time permission requests, then show, so
									// checkPermission can ask for permissions now.
									mSettingsManager.setPrivacyDisclaimer();
									MarketApplication.getApplication().initMarket();
									MarketApplication.sFirstRequestPermission = true;
									show();
								}
							})
					.setNegativeButtonText("不同意并退出")
					.setNegativeButtonListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mActivity.exitMarket();
								}
							}).create();
			dialog.getDialogView().setContentBackground(mActivity.getThemeDrawable(R.drawable.bg_privacy_body));
			
			dialog.setOnKeyListener(dialogKeyListener);
			dialog.setOnCancelListener(dialogCancelListener);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		}
        return null;
    }
    
    /**
     * Static permission prompt for other activities. Grant either requests storage permission
     * again with the caller's request code, when the system still shows the rationale, or
     * dismisses and opens the app settings screen; cancel only dismisses. Back is not routed to
     * exitMarket here.
     */
    public static void showPrivacyDialog(final MarketBaseActivity activity, final int requsetCode) {
		View alertDialogView = activity.inflate(R.layout.dialog_no_sdcard);
		TextView tvMessageDialog = (TextView) alertDialogView.findViewById(R.id.txt_msg);
		CustomCheckView checkBox = ((CustomCheckView) alertDialogView.findViewById(R.id.iv_remember));
		checkBox.setButtonDrawable(activity.getThemeDrawable(R.drawable.btn_checkbox));
		
		tvMessageDialog.setText(R.string.grant_disclaimer_msg);
		((TextView) alertDialogView.findViewById(R.id.txt_remember)).setText(R.string.flow_never_show_tip);
		
		View layoutRememberView = alertDialogView.findViewById(R.id.layout_remember);
		checkBox.setCheckView(layoutRememberView);
		layoutRememberView.setVisibility(View.GONE);
			
		MarketDialog dialog = new MarketDialog.Builder(activity)
				.setTitle(R.string.coolpad_disclaimer_title)
				.setContentView(alertDialogView)
				.setPositiveButtonText(R.string.togrant)
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")){									
									ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requsetCode);											
								}else{											
									dialog.dismiss();
									// 跳转到当前应用的设置界面
									Intent intent =  new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", activity.getPackageName(), null); 
									intent.setData(uri); 
									activity.startActivity(intent);
								}
							}
						})
				.setNegativeButtonText(R.string.cancel)
				.setNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.showSafe();
	}

    // 按屏幕短边缩放图片
    private Matrix getImageScaleMatrix(Bitmap bitmap) {
        // Scale is the screen's short side over the bitmap width; e.g. a 1080x1920 screen and a
        // 720 px wide image give 1080 / 720 = 1.5, so the image fills the width in portrait.
        int srcWidth = bitmap.getWidth();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
    
        int sceenSmaller_wh = (screenWidth > screenHeight) ? screenHeight : screenWidth;
        float scale = (float) sceenSmaller_wh / (float) srcWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return matrix;
    }

    /**
     * Runs on the login worker at each start, so any new marker set before startup is cleared.
     */
    private void initNewTabBtnState() {
        DataPref dataPref = DataPref.getInstance(mActivity);
        // 0: 游戏, 1: 应用; 状态1表示显示新标记
        if (dataPref.getNewTabBtnState(0) == 1) {
            dataPref.setNewTabBtnStateHideNew(0);
        }
        if (dataPref.getNewTabBtnState(1) == 1) {
            dataPref.setNewTabBtnStateHideNew(1);
        }
    }

    /**
     * Shows the current second count and starts a one-second repeating timer whose ticks post to
     * the UI thread. The count stops at 1, so 5 shows 5, 4, 3, 2, 1 and then stays at 1 until the
     * splash closes.
     */
    private void showTimer(final TextView txtTimer) {
        txtTimer.setVisibility(View.VISIBLE);
        txtTimer.setText(String.valueOf(second));
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (second > 1) {
                            second--;
                            txtTimer.setText(String.valueOf(second));
                        }
                    }
                });

            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless a current splash exists and allows skipping; this also
        // disables image clicks for splashes that cannot be skipped.
        if (mCurrentSplash == null || !mCurrentSplash.isSkip()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_skip_lay:
                second = 0;
                LogUtils.e("skip splash..");
                // removeCallback drops the callback when it was posted to the activity, as
                // changeCoorperateSplash does.
                mActivity.removeCallback(timerChecker);
                enterMarket();
                return;

            case R.id.splash_image:
                // 启动
                clickLogo(mCurrentSplash, mImgSplash);
                break;
        }
    }
    
    /**
     * The splash on screen: a SplashInfo from showSplash, a SplashCoorperateInfo from
     * changeCoorperateSplash, or null for the default and TTAdSdk splashes. onClick, the login
     * thread and the recommended-install checks all depend on it.
     */
    SplashInfo mCurrentSplash = null;
    
    /**
     * Counts the click and fires the cooperative click URL in the background when there is one. It
     * then acts on the launch JSON: a non-empty object is parsed and launched with source 4 and
     * the splash key, and an empty or unparsable one just enters the market.
     */
    private void clickLogo(SplashInfo splashInfo, ImageView imgSplash) {
    	AdsAnalyze.getInstance().clicked(splashInfo);
    	String launch = splashInfo.getLaunch();
    	LogUtils.e("launch "+launch);
    	
    	final SplashCoorperateInfo scInfo = splashCoorperateInfo;
    	if (scInfo != null && !StringUtils.isEmpty(scInfo.getClickUrl())) {
    		UnimportantTaskExecutor.execute(new Runnable() {
    		    @Override
    		    public void run() {
    		    	String clickUrl = scInfo.getClickUrl();
                    try { 
                        // 2: 来自ADVIEW的广告，替换其参数
                        if (scInfo.getAdFrom() == 2) {
                        	// For ads with adFrom 2, the recorded touch points fill the coordinate
                        	// placeholders.
                        	clickUrl = replaceAdviewParams(clickUrl, mAdviewTouchListener.getClickCoords());
                        }
                        HttpEngine.getInstance(mActivity).executeGet(clickUrl);
                        // Click status 2 is reported only after the GET finishes without an
                        // exception.
                        report(2);
                       } catch (ClientProtocolException e) {
                        LogUtils.e(e);
                       } catch (IOException e) {
                        LogUtils.e(e);
                       } catch (NullPointerException e) {
                        LogUtils.e("闪屏的ClickUrl为空", e);
                       }catch (IllegalArgumentException e) {
                        LogUtils.e("闪屏的ClickUrl包含非法字符:"+clickUrl, e);
                       }
    		    	
    		    }
    		});
    	}
    	
    	
        // 跳转
        try {
            JSONObject json = new JSONObject(launch);
            if (json.length() > 0) {
            	// 500 ms after launching, a cooperative splash also enters the market; a market
            	// splash is left to its own timer.
            	postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mCurrentSplash instanceof SplashCoorperateInfo) {
						    mActivity.removeCallback(timerChecker);
							enterMarket();                                
				        }
					}
				}, 500);
                // 埋点
                String from = splashInfo.getKey();
                LaunchBaseInfo baseInfo = LaunchManager.getInstance().parseLaunch(json);
                // Path analysis values are passed exactly as given.
                PathAnalysis.alter(13631488, 131072);
                PathAnalysis.append(131077L);
                if (null != baseInfo) {
                    splashInfo.adsInfoCopy(baseInfo);
                }
                LaunchManager.getInstance().launch(baseInfo, mActivity, 4, from);
            } else {
                enterMarket();
            }
        } catch (JSONException e1) {
            LogUtils.e(e1);
            enterMarket();
        }
    }
    
    /**
     * Swaps a late cooperative splash into the splash image on the UI thread, unless the splash is
     * already closed. It counts and reports the impression, sets skip and countdown from the info
     * and restarts the enter-market timer for the new timeout. It shows the bottom banner when the
     * image is too short for the screen, then drops the bitmap references from the info.
     */
    private void changeCoorperateSplash(final SplashCoorperateInfo coorperateInfo) {
    	if(mActivity.isLogoClose()){
        	// 闪屏已关闭
    		return;
        }
    	
    	AdsAnalyze.getInstance().displayed(coorperateInfo);
    	Bitmap logoImage = coorperateInfo.getBmpLogo();
		mImgSplash.setImageBitmap(logoImage);
		UnimportantTaskExecutor.execute(new Runnable() {
		    @Override
		    public void run() {
		    	String showUrl = coorperateInfo.getShowUrl();
                try {
                    // 2: 来自ADVIEW的广告，替换其参数
                    if (coorperateInfo.getAdFrom() == 2) {
                    	// Impression URLs get no coordinates, so only the ID and location
                    	// placeholders are filled.
                    	showUrl = replaceAdviewParams(showUrl, null);
                    }
                    HttpEngine.getInstance(mActivity).executeGet(showUrl);
                    report(1);
                   } catch (ClientProtocolException e) {
                    LogUtils.e(e);
                   } catch (IOException e) {
                    LogUtils.e(e);
                   } catch (NullPointerException e) {
                    LogUtils.e("闪屏的showUrl为空", e);
                   }catch (IllegalArgumentException e) {
                    LogUtils.e("闪屏的showUrl包含非法字符:"+showUrl, e);
                   }
		    }
		});
		
		
        mImgSplash.setImageMatrix(getImageScaleMatrix(logoImage));
        mImgSplash.setScaleType(ImageView.ScaleType.MATRIX);
        
        SplashCoorperateInfo splashCoorperateInfo = coorperateInfo;
        mCurrentSplash = splashCoorperateInfo;
        boolean isSkip = splashCoorperateInfo.isSkip();
        if (isSkip) {
            btnSkip.setVisibility(View.VISIBLE);
            if (splashCoorperateInfo.isShowTimer()) { 
                // The countdown uses the cooperative timeout in seconds directly.
                second = splashCoorperateInfo.getTimeout();
                showTimer(txtTimer);
            }else{
            	txtTimer.setVisibility(View.GONE);
            } 
        } else {
            btnSkip.setVisibility(View.GONE);
        }
       
        
		// The old timer is cancelled only if it has not fired; cancel stops the Timer task and
		// removeCallback drops any posted copy.
		if (timerChecker != null && !timerChecker.isCompleted()) {
		    timerChecker.cancel();
		    mActivity.removeCallback(timerChecker);
	    }
		reportSplash();
		timerChecker = new TimerCallBack();
	    // Example: a 5 s timeout enters the market 5000 − 700 = 4300 ms from now.
	    mActivity.postDelayed(timerChecker, splashCoorperateInfo.getTimeout() * 1000 - 700);
        
    	
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Compares aspect ratios without division: the banner is needed when the image's
        // height/width is below the screen's. Example on 1080x1920: a 720x1000 image gives
        // 1,080,000 < 1,382,400, so the banner shows.
        int srcHeight = logoImage.getHeight() * metrics.widthPixels;
        int dstHeight = logoImage.getWidth() * metrics.heightPixels;
        // 图片按宽度缩放后高度不足一屏时显示底部广告条
        boolean bottomAdViewOn = srcHeight < dstHeight;
        
    	Bitmap bottomBtimap = bottomAdViewOn ? splashCoorperateInfo.getBottomBmp() : null;
        toggleBottomImage(bottomBtimap, coorperateInfo);
        
        // The bitmaps are cleared from the info once on screen; the image view and banner hold
        // their own references.
        coorperateInfo.setBottomBmp(null);
        coorperateInfo.setBmpLogo(null);
    }
    
    /**
     * Shows a bottom banner only when a bitmap is given and the info's showLogo is 0, otherwise
     * hides the banner view. The banner is sized to screen width at the bitmap's aspect ratio,
     * e.g. 720x200 on a 1080 px screen gives 300 px, and the splash image is laid out above it.
     */
    private void toggleBottomImage(Bitmap bottomBtimap, SplashInfo splashInfo) {
        boolean showAd = bottomBtimap != null && splashInfo.getShowLogo() == 0;
        if (showAd) {
            int screenWidth = GlobalData.screenWidth;
            RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams) webAddImage.getLayoutParams();
            rlps.height = (int) (screenWidth * ((float) bottomBtimap.getHeight() / bottomBtimap.getWidth()));
            rlps.width = LayoutParams.MATCH_PARENT;
            webAddImage.setLayoutParams(rlps);
            webAddImage.setPadding(0, 0, 0, 0);
            webAddImage.setScaleType(ImageView.ScaleType.FIT_XY);
            webAddImage.setImageDrawable(new BitmapDrawable(bottomBtimap));
    
            // child image
            rlps = (RelativeLayout.LayoutParams) mImgSplash.getLayoutParams();
            rlps.height = LayoutParams.MATCH_PARENT;
            rlps.width = LayoutParams.MATCH_PARENT;
            rlps.addRule(RelativeLayout.ABOVE, webAddImage.getId());
            mImgSplash.setLayoutParams(rlps);
    
        } else {
            webAddImage.setVisibility(View.GONE);
        }
    }
    
    
    // 替换ADVIEW广告链接中的占位参数
    private String replaceAdviewParams(String content, float [] coords) {
    	// Fills the ID, latitude, longitude and coordinate placeholders of an ad URL. Each test
    	// uses indexOf > 0, so a placeholder is replaced only when it appears after the first
    	// character. Latitude and longitude become -999, and the coordinate placeholders are
    	// skipped when coords is null.
    	String tmpUrl = content;

    	if (tmpUrl.indexOf("{UUID}") > 0) { 
    		tmpUrl = tmpUrl.replace("{UUID}", mDataPref.getAndroidId());
    	}
    	
    	if (tmpUrl.indexOf("{LATITUDE}")> 0) {
    		tmpUrl = tmpUrl.replace("{LATITUDE}", "-999");
    	}

    	if (tmpUrl.indexOf("{LONGITUDE}")> 0) {
    		tmpUrl = tmpUrl.replace("{LONGITUDE}", "-999");
    	}
    	
    	if (tmpUrl.indexOf("{RELATIVE_COORD}")> 0 && coords != null) {
	    	JSONObject obj = new JSONObject();  
			try {
				// Relative values are the raw pixels divided by 1000 and truncated; e.g. a down x
				// of 1540 gives 1, and any value under 1000 gives 0.
				obj.put("down_x", (int)(coords[0] / 1000.0f));
				obj.put("down_y", (int)(coords[1] / 1000.0f));
				obj.put("up_x", (int)(coords[2] / 1000.0f));
				obj.put("up_y", (int)(coords[3] / 1000.0f));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The JSON is URL-encoded as UTF-8 before insertion, so its braces and quotes
				// survive in the query string.
				tmpUrl = tmpUrl.replace("{RELATIVE_COORD}", URLEncoder.encode(obj.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	
		if (tmpUrl.indexOf("{ABSOLUTE_COORD}")> 0 && coords != null) {
	    	JSONObject obj = new JSONObject();
			try {
				// Absolute values are the raw screen pixels truncated to ints.
				obj.put("down_x", (int)(coords[0]));
				obj.put("down_y", (int)(coords[1]));
				obj.put("up_x", (int)(coords[2]));
				obj.put("up_y", (int)(coords[3]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				tmpUrl = tmpUrl.replace("{ABSOLUTE_COORD}", URLEncoder.encode(obj.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}

		LogUtils.d("replaceAdviewParams:" + tmpUrl);
    	return tmpUrl;
    }
    
    /**
     * Blocking request, so only worker tasks call it; the result code is only logged.
     */
    private void report(int status) { //状态 1:显示、2:点击
    	PostOnlineAnalysisProtocol statisticsProtocol = (PostOnlineAnalysisProtocol) new PostOnlineAnalysisProtocol(mActivity).setInput("BK_COORPERATE_SPLASH", status);
    	int ps =  statisticsProtocol.request();
    	LogUtils.e("BK_COORPERATE_SPLASH-----"+ps);
    }
    
    /**
     * Reads the LAUNCH object from the current splash's launch JSON and reports its FLG value; an
     * empty object or a missing LAUNCH reports nothing, and bad JSON is logged. It needs
     * mCurrentSplash to be set.
     */
    private void reportSplash() {
		String launch = mCurrentSplash.getLaunch();
        try{
    	    JSONObject parent = new JSONObject(launch);
            if(parent.length() > 0){
                JSONObject json = parent.optJSONObject("LAUNCH");
                if(json != null){
                	OnlineAnalysisManager.reportPush(mActivity, "BK_PUSH_SPLASH", json.optInt("FLG"));
                }
            }
        }catch(JSONException e){
            LogUtils.e(e);
        }
    }

    /**
     * Shared by the startup dialogs: search is swallowed so it cannot leave the dialog, and back
     * dismisses the dialog and exits the market, then returns false.
     */
    protected DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            LogUtils.e("key = " + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                    return true;

                case KeyEvent.KEYCODE_BACK:
                	if(dialog instanceof MarketDialog){
                		((MarketDialog)dialog).dismissSafe();
                	}else{
                		dialog.dismiss();
                	}
                    if (mActivity != null) {
                        mActivity.exitMarket();
                    }
                    return false;

            }
            return false;
        }
    };

    /**
     * Cancelling a startup dialog finishes the activity, so startup does not go on without an
     * answer.
     */
    protected DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mActivity.finish();
        }
    };

}
