/*
 * Lets any thread drive UI work from one base activity. It records the thread id seen in onCreate
 * and onNewIntent. Each toast, dialog and adapter helper acts at once when called on that thread,
 * or otherwise posts a Runnable to a Handler created with the activity. Messages from
 * sendEmptyMessage2 and sendMessage return through that Handler to the subclass's handleMessage2.
 * It also offers touch hit-testing, dp-to-pixel conversion, resource lookups and an inflater that
 * is retried if it failed.
 */
package com.priravan.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Logger;

public abstract class BaseActivity extends Activity {

  private LayoutInflater inflater;
  /**
   * Created during field initialization with no Looper argument, so it binds to the Looper of the
   * thread constructing the activity; every post and message below is delivered there and
   * forwarded to handleMessage2.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      handleMessage2(msg);
    }
  };

  /**
   * Kernel thread id from Process.myTid that the helpers compare against; until onCreate sets it,
   * calls take the posting branch.
   */
  private int threadId;

  public int getThreadId() {
    return threadId;
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    threadId = android.os.Process.myTid();
    super.onCreate(savedInstanceState);

    initInflater();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Refreshed here too, so the recorded id follows the thread delivering the latest lifecycle
    // callback.
    threadId = android.os.Process.myTid();
    super.onNewIntent(intent);
  }

  /**
   * Any Throwable from LayoutInflater.from leaves the field null, and the return value tells
   * inflateView whether a retry is needed.
   */
  private boolean initInflater() {
    try {
      inflater = LayoutInflater.from(this);
    } catch (Throwable ex) {
      inflater = null;
    }
    return inflater != null;
  }

  public boolean post2(Runnable r) {
    return handler.post(r);
  }

  public boolean postDelayed2(Runnable r, long delay) {
    return handler.postDelayed(r, delay);
  }

  public void sendEmptyMessage2(int what) {
    handler.sendEmptyMessage(what);
  }

  public void sendMessage(int what, Object obj) {
    Message msg = handler.obtainMessage(what, obj);
    msg.sendToTarget();
  }

  public void removeCallbacks(Runnable callback) {
    handler.removeCallbacks(callback);
  }

  protected abstract void handleMessage2(Message msg);

  /**
   * Same-thread calls show the Toast directly; from any other thread the identical call is wrapped
   * in a Runnable and posted. The other show, dismiss and notify helpers follow this pattern.
   */
  public void showToast(final int resId, final int duration) {
    if (android.os.Process.myTid() == threadId) {
      Toast.makeText(getBaseContext(), resId, duration).show();
    } else {
      post2(new Runnable() {

        @Override
        public void run() {
          Toast.makeText(getBaseContext(), resId, duration).show();
        }
      });
    }
  }

  public void showToast(final CharSequence text, final int duration) {
    if (android.os.Process.myTid() == threadId) {
      Toast.makeText(getBaseContext(), text, duration).show();
    } else {
      post2(new Runnable() {

        @Override
        public void run() {
          Toast.makeText(getBaseContext(), text, duration).show();
        }
      });
    }
  }

  public void showFormattedToast(final int resId, final int duration, final Object... args) {
    // Formatted on the calling thread before the check, so only creating the Toast is deferred.
    final CharSequence text = getString(resId, args);
    if (android.os.Process.myTid() == threadId) {
      Toast.makeText(getBaseContext(), text, duration).show();
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(getBaseContext(), text, duration).show();
        }
      });
    }
  }

  /**
   * Does nothing once the activity is finishing, and exceptions from showDialog are logged through
   * Logger rather than thrown. The finishing check is repeated inside the Runnable because the
   * state can change before it runs.
   */
  public void showManagedDialog(final int id) {
    if (android.os.Process.myTid() == threadId) {
      if (!isFinishing()) {
        try {
          showDialog(id);
        } catch (IllegalArgumentException e) {
          Logger.log(e);
        } catch (Exception e) {
          Logger.log(e);
        }
      }
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          if (!isFinishing()) {
            try {
              showDialog(id);
            } catch (IllegalArgumentException e) {
              Logger.log(e);
            } catch (Exception e) {
              Logger.log(e);
            }
          }
        }
      });
    }
  }

  public void showDialogWindow(final Dialog dialog) {
    if (android.os.Process.myTid() == threadId) {
      dialog.show();
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          dialog.show();
        }
      });
    }
  }

  public void dismissManagedDialog(final int id) {
    if (android.os.Process.myTid() == threadId) {
      if (!isFinishing()) {
        try {
          dismissDialog(id);
        } catch (IllegalArgumentException e) {
          Logger.log(e);
        } catch (Exception e) {
          Logger.log(e);
        }
      }
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          if (!isFinishing()) {
            try {
              dismissDialog(id);
            } catch (IllegalArgumentException e) {
              Logger.log(e);
            } catch (Exception e) {
              Logger.log(e);
            }
          }
        }
      });
    }
  }

  public void dismissDialogWindow(final Dialog dialog) {
    if (android.os.Process.myTid() == threadId) {
      dialog.dismiss();
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          dialog.dismiss();
        }
      });
    }
  }

  public void notifyAdapterChanged(final BaseAdapter adapter) {
    if (adapter == null) {
      return;
    }
    if (android.os.Process.myTid() == threadId) {
      adapter.notifyDataSetChanged();
    } else {
      post2(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY.
   */
  public boolean canHandleIntent(Intent intent) {
    return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
  }

  /**
   * Compares the event's x and y, used as given, with the view's on-screen rectangle, left and top
   * inclusive, right and bottom exclusive: for a 50x40 view at (100, 200), x in [100, 150) and y
   * in [200, 240) count as inside. A null view or event yields false.
   */
  public static boolean isTouchInView(View view, MotionEvent ev) {
    if (view == null || ev == null) {
      return false;
    }
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int left = location[0];
    int right = location[0] + view.getWidth();
    int top = location[1];
    int bottom = location[1] + view.getHeight();
    return (ev.getX() >= left && ev.getX() < right && ev.getY() >= top
        && ev.getY() < bottom);
  }

  /**
   * Stores the same hit test in touchInview, which must be non-null when view and ev are, and
   * returns a copy of ev shifted by the view's screen offset: with the view at (100, 200), (120,
   * 230) becomes (20, 30). The copy comes from MotionEvent.obtain, so the caller owns it.
   */
  public static MotionEvent translateTouchToView(View view, MotionEvent ev,
      AtomicBoolean touchInview) {
    if (view == null || ev == null) {
      return null;
    }
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int left = location[0];
    int right = location[0] + view.getWidth();
    int top = location[1];
    int bottom = location[1] + view.getHeight();
    touchInview.set(ev.getX() >= left && ev.getX() < right && ev.getY() >= top
        && ev.getY() < bottom);

    MotionEvent event = MotionEvent.obtain(ev);
    event.offsetLocation(-left, -top);

    return event;
  }

  public int dpToPx(float dp) {
    return dpToPx(this, dp);
  }

  public Drawable getDrawableRes(int resId) {
    return getResources().getDrawable(resId);
  }

  public int getColorRes(int resId) {
    return getResources().getColor(resId);
  }

  public int getDimenPixelSize(int resId) {
    return getResources().getDimensionPixelSize(resId);
  }

  public View inflateView(int resId) {
    return inflateView(resId, null, false);
  }

  public View inflateView(int resId, ViewGroup root, boolean attachToRoot) {
    // Retries creating the inflater if the earlier attempt failed, and returns null when it still
    // cannot.
    if (inflater == null && !initInflater()) {
      return null;
    }
    return inflater.inflate(resId, root, attachToRoot);
  }

  public static int dpToPx(Context c, float dp) {
    // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
    // px.
    return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
  }

}
