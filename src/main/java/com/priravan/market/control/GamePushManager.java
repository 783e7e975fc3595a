/*
 * Runs the game push heartbeat and schedules subscription reminder alarms. A process-wide
 * singleton keeps one repeating wake-up alarm that starts GamePushService with OPT_TYPE 1.
 * startHeartbeatRequest sends the push request, passes the results to the registered listener and
 * re-arms that alarm, while shutdownHeartbeat cancels it. A flag persisted in DataPref records
 * whether the alarm is armed, and startIfNeeded reads it. Stored reminders, kept as a JSON array,
 * are loaded at construction; each pending one gets a one-shot exact alarm whose PendingIntent is
 * kept by id, so updateSubcribeAlarmInfo can cancel and replace it.
 */
package com.priravan.market.control;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.SparseArray;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.GamePushService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketService;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.FollowAppPushInfo;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.net.protocol.GameReqPushProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.ReceiptGamePushProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubcribeAppAlarmRemaindActivity;
import com.priravan.market.ui.holder.SubscribeActionAppHolder.SubcribeAlarmInfo;
import com.priravan.market.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GamePushManager {
    /**
     * 默认的推送请求的心跳间隔(10分钟)
     */
    public static final long DEFAULT_INTERVAL = 10 * 60 * 1000;

    private Context mContext;

    private DataPref mDataPref;

    private static GamePushManager mInstance;

    private PendingIntent mHeartbeatIntent;

    private OnGamePushReceivedListener mPushReceivedListener;

    /**
     * Reminders that have an alarm registered, keyed by subscription id; written only in
     * getAndStoreSubcribeAlarm.
     */
    private SparseArray<SubcribeAlarmInfo> alarmInfos = new SparseArray<SubcribeAlarmInfo>();

    /**
     * PendingIntent of each registered reminder alarm, keyed by subscription id, so
     * updateSubcribeAlarmInfo can cancel it before re-registering or dropping the reminder.
     */
    private SparseArray<PendingIntent> alarmIntents = new SparseArray<PendingIntent>();
    // 订阅提醒PendingIntent的请求码，每次递增
    private int alarmPendingIntentId = 0x3FFFF;

    /**
     * Synchronized so that concurrent first calls build a single instance; later callers' context
     * arguments are ignored, and the first one is kept.
     */
    public static synchronized GamePushManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GamePushManager(context);
        }

        return mInstance;
    }

    private GamePushManager(Context context) {
        mContext = context;
        mDataPref = DataPref.getInstance(context);
        // Clearing the persisted flag on construction lets startIfNeeded start the service once
        // for each new instance, even if the flag was left true earlier.
        mDataPref.setHeartbeatAlarmRunning(false);
        Intent intent = new Intent(mContext, GamePushService.class);
        intent.putExtra("OPT_TYPE", 1);
        // The same PendingIntent, request code 0, is passed to both setRepeating and cancel, so a
        // cancel matches the alarm registered before it.
        mHeartbeatIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        initSubcribeAlarmInfo();
    }

    public void setOnGamePushReceivedListener(OnGamePushReceivedListener listener) {
        mPushReceivedListener = listener;
    }
    /**
     * 创建定时器
     */
    public void initSubcribeAlarmInfo() {
        try {
            JSONArray list = new JSONArray(DataPrefBranch.getInstance(mContext).getReqPushSubcribeAlarm());

            // Walks backwards so that deleting position index only shifts entries already visited;
            // with three entries and a bad one at 1, entry 2 moves to 1 after it was handled.
            for (int index = list.length()-1; index >= 0; index--) {
                JSONArray item = list.optJSONArray(index);

                if (item != null) {
                    SubcribeAlarmInfo subcribe = new SubcribeAlarmInfo(item);

                    // Reminders already shown or past their stop stamp get no alarm but stay in
                    // the list; only entries that are not arrays are removed.
                    if (DataPrefBranch.getInstance(mContext).isSubcribeAlarmShow(subcribe.getId())) {
                        LogUtils.e("GamePushManager: showed!");
                    } else if (subcribe.getStopStamp() < LoginProtocol.currentServerTMS()) {
                        LogUtils.e("GamePushManager: timestamp " + subcribe.getStopStamp()
                                + "<" + LoginProtocol.currentServerTMS());
                    } else {
                        getAndStoreSubcribeAlarm(subcribe);
                    }

                } else {
                    CommonUtils.jsonArrayDeletePos(index, list);
                }
            }

            // Writes back the pruned list; any exception, such as unparseable stored JSON, is
            // logged and skips this write, while alarms registered before the failure stay armed.
            DataPrefBranch.getInstance(mContext).setReqPushSubcribeAlarm(list);

        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 如果需要，则启动心跳
     */
    public void startIfNeeded() {
        // Only when the persisted flag says no alarm is armed is the service asked to run a push
        // (OPT_TYPE 1).
        if (!mDataPref.isHeartbeatAlarmRunning()) {
            Intent intent = new Intent(mContext, GamePushService.class);
            intent.putExtra("OPT_TYPE", 1);

            CommonUtils.startService(intent,mContext);
        }
    }


    /**
     * 如果需要，则停止PUSH
     */
    public void stopIfNeeded() {
        String[] newServerIds = DataPref.getInstance(mContext).getNewServerIds();
        // Stops only when there is no logged-in user and no pending new-server id; a null array
        // and an empty one both count as none.
        if (!isLoggedIn() && (newServerIds == null || newServerIds.length <= 0)) {
            stop();
        }
    }

    /**
     * 终止心跳服务 @see {@link #stopIfNeeded()}
     */
    public void stop() {
        Intent intent = new Intent(mContext, GamePushService.class);
        intent.putExtra("OPT_TYPE", 2);
        CommonUtils.startService(intent,mContext);
    }

    /**
     * 是否已经登录
     *
     * @return
     */
    private boolean isLoggedIn() {
        return !mDataPref.userNameIsEmpty();
    }

    /**
     * Synchronized so two heartbeats on this instance never send requests at the same time.
     * Returns false only when the network is disabled or no push is wanted; otherwise it returns
     * true and re-arms the alarm whatever the request result.
     */
    public synchronized boolean startHeartbeatRequest() {
        // 如果网络不可用，则不启动push
        if (MarketApplication.isNetworkDisabled()) {
            LogUtils.w("The network is disabled! ignore start push.");
            return false;
        }

        String[] newServerIds = DataPref.getInstance(mContext).getNewServerIds();

        // 如果PUSH不应该启动的话，则不启动
        if (!isLoggedIn() && (newServerIds == null || newServerIds.length <= 0) && !MarketBaseActivity.hasUILaunched()) {
            return false;
        }

        ArrayList<GiftPushInfo> gifts = new ArrayList<GiftPushInfo>();
        ArrayList<NewServerPushInfo> servers = new ArrayList<NewServerPushInfo>();
        List<String> serverIds = null;
        if (newServerIds != null) {
            // serverIds stays null when no ids are stored, and that null is what the protocol
            // receives as input.
            serverIds = Arrays.asList(newServerIds);
        }
        ArrayList<FollowAppPushInfo> apps = new ArrayList<FollowAppPushInfo>();
        GameReqPushProtocol protocol = new GameReqPushProtocol(mContext);
        protocol.setInput(serverIds);
        protocol.setOutput(gifts, servers, apps);
        // The protocol fills the three lists; its return value is compared with 200 to decide
        // whether to notify the listener.
        int result = protocol.request();
        // When the clear flag is set, each returned new-server id is removed from storage, so
        // later requests no longer send it; this runs even if the result was not 200.
        if ((mDataPref.isClearAllPushNewServerIds())
                && servers.size() > 0) {
            for (NewServerPushInfo item : servers) {
                mDataPref.removeNewServerId(String.valueOf(item.getNewServerId()));
            }
        }
        // 加入状态处理逻辑。避免监听器空指针错误
        if (result == 200 && mPushReceivedListener != null) {
            mPushReceivedListener.onGamePushReceived(gifts, servers, apps);
        }

        // 如果启动成功，则注册心跳
        registerHeartbeatAlarm();

        return true;
    }

    public void stopHeartbeatRequest() {
        shutdownHeartbeat();
    }

    /**
     * 注册心跳
     */
    private void registerHeartbeatAlarm() {
        // 避免引用为空时导致crash
        if (mContext == null) {
            return;
        }

        // An interval of zero or less leaves any existing alarm and the running flag untouched.
        long interval = DataPref.getInstance(mContext).getGameHeartbeatInterval();
        if (interval > 0) {
            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // 取消原来的心跳alarm
            alarmMgr.cancel(mHeartbeatIntent);
            // 注册重复执行的心跳alarm
            long firstTime = System.currentTimeMillis() + interval;
            // The first run is one interval after now; with an interval of 600000 ms it fires in
            // ten minutes and every ten minutes after, waking the device.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, mHeartbeatIntent);
            mDataPref.setHeartbeatAlarmRunning(true);
        }
    }

    /**
     * 释放心跳所占用的资源
     */
    public void shutdownHeartbeat() {
        if (mContext == null) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling with the PendingIntent built in the constructor removes the alarm set in
        // registerHeartbeatAlarm.
        alarmMgr.cancel(mHeartbeatIntent);
        mDataPref.setHeartbeatAlarmRunning(false);
    }

    /**
     * 当网络链接改变的时候
     */
    public void preparePushOnNetChange() {
        // Does nothing until the UI has been launched.
        if (!MarketBaseActivity.hasUILaunched() || mContext == null)
            return;

            // 立即开始一次push请求
        try {
            // Any Throwable from starting the service is caught and dropped.
            Intent i = new Intent(mContext, GamePushService.class);
            i.putExtra("OPT_TYPE", 1);
            CommonUtils.startService(i,mContext);
        } catch (Throwable e) {
        }
    }

    /**
     * 保存一个背景的任务来告诉服务器，礼包被领取
     *
     * @param newServerId
     * @param giftId
     * @param actionId
     * @param path
     */
    public void postReceiptGame(final long newServerId, final long giftId, final long actionId,
                                final String path) {
        // Returns without sending only when both ids equal Long.MIN_VALUE + 1; if just one does,
        // the receipt is still sent.
        if (newServerId == Long.MIN_VALUE + 1 && giftId == Long.MIN_VALUE + 1) {
            return;
        }

        // Runs on a background executor, and the request result is not checked.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReceiptGamePushProtocol protocol = ReceiptGamePushProtocol.getInstance(mContext);
                protocol.setPath(path);
                protocol.setInput(newServerId, giftId, actionId);
                protocol.setOutput();
                protocol.request();
            }
        });
    }

    public void startSubcribeAlarm(SubcribeAlarmInfo subcribeAlarm, PendingIntent pendingIntent) {
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // From API 19 set may be delivered late, so setExact is used there to fire at the
        // reminder's time stamp.
        if (Build.VERSION.SDK_INT < 19) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, subcribeAlarm.getTimeStamp(), pendingIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, subcribeAlarm.getTimeStamp(), pendingIntent);
        }
    }

    public void stopSubcribeAlarm(PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
        }
    }

    private void getAndStoreSubcribeAlarm(final SubcribeAlarmInfo subcribeAlarm) {
        if (subcribeAlarm == null) {
            return;
        }
        // If the reminder time has passed, the screen is on and the keyguard is not in restricted
        // input mode (read by reflection), registration waits one minute and then re-checks all
        // three conditions; otherwise the alarm is registered, and one whose time has passed fires
        // at once.
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // 提醒时间已到且用户正在使用屏幕时，延后一分钟再处理
        if (subcribeAlarm.getTimeStamp() <= System.currentTimeMillis()
                && powerManager.isScreenOn()
                && !ReflectUtils.invoke(boolean.class, KeyguardManager.class, "inKeyguardRestrictedInputMode",
                (Class[]) null, keyguardManager, (Object[]) null).booleanValue()) {
            LogUtils.e("User is User not Register Alarm, currentTime show !!" + subcribeAlarm);
            // Posting a fresh Runnable each minute repeats the check without nesting calls on the
            // stack.
            MarketApplication.getApplication().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getAndStoreSubcribeAlarm(subcribeAlarm);
                }
            }, 60 * 1000);

        } else {

            // This activity intent is not started here; the alarm later delivers it inside a
            // MarketService intent with EXTRA_OPT_TYPE 12.
            Intent intent = new Intent(mContext, SubcribeAppAlarmRemaindActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_SUBCRIBE_ID", subcribeAlarm.getId());
            intent.putExtra("EXTRA_DESC", subcribeAlarm.getNumerbers());
            intent.putExtra("EXTRA_IMG_ICON", subcribeAlarm.getPicLogoUrl());
            intent.putExtra("EXTRA_IMG_BIG", subcribeAlarm.getPicHeaderUrl());
            intent.putExtra("EXTRA_LAUNCH", subcribeAlarm.getLaunchStr());
            intent.putExtra("EXTRA_PUSH_ID", subcribeAlarm.getPushId());


            // Prefetches the header image and then the logo into the local cache, keyed by the
            // string of the URL's hashCode; empty URLs and images already cached are skipped.
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    String imgUrl;
                    for (int i = 0; i < 2; i++) {
                        if (i == 0) {
                            imgUrl = subcribeAlarm.getPicHeaderUrl();

                        } else {
                            imgUrl = subcribeAlarm.getPicLogoUrl();
                        }


                        if (StringUtils.isEmpty(imgUrl)) {
                            continue;
                        }

                        String key = String.valueOf(imgUrl.hashCode());
                        if (AsyncImageLoader.loadLocalImage(mContext, key, false, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD) == null) {
                            AsyncImageLoader.downloadImage(mContext, key, imgUrl, false,
                                    AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
                        }

                    }
                }
            });

            Intent aintent = new Intent(mContext, MarketService.class);
            aintent.putExtra("EXTRA_INTENT", intent);
            aintent.putExtra("EXTRA_OPT_TYPE", 12);

            // Each reminder gets a new request code starting at 0x3FFFF + 1; reusing a code would
            // make FLAG_UPDATE_CURRENT overwrite the extras of an earlier reminder's
            // PendingIntent, since intent matching ignores extras.
            PendingIntent pendingIntent = PendingIntent.getService(mContext, ++alarmPendingIntentId, aintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            startSubcribeAlarm(subcribeAlarm,
                    pendingIntent);
            LogUtils.e("Alarm start:" + subcribeAlarm.getId());
            // Replaces any earlier entry for the same id.
            alarmIntents.put(subcribeAlarm.getId(), pendingIntent);
            alarmInfos.put(subcribeAlarm.getId(), subcribeAlarm);
        }
    }

    /**
     * ids is the caller's map keyed by subscription id and is changed here. Each reminder not yet
     * shown loses its key, has its old alarm cancelled and is re-registered unless expired; alarms
     * for keys left in the map are then cancelled and list is stored. A null or empty reminder
     * list returns first, changing nothing.
     */
    public void updateSubcribeAlarmInfo(List<SubcribeAlarmInfo> mSubcriberAlarmList, Map<Integer, Integer> ids, JSONArray list) {
        if (mSubcriberAlarmList == null || mSubcriberAlarmList.size() < 1) {
            return;
        }
        LogUtils.w("updateSubcribeAlarmInfo:" + mSubcriberAlarmList.size());
        for (SubcribeAlarmInfo subcribe : mSubcriberAlarmList) {
            if (DataPrefBranch.getInstance(mContext).isSubcribeAlarmShow(subcribe.getId())) {
                LogUtils.e("updateSubcribeAlarmInfo showed!");

            } else {

                // The int id is boxed to Integer, so it matches the map's keys.
                ids.remove(subcribe.getId());

                PendingIntent pendingIntent = alarmIntents.get(subcribe.getId());
                if (pendingIntent != null) {
                    stopSubcribeAlarm(pendingIntent);
                }


                if (LoginProtocol.currentServerTMS() > subcribe.getStopStamp()) {
                    LogUtils.e("updateSubcribeAlarmInfo: timestamp " + subcribe.getStopStamp()
                            + "<" + LoginProtocol.currentServerTMS());

                } else {
                    getAndStoreSubcribeAlarm(subcribe);
                }
            }
        }
        // Keys of reminders already shown were never removed, so their alarms are cancelled here
        // as well.
        for (Integer key : ids.keySet()) {
            PendingIntent pendingIntent = alarmIntents.get(key);
            if (pendingIntent != null) {
                stopSubcribeAlarm(pendingIntent);
            }
        }
        DataPrefBranch.getInstance(mContext).setReqPushSubcribeAlarm(list);
    }

    /**
     * Called on the thread running startHeartbeatRequest, and only when the request returned 200.
     */
    public interface OnGamePushReceivedListener {

        void onGamePushReceived(List<GiftPushInfo> gifts, List<NewServerPushInfo> servers, List<FollowAppPushInfo> apps);
    }
}
