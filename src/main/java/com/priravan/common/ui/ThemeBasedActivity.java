/*
 * Overrides the toast helpers so text comes from theme resources and repeats of the same toast are
 * throttled, and adds theme-aware resource lookups. Each getTheme* method passes the id and a type
 * name to the subclass's getResourceId. A nonzero result is read from getThemeResources(), while 0
 * falls back to the activity's own resources. Toasts keep BaseActivity's thread check, posting to
 * its handler from other threads, and all of them end in showToastThrottled.
 */
package com.priravan.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import unnamed.StringUtils;

/**
 * Activity that resolves strings, drawables, colors and dimensions from theme resources,
 * falling back to the application's own resources.
 */
public abstract class ThemeBasedActivity extends BaseActivity {

  /**
   * Static, so the throttle is shared by every instance in the process: one activity's toast can
   * suppress the same text in another.
   */
  private static long lastToastTime;
  public static String lastToastText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void showToast(final int resId, final int duration) {
    if (android.os.Process.myTid() == getThreadId()) {
      showToastThrottled(this, getThemeString(resId), duration);
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          // The theme string is resolved inside the Runnable, on the handler's thread, not by the
          // caller.
          showToastThrottled(ThemeBasedActivity.this, getThemeString(resId), duration);
        }
      });
    }
  }

  @Override
  public void showToast(final CharSequence text, final int duration) {
    if (android.os.Process.myTid() == getThreadId()) {
      showToastThrottled(this, text, duration);
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          showToastThrottled(ThemeBasedActivity.this, text, duration);
        }
      });
    }
  }

  @Override
  public void showFormattedToast(final int resId, final int duration,
      final Object... args) {
    final CharSequence text = getThemeString(resId, args);
    if (android.os.Process.myTid() == getThreadId()) {
      showToastThrottled(this, text, duration);
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          showToastThrottled(ThemeBasedActivity.this, text, duration);
        }
      });
    }
  }

  // The same text is not shown again within 2 seconds
  private void showToastThrottled(Context context, CharSequence text, int duration) {
    // Empty or null text and a null context show nothing and leave the throttle state as it was.
    // Otherwise the toast appears when more than 2000 ms passed since the last one shown, or when
    // StringUtils.compare of the previous and new text is not 0. So the same text 1500 ms later is
    // dropped, while 2500 ms later it shows. Exceptions from show are swallowed and the state is
    // still updated.
    if (TextUtils.isEmpty(text) || context == null) {
      return;
    }
    long now = System.currentTimeMillis();
    if (now - lastToastTime > 2000 || StringUtils.compare(lastToastText, text.toString()) != 0) {
      lastToastTime = now;
      Toast toast = Toast.makeText(context, text, duration);
      try {
        toast.show();
      } catch (Throwable e) {}
      lastToastTime = now;
      lastToastText = text.toString();
    }
  }

  @Override
  public int dpToPx(float dp) {
    return dpToPx(this, dp);
  }

  public String getThemeString(int resId) {
    int id = getResourceId(resId, "string");
    if (id != 0) {
      return getThemeResources().getString(id);
    } else {
      return getString(resId);
    }
  }

  public String getThemeString(int resId, Object... args) {
    int id = getResourceId(resId, "string");
    if (id != 0) {
      return getThemeResources().getString(id, args);
    } else {
      return getString(resId, args);
    }
  }

  public Drawable getThemeDrawable(int resId) {
    int id = getResourceId(resId, "drawable");
    if (id != 0) {
      return getThemeResources().getDrawable(id);
    } else {
      return getDrawableRes(resId);
    }
  }

  public int getThemeColor(int resId) {
    int id = getResourceId(resId, "color");
    if (id != 0) {
      return getThemeResources().getColor(id);
    } else {
      return getColorRes(resId);
    }
  }

  public ColorStateList getThemeColorStateList(int resId) {
    int id = getResourceId(resId, "color");
    if (id != 0) {
      return getThemeResources().getColorStateList(id);
    } else {
      return getResources().getColorStateList(resId);
    }
  }

  public int getThemeDimenPixelSize(int resId) {
    int id = getResourceId(resId, "dimen");
    if (id != 0) {
      return getThemeResources().getDimensionPixelSize(id);
    } else {
      return getDimenPixelSize(resId);
    }
  }

  public abstract Resources getThemeResources();

  public abstract int getResourceId(int resid, String type);
}
