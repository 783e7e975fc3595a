/*
 * Runs game push scheduling as a singleton bound to the first Context passed in. A repeating
 * wakeup alarm starts GamePushService with OPT_TYPE 1 at the configured heartbeat interval.
 * fetchPushInfo sends the push request, hands results to one listener and re-arms that alarm.
 * Subscription reminders saved as a JSON array in AppSettings2 become one-shot alarms that start
 * MarketService with a wrapped reminder Intent. Their PendingIntents are kept by subscribe id so
 * later updates can cancel them.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.SparseArray;

import com.priravan.market.app.GamePushService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketService;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubcribeAppAlarmRemaindActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class GamePushManager {

    private static GamePushManager instance;

    private Context context;
    private AppSettings settings;
    private PendingIntent alarmIntent;

    private PushResultListener listener;
    private SparseArray<AppStatusHolder.ActionInfo2> subscribeAlarms = new SparseArray<>();
    /**
     * Keyed by subscribe id; updateSubscribeAlarms reads it to cancel a reminder before
     * rescheduling it.
     */
    private SparseArray<PendingIntent> alarmIntents = new SparseArray<>();
    /**
     * Incremented before each reminder alarm, so every reminder PendingIntent gets its own request
     * code and FLAG_UPDATE_CURRENT does not overwrite another reminder's extras.
     */
    private int requestCode = 262143;

    /**
     * Clears the running flag so startPushServiceIfEnabled starts the service until
     * scheduleRepeatingAlarm sets it again. Then it re-arms the saved reminders.
     */
    private GamePushManager(Context context) {
        this.context = context;
        settings = AppSettings.getInstance(context);
        settings.setHeartbatAlarmRunning(false);

        Intent intent = new Intent(this.context, GamePushService.class);
        intent.putExtra("OPT_TYPE", 1);
        this.alarmIntent = PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rescheduleAlarms();
    }

    /**
     * The context is used only on the first call; later contexts are ignored.
     */
    public static synchronized GamePushManager getInstance(Context context) {
        if (instance == null) {
            instance = new GamePushManager(context);
        }
        return instance;
    }

    public void setListener(PushResultListener listener) {
        this.listener = listener;
    }

    /**
     * Walks the saved array from the end, so a removal at index i leaves the indices still to
     * visit unchanged. Entries already shown or older than server time are skipped but stay in the
     * array, which is written back afterwards. Any exception, such as unparsable JSON, is logged
     * and nothing is saved.
     */
    public void rescheduleAlarms() {
        try {
            JSONArray alarmArray = new JSONArray(AppSettings2.getInstance(context).getReqPushSubscribeAlarm());
            JSONArray alarmItem;
            AppStatusHolder.ActionInfo2 alarmInfo;
            for (int i = alarmArray.length() - 1; i >= 0; i--) {
                alarmItem = alarmArray.optJSONArray(i);
                if (alarmItem != null) {
                    alarmInfo = new AppStatusHolder.ActionInfo2(alarmItem);
                    if (AppSettings2.getInstance(context).isSubscribeAlarmShow(alarmInfo.getSubscribeId())) {
                        Logger.e("GamePushManager: showed!");
                    } else if (alarmInfo.getTime() < DeviceIds.getServerTime()) {
                        Logger.e("GamePushManager: timestamp " + alarmInfo.getTime() + "<" + DeviceIds.getServerTime());
                    } else {
                        scheduleSubscribeAlarm(alarmInfo);
                    }
                } else {
                    ServiceStarter.removeInvalidEntry(i, alarmArray);
                }
            }
            AppSettings2.getInstance(context).setReqPushSubscribeAlarm(alarmArray);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void startPushServiceIfEnabled() {
        if (!settings.isHeartbatAlarmRunning()) {
            Intent intent = new Intent(context, GamePushService.class);
            intent.putExtra("OPT_TYPE", 1);
            ServiceStarter.start(intent, context);
        }

    }

    /**
     * A stop command is sent only when the user is signed in and no new-server alarm ids are
     * stored.
     */
    public void checkPushService() {
        String[] newServerAlarmIds = AppSettings.getInstance(context).getNewServerAlarmIds();
        if (!isNotSignedIn() && (newServerAlarmIds == null || newServerAlarmIds.length <= 0)) {
            sendStopCommand();
        }
    }

    public void sendStopCommand() {
        Intent intent = new Intent(context, GamePushService.class);
        intent.putExtra("OPT_TYPE", 2);
        ServiceStarter.start(intent, context);
    }

    private boolean isNotSignedIn() {
        return !settings.isLoggedIn();
    }

    /**
     * Returns false when offline, or when signed in with no stored ids and no open activity; a
     * signed-out user always proceeds. Otherwise the returned server ids are removed when the
     * clear-all setting is on, whatever the response. The listener runs only on 200. The alarm is
     * re-armed and true returned even after a failed request.
     */
    public synchronized boolean fetchPushInfo() {
        if (MarketApplication.isNetworkDisabled()) {
            Logger.d("The network is disabled! ignore start push.");
            return false;
        }
        String[] newServerAlarmIds = AppSettings.getInstance(context).getNewServerAlarmIds();
        if (!isNotSignedIn() && (newServerAlarmIds == null || newServerAlarmIds.length <= 0)
                && !MarketBaseActivity.hasActivities()) {
            return false;
        }
        ArrayList<GiftPushInfo> giftList = new ArrayList<>();
        ArrayList<NewServerPushInfo> newServList = new ArrayList<>();
        // With no stored ids the request input is null rather than an empty list.
        List<String> entry = newServerAlarmIds == null ? null : Arrays.asList(newServerAlarmIds);
        ArrayList<PushItem> items = new ArrayList<>();
        GamePushRequest request = new GamePushRequest(context);
        request.setInput(new Object[]{entry});
        request.setOutput(giftList, newServList, items);
        int response = request.send();
        if (settings.isClearAllPushNesId()
                && newServList.size() > 0) {
            for (NewServerPushInfo serverEntry : newServList) {
                settings.removeNewServerAlarmId(String.valueOf(serverEntry.getId()));
            }
        }
        if (response == 200 && listener != null) {
            listener.onPushResult(giftList, newServList, items);
        }
        scheduleRepeatingAlarm();
        return true;
    }

    public void stopPushAlarm() {
        cancelPushAlarm();
    }

    /**
     * Cancels before setRepeating so only one heartbeat alarm exists. An interval of 600000 fires
     * ten minutes from now and then every ten minutes. An interval of zero or less leaves the
     * alarm and the flag untouched.
     */
    private void scheduleRepeatingAlarm() {
        if (context == null) {
            return;
        }
        long gameHeartbeatInterval = AppSettings.getInstance(context).getGameHeartbeatInterval();
        if (gameHeartbeatInterval > 0) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(this.alarmIntent);
            manager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + gameHeartbeatInterval, gameHeartbeatInterval,
                    this.alarmIntent);
            this.settings.setHeartbatAlarmRunning(true);
        }
    }

    public void cancelPushAlarm() {
        if (this.context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(this.alarmIntent);
        this.settings.setHeartbatAlarmRunning(false);
    }

    /**
     * Runs only while an activity exists; any Throwable from starting the service is swallowed.
     */
    public void restartPushService() {
        if (!MarketBaseActivity.hasActivities() || this.context == null) {
            return;
        }
        try {
            Intent intent = new Intent(this.context, GamePushService.class);
            intent.putExtra("OPT_TYPE", 1);
            ServiceStarter.start(intent, this.context);
        } catch (Throwable t) {
        }
    }

    public void reportPushEvent(final long startTime, final long endTime, final long duration, final String event) {
        // Both times carry the "unset" marker: nothing to report
        if (startTime == -9223372036854775807L && endTime == -9223372036854775807L) {
            return;
        }
        // If only one time is the marker, the request goes out with the marker value as is. The
        // request is handed to TaskExecutor2 and its result is ignored.
        TaskExecutor2.execute(new Runnable() {
            public void run() {
                PrizeReceiptRequest request = PrizeReceiptRequest.obtain(GamePushManager.this.context);
                request.setEvent(event);
                request.setInput(Long.valueOf(startTime), Long.valueOf(endTime), Long.valueOf(duration));
                request.setOutput(new Object[0]);
                request.send();
            }
        });
    }

    /**
     * From API 19 plain set() may be deferred, so setExact keeps the reminder on time; below 19,
     * set() is already exact.
     */
    public void setAlarm(AppStatusHolder.ActionInfo2 info, PendingIntent intent) {
        AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 19) {
            manager.setExact(AlarmManager.RTC_WAKEUP, info.getAlarmTime(), intent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, info.getAlarmTime(), intent);
        }
    }

    public void cancelAlarm(PendingIntent intent) {
        if (intent != null) {
            AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(intent);
        }
    }

    /**
     * If the reminder is already due while the screen is on and the keyguard is not restricting
     * input, scheduling retries every 60 seconds. Once the screen is off or locked, the alarm is
     * set at the past time, and AlarmManager fires it at once. Otherwise the alarm is set for its
     * alarm time.
     */
    private void scheduleSubscribeAlarm(final AppStatusHolder.ActionInfo2 alarmInfo) {
        if (alarmInfo == null) {
            return;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Already due while the device is in active use: try again in a minute
        if ((alarmInfo.getAlarmTime() <= System.currentTimeMillis()) && pm.isScreenOn()
                && !ReflectUtil.invokeMethod(boolean.class, KeyguardManager.class, "inKeyguardRestrictedInputMode", (Class[]) null, km, (Object[]) null)) {
            Logger.e("User is User not Register Alarm, currentTime show !!" + alarmInfo);
            MarketApplication.getInstance().postDelayed(new Runnable() {
                public void run() {
                    GamePushManager.this.scheduleSubscribeAlarm(alarmInfo);
                }
            }, 60000);
            return;
        }

        Intent intent = new Intent(this.context, SubcribeAppAlarmRemaindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_SUBCRIBE_ID", alarmInfo.getSubscribeId());
        intent.putExtra("EXTRA_DESC", alarmInfo.getDescription());
        intent.putExtra("EXTRA_IMG_ICON", alarmInfo.getImage());
        intent.putExtra("EXTRA_IMG_BIG", alarmInfo.getUrl());
        intent.putExtra("EXTRA_LAUNCH", alarmInfo.getLabel());
        intent.putExtra("EXTRA_PUSH_ID", alarmInfo.getTitle());

        // Prefetches the url and then the image, skipping empty values and downloading only when
        // no cached copy exists under the string of the url's hashCode.
        TaskExecutor2.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < 2; i++) {
                    String url;
                    if (i == 0) {
                        url = alarmInfo.getUrl();
                    } else {
                        url = alarmInfo.getImage();
                    }
                    if (!StringUtils.isEmpty((CharSequence) url)) {
                        String filePath = String.valueOf(url.hashCode());
                        if (ImageLoader4.getCachedImage(context,
                                filePath, false, ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD) == null) {
                            ImageLoader4.downloadImage(context, filePath,
                                    url, false, ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD);
                        }
                    }
                }
            }
        });


        // The reminder Intent travels inside a MarketService intent with EXTRA_OPT_TYPE 12.
        Intent intent8 = new Intent(context, MarketService.class);
        intent8.putExtra("EXTRA_INTENT", intent);
        intent8.putExtra("EXTRA_OPT_TYPE", 12);
        requestCode++;
        PendingIntent alarmIntent = PendingIntent.getService(context, requestCode, intent8, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(alarmInfo, alarmIntent);
        Logger.e("Alarm start:" + alarmInfo.getSubscribeId());
        // Replaces any earlier PendingIntent stored under the same subscribe id without cancelling
        // it.
        alarmIntents.put(alarmInfo.getSubscribeId(), alarmIntent);
        subscribeAlarms.put(alarmInfo.getSubscribeId(), alarmInfo);
    }

    /**
     * For each reminder not yet shown, its id is removed from the caller's map, any old alarm is
     * cancelled and the reminder is rescheduled unless expired. Ids left in the map then have
     * their alarms cancelled. For example, a map of {1,2,3} and list [1,3] reschedules 1 and 3 and
     * cancels 2. A null or empty list returns before cancelling or saving anything.
     */
    public void updateSubscribeAlarms(List<AppStatusHolder.ActionInfo2> alarmInfoList, Map<Integer, Integer> subscribeAlarmIds, JSONArray jsonArray) {
        if (alarmInfoList == null || alarmInfoList.size() < 1) {
            return;
        }
        Logger.d("updateSubcribeAlarmInfo:" + alarmInfoList.size());

        for (AppStatusHolder.ActionInfo2 alarmInfo : alarmInfoList) {
            if (AppSettings2.getInstance(context).isSubscribeAlarmShow(alarmInfo.getSubscribeId())) {
                Logger.e("updateSubcribeAlarmInfo showed!");
            } else {
                subscribeAlarmIds.remove(alarmInfo.getSubscribeId());
                PendingIntent existAlarmIntent = alarmIntents.get(alarmInfo.getSubscribeId());
                if (existAlarmIntent != null) {
                    cancelAlarm(existAlarmIntent);
                }

                if (DeviceIds.getServerTime() > alarmInfo.getTime()) {
                    Logger.e("updateSubcribeAlarmInfo: timestamp " + alarmInfo.getTime() + "<" + DeviceIds.getServerTime());
                } else {
                    scheduleSubscribeAlarm(alarmInfo);
                }
            }
        }

        // Shown reminders were never removed from the map, so their alarms are cancelled here as
        // well.
        Set<Integer> existAlarmIdSet = subscribeAlarmIds.keySet();
        for (Integer id : existAlarmIdSet) {
            PendingIntent existAlarmIntent = alarmIntents.get(id.intValue());
            if (existAlarmIntent != null) {
                cancelAlarm(existAlarmIntent);
            }
        }
        AppSettings2.getInstance(context).setReqPushSubscribeAlarm(jsonArray);
    }

    public interface PushResultListener {
        void onPushResult(List<GiftPushInfo> gifts,
                          List<NewServerPushInfo> newServerInfos, List<PushItem> items);
    }
}
