/*
 * Polls the foreground package every POLL_INTERVAL on a dedicated HandlerThread, reading it from
 * the task list before API 21, from usage events on 22 and up, and otherwise from the process
 * list. Each change updates sCurrentTopPkg, then on the main thread hides the float window of the
 * package left and shows the one of the package opened. The custom-push check runs on the watch
 * thread. Float windows are added through initNewFloatWindow and all taken down when the service
 * is destroyed.
 */
package com.priravan.market.app;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.CustomPushManager;
import com.priravan.market.gameassistant.FloatWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches which app is in the foreground. When it changes, the custom pushes for the app left and
 * the app opened are checked (CustomPushManager), and the game-assistant float window of a game is
 * shown while that game is on top and hidden otherwise.
 */
public class RecentGameService extends Service {
    /**
     * Also sizes the usage-event lookback: 10 × 2000 ms gives the last 20 seconds.
     */
    private static final long POLL_INTERVAL = 2000;

    /** Package of the app currently in the foreground ("" until known). */
    public static volatile String sCurrentTopPkg = "";

    /**
     * True when the foreground app cannot be read from the process list (Android 5.0 only lists the
     * caller's own processes there) and usage access is needed instead.
     */
    public static volatile boolean notUseState;

    private Handler mHandler;
    private HandlerThread mWatchThread;
    private Handler mWatchHandler;
    /**
     * Touched only inside runnables posted to mHandler, so only the main thread reads or changes
     * this unsynchronized map.
     */
    private final Map<String, FloatWindowManager> mFloatWindows = new HashMap<String, FloatWindowManager>();

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            // A null result (foreground unreadable) never counts as a change, so the last known
            // package stays in force.
            String top = readTopPackage();
            if (top != null && !top.equals(sCurrentTopPkg)) {
                onTopPackageChanged(sCurrentTopPkg, top);
            }
            // Reposts itself, so polling continues until onDestroy removes it.
            mWatchHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        mWatchThread = new HandlerThread("RecentGameWatch");
        mWatchThread.start();
        mWatchHandler = new Handler(mWatchThread.getLooper());
        // The first read runs at once; the first change reported has "" as the package left.
        mWatchHandler.post(mPoll);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the platform recreates the service after a kill and onCreate starts polling
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Polling stops before the looper quits; the windows are hidden on the main thread because
        // only that thread touches the map.
        mWatchHandler.removeCallbacks(mPoll);
        mWatchThread.quit();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FloatWindowManager window : mFloatWindows.values()) {
                    window.hide();
                }
                mFloatWindows.clear();
            }
        });
        super.onDestroy();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** Thread id of the main thread (on Android equal to the process id), compared with Process.myTid(). */
    public int getUIThreadId() {
        return Process.myPid();
    }

    /** Package of the game (third-party app) on top. */
    public String getThirdPkgName() {
        return sCurrentTopPkg;
    }

    /** Creates the float window of the game, shown at once when the game is on top. */
    public void initNewFloatWindow(final String pkgName, String url, final int showTab) {
        LogUtils.d("initNewFloatWindow " + pkgName + " " + url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A window already kept for this package is hidden before being replaced, so it
                // cannot stay on screen unreferenced.
                FloatWindowManager old = mFloatWindows.remove(pkgName);
                if (old != null) {
                    old.hide();
                }
                FloatWindowManager window = new FloatWindowManager(RecentGameService.this, pkgName, showTab);
                mFloatWindows.put(pkgName, window);
                // If the game is not on top now, the window waits until a poll sees the game come
                // to the front.
                if (pkgName.equals(sCurrentTopPkg)) {
                    window.show();
                }
            }
        });
    }

    public void hideFloatWindow(final String pkgName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager window = mFloatWindows.get(pkgName);
                if (window != null) {
                    window.hide();
                }
            }
        });
    }

    private void onTopPackageChanged(final String exitPkg, final String launchPkg) {
        // Updated before posting so the next poll compares against the new package; the posted
        // runnable works on the captured pair.
        sCurrentTopPkg = launchPkg;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager left = mFloatWindows.get(exitPkg);
                if (left != null) {
                    left.hide();
                }
                FloatWindowManager opened = mFloatWindows.get(launchPkg);
                if (opened != null) {
                    opened.show();
                }
            }
        });
        // Runs on the watch thread, and is skipped when the market itself comes to the front.
        if (!launchPkg.equals(getPackageName())) {
            CustomPushManager.getInstance(getApplicationContext()).checkAndShowPush(this, exitPkg, launchPkg);
        }
    }

    private String readTopPackage() {
        // Below API 21 the top task's activity gives the foreground package directly.
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null ? null
                    : tasks.get(0).topActivity.getPackageName();
        }
        // API 21 skips usage events and goes straight to the process list; from 22 up the process
        // list is only a fallback when no event is found.
        if (Build.VERSION.SDK_INT >= 22) {
            String pkg = readFromUsageEvents();
            if (pkg != null) {
                return pkg;
            }
        }
        return readFromProcesses();
    }

    private String readFromUsageEvents() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // The last MOVE_TO_FOREGROUND event wins: for A then B moved to the front, B is returned;
        // no such event gives null.
        UsageEvents events = usm.queryEvents(now - 10 * POLL_INTERVAL, now);
        String pkg = null;
        // A single Event object is refilled for each event instead of allocating one per event.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                pkg = event.getPackageName();
            }
        }
        return pkg;
    }

    private String readFromProcesses() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        boolean othersListed = false;
        String top = null;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Any process of another uid shows the list is not limited to this app's own
            // processes.
            if (p.uid != Process.myUid()) {
                othersListed = true;
            }
            // The first foreground-importance process with packages supplies its first package.
            if (top == null && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.pkgList != null && p.pkgList.length > 0) {
                top = p.pkgList[0];
            }
        }
        // When only this app's processes are listed, the flag records that usage access is needed
        // and null is returned, so the previous top package stays.
        notUseState = !othersListed;
        return othersListed ? top : null;
    }
}
