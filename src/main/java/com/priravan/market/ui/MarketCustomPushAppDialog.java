/*
 * Service that draws a custom push message as a full-screen overlay window with two action
 * buttons. Each start delivers an intent to onStart, which reads the current CustomPushInfo from
 * CustomPushManager. It builds the view and window parameters once, and adds the overlay only if
 * it is not already shown. The overlay removes itself after the message's dismiss time, or when
 * the user taps the background, the text or the close control. Both buttons open the app's details
 * page, and the second also asks for automatic download.
 */
package com.priravan.market.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priravan.common.ui.BaseActivity;
import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;

import com.priravan.market.model.AdsInfo;
import unnamed.AdStatistics;
import com.priravan.market.control.CustomPushManager;
import com.priravan.market.model.CustomPushInfo;
import unnamed.DrawableUtils;
import unnamed.EventLogger;
import com.priravan.market.model.CustomPushBaseInfo;
import unnamed.StatsReporter;
import unnamed.StorageUtil;

public class MarketCustomPushAppDialog extends Service implements View.OnClickListener {

  /**
   * Static, and assigned only in createView, which showPushView runs before the first addView.
   */
  private static WindowManager windowManager;
  private static WindowManager.LayoutParams layoutParams;
  private View contentView;
  private CustomPushInfo pushMessage;
  /**
   * True between addView and removeView; it guards both, so the view is never added twice and
   * dismissView does nothing while hidden.
   */
  private boolean isShowing = false;
  private Runnable dismissRunnable = new Runnable() {

    @Override
    public void run() {
      dismissView();
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Deprecated
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // A null intent has nothing to show, so the start is stopped for this start id.
    if (intent != null) {
      showPushView(intent, startId);
    } else {
      stopSelf(startId);
    }
  }

  public void showPushView(final Intent intent, int startId) {
    DrawableUtils.startServiceSafely(this, intent, startId);

    CustomPushBaseInfo message = CustomPushManager.getInstance(getApplicationContext()).getmCustomPushResult().get();
    // Only a CustomPushInfo result is shown; for null or any other CustomPushBaseInfo subtype the
    // method returns without displaying anything.
    if (message == null || !(message instanceof CustomPushInfo)) {
      return;
    }
    pushMessage = (CustomPushInfo) message;

    if (contentView == null) {
      createView();
    }

    final TextView titleView = (TextView) contentView.findViewById(R.id.title);
    titleView.setText(pushMessage.getPushText());
    // Line count is only known after layout, so padding is set in a posted runnable. One line gets
    // 10dp above and below; more lines get 2dp below, or 8dp when the checked system property is
    // non-empty.
    titleView.post(new Runnable() {
      @Override
      public void run() {
        if (titleView.getLineCount() == 1) {
          titleView.setPadding(0,
              BaseActivity.dpToPx((getApplicationContext()), 10f),
              0,
              BaseActivity.dpToPx((getApplicationContext()), 10f));
        } else {
          String miuiVersion = StorageUtil.getSystemProperty("ro.miui.ui.version.code");
          if (TextUtils.isEmpty(miuiVersion)) {
            titleView.setPadding(0, 0, 0,
                BaseActivity.dpToPx((getApplicationContext()), 2f));
          } else {
            titleView.setPadding(0, 0, 0,
                BaseActivity.dpToPx((getApplicationContext()), 8f));
          }
        }
      }
    });

    if (!this.isShowing) {
      windowManager.addView(contentView, layoutParams);
      isShowing = true;
      // Dismiss time is in seconds and defaults to 5 when not positive: 0 gives a 5000 ms delay,
      // and 8 gives 8000 ms.
      long dismissTime = pushMessage.getmDismissTime() > 0 ? pushMessage.getmDismissTime() : 5;
      contentView.postDelayed(dismissRunnable, dismissTime * 1000);
    }
  }

  /**
   * Inflates the overlay, wires every clickable part to onClick, and builds a centred,
   * full-screen, transparent system-alert window layout. It also starts the statistics event that
   * dismissView later ends and flushes.
   */
  private void createView() {
    StatsReporter.reportEvent(43450368L);
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    contentView = inflater.inflate(R.layout.custom_push_notify_view, null);

    View cancelBtn = contentView.findViewById(R.id.cancel);
    View close = contentView.findViewById(R.id.close);
    View buttonOne = contentView.findViewById(R.id.buttonOne);
    buttonOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_one));
    View buttonTwo = contentView.findViewById(R.id.buttonTwo);
    buttonTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_two));
    View textContainer = contentView.findViewById(R.id.textContainer);

    buttonOne.setOnClickListener(this);
    buttonTwo.setOnClickListener(this);
    cancelBtn.setOnClickListener(this);
    close.setOnClickListener(this);
    textContainer.setOnClickListener(this);

    windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    layoutParams.format = PixelFormat.TRANSPARENT;
    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

    layoutParams.gravity = Gravity.CENTER;
    layoutParams.x = 0;
    layoutParams.y = 0;

    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
  }

  /**
   * Only a LaunchAppDetailInfo with non-null AdsInfo opens anything; in all cases the overlay is
   * dismissed afterwards.
   */
  private void openDetail(boolean autoDown) {
    if (pushMessage.getLaunchInfo() instanceof LaunchAppDetailInfo) {
      AdsInfo info = ((LaunchAppDetailInfo) pushMessage.getLaunchInfo()).getAdsInfo();
      if (info != null) {
        StatsReporter.reportEvent(43450370L);
        EventLogger.getInstance(getApplicationContext()).logEvent(
            "LOCAL_V6000_NEW",
            8);
        final AppInfo appInfo = new AppInfo();
        appInfo.setAid(info.getAppId());
        appInfo.setPackageName(info.getPackageName());
        appInfo.setAppName(info.getAppName());
        appInfo.setAppSize(info.getAppSize());
        appInfo.setAppVersionCode(info.getVersionCode());
        appInfo.setPushInfo(info.getAnalysisInfo());

        final Intent appDetailIntent = new Intent(MarketCustomPushAppDialog.this,
            AppDetailsActivity.class);
        appDetailIntent.putExtra("EXTRA_DATA", appInfo);
        appDetailIntent.putExtra("EXTRA_DATA_TYPE", 3);
        if (autoDown) {
          appDetailIntent.putExtra("EXTRA_AUTODOWN", 1);
        } else {
          appDetailIntent.putExtra("EXTRA_AUTODOWN", 0);
        }

        // Without a live MainActivity, the details page starts alone in a new task and is told to
        // go back to its parent. Otherwise MainActivity is relaunched on tab 0, carrying the
        // details intent as a child intent, with the stack cleared above it.
        if(MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()){
          appDetailIntent.putExtra("EXTRA_BACK2PARENT", true);
          appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getApplicationContext().startActivity(appDetailIntent);
        }else{
          Intent intent = new Intent(getApplicationContext(), MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          intent.putExtra("TAB_INDEX", 0);
          intent.putExtra("PAGE_INDEX", 0);
          intent.putExtra("EXTRA_CHILD_INTENT", appDetailIntent);
          intent.putExtra("EXTRA_CLEAR_TOP", true);
          Intent startIntent = new Intent();
          startIntent.putExtra("EXTRA_MAIN_INTENT", intent);
          MainActivity.launchMainWithIntent(getApplicationContext(), startIntent);
        }
      }
    }

    MarketCustomPushAppDialog.this.dismissView();
  }

  /**
   * Removing the pending dismissRunnable stops the timer from firing after a click has already
   * closed the overlay.
   */
  private void dismissView() {
    if (isShowing) {
      StatsReporter.endEvent(43450368L, true);
      StatsReporter.flush();
      StatsReporter.clear();
      windowManager.removeView(contentView);
      contentView.removeCallbacks(dismissRunnable);
      isShowing = false;
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onClick(View v) {
    // The dimmed ground, the text and the close button each dismiss the overlay.
    if (v.getId() == R.id.cancel || v.getId() == R.id.textContainer || v.getId() == R.id.close) {
      MarketCustomPushAppDialog.this.dismissView();
    } else if (v.getId() == R.id.buttonOne) {
      AdStatistics.getInstance().reportClicked(pushMessage);
      openDetail(false);
    } else if (v.getId() == R.id.buttonTwo) {
      openDetail(true);
    }

  }

}
