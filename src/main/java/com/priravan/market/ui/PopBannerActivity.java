/*
 * Shows a pop-up banner supplied by AppManager, decoding either a static bitmap or an animated
 * Movie cached by icon URL, and sizes the window to the image. A zero or negative timeout gives a
 * corner close button. A positive one gives a skip label plus a countdown that a Timer ticks each
 * second on the UI thread, closing at zero. The activity listens to AppManager so a close reported
 * for the same banner id elsewhere also runs recordClose here. recordClose reads bits of the close
 * flag to decide whether to save banner ids to preferences, remove the banner and notify other
 * listeners.
 */
package com.priravan.market.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.widget.GifImageView;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActionDispatcher;
import unnamed.AdStatistics;
import unnamed.AppPrefs;
import unnamed.DeviceUtils;
import unnamed.DrawableCache;
import unnamed.FormatUtils;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.StatsReporter;

public class PopBannerActivity extends MarketBaseActivity
    implements View.OnClickListener, AppManager.BannerChangeListener {

  private GifImageView imageView;
  private Button countdownButton;
  private TextView skipLabel;
  private Button closeButton;

  private PopBannerInfo popInfo;
  private RelativeLayout.LayoutParams layoutParams;
  private Timer countdownTimer;
  private int countdown;
  private int displayType = -1;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    popInfo = AppManager.getInstance(this).getPopBanner();
    if (popInfo == null || popInfo.getImageData() == null) {
      finish();
      return;
    }

    // Defaults to 4 when the intent has no extra; it is ORed into the stats code on image clicks.
    displayType = this.getIntent().getIntExtra("POP_DISPLAY", 4);

    countdown = popInfo.getTimeout();

    RelativeLayout mainView = new RelativeLayout(this);

    int imageWidth = getDimenSize(2131165535);

    imageView = new GifImageView(this);
    imageView.setId(1);
    imageView.setOnClickListener(this);
    int imageHeight = 0;
    if (popInfo.getImageType() == PopBannerInfo.EImageType.StaticType) {
      Bitmap bitmap = BitmapFactory.decodeByteArray(popInfo.getImageData(), 0, popInfo.getImageData().length);
      if (bitmap == null) {
        finish();
        return;
      }
      float hwRatio = (float) bitmap.getHeight() / bitmap.getWidth();
      imageHeight = (int) (imageWidth * hwRatio);

      Drawable bdrawable = new BitmapDrawable(bitmap);
      imageView.setBackgroundDrawable(bdrawable);
      layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
    } else {
      // Movies are cached by icon URL; on a miss the bytes are decoded and the result is stored,
      // then a null movie still finishes the activity.
      Movie movie = DrawableCache.getMovie(popInfo.getIconUrl());
      if (movie == null) {
        byte[] bbuff = popInfo.getImageData();
        movie = Movie.decodeByteArray(bbuff, 0, bbuff.length);
        DrawableCache.putMovie(popInfo.getIconUrl(), movie);
      }
      if (movie == null) {
        finish();
        return;
      }
      float hwRatio = (float) movie.height() / movie.width();

      imageHeight = (int) (imageWidth * hwRatio);
      imageView.animated = false;
      imageView.setFixedSize(imageWidth, imageHeight);
      imageView.setMovie(movie);
      layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
    }
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    mainView.addView(imageView, layoutParams);

    // A timeout below 1 means no countdown, so only the close button is offered and no Timer is
    // started.
    if (countdown < 1) {
      closeButton = new Button(this);
      closeButton.setBackgroundDrawable(loadDrawable(2131231471));
      closeButton.setOnClickListener(this);
      int closeButtonSize = getDimenOffset(2131165573);
      layoutParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.rightMargin = layoutParams.topMargin = dip2px(5);

      mainView.addView(closeButton, layoutParams);
    } else {
      // The first timer tick fires immediately and decrements the value, so it is raised by one
      // first. With a timeout of 3 it shows 4, then ticks to 3, 2, 1 and closes at 0 about three
      // seconds in.
      countdown++;
      int mTopMargin = dip2px(10);
      skipLabel = new TextView(this);
      skipLabel.setId(3);
      skipLabel.setBackgroundDrawable(loadDrawable(2131231523));
      skipLabel.setText("点击跳过");
      skipLabel.setGravity(Gravity.CENTER);
      skipLabel.setTextColor(loadColor(2131100112));
      skipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(2131166026));
      skipLabel.setPadding(mTopMargin, 0, mTopMargin, 0);
      skipLabel.setOnClickListener(this);

      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.rightMargin = mTopMargin;
      layoutParams.topMargin = mTopMargin;
      layoutParams.leftMargin = mTopMargin / 2;

      mainView.addView(skipLabel, layoutParams);

      countdownButton = new Button(this);
      countdownButton.setBackgroundDrawable(loadDrawable(2131231520));
      countdownButton.setTextColor(loadColor(2131100112));
      countdownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(2131166026));
      countdownButton.setSingleLine(true);
      countdownButton.setText(countdown + "");
      countdownButton.setPadding(mTopMargin, 0, mTopMargin, 0);
      countdownButton.setGravity(Gravity.CENTER);
      layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      // Places the countdown just left of the skip label, which relies on the label's id 3.
      layoutParams.addRule(RelativeLayout.LEFT_OF, skipLabel.getId());
      layoutParams.topMargin = mTopMargin;

      mainView.addView(countdownButton, layoutParams);
    }
    setContentView(mainView);

    // Removed again in onDestroy and in recordClose; the listener lets onPopUpdated react to
    // closes reported by others.
    AppManager.getInstance(this).addPopListener(this);

    getWindow().setBackgroundDrawable(getDrawableRes(2131231640));
    // Unlike the width-only sizing elsewhere, the height is fixed to the scaled image, so overlays
    // must fit inside the image area.
    getWindow().setLayout(imageWidth, imageHeight);

    if (DeviceUtils.supportsFinishOnTouchOutside()) {
      // Disabled so outside taps reach onTouchEvent, which records the close before finishing.
      setFinishOnTouchOutside(false);
    }

    if (countdownButton != null) {
      countdownTimer = new Timer();
      countdownTimer.schedule(new TimerTask() {
        public void run() {
          postToUi(new Runnable() {
            public void run() {
              // The decrement runs on the UI thread via postToUi, so countdown and the button text
              // change only there.
              countdown--;
              if (countdown == 0) {
                recordClose(true);
                finish();
              } else {
                countdownButton.setText(String.valueOf(countdown));
              }
            }
          });
        }
      }, 0, 1000);
    }

    AdStatistics.getInstance().recordShow(popInfo);

    initResources();
  }

  private void initResources() {
    if (popInfo != null && popInfo.getLaunchInfo() != null) {
      OnlineAnalysisManager.reportPush(this,
          "BK_PUSH_WINDOW",
          popInfo.getLaunchInfo().getLaunchId());
    }
  }

  @Override protected void onDestroy() {
    // Also cancelled in finish; the null reset makes the second cancel a no-op.
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
    AppManager.getInstance(this).removePopListener(this);
    super.onDestroy();
  }

  /**
   * Leaving through the parent counts as a user close, the same as the close button.
   */
  @Override protected boolean exitToParent() {
    recordClose(true);
    return super.exitToParent();
  }

  @Override public void onClick(View v) {
    if (v == closeButton || v == skipLabel) {
      recordClose(true);
      finish();
    } else if (v == imageView) {
      // The display type fills the low bits, e.g. type 4 gives 0x2600004.
      StatsReporter.record(0x2600000
          | displayType);

      AdStatistics.getInstance().recordClick(popInfo);
      recordClose(false);
      String bannerId = popInfo.getBannerId();
      // An id made of exactly three separator-delimited parts is reduced to its middle part; any
      // other shape is passed whole.
      if (bannerId.contains(FormatUtils.FIELD_SEPARATOR)) {
        String[] bids = bannerId.split(FormatUtils.FIELD_SEPARATOR);
        if (bids.length == 3) {
          bannerId = bids[1];
        }
      }
      popInfo.adsInfoCopy(popInfo.getLaunchInfo());
      ActionDispatcher.getInstance().dispatch(
          popInfo.getLaunchInfo(),
          this, 5, bannerId);

      // After dispatch the banner closes only when the close flag has bit 4 or bit 16. For
      // example, flag 5 closes it, and flag 1 leaves it open.
      if ((popInfo.getCloseFlg() & 4) == 4
          || (popInfo.getCloseFlg() & 0x10)
          == 16) {
        finish();
      }
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (isOutsideWindow(this, event)) {
        recordClose(true);
        finish();
        return true;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override public void finish() {
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
    super.finish();
    overridePendingTransition(0, 2130771990);
  }

  /**
   * closeButtonClick is true for user dismissals (close, skip, outside tap, countdown end, back)
   * and false for an image click. Ids are saved on a dismissal with bit 1 or a click with bit 4.
   * Removal and notification happen on every dismissal, but on a click only when bit 8 is clear.
   * For example, flag 12 on a click saves the ids and keeps the banner.
   */
  private void recordClose(boolean closeButtonClick) {
    if (popInfo != null) {
      if (closeButtonClick
          && (popInfo.getCloseFlg() & 1)
          == 1
          || (!closeButtonClick && (popInfo.getCloseFlg() & 4)
          == 4)) {
        saveShownPop(popInfo);
      }
      if (closeButtonClick

          || (popInfo.getCloseFlg() & 8)
          != 8) {
        AppManager.getInstance(this).removePopBanner(popInfo);
      }
      if (closeButtonClick
          || (popInfo.getCloseFlg() & 8)
          != 8) {
        // The listener is dropped before notifyPopUpdated is called.
        AppManager.getInstance(this).removePopListener(this);
        AppManager.getInstance(this).notifyPopUpdated(popInfo, closeButtonClick);
      }
    }
  }

  /**
   * Each stored id is wrapped in separators so the contains test matches whole ids only. Every
   * non-check-space banner equal to the shown one in icon URL, type, pop-show value, close flag
   * and end time, and not yet stored, is appended. When the stored string is null, nothing is
   * appended.
   */
  private void saveShownPop(PopBannerInfo popInfo) {
    String ids = AppPrefs.getInstance(this).getPopBannerCloseIds();
    for (PopBannerInfo pop : AppManager.getInstance(this).getPopBanners()) {
      if (pop != null && pop.getBannerType() != PopBannerInfo.EBannerType.CheckSpaceType) {
        if (ids != null
            && !ids.contains(FormatUtils.ID_SEPARATOR + pop.getBannerId() + FormatUtils.ID_SEPARATOR)
            &&

            pop.getIconUrl().equals(popInfo.getIconUrl())
            && pop.getBannerType() == popInfo.getBannerType()
            && pop.getPopShow() == popInfo.getPopShow()
            && pop.getCloseFlg() == popInfo.getCloseFlg()
            && pop.getEndTime() == popInfo.getEndTime()) {
          String[] saveIds = FormatUtils.split(ids, FormatUtils.ID_SEPARATOR);
          // Past 200 entries the string is rebuilt by FormatUtils.join over saveIds with bounds
          // 100 and the array length, and prefixed with a separator so the first id stays wrapped.
          if (saveIds != null && saveIds.length > 200) {
            ids = FormatUtils.ID_SEPARATOR
                + FormatUtils.join(saveIds, FormatUtils.ID_SEPARATOR, 100, saveIds.length);
          }
          ids += pop.getBannerId() + FormatUtils.ID_SEPARATOR;
        }
      }
    }
    AppPrefs.getInstance(this).setPopBannerCloseIds(ids);
  }

  @Override public void onPopUpdated(PopBannerInfo popInfo, boolean closeButtonClick) {
    // Only a notification for this banner's id runs recordClose, and it passes the caller's flag
    // through.
    if (this.popInfo != null && popInfo != null
        && this.popInfo.getBannerId().equals(popInfo.getBannerId())) {
      recordClose(closeButtonClick);
    }
  }

  @Override protected boolean allowsTranslucentStatus() {
    return false;
  }
}
