/*
 * Shows a pop-up ad whose bitmap and info come from PopAdsControl, and finishes at once when no
 * bitmap is available. The layout depends on the ad's theme type. Theme 3 adds a title, a divider
 * and a close/action button row under the image. Themes 1 and 2 overlay a corner close button.
 * Theme 4 nests the image in a container with the close button below it. A tap on the image or the
 * action button records a click, routes by ad type to a subject page, web page, launcher or action
 * dispatcher, then finishes. onDestroy deletes the ad by id from PopAdsControl and informs
 * AppManager.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.PopAdsControl;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.PopAdsInfo;

import unnamed.AdStatistics;
import unnamed.AdsLauncher;
import unnamed.ActionDispatcher;
import unnamed.DeviceUtils;
import unnamed.EventLogger;
import unnamed.Logger;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.StatsReporter;

public class PopAdsActivity extends MarketBaseActivity implements View.OnClickListener {

  private PopAdsInfo adInfo;
  private ImageView adImage;
  private RelativeLayout.LayoutParams layoutParams;
  private LinearLayout.LayoutParams buttonParams;
  private Button closeButton;
  private TextView titleView;
  private Button actionButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bitmap bitmap = PopAdsControl.getInstance(this).getCurAdBitmap();
    // Read before the bitmap check, so onDestroy can delete the ad even when the activity finishes
    // early for lack of a bitmap.
    adInfo = PopAdsControl.getInstance(this).getCurPopAdInfo();
    if (bitmap == null) {
      finish();
      return;
    }

    RelativeLayout mainView = new RelativeLayout(this);
    // The id is needed by the theme 4 rule that places the close button below this view.
    mainView.setId(2131297342);

    // Keeps the bitmap's aspect ratio at a fixed width. For example, a 600x300 bitmap gives 0.5,
    // and a width of 720 px then yields an image height of 360 px.
    float hwRatio = (float) bitmap.getHeight() / bitmap.getWidth();
    int imageWidth = getDimenSize(2131165535);

    adImage = new ImageView(this);
    adImage.setId(2131297344);
    adImage.setOnClickListener(this);
    Drawable bdrawable = new BitmapDrawable(bitmap);
    adImage.setBackgroundDrawable(bdrawable);

    int imageHeight = (int) (imageWidth * hwRatio);
    layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mainView.addView(adImage, layoutParams);
    Logger.e("type=" + adInfo.getType() + ", themeType=" + adInfo.getThemeType());
    // setContentView is called inside each branch, so a theme type outside 1–4 matches nothing and
    // sets no content here, while the window settings below still apply.
    if (adInfo.getThemeType() == 3) { // 图+信息
      mainView.setBackgroundDrawable(getDrawableRes(2131230866));
      addAdInfoView(mainView);
      setContentView(mainView);
    } else if (adInfo.getThemeType() == 1 || adInfo.getThemeType() == 2) {      // 只有背景图
      closeButton = new Button(this);
      closeButton.setId(2131297341);
      closeButton.setBackgroundDrawable(loadDrawable(2131231471));
      closeButton.setOnClickListener(this);
      int closeButtonSize = getDimenOffset(2131165573);
      layoutParams =
          new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.rightMargin = layoutParams.topMargin = dip2px(5);
      mainView.addView(closeButton, layoutParams);
      setContentView(mainView);
    } else if (adInfo.getThemeType() == 4) {
      RelativeLayout container = new RelativeLayout(this);
      container.setBackgroundDrawable(loadDrawable(2131231640));
      int padding = dip2px(17);
      int closeButtonSize = getDimenOffset(2131165573);
      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layoutParams.topMargin = padding + closeButtonSize;
      container.addView(mainView, layoutParams);

      closeButton = new Button(this);
      closeButton.setId(2131297341);
      closeButton.setBackgroundDrawable(loadDrawable(2131231471));
      closeButton.setOnClickListener(this);

      layoutParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
      layoutParams.addRule(RelativeLayout.BELOW, mainView.getId());
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      layoutParams.topMargin = padding;
      container.addView(closeButton, layoutParams);
      setContentView(container);
    }

    // These window settings apply to every theme: a fixed width with a height that wraps the
    // content.
    getWindow().setBackgroundDrawable(getDrawableRes(2131231640));
    getWindow().setLayout(getDimenSize(2131165535), RelativeLayout.LayoutParams.WRAP_CONTENT);
    EventLogger.getInstance(this).logEvent("POP_AD", 1);
    // Where the platform supports finishing on an outside touch, that is enabled only when
    // animations are on; otherwise onTouchEvent handles outside taps by hand.
    if (DeviceUtils.supportsFinishOnTouchOutside()) {
      setFinishOnTouchOutside(isAnimationEnabled());
    }

    AdStatistics.getInstance().recordShow(adInfo);

    OnlineAnalysisManager.reportMainFunction(this, 4);
  }

  /**
   * adInfo is null only if PopAdsControl returned no info, so any ad that reached this activity is
   * deleted when it closes.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (adInfo != null) {
      PopAdsControl.getInstance(this).deletePopAd(adInfo.getId());
    }
    AppManager.getInstance(this).onPopAdDestroyed();
  }

  /**
   * The rows stack through BELOW rules: the title under adImage, the divider under the title, and
   * the button row under the divider. Each rule depends on the id set on the view above it.
   */
  private void addAdInfoView(RelativeLayout mainView) {
    titleView = new TextView(this);
    titleView.setId(2131297340);
    titleView.setText(adInfo.getAdsTitle());
    titleView.setGravity(Gravity.CENTER);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setSingleLine(true);
    titleView.setTextColor(getColorRes(2131099840));
    titleView.setPadding(dip2px(8), 0, dip2px(8), 0);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(2131166027));
    layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            getDimenSize(2131165547));
    layoutParams.addRule(RelativeLayout.BELOW, adImage.getId());
    mainView.addView(titleView, layoutParams);

    View divider = new View(this);
    divider.setId(2131297343);
    divider.setBackgroundDrawable(getDrawableRes(2131231199));
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        1);
    layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
    mainView.addView(divider, layoutParams);

    actionButton = new Button(this);
    actionButton.setId(2131297345);
    actionButton.setSingleLine();
    actionButton.setEllipsize(TextUtils.TruncateAt.END);
    actionButton.setText(adInfo.getBtnLable());
    actionButton.setOnClickListener(this);
    actionButton.setGravity(Gravity.CENTER);
    actionButton.setBackgroundDrawable(getDrawableRes(2131231201));
    actionButton.setTextColor(getColorRes(2131099834));
    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenOffset(2131165538));

    // This replaces the closeButton field so onClick's identity check matches this button; it
    // needs no id because no rule refers to it.
    closeButton = new Button(this);
    closeButton.setOnClickListener(this);
    closeButton.setText("关闭");
    closeButton.setGravity(Gravity.CENTER);
    closeButton.setTextColor(getColorRes(2131099833));
    closeButton.setBackgroundDrawable(getDrawableRes(2131231200));
    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenOffset(2131165538));

    LinearLayout buttonContainer = new LinearLayout(this);
    layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            getDimenSize(2131165545));
    layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
    mainView.addView(buttonContainer, layoutParams);
    // With zero width and weight 1, both buttons split the row equally around the 1 px divider.
    // The same params object is used for both.
    buttonParams = new LinearLayout.LayoutParams(
        0, RelativeLayout.LayoutParams.MATCH_PARENT, 1f
    );

    buttonContainer.addView(closeButton, buttonParams);

    View buttonDivider = new View(this);
    buttonDivider.setId(2131296789);
    buttonDivider.setBackgroundResource(2131231199);
    buttonContainer.addView(buttonDivider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

    buttonContainer.addView(actionButton, buttonParams);
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(0, 2130771990);
  }

  /**
   * The stats record runs for every click, including clicks on views that match neither branch.
   */
  @Override public void onClick(View v) {
    StatsReporter.record(20971521L);
    // Closing logs event 3 and finishes without recording an ad click.
    if (v == closeButton) {
      EventLogger.getInstance(this).logEvent("POP_AD", 3);
      finish();
    } else if (v == adImage|| v == actionButton) {
      AdStatistics.getInstance().recordClick(adInfo);
      this.adInfo.setSrcPosition(-5);
      int type = adInfo.getType();
      switch (type) {
        case 2: // special subject.
          Intent it2 = new Intent(PopAdsActivity.this, SpecialSubDetailNewActivity.class);
          it2.putExtra("SUBJECT_ID", adInfo.getSubjectId());
          it2.putExtra("EXTRA_SUBJECT_TYPE", 1);
          it2.putExtra("title", adInfo.getSubjectName());
          it2.putExtra("EXTRA_PUSHINFO", adInfo.getAnalysisInfo());
          it2.putExtra("SUBJECT_LIST_POSITION", -2);
          startActivity(it2);
          break;
        case 3:
          AdsLauncher launcher = AdsLauncher.getInstance(PopAdsActivity.this);
          launcher.launch(adInfo);
          break;
        case 6: // h5.
          Intent it5 = new Intent(PopAdsActivity.this, ActionWebPageActivity.class);
          it5.putExtra("ACTION_URL", adInfo.getClickURL());
          it5.putExtra("ACTION_FROM", 2);
          it5.putExtra("ACTION_NAME", adInfo.getPageName());
          it5.putExtra("ACTION_ID", adInfo.getActivityId());
          it5.putExtra("EXTRA_PUSH_INFO", adInfo.getAnalysisInfo());
          startActivity(it5);
          break;
        case 8:
          AdsLauncher.getInstance(PopAdsActivity.this)
              .openWebPage(adInfo.getClickURL(), adInfo.getPageName(), adInfo.getOpenBrowserType(), 4,
                  adInfo.getAnalysisInfo());
          break;
        // The ad's fields are copied into the launch info before dispatch, with the ad id passed
        // as text. A null launch info skips dispatch entirely.
        case 10: // invoke launch api.
          final LaunchBaseInfo launchInfo = adInfo.getLaunchInfo();
          if (launchInfo != null) {
            adInfo.adsInfoCopy(launchInfo);
            ActionDispatcher.getInstance().dispatch(launchInfo, PopAdsActivity.this,
                10, "" + adInfo.getId());
          }
          break;
      }
      EventLogger.getInstance(this).logEvent("POP_AD", 2);
      finish();
    }
  }

  /**
   * Fallback for platforms without finish-on-touch-outside, gated on animations in the same way as
   * onCreate.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (isAnimationEnabled() && !DeviceUtils.supportsFinishOnTouchOutside() && isOutsideWindow(this, event)) {
        finish();
        return true;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override protected boolean allowsTranslucentStatus() {
    return false;
  }
}
