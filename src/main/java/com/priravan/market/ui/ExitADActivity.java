/*
 * Shows a back-press advertisement in a dialog-styled window and turns the user's choice into one
 * of four outcomes: launch the ad's target, download its app, close the window, or exit the app.
 * onCreate reads the BackADInfo and the time of the triggering back press from the intent, labels
 * and wires the buttons, loads a cached image for the ad, and records the impression. The image
 * and the main button both go through handleAdClick, which records a click and then either queues
 * a download or launches the ad's action before finishing. Ad type 2 is treated apart throughout:
 * its secondary button and a quick second back press close only this window, while other types
 * call exitApp.
 */
package com.priravan.market.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.widget.ImageFrame;

import unnamed.AdStatistics;
import unnamed.ActionDispatcher;
import com.priravan.market.model.BaseInfo;
import unnamed.DeviceUtils;
import com.priravan.market.control.DownloadManager;
import unnamed.EventLogger;
import unnamed.StatsReporter;
import unnamed.StorageDirs;
import unnamed.StringUtils;

public class ExitADActivity extends MarketBaseActivity {

    /**
     * Read from the intent in onCreate and dereferenced without a null check there and in every
     * listener, so the intent must carry EXTRA_BACKAD.
     */
    private BackADInfo backAd;
    /**
     * Time of the back press that opened this window, defaulting to the moment onCreate runs;
     * exitToParent measures the 3000 ms window from it.
     */
    private long lastPressTime;
    /**
     * Null when the cached file is missing or cannot be decoded, in which case an ImageFrame
     * placeholder takes the image's place.
     */
    private Bitmap adBitmap;
    private ImageFrame imageFrame;
    private ImageView adImageView;
    private RelativeLayout adContainer;
    private static int backAdMode = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backAd = getIntent().getParcelableExtra("EXTRA_BACKAD");
        lastPressTime = getIntent().getLongExtra("EXTRA_LASTPRESSTIME", System.currentTimeMillis());
        setContentView(R.layout.activity_background);
        Button openbtn = (Button) findViewById(R.id.open_key);
        adContainer = (RelativeLayout) findViewById(R.id.ad_area);
        ImageButton closebtn = (ImageButton) findViewById(R.id.ad_close_btn);
        
        // Without a button title, app ads label the button from the app's install/download state
        if (StringUtils.isEmpty(backAd.getTitle4()) && backAd.getAdType() == 2) {
            LaunchBaseInfo info = ActionDispatcher.getInstance().getLaunchInfo(backAd.getAdKey());
            if (info instanceof LaunchAppDetailInfo) {
                LaunchAppDetailInfo appInfo = (LaunchAppDetailInfo) info;
                // With either flag bit set, the label follows the installed version. An installed
                // version below the advertised one shows upgrade, and any other installed version
                // shows open; installed 10 against advertised 12 gives upgrade.
                if ((appInfo.getAppDetail().getFlags() & 0x8000) > 0 || (appInfo.getAppDetail().getFlags() & 0x4000) > 0) {
                    Integer oldVersion = AppManager.getInstance(this).getInstalledVersionCode(appInfo.getAppDetail().getPackageName());
                    if (oldVersion != null) {
                        if (oldVersion.intValue() < appInfo.getAppDetail().getVersionCode()) {
                            openbtn.setText(getThemeString(R.string.upgrade));
                        } else {
                            openbtn.setText(getThemeString(R.string.open));
                        }
                    } else {
                        // Not installed: a null download state or state 3 shows install, and state
                        // 5 shows resume. Any other state leaves the button with its layout text.
                        Integer status = DownloadManager.getInstance(this).getDownloadState(appInfo.getAppDetail().getAid());
                        if (status == null || status.intValue() == 3) {
                            openbtn.setText(getThemeString(R.string.install));
                        } else if (status.intValue() == 5) {
                            openbtn.setText(getThemeString(R.string.resume));
                        }
                    }
                } else {
                    openbtn.setText(backAd.getTitle4());
                }
            } else {
                openbtn.setText(backAd.getTitle4());
            }
        } else {
            openbtn.setText(backAd.getTitle4());
        }
        
        closebtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) {
                // The close button logs 2 under BACK_AD, while showing the window logs 1 at the
                // end of onCreate.
                EventLogger.getInstance(ExitADActivity.this).log("BACK_AD", 2);
                finish();
            }
        });
        adImageView = (ImageView) findViewById(R.id.ad_image);
        adImageView.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                handleAdClick(backAd);
            }
        });
        
        // The image is read only from a local file named by the hash code of the ad's image path,
        // so it appears only if it was stored earlier under that name; nothing is fetched here.
        adBitmap = BitmapFactory.decodeFile(StorageDirs.getScreenshotPath(this, backAd.getImagePath(this).hashCode() + ""));
        
        int width = getDimenPixelSize(R.dimen.exit_ad_width);
        if (adBitmap != null) {
            int bitmapWidth = adBitmap.getWidth();
            int bitmapHeight = adBitmap.getHeight();
            // The view keeps the bitmap's aspect ratio at the fixed exit_ad_width. For a 600x300
            // bitmap f is 0.5, so at a width of 400 px the view is 200 px high.
            float f = (float) bitmapHeight / (float) bitmapWidth;
            BitmapDrawable d = new BitmapDrawable(getResources(), adBitmap);
            adImageView.setBackgroundDrawable(d);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int)(width * f));
            adImageView.setLayoutParams(lp);
        } else {
            adImageView.setVisibility(View.GONE);
            // Without a bitmap, a placeholder frame gets a fixed height-to-width ratio instead; at
            // 1000 px wide it is 472 px high.
            imageFrame  = new ImageFrame(this, 16);
            adContainer.addView(imageFrame, new RelativeLayout.LayoutParams(width, (int)(width * 0.472103F)));
        }
        TextView actionTitleView = (TextView) findViewById(R.id.actionurl);
        if (!StringUtils.isEmpty(backAd.getActionUrl())) {
            actionTitleView.setText(backAd.getActionUrl());
        } else {
            actionTitleView.setVisibility(View.GONE);
        }
        openbtn.setBackgroundDrawable(getDrawableRes(R.drawable.scale_btn));
        openbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAdClick(backAd);
            }
        });
        Button donotshowbtn = (Button) findViewById(R.id.donotshow_key);
        // For app ads this button reads jump_app and only closes the window. Other ad types keep
        // the layout text and exit the whole app from the listener below.
        if (backAd.getAdType() == 2) {
            donotshowbtn.setText(getThemeString(R.string.jump_app));
        }
        donotshowbtn.setBackgroundDrawable(getDrawableRes(R.drawable.scale_btn2));
        donotshowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backAd.getAdType() == 2)
                    finish();
                else
                    exitApp();
            }
        });
        getWindow().setBackgroundDrawable(getDrawableRes(R.drawable.custom_dialog_background));
        // The window width matches the width used for the image, so the image fills the dialog
        // horizontally.
        getWindow().setLayout(getDimenPixelSize(R.dimen.exit_ad_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        EventLogger.getInstance(this).log("BACK_AD", 1);
        // On Honeycomb and later, the platform finishes the window on an outside touch when
        // animations are enabled. Older versions are handled in onTouchEvent, which exits the app
        // instead.
        if (DeviceUtils.hasHoneycomb()) {
            boolean enable = isAnimationEnabled();
            setFinishOnTouchOutside(enable);
        }
        // The impression is recorded on every onCreate, so a recreated activity records it again.
        backAd.setShown(true);
        AdStatistics.getInstance().recordShow(backAd);
    }
    
    /**
     * Records the click and then picks between a direct download and launching the ad's action;
     * the window is finished on every path. A download is chosen only for app-detail launch info,
     * in two cases: the app is not installed and the 0x4000 bit is set, or it is installed, the
     * 0x8000 bit is set and the installed version is lower than the advertised one.
     */
    private void handleAdClick(BackADInfo ad) {
        AdStatistics.getInstance().recordClick(ad);
        LaunchBaseInfo info = ActionDispatcher.getInstance().getLaunchInfo(ad.getAdKey());
        boolean showLock = false;
        if (info instanceof LaunchAppDetailInfo) {
            LaunchAppDetailInfo appInfo = (LaunchAppDetailInfo) info;
            Integer oldVersion = AppManager.getInstance(this).getInstalledVersionCode(appInfo.getAppDetail().getPackageName());
            if (oldVersion == null) {
                showLock = (appInfo.getAppDetail().getFlags() & 0x4000) > 0;
            } else {
                if ((appInfo.getAppDetail().getFlags() & 0x8000) > 0) {
                    showLock = oldVersion.intValue() < appInfo.getAppDetail().getVersionCode();
                }
            }
        }
        if (showLock) {
            // Builds a minimal AppInfo from the launch details and attaches it to the ad before
            // starting the download. The method then returns without launching the action.
            AppInfo appInfo = new AppInfo();
            appInfo.setAid(((LaunchAppDetailInfo) info).getAppDetail().getAid());
            appInfo.setPackageName(((LaunchAppDetailInfo) info).getAppDetail().getPackageName());
            appInfo.setVersionCode(((LaunchAppDetailInfo) info).getAppDetail().getVersionCode());
            appInfo.setCommentsNumber(((LaunchAppDetailInfo) info).getAppDetail().getCommentsNumber());
            appInfo.setReqAppInfo(1);
            appInfo.setSilent(false);
            appInfo.setAnalysisPath("131081");
            ad.setAppInfo(appInfo);
            DownloadManager.getInstance(this).checkAndDownload(null, appInfo, true);
            finish();
            return;
        }
        // With no launch info for the ad key, nothing is launched and the window simply closes.
        if (info != null) {
            StatsReporter.setSource(13631488, 131072);
            StatsReporter.enterPage(131082L);
            ad.adsInfoCopy((BaseInfo) info);
            ActionDispatcher.getInstance().launch(info, this, 7, ad.getPriority() + "");
        }
        finish();
    }

    @Override
    protected boolean exitToParent() {
        // A second back press within 3000 ms of the one that opened this window exits the app for
        // non-app ads, and the parent behaviour runs in every case. A press 1200 ms later exits;
        // one 3500 ms later only gets the default.
        if (System.currentTimeMillis() - lastPressTime < 3000L) {
            if (backAd.getAdType() != 2)
                exitApp();
        }
        return super.exitToParent();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only before Honeycomb, and only with animations enabled, does a press-down outside the
        // window exit the app and consume the event. Every other touch gets the default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isAnimationEnabled() && !DeviceUtils.hasHoneycomb()) {
            if (isOutsideWindow(this, ev)) {
                exitApp();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    public void finish() {
        // The close button, the app-ad secondary button and handleAdClick all end here, so the
        // caller receives result 12. The slide-right exit animation replaces the default, and the
        // override is set after super.finish.
        setResult(12);
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }
    
}
