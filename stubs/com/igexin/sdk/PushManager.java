// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: it starts nothing and receives no push.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Would start the push service; the stand-in connects to nothing. */
    public void initialize(Context context, Class<?> userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
    }

    /** Called by reflection; no push can arrive, so there is no activity to register. */
    public void registerPushActivity(Context context, Class<?> activityClass) {
    }

    /** No push arrives at any time, so every silent window is already in force. */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        return true;
    }
}
