/*
 * Shows a subscription reminder over the lock screen, with a clock, a description, an icon and a
 * large image taken from intent extras. If it is launched while the screen is on and unlocked, or
 * for an id already recorded as shown, it finishes at once. Otherwise, after one second it
 * disables the keyguard, pulses a wake lock to turn the screen on and starts both image loads. An
 * upward fling restores the keyguard, dispatches the EXTRA_LAUNCH action, reports a tap in the
 * background and closes the page; a ringing call also closes it. The static subscribeId and the
 * handled flag tie together handleIntent, onNewIntent and LockscreenIntentReceiver, which
 * relaunches the page on every screen on or off broadcast.
 */
package com.priravan.market.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.widget.CircleCornerImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.Calendar;

import unnamed.ActionDispatcher;
import unnamed.AppPrefs2;
import unnamed.DrawableCache;
import unnamed.ImageLoader4;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.OnlineAnalysis;
import com.priravan.market.control.PushManager;
import unnamed.ReflectUtil;
import unnamed.StatsReporter;
import unnamed.TaskExecutor2;
import unnamed.TitleUtils;

public class SubcribeAppAlarmRemaindActivity extends MarketBaseActivity implements View.OnClickListener, ImageLoader4.ImageCallback {

    /**
     * A full wake lock that also turns the screen on when acquired; handleIntent uses it only for
     * an immediate acquire-and-release pulse.
     */
    private static final int WAKE_LOCK_TYPE
            = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;

    private GestureDetector gestureDetector;
    /**
     * Accumulated vertical drag passed to TitleUtils.setSlideOffset; zero means no drag has
     * started yet.
     */
    private float slideOffset;

    /**
     * Created in handleIntent and disabled after the one-second delay; the upward fling and
     * onDestroy re-enable it.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    private PhoneStateListener phoneStateListener;

    private LockscreenIntentReceiver screenReceiver;
    private RelativeLayout contentLayout;
    private CircleCornerImageView bigImageView;
    private IconView iconView;

    private TextView dateView;
    private TextView timeView;
    private TextView descView;
    /**
     * The icon and big-image URL strings from the current intent; the image callbacks use equals
     * against these two to pick the target view.
     */
    private Object iconUrl;
    private Object bigImageUrl;
    /**
     * Set once handleIntent gets past the screen check; after that, every later intent returns at
     * the early guard.
     */
    private boolean handled = false;
    /**
     * Static so the static LockscreenIntentReceiver can put it into the relaunch intent; it
     * outlives any single instance.
     */
    private static int subscribeId;

    private View slideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = (RelativeLayout) findViewById2(R.id.subcribe_push_content);
        timeView = (TextView) contentLayout.findViewById(R.id.time_text);
        dateView = (TextView) contentLayout.findViewById(R.id.date_text);
        bigImageView = (CircleCornerImageView) contentLayout.findViewById(R.id.main_desc_image);
        int subjectPortCornerPadding = getDimensionSize(R.dimen.subject_item_port_corner_padding);
        bigImageView.setTopLeftRid(subjectPortCornerPadding);
        bigImageView.setTopRightRid(subjectPortCornerPadding);
        iconView = (IconView) contentLayout.findViewById(R.id.icon_view);
        descView = (TextView) contentLayout.findViewById(R.id.main_desc_text);
        slideView = contentLayout.findViewById(R.id.slide_view);


        // Read before handleIntent(null) so the shown check uses the launching id; it is 0 when
        // the extra is missing.
        subscribeId = getIntent().getIntExtra("EXTRA_SUBCRIBE_ID", 0);

        // Fills the time and date text immediately; clockTicker repeats this every second.
        handleBackKey();
        // Null means the launching intent: the early guard is skipped, and the page finishes if
        // the screen is on and unlocked or this id was already shown.
        handleIntent(null);
        setContentView(contentLayout);
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.e("Tel Ring finished!");
                        finish();
                        break;
                }
            }
        };
        // Registered here and unregistered with LISTEN_NONE in onDestroy; only CALL_STATE_RINGING
        // is acted on, by finishing the page.
        telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        post(clockTicker);
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
                Logger.e("velocityX:" + velocityX + ", velocityY:" + velocityY
                        + ", e1 Y:" + e1.getY() + " , e2 Y:" + e2.getY());
                // An upward swipe is accepted either by speed (vertical velocity dominates and is
                // negative) or by travel (vertical travel dominates and is more than 20 pixels
                // upward). For example, a start y of 500, an end y of 450 and an x change of 10
                // give 50 > 10 and 50 > 20, so it triggers.
                if ((Math.abs(velocityY) > Math.abs(velocityX) && velocityY < 0)
                        || (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()) && (e1.getY() - e2.getY() > 20.f))) {
                    // Once finish has been called, a second fling skips the dispatch and the
                    // report.
                    if (!isFinishing()) {
                        if (keyguardLock != null) {
                            keyguardLock.reenableKeyguard();
                        }
                        try {
                            ActionDispatcher dispatcher = ActionDispatcher.getInstance();
                            // Builds an action from the EXTRA_LAUNCH string and dispatches it with
                            // request code 33. Any exception is logged, so the report and the
                            // finish still run.
                            dispatcher.dispatch(
                                    dispatcher.createAction(getIntent().getStringExtra("EXTRA_LAUNCH")),
                                    SubcribeAppAlarmRemaindActivity.this, 33);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        // The analytics request is sent on TaskExecutor2 rather than on the UI
                        // thread.
                        TaskExecutor2.execute(new Runnable() {
                            @Override
                            public void run() {
                                OnlineAnalysis analysis = new OnlineAnalysis(SubcribeAppAlarmRemaindActivity.this);
                                analysis.setInput("BK_SUBCRIBE_ALARM_TAP", Integer.valueOf(1));
                                analysis.setPath(StatsReporter.getPath());
                                analysis.send();
                            }
                        });
                        SubcribeAppAlarmRemaindActivity.this.finish();
                    }
                    // The fling is never reported as consumed, whichever branch runs.
                    return false;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Logger.e("distanceX:" + distanceX + ",distanceY:" + distanceY);
                // A downward step (negative distanceY) is ignored until a drag has started, and
                // mostly horizontal moves are ignored in any case.
                if ((distanceY < 0 && slideOffset == 0)) {
                    return false;
                }
                if (Math.abs(e1.getY() - e2.getY()) < Math.abs(e1.getX() - e2.getX())) {
                    return false;
                }
                // The first accepted step seeds the offset with distanceY; each later step
                // subtracts distanceY from it.
                if (slideOffset == 0) {
                    slideOffset = distanceY;
                } else {
                    slideOffset -= distanceY;
                }
                TitleUtils.setSlideOffset(slideView, slideOffset);
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs before super.onNewIntent, so getIntent() still returns the previous intent while
        // the checks run.
        handleIntent(intent);
        super.onNewIntent(intent);

    }

    private void handleIntent(Intent intent) {
        // A new intent is dropped if the page is already handled, or if it has no EXTRA_PUSH_ID
        // and repeats the current id (&& binds tighter than ||). For example, with handled false,
        // no push id and id 7 on both sides, it returns.
        if (intent != null && (handled
                || intent.getStringExtra("EXTRA_PUSH_ID") == null
                && subscribeId == intent.getIntExtra("EXTRA_SUBCRIBE_ID", 0))) {
            Logger.e("New Intent return!" + intent.getIntExtra("EXTRA_SUBCRIBE_ID", 0));
            return;
        }
        // The lock test calls KeyguardManager.inKeyguardRestrictedInputMode through ReflectUtil.
        // It applies only before handled is set.
        final KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Leave at once when the screen is on and not locked
        if (!handled && powerManager.isScreenOn() && !((Boolean) ReflectUtil.invoke(boolean.class, KeyguardManager.class,
                "inKeyguardRestrictedInputMode", (Class[])null, keyguardMgr, (Object[])null))) {
            Logger.e("Not KeyguardRestricted Finished!!");
            finish();
            return;
        }
        // Set before the later tests, so their handled terms are always true from here on.
        handled = true;
        if (intent != null) {
            subscribeId = intent.getIntExtra("EXTRA_SUBCRIBE_ID", 0);
        }
        // The preference records ids that were already displayed; on first launch (null intent) a
        // recorded id finishes the page.
        boolean shown = AppPrefs2.getInstance(this).isSubscribeAlarmShow(subscribeId);

        if (intent == null && shown) {
            Logger.e("Page Showed finished!");
            finish();
            return;
        }

        // A new intent replaces the current one only for an id not yet shown and when this page is
        // not already the current activity.
        if (intent != null && handled && !shown
                && !(getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
            Logger.e("New Intent Changed!");
            setIntent(intent);
        }
        // First display of an id: starts the stat ended in onDestroy, records the id so later
        // launches stop at the shown check, and posts a receipt for EXTRA_PUSH_ID.
        if (handled && !shown
                && !(getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
            StatsReporter.startStat(12713984L);
            AppPrefs2.getInstance(this).addSubscribeAlarmShow(subscribeId);
            PushManager.getInstance(this).postReceipt(getIntent().getStringExtra("EXTRA_PUSH_ID"), StatsReporter.getPath());
        }

        // Reads getIntent(), which is the new intent only if setIntent ran above.
        descView.setText(getIntent().getStringExtra("EXTRA_DESC"));
        iconUrl = getIntent().getStringExtra("EXTRA_IMG_ICON");
        bigImageUrl = getIntent().getStringExtra("EXTRA_IMG_BIG");
        // These placeholders stay in place until showDrawable replaces them.
        iconView.setForegroundDrawable(getDrawableRes(R.drawable.cloud_sync2));
        contentLayout.setBackgroundDrawable(getDrawableRes(R.drawable.subcribe_alarm_bg));
        bigImageView.setBackgroundColor(Color.TRANSPARENT);

        // The receiver relaunches this page on screen on or off; onDestroy unregisters the one
        // held in screenReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new LockscreenIntentReceiver();
        keyguardLock = keyguardMgr.newKeyguardLock("market");

        registerReceiver(screenReceiver, filter);

        // After one second, unless the page is finishing: disables the keyguard, acquires and at
        // once releases the wake lock so ACQUIRE_CAUSES_WAKEUP turns the screen on, then starts
        // both loads, which report back through showDrawable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                keyguardLock.disableKeyguard();
                PowerManager.WakeLock wakelock = powerManager.newWakeLock(WAKE_LOCK_TYPE, "market");
                wakelock.acquire();
                wakelock.release();
                ImageLoader4.getInstance(SubcribeAppAlarmRemaindActivity.this).display(iconUrl, SubcribeAppAlarmRemaindActivity.this);
                ImageLoader4.getInstance(SubcribeAppAlarmRemaindActivity.this).display(bigImageUrl, SubcribeAppAlarmRemaindActivity.this);
            }
        }, 1000);
    }

    @Override
    public void onAttachedToWindow() {
        // The flags let the window show over the lock screen, dismiss the keyguard, keep the
        // screen on and hide the status bar. They are added before super runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Formats the time as H:MM, padding only the minute: 9:05 gives minBuffer "5", which becomes
     * "05". The month is MONTH + 1 because Calendar months start at zero.
     */
    private void handleBackKey() {
        Calendar date = Calendar.getInstance();
        String minBuffer = date.get(Calendar.MINUTE) + "";
        timeView.setText(date.get(Calendar.HOUR_OF_DAY) + ":" + (minBuffer.length() > 1 ? minBuffer : "0" + minBuffer));
        dateView.setText((date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日 星期"  + getWeekdayText(date));
    }

    /**
     * Maps DAY_OF_WEEK to the character appended after 星期; Sunday gives 日, and an unknown value
     * gives an empty string.
     */
    private String getWeekdayText(Calendar date) {
        switch (date.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "一";

            case Calendar.TUESDAY:
                return "二";

            case Calendar.WEDNESDAY:
                return "三";

            case Calendar.THURSDAY:
                return "四";

            case Calendar.FRIDAY:
                return "五";

            case Calendar.SATURDAY:
                return "六";

            case Calendar.SUNDAY:
                return "日";

            default:
                return "";
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // No key reaches super.dispatchKeyEvent, so onKeyDown is not reached through this path.
        // Home returns true, and every other key, back included, returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return false;
        } else {
            return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to gestureDetector first; its result is ignored, and super decides the
        // return value.
        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The receiver, the call listener and the keyguard lock are released before
        // super.onDestroy; the stat is closed and uploaded after it.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
        StatsReporter.endStat(12713984L, true);
        StatsReporter.upload();
        StatsReporter.reset();
        handled = false;
    }


    @Override
    public Drawable getErrorDrawable(Object url) {
        return DrawableCache.getDrawable(url);
    }

    @Override
    public Drawable getLoadingDrawable(Object url) {
        // The cache key is the URL's hashCode as a string. The icon URL uses ICON_ITEM_IMAGELOAD
        // and any other URL uses ICON_DEFAULT_IMAGELOAD; the local load is tried first, then the
        // cached URL load, which casts url to String.
        String urlStr = String.valueOf(url.hashCode());

        Drawable defDrawable = ImageLoader4.loadDrawable(this, urlStr, false,
                url.equals(iconUrl) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
        return defDrawable != null ? defDrawable : ImageLoader4.loadUrlDrawableCached(this,
                urlStr, (String)url, false, url.equals(iconUrl) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD
                        : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    @Override
    public boolean needsLoad(Object url) {
        // A null URL never loads; only the two current URLs do.
        return  url == null ? false : url.equals(iconUrl) || url.equals(bigImageUrl);
    }

    @Override
    public void showDrawable(Object url, Drawable des) {
        // A null drawable is ignored. The icon goes to iconView; the big image is used twice,
        // blurred and downscaled (arguments 3 and 8.0f) as the page background and unchanged in
        // bigImageView. It is cast to BitmapDrawable.
        if (des == null) {
            return;
        }
        if (url != null && url.equals(iconUrl)) {
            iconView.setForegroundDrawable(des);
            DrawableCache.putDrawable(url, des);
            DrawableCache.recycleDrawable(des);
        } else if (url != null && url.equals(bigImageUrl)) {
            Bitmap bitmap = ((BitmapDrawable) des).getBitmap();
            contentLayout.setBackgroundDrawable(new BitmapDrawable(ImageUtils.blurDownscale(bitmap, 3, 8.0f)));
            bigImageView.setImageDrawable(des);
            DrawableCache.putDrawable(url, des);
            DrawableCache.recycleDrawable(des);
        }
    }

    /**
     * Refreshes the clock text and reposts itself every 1000 ms.
     */
    Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            handleBackKey();
            postDelayed(this, 1000);
        }
    };

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected boolean allowsTranslucentStatus() {
        return false;
    }

    @Override
    protected boolean exitToParent() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume, camera, power and home are consumed; all other keys return false.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_POWER) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

    /**
     * Brings the reminder page back whenever the screen turns on or off.
     */
    public static class LockscreenIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both screen-on and screen-off broadcasts lead to a relaunch.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                relaunchActivity(context);
            }
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity. The
         * intent carries only the static subscribeId with no push id, so a live, handled instance
         * drops it at the handleIntent guard.
         */
        private void relaunchActivity(Context context) {
            Intent intent = new Intent(context, SubcribeAppAlarmRemaindActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_SUBCRIBE_ID", subscribeId);
            context.startActivity(intent);
        }
    }
}
