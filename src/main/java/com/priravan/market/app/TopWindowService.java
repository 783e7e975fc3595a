/*
 * Reads the current custom push from CustomPushManager on each start command and, if it is a
 * CustomPushInfo, adds or updates one TextView overlay window at the top of the screen. One
 * dismiss runnable posted on that view removes the window and stops the service, whether the timer
 * fires or the bar is tapped; onDestroy removes a window still attached. Repeated starts reuse the
 * view, change its text and restart the timer.
 */
package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.CustomPushManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.CustomPushBaseInfo;
import com.priravan.market.model.CustomPushInfo;

/**
 * Shows the current custom push (CustomPushManager's result) as a bar on top of whatever app is
 * open; a tap opens its target, and the bar goes away after the push's dismiss time (5 s when it
 * has none).
 */
public class TopWindowService extends Service implements View.OnClickListener {
    /**
     * Used when the push's dismiss time is zero or negative; the value is in seconds and is
     * multiplied by 1000 when posted.
     */
    private static final long DEFAULT_DISMISS_SECONDS = 5;

    private WindowManager mWindowManager;
    private TextView mView;
    private CustomPushInfo mPushInfo;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CustomPushBaseInfo result = CustomPushManager.getInstance(this).getmCustomPushResult().get();
        // Anything other than a CustomPushInfo, null included, ends this start without showing a
        // window.
        if (!(result instanceof CustomPushInfo)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mPushInfo = (CustomPushInfo) result;
        show();
        return START_NOT_STICKY;
    }

    private void show() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        }
        // Remembers whether the view is already attached, so a second start only changes text and
        // timer instead of adding a second window.
        boolean added = mView != null;
        if (mView == null) {
            mView = new TextView(this);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mView.setPadding(padding, padding, padding, padding);
            mView.setBackgroundColor(0xEE333333);
            mView.setTextColor(Color.WHITE);
            mView.setOnClickListener(this);
        }
        mView.setText(mPushInfo.getPushText());
        if (!added) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // From API 26 an overlay must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_SYSTEM_ALERT.
            lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            lp.format = PixelFormat.TRANSLUCENT;
            // Not focusable, so key input still goes to the app underneath.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.gravity = Gravity.TOP;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            try {
                mWindowManager.addView(mView, lp);
            } catch (RuntimeException e) {
                // Drawing over other apps is not permitted.
                LogUtils.e(e);
                // Clearing mView keeps dismiss and onDestroy from removing a window that was never
                // added.
                mView = null;
                stopSelf();
                return;
            }
        }
        // Drops a timer left from an earlier push before posting the new one. Example: dismiss
        // time 0 gives 5 * 1000 = 5000 ms; dismiss time 8 gives 8000 ms.
        mView.removeCallbacks(mDismissRunnable);
        long seconds = mPushInfo.getmDismissTime() > 0 ? mPushInfo.getmDismissTime() : DEFAULT_DISMISS_SECONDS;
        mView.postDelayed(mDismissRunnable, seconds * 1000);
    }

    @Override
    public void onClick(View v) {
        if (mPushInfo != null && mPushInfo.getLaunchInfo() != null) {
            LaunchManager.getInstance().launch(mPushInfo.getLaunchInfo(), getApplicationContext(),
                    LaunchManager.LAUNCH_FROM_TYPE_PUSH);
        }
        // A tap closes the bar whether or not a launch target was present.
        dismiss();
    }

    private void dismiss() {
        // With mView already null the window is left alone, but the service is still stopped.
        if (mView != null) {
            mView.removeCallbacks(mDismissRunnable);
            try {
                mWindowManager.removeView(mView);
            } catch (RuntimeException e) {
                LogUtils.e(e);
            }
            mView = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Covers the service being destroyed before the timer fires, so the overlay window is not
        // left attached.
        if (mView != null) {
            mView.removeCallbacks(mDismissRunnable);
            try {
                mWindowManager.removeView(mView);
            } catch (RuntimeException e) {
                LogUtils.e(e);
            }
            mView = null;
        }
        super.onDestroy();
    }
}
