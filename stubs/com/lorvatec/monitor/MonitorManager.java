// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor;

import android.app.Activity;
import android.content.Context;

import com.lorvatec.monitor.imp.EGUser;
import com.lorvatec.monitor.manager.PushInfoManager;

import java.util.Map;

/** The monitor itself; the stand-in is never enabled and records nothing. */
public class MonitorManager {
    public Context context;

    public static class Holder {
        private static final MonitorManager INSTANCE = new MonitorManager();

        public static MonitorManager getInstance() {
            return INSTANCE;
        }
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

    public void init(Context context, String appKey, String status) {
        this.context = context;
    }

    public void onCreate(Activity activity, PushInfoManager.PushListener listener) {
    }

    public void onEvent(Context context, String eventId, Map<String, Object> params) {
    }

    public void onPageStart(Context context, String pageName) {
    }

    public void onPageEnd(Context context, String pageId, String name, Map<String, Object> params) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onProfileSignOn(Context context, EGUser user) {
    }

    public void onProfileSignUpdate(Context context, EGUser user) {
    }

    public void onProfileSignOff(Context context) {
    }
}
