/*
 * Manages push delivery from a level bitmask. Bits 1, 2, 0x10, 0x20, 0x40 and 0x80 trigger a
 * one-shot HTTP pull, and bits 4 and 8 open a long-lived socket that streams pushes. Pulled and
 * streamed items both go through notifyPushObservers, which passes item lists to the observers
 * registered under a key and control messages to a background handler; status listeners learn each
 * pull's outcome. Socket clients are cached per key, reused or replaced by getOrCreateClient, and
 * run by SocketPushTask, which rotates through the shared PushAddr list on failure. A repeating
 * alarm restarts PushService at the active level.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import cn.ralrenex.market.DemoPushService;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.PushService;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.WebPushInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.huawei.hms.support.api.push.PushEventReceiver;
import com.igexin.sdk.HmsPushReceiver;
import com.igexin.sdk.MiuiPushReceiver;
import com.igexin.sdk.PushReceiver;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.PushMessageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Process-wide singleton. All members share the Context from the first getInstance call and the
 * observer and client maps below. Each map is guarded by synchronizing on the map itself.
 */
public class PushManager2 {
    /**
     * Key for the socket push channel's observers, listeners and client. SocketPushTask also
     * assigns this key to a client whenever it moves the client to another address.
     */
    @BySDKLibInvoke
    public static final String KEY_AD_PUSH = "KEY_AD_PUSH";
    private static PushManager2 instance;
    private Context context;
    /**
     * Observers per key. A key gets its list lazily on first registration, and lists are only read
     * or changed while holding this map's monitor.
     */
    private Map<String, List<PushObserver>> pushObservers;
    /**
     * Status listeners per key, created lazily and guarded by this map's monitor in the same way
     * as pushObservers.
     */
    private Map<String, List<PushStatusListener>> statusObservers;
    /**
     * At most one socket client per key. Its monitor also covers the connected flag update in
     * onSocketClosed.
     */
    private Map<String, PushClient> clients = new HashMap<String, PushClient>(2);
    /**
     * Set while a network-change pull is in flight, so that repeated connectivity events start
     * only one. The one-shot listener registered in requestPushOnNetChange clears it.
     */
    private AtomicBoolean netChangeRequesting = new AtomicBoolean(false);
    /**
     * The currently scheduled repeating alarm, or null. It is replaced only through cancelAlarm,
     * so this class keeps at most one registered.
     */
    private PendingIntent alarmIntent;
    /**
     * Level bit 0x20 is one of the bits that select the HTTP pull. Combined with enableCache, it
     * also clears the stored API push delay and pid list after a successful pull.
     */
    @BySDKLibInvoke
    public static final int PUSH_LEVEL_CDN_WAKEUP = 1 << 5;
    /**
     * Handles the sound and auto-download for level bit 8. stopPush sets it to null, and
     * startPushLevel recreates it on demand.
     */
    private AdPushObserver adPushObserver;

    /**
     * Private, so getInstance is the only way in. The ad observer is created here but only
     * registers itself when a level-8 socket push starts.
     */
    private PushManager2(Context context) {
        this.context = context;
        pushObservers = new HashMap<String, List<PushObserver>>();
        statusObservers = new HashMap<String, List<PushStatusListener>>();
        adPushObserver = new AdPushObserver();
    }

    /**
     * Lazily creates the singleton under the class lock. A context passed on later calls is
     * ignored, so the first caller's context serves every system service and preference lookup.
     */
    public static synchronized PushManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager2(context);
        }
        return instance;
    }

    /**
     * Entry point for callers that don't need the status code. The target id passed on is null and
     * becomes empty, so the 0x80 early-return branch in startPushLevel is never taken from here.
     */
    @BySDKLibInvoke
    public void start(String key, int level, String subPid,
            JSONObject extras, boolean enableCache) {
        startPushLevel(key, level, subPid, extras, enableCache, null);
    }

    /**
     * Synchronized shortcut that stopPush uses to restart the bits that remain. It pulls with an
     * empty sub pid, no extras and no cache reset.
     */
    public synchronized void startPush(String key, int level) {
        start(key, level, "", null, false);
    }

    /**
     * Returns the HTTP status of the pull part, or 0 when the network is disabled or no pull bit
     * is set; the socket part never changes the result. Example: level 0x0A sets bit 2, so the
     * pull runs and its status is returned. It also sets bit 8, so adLevels becomes 8 and a socket
     * with ad sound is started. For bit 0x80 with a non-empty peop, the method returns right after
     * the pull and skips the socket part entirely.
     */
    public int startPushLevel(String key, int level, String subPid, JSONObject extras,
            boolean enableCache, String peop) {
        // Skips both the pull and the socket setup when the app has the network disabled.
        if (MarketApplication.isNetworkDisabled()) {
            Logger.warn("The network is disabled! ignore start push.");
            return 0;
        }
        // Null sub pid and target id become empty strings, so the request array and the
        // comparisons below never see null.
        if (subPid == null) {
            subPid = "";
        }
        if (peop == null) {
            peop = "";
        }
        Logger.debug("[start] level " + level);
        int retStatus = 0;
        // Any one of these six bits selects the one-shot HTTP pull; a level made only of bits 4
        // and 8 skips it.
        if ((level & 1) != 0
                || (level & 2) != 0
                || (level & 0x40) != 0
                || (level & 0x10) != 0
                || (level & PUSH_LEVEL_CDN_WAKEUP) != 0
                || (level & 0x80) != 0) {
            // Bit 2 also makes AppManager run an update notification before pulling.
            if ((level & 2) != 0) {
                AppManager.getInstance(context).notifyUpdate(false, "-2", null);
            }
            // During send, bindLists fills infos with push items for observers and messages with
            // control messages that handleMessages acts on.
            List<AppSummaryInfo2> infos = new LinkedList<>();
            List<AppSummaryInfo2> messages = new LinkedList<AppSummaryInfo2>();
            // The request arguments are positional: level, sub pid, target id, extras.
            int status = PushRequest.clearUserInfo(context)
                    .request(new Object[]{level, subPid, peop, extras}).bindLists(infos, messages)
                    .send();
            if (200 == status) {
                // The stored API push delay and pid list are reset only after a successful CDN
                // wake-up pull with caching enabled.
                if (enableCache && ((level & PUSH_LEVEL_CDN_WAKEUP) != 0)) {
                    ApiPushPrefs.getInstance(context).setCurrentAPIReqPushDelay(0, 0);
                    ApiPushPrefs.getInstance(context).setCurrentAPIReqPushPids("");
                }
                // Observers are told only on a 200. The status listeners below hear every outcome.
                notifyPushObservers(key, infos, messages, level, peop);
            } else {
                Logger.warn("no push data! code:" + status);
            }
            notifyStatusObservers(key, level, status);
            // With a target id and bit 0x80, only the first item whose base id equals peop is
            // acknowledged. Example: peop "42" with items of base ids 7 and 42 acks the second and
            // returns the status. With no match, a 200 becomes 204, so the caller can tell the
            // target was absent.
            if (!StringUtils.isEmpty(peop)) {
                if ((level & 0x80) != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (AppSummaryInfo2 info : infos) {
                        // The base id is compared as its decimal string, so peop has to hold the
                        // plain number.
                        if (peop.equals(info.getBaseId() + "")) {
                            sb.append(peop);
                            ackPush(info.getKey(), "");
                            break;
                        }
                    }
                    if (200 == status && sb.toString().length() == 0) {
                        return 204;
                    }
                    return status;
                }
            }
            retStatus = status;
        }

        // Keeps only bits 4 and 8. Example: level 0x0D gives 0x0C, so the message and ad channels
        // share one socket client whose level is 0x0C.
        int adLevels = level & 0xc;
        if ((adLevels & 4) != 0
                || (adLevels & 8) != 0) {
            // Setup is skipped when the cached client is connected at exactly these bits and not
            // judged dead. A client at a different level falls through and gets reused with a
            // level change.
            if (!isPushStarted(KEY_AD_PUSH, adLevels)) {
                // The alarm is registered before the socket attempt, so PushService is woken
                // periodically even if the address request below fails.
                scheduleAlarm(adLevels);
                // The ad sound and the auto-download observer are attached only when bit 8 is
                // requested.
                if ((adLevels & 8) != 0) {
                    if (adPushObserver == null) {
                        adPushObserver = new AdPushObserver();
                    }
                    adPushObserver.startAdSound();
                }
                List<PushAddr> addrs = new LinkedList<PushAddr>();
                Object[] outputs = {addrs};
                // Fetches the socket address list. On a 200 with at least one address, the shared
                // list is replaced and the round robin picks the address for the client.
                if (200 == (new PushAddressRequest(context)).setInput(new Object[]{adLevels})
                        .setOutput(outputs).send()) {
                    if (addrs.size() > 0) {
                        PushAddr.setAddrs(addrs);
                        // retryPush starts a SocketPushTask only for a client that is disconnected
                        // or whose level differs. A client just reused with a level change already
                        // has the new level, so its running task carries on.
                        retryPush(getOrCreateClient(PushAddr.nextAddr(), key, adLevels), adLevels);
                    }
                } else {
                    Logger.error(" fail to get PushAddr !");
                }
            } else {
                Logger.warn("The push opt had started ! level " + adLevels);
            }
        }
        return retStatus;
    }

    /**
     * Returns true when config was fetched before, meaning its timestamp is non-zero. Otherwise it
     * posts a background fetch whose completion callback makes the push request, and returns false
     * so the caller does not request push a second time.
     */
    private boolean ensureConfigLoaded(final long tms) {
        if (AppPrefs.getInstance(context).getConfigTimestamp() == 0) {
            Logger.info("init config data!");
            TaskExecutor2.postWithCallback(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the worker thread, so a fetch that another task finished since
                    // the first check is not repeated.
                    if (AppPrefs.getInstance(context).getConfigTimestamp() == 0) {
                        Logger.info("start to get config data!");
                        ConfigFetcher.getInstance(context).fetch(3, "-2");
                    }
                }
            }, new TaskCallback() {
                @Override
                public void onComplete() {
                    requestPushOnNetChange(tms);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Called with the time of a connectivity event. Push is requested only once config exists,
     * either now or after the fetch ensureConfigLoaded posts.
     */
    public void checkAndRequestPush(final long tms) {
        if (ensureConfigLoaded(tms)) {
            requestPushOnNetChange(tms);
        }
    }

    /**
     * Starts PushService for at most one level, chosen from the stored level and settings. Cloud
     * push with the app in the foreground and bit 8 set starts level 8. Otherwise, if message push
     * is on, only bit 4 is considered. The level-2 pull is reached only when message push is off
     * or the level-8 start happened, and AppPrefs decides from tms whether a net-change pull is
     * due.
     */
    private void requestPushOnNetChange(final long tms) {
        boolean started = false;
        int level = AppPrefs.getInstance(context).getPushLevel();
        if (AppSettings.getInstance(context).isPushCloud()) {
            if (MarketBaseActivity.isInForeground()) {
                if ((level & 8) != 0) {
                    Intent i = new Intent(context, PushService.class);
                    i.putExtra("EXTRA_OPT_TYPE", 1);
                    i.putExtra("EXTRA_PUSH_LEVEL", 8);
                    DrawableUtils.startService(i, context);
                    started = true;
                }
            }
        }
        if (!started && AppSettings.getInstance(context).isPushMessage()) {
            if ((level & 4) != 0) {
                Intent i = new Intent(context, PushService.class);
                i.putExtra("EXTRA_OPT_TYPE", 1);
                i.putExtra("EXTRA_PUSH_LEVEL", 4);
                DrawableUtils.startService(i, context);
            }
        } else if ((level & 2) != 0
                && AppPrefs.getInstance(context).shouldPushWhenNetChange(tms)) {
            // getAndSet checks and claims the flag in one atomic step, so two concurrent events
            // cannot both pass. The flag stays set until a level-2 result arrives.
            if (netChangeRequesting.getAndSet(true)) {
                Logger.warn(
                        "Requesting push data on netchange, ignore this request!");
                return;
            }
            Intent i = new Intent(context, PushService.class);
            i.putExtra("EXTRA_OPT_TYPE", 1);
            i.putExtra("EXTRA_PUSH_LEVEL", 2);
            DrawableUtils.startService(i, context);
            // One-shot listener: on the first result with level exactly 2 reported under
            // KEY_AD_PUSH, it removes itself and releases the flag. Only a success records tms as
            // the last net-change push.
            registerStatusObserver(KEY_AD_PUSH, new PushStatusListener() {
                @Override
                public void onPushFailed(int status, int level) {
                    if (level == 2) {
                        unregisterStatusObserver(KEY_AD_PUSH, this);
                        Logger.info(
                                "Request push failed on net change.");
                        netChangeRequesting.set(false);
                    }
                }

                @Override
                public void onPushSucceeded(int status, int level) {
                    if (level == 2) {
                        unregisterStatusObserver(KEY_AD_PUSH, this);
                        AppPrefs.getInstance(context)
                                .recordNetChangePush(tms);
                        netChangeRequesting.set(false);
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier alarm with a repeating wake-up that restarts PushService at this level.
     * Example: with an interval of 300000 ms, the first firing is five minutes from now and then
     * every five minutes. With an interval of 0 or less no alarm is set, though the previous one
     * is still cancelled and forgotten.
     */
    private void scheduleAlarm(int level) {
        if (context != null) {
            PendingIntent newIntent = buildAlarmIntent(level);
            cancelAlarm(newIntent);
            long chkServiceAliveInterval = AppPrefs.getInstance(context)
                    .getChkServiceAliveInterval();
            if (chkServiceAliveInterval > 0) {
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + chkServiceAliveInterval,
                        chkServiceAliveInterval, newIntent);
                Logger.info("Register push alarm for level " + level
                        + " interval(ms) " + chkServiceAliveInterval);
            }
        }
    }

    /**
     * Cancels the stored alarm, if any, and stores the given one in its place; passing null just
     * clears it.
     */
    private void cancelAlarm(PendingIntent newIntent) {
        if (alarmIntent != null) {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.cancel(alarmIntent);
            Logger.info("Cancel push alarm " + alarmIntent);
        }
        alarmIntent = newIntent;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent identity
     * with its level extra overwritten. Cancelling any of them therefore cancels the alarm set
     * through the others.
     */
    private PendingIntent buildAlarmIntent(int level) {
        Intent i = new Intent(context, PushService.class);
        i.putExtra("EXTRA_OPT_TYPE", 1);
        i.putExtra("EXTRA_PUSH_LEVEL", level);
        PendingIntent newIntent = PendingIntent.getService(context, 0,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        return newIntent;
    }

    /**
     * Returns true only when the observer was newly added; a null or already present observer
     * gives false. AdPushObserver relies on this to create its player only once.
     */
    public boolean registerPushObserver(String key, PushObserver observer) {
        synchronized (pushObservers) {
            if (observer != null) {
                List<PushObserver> obs = pushObservers.get(key);
                if (obs == null) {
                    obs = new LinkedList<PushObserver>();
                    pushObservers.put(key, obs);
                }
                if (!obs.contains(observer)) {
                    return obs.add(observer);
                }
            }
        }
        return false;
    }

    /**
     * Removing an observer that is absent from an existing list does nothing silently; only a key
     * with no list is logged.
     */
    public void unregisterPushObserver(String key, PushObserver observer) {
        synchronized (pushObservers) {
            List<PushObserver> obs = pushObservers.get(key);
            if (obs != null) {
                obs.remove(observer);
            } else {
                Logger.warn("Did not find push observer to unregister!");
            }
        }
    }

    /**
     * Runs with the observer lock held, both on the caller's thread from startPushLevel and on the
     * socket thread from parsePushedData, so callbacks execute under that lock. Every observer
     * gets the same infos list. Messages go to a background task only when there is at least one.
     */
    private void notifyPushObservers(String key, List<AppSummaryInfo2> infos, List<AppSummaryInfo2> messages, int level,
            String peop) {
        synchronized (pushObservers) {
            List<PushObserver> obs = pushObservers.get(key);
            if (obs != null) {
                for (PushObserver observer : obs) {
                    observer.onPushReceived(infos, level, peop);
                }
            } else {
                Logger.warn("Did not find push observer to unregister!");
            }

            if (messages != null && messages.size() > 0) {
                // 处理消息推送
                handleMessages(messages);
            }
        }
    }

    /**
     * Invoked each time a SocketPushTask connects for this key, before the connect bytes are sent.
     */
    private void notifyPushObserversFinished(String key) {
        synchronized (pushObservers) {
            List<PushObserver> obs = pushObservers.get(key);
            if (obs != null) {
                for (PushObserver observer : obs) {
                    observer.onPushFinished();
                }
            } else {
                Logger.warn("Did not find push observer to notify!");
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored. Unlike registerPushObserver, nothing is returned.
     */
    public void registerStatusObserver(String key, PushStatusListener listener) {
        synchronized (statusObservers) {
            if (listener != null) {
                List<PushStatusListener> obs = statusObservers.get(key);
                if (obs == null) {
                    obs = new LinkedList<PushStatusListener>();
                    statusObservers.put(key, obs);
                }
                if (!obs.contains(listener)) {
                    obs.add(listener);
                }
            }
        }
    }

    public void unregisterStatusObserver(String key, PushStatusListener listener) {
        synchronized (statusObservers) {
            List<PushStatusListener> obs = statusObservers.get(key);
            if (obs != null) {
                obs.remove(listener);
            } else {
                Logger.warn("Did not find push observer to unregister!");
            }
        }
    }

    /**
     * A positive status, such as 204 or 500, counts as success. Only zero or a negative value goes
     * to onPushFailed.
     */
    private void notifyStatusObservers(String key, int level, int status) {
        synchronized (statusObservers) {
            List<PushStatusListener> obs = statusObservers.get(key);
            if (obs != null) {
                for (PushStatusListener listener : obs) {
                    if (status > 0) {
                        listener.onPushSucceeded(status, level);
                    } else {
                        listener.onPushFailed(status, level);
                    }
                }
            } else {
                Logger.warn("Did not find push status observer to notify!");
            }
        }
    }

    /**
     * True only for a connected, live client whose level matches exactly. Example: a client at
     * 0x0C does not count as started for level 8.
     */
    public boolean isPushStarted(String key, int level) {
        synchronized (clients) {
            PushClient client = clients.get(key);
            if (client != null) {
                return client.isConnected() && client.level == level && !isDeadConnection(client);
            }
        }
        return false;
    }

    /**
     * A client is dead once nothing was received for more than twice the configured keep-alive
     * interval. Example: an interval of 60000 ms and a last receive 130000 ms ago gives 130000 >
     * 120000, so it is dead. A client that never received anything keeps lastReceiveTime at -1 and
     * is never judged dead.
     */
    private boolean isDeadConnection(PushClient client) {
        if (context != null && client.lastReceiveTime > 0) {
            long chkConSession = AppPrefs.getInstance(context).getChkConAliveInterval();
            Logger.debug("recKeepAliveTime:" + client.lastReceiveTime + " chkConInterval:" + chkConSession
                    + " realInterval" + (System.currentTimeMillis() - client.lastReceiveTime) + " isDeadCon:"
                    + ((client.lastReceiveTime > 0) && (System.currentTimeMillis() - client.lastReceiveTime > 2 * chkConSession)));
            if (client.lastReceiveTime > 0 && System.currentTimeMillis() - client.lastReceiveTime > 2 * chkConSession) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses among four outcomes for the key. An existing client whose address left the new list
     * is force-closed and replaced. One with a different level is kept and sent a level change.
     * One with the same level is kept unless judged dead, in which case it is force-closed and
     * replaced. With no existing client, a new one is created and stored.
     */
    private PushClient getOrCreateClient(PushAddr addr, String key, int level) {
        synchronized (clients) {
            PushClient client = clients.get(key);
            if (client != null) {
                if (!PushAddr.containsAddr(client.addr)) {
                    Logger.warn("The push addr is changed , force close and use the new addr " + addr);
                    forceCloseClient(client);
                } else {
                    if (level != client.level) {
                        Logger.warn("Reuse the client " + client);
                        reuseClient(client, level);
                        return client;
                    }
                    if (!isDeadConnection(client)) {
                        Logger.warn("Use the existing client " + client);
                        return client;
                    }
                    Logger.warn("Maybe the client " + client + " is dead, force close and new !");
                    forceCloseClient(client);
                }
            }
            PushClient newClient = new PushClient(addr, key, AppPrefs.getInstance(context).getSessionId(), level);
            clients.put(key, newClient);
            return newClient;
        }
    }

    /**
     * closeSocket sets the force-close flag before closing, so the client's SocketPushTask treats
     * the resulting IOException as a stop rather than a retry.
     */
    private void forceCloseClient(PushClient client) {
        try {
            client.closeSocket();
            Logger.warn("force close client" + client);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks the server, over the live socket, to switch the connection to the new level instead of
     * reconnecting. lastReceiveTime is refreshed so the client is not judged dead right after the
     * switch. If the write fails, the error is only logged and the level stays unchanged.
     */
    private void reuseClient(PushClient client, int level) {
        if (client != null) {
            Socket sock = client.socket;
            // The request is sent only on a connected socket whose output is still open; otherwise
            // nothing is sent and the client keeps its old level.
            if (sock != null && sock.isConnected() && !sock.isOutputShutdown()) {
                try {
                    String kpsid = AppPrefs.getInstance(context).getSessionId();
                    String reqString = String.format("{\"KEY\":\"REQ_PUSH\",\"LEVEL\":\"%d\",\"SID\":\"%s\","
                            + "\"CHANGE_LEVEL\":" + 1 + "}", level, kpsid);
                    Logger.info("Send reuse str " + reqString);
                    OutputStream os = sock.getOutputStream();
                    os.write(StringUtils.encrypt(reqString, "").getBytes());
                    os.flush();
                    client.level = level;
                    client.setLastReceiveTime(System.currentTimeMillis());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Acknowledges a push with result 0 and the given path.
     */
    public void ackPush(String key, String os) {
        postPushReceipt(key, 0, os);
    }

    /**
     * Null keys are dropped. The request runs on TaskExecutor2, so the caller never waits, and a
     * non-200 reply is only logged, not retried.
     */
    public void postPushReceipt(final String key, int ret, final String os) {
        if (key != null) {
            TaskExecutor2.post(new Runnable() {
                final String path = os;

                @Override
                public void run() {
                    PushReceiptRequest request = PushReceiptRequest
                            .clearUserInfo(context);
                    request.setPath(path);
                    if (200 != request.request(new Object[]{
                            key, ret}).send()) {
                        Logger.error("post push-receipt fail!");
                    }
                }
            });
        }
    }

    public void openPushMessage(Intent intent) {
        if (intent == null) {
            return;
        }

        MainActivity.handleIntent(context, intent);
    }

    /**
     * Intents without EXTRA_PUSH_ID are ignored, as are those whose item cannot be read. When
     * forLaunch is false, the item is opened by type: 8 as a web page, 3 as a push item, and other
     * types not at all. Every readable item is acknowledged either way.
     */
    public void handlePushIntent(Intent intent, boolean forLaunch) {
        final long pushId = intent.getLongExtra("EXTRA_PUSH_ID", -1);
        if (pushId != -1) {
            AppSummaryInfo2 info = null;
            try {
                info = intent
                        .getParcelableExtra("EXTRA_PUSH_INFO");
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (info == null) {
                return;
            }
            if (!forLaunch) {
                switch (info.getType3()) {
                    case 8:
                        // Type 8 items are cast to WebPushInfo, so an item of that type must be
                        // one.
                        WebPushInfo webInfo = (WebPushInfo) info;
                        AdsLauncher.getInstance(context).openWebPage(webInfo.getTargetUrl(), webInfo.getImageUrl2(),
                                webInfo.getPageId(), 3, info.getKey());
                        break;
                    case 3:
                        AdsLauncher.getInstance(context).openPushItem(info);
                        break;
                }
            }
            ackPush(info.getKey(), "");
        }
    }

    /**
     * Clears the given bits from the key's socket client. Example: a client at 0x0C stopped with 8
     * leaves 4, so the socket is kept, the alarm is cancelled and startPush(key, 4) is posted.
     * Stopping with 0x0C leaves 0, so the socket is closed and the entry removed.
     */
    public synchronized void stopPush(String key, int level) {
        int remainingLevel;
        synchronized (clients) {
            PushClient client = clients.get(key);
            if (client == null) {
                return;
            }
            Logger.info("stoped puhs level " + level + ", current client level" + client.level);
            // The ad sound is released whenever bit 8 is among the bits to stop, even if that bit
            // was not active. The observer is then dropped until the next level-8 start.
            if ((level & 8) != 0 && adPushObserver != null) {
                adPushObserver.releaseAdSound();
                adPushObserver = null;
            }
            // Returns when none of the requested bits are active on the client.
            if ((client.level & level) == 0) {
                // Didn't start the opt, just return!
                Logger.info("unstart level " + level + ", returned!");
                return;
            }
            remainingLevel = client.level & ~level;
            if (remainingLevel == 0) {
                try {
                    client.closeSocket();
                    clients.remove(key);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        // Cancel alarm
        cancelAlarm(null);
        // Restarting with the leftover bits registers a new alarm through startPushLevel. Because
        // the client's level now differs, the socket is reused with a level change.
        if (remainingLevel > 0) {
            TaskExecutor2.post(new Runnable() {
                @Override
                public void run() {
                    startPush(key, remainingLevel);
                }
            });
        }
    }

    /**
     * Plays the ad sound only when the cloud-sound setting is on and bit 8 has not been stopped
     * since it started.
     */
    public void refreshAdPush() {
        if (AppSettings.getInstance(context).isPushCloudSound() && adPushObserver != null) {
            adPushObserver.playSound();
        }
    }

    /**
     * Parses the decrypted line kept in lastResponse with the same parser as HTTP pulls. It then
     * notifies the observers of the client's key with the client's level and an empty target id.
     * Returns null for an empty line; otherwise the list is returned even when parsing does not
     * give 200.
     */
    private List<AppSummaryInfo2> parsePushedData(PushClient client) {
        final String str = client.lastResponse;
        Logger.info(
                "pushed str: " + str);
        List<AppSummaryInfo2> pushInfos = null;
        if (!StringUtils.isEmpty(str)) {
            pushInfos = new LinkedList<AppSummaryInfo2>();
            List<AppSummaryInfo2> msgs = new LinkedList<AppSummaryInfo2>();
            if (200 == PushRequest.clearUserInfo(context).bindLists(pushInfos, msgs)
                    .parseRaw(str)) {
                Logger.info("pushInfos size " + pushInfos.size());
                notifyPushObservers(client.key, pushInfos, msgs, client.level, "");
            } else {
                Logger.error("[dispatchPush] parse error!");
            }
        }
        return pushInfos;
    }

    /**
     * Marks the client disconnected. Only a client that ended on its own is removed. A
     * force-closed one has either been replaced in the map by getOrCreateClient or removed by
     * stopPush, so removing by key here could drop its successor.
     */
    private void onSocketClosed(PushClient client) {
        synchronized (clients) {
            client.connected = false;
            Logger.warn("the socket is closed!");
            if (!client.isForceClosed()) {
                clients.remove(client.key);
            }
        }
    }

    /**
     * Starts a background SocketPushTask only when the client is not connected or its level
     * differs from the requested one. The completion callback fires when that task ends.
     */
    private void retryPush(PushClient client, int level) {
        if (level != client.level || !client.isConnected()) {
            TaskExecutor2.postWithCallback(new SocketPushTask(
                    client), new TaskCallback() {
                @Override
                public void onComplete() {
                    Logger.warn("push stoped!");
                    onPushStopped();
                }
            });
        }
    }

    /**
     * Runs on a worker thread and treats every message as a PushUrlInfo. Each is reported as
     * clicked, then dispatched by its url8 value. MARKET_UPDATE calls notifyUpdate,
     * APP_UPDATE_BASE_PROTOCOL calls handleBaseUpdate, and POST_ROM_INFO sends a RomInfoRequest;
     * other values are only reported.
     */
    private void handleMessages(final List<AppSummaryInfo2> messages) {
        TaskExecutor2.post(new Runnable() {
            @Override
            public void run() {
                for (PushUrlInfo message : (List<PushUrlInfo>) (List<?>) messages) {
                    AdStatistics.getInstance().reportClicked(message);
                    if ("MARKET_UPDATE".equals(message.getUrl8())) {
                        AppManager.getInstance(context).notifyUpdate(false, message.getKey(), null);
                    } else if ("APP_UPDATE_BASE_PROTOCOL"
                            .equals(message.getUrl8())) {
                        AppManager.getInstance(context).handleBaseUpdate(message.getKey());
                    } else if ("POST_ROM_INFO".equals(message.getUrl8())) {
                        (new RomInfoRequest(context, message.getKey())).send();
                    }
                }
            }
        });
    }

    /**
     * onPushReceived gets each parsed item list with its level and target id. onPushFinished is
     * called whenever a socket task connects for the observer's key.
     */
    public static interface PushObserver {
        void onPushReceived(List<AppSummaryInfo2> data, int level, String peop);

        void onPushFinished();
    }

    /**
     * Outcome of each HTTP pull under a key; notifyStatusObservers decides success by the sign of
     * the status.
     */
    public static interface PushStatusListener {
        void onPushSucceeded(int status, int level);

        void onPushFailed(int status, int level);
    }

    /**
     * An inner class, so it can register itself and reach context. Its player exists only after
     * its first successful registration.
     */
    class AdPushObserver implements PushObserver {
        MediaPlayer mMediaPlayer;

        /**
         * The player is created only when registration actually added this observer, so repeated
         * starts do not create extra players.
         */
        private void startAdSound() {
            if (registerPushObserver(KEY_AD_PUSH, this)) {
                mMediaPlayer = MediaPlayer.create(context,
                        2131492864);
            }
        }

        private void releaseAdSound() {
            unregisterPushObserver(KEY_AD_PUSH, this);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        }

        @Override
        public void onPushReceived(List<AppSummaryInfo2> infos, int level, String peop) {
            Logger.info("[onPushReceived] level " + level);
            // Only type-7 items pushed at a level that includes bit 8 are downloaded, and they are
            // cast to PushRecord.
            if ((level & 8) != 0) {
                for (AppSummaryInfo2 info : infos) {
                    if (info.getType3() == 7) {
                        PushRecord record = (PushRecord) info;
                        downloadAd(record);
                    }
                }
            }
        }

        @Override
        public void onPushFinished() {
        }

        /**
         * Does nothing before a player exists. An IllegalStateException from start is caught and
         * logged.
         */
        private void playSound() {
            if (mMediaPlayer == null) {
                return;
            }
            try {
                mMediaPlayer.start();
                Logger.info("[playSound] mMediaPlayer start");
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
        }

        /**
         * Needs a top activity, which the download interface is built on; without one the record
         * is dropped. The AppInfo is filled from the record's fields on a worker thread, and the
         * download starts with fixed arguments 2 and 0.
         */
        private void downloadAd(final PushRecord record) {
            final MarketBaseActivity activity = MainActivity.getTopActivity();
            if (activity == null) {
                Logger.error("Current activity is null.");
                return;
            }
            TaskExecutor2
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            AppInfo appInfo = new AppInfo();
                            appInfo.setAid(record.getAid());
                            appInfo.setPayInfo(record.getTitle23());
                            appInfo.setNotesText(record.getPayNote());
                            appInfo.setTargetMD5(record.getTitle20());
                            appInfo.setCommentsNumber(record.getExpireTime());
                            appInfo.setReqAppInfo(1);
                            new AnzhiJavaScriptInterface(activity).download(appInfo,
                                    2, 0);
                        }
                    });
        }
    }

    /**
     * Decodes socket payloads: base64 text becomes bytes, which are then run through RSA with a
     * public key built from the fixed modulus and exponent.
     */
    static class PushCipher {
        // Placeholder for the server's RSA public key modulus
        final private static byte[] modulus = {0};
        final private static byte[] exponent = {1, 0, 1};

        /**
         * Processes the input in chunks of the cipher's block size, runs doFinal on each and
         * concatenates the outputs in order. Example: with 128-byte blocks, a 256-byte input takes
         * two doFinal calls. Any exception is logged and null is returned.
         */
        public static byte[] rsaDecrypt(byte[] data) {
            try {
                BigInteger modules = new BigInteger(modulus);
                BigInteger pubExponent = new BigInteger(exponent);
                RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(
                        modules, pubExponent);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = keyFactory
                        .generatePublic(rsaPublicKeySpec);

                Cipher cipher = Cipher.getInstance(
                        "RSA/None/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, publicKey);
                int blockSize = cipher.getBlockSize();

                byte[] cache = null;
                int len = 0;
                for (len = 0; len < data.length; len += blockSize) {
                    byte[] block = cipher.doFinal(data, len, blockSize);
                    if (cache == null) {
                        cache = block;
                    } else {
                        byte[] newCache = new byte[cache.length + block.length];
                        System.arraycopy(cache, 0, newCache, 0, cache.length);
                        System.arraycopy(block, 0, newCache, cache.length,
                                block.length);
                        cache = newCache;
                    }
                }
                if (len < data.length) {
                    byte[] tmp = cipher.doFinal(data);
                    if (cache != null) {
                        byte[] newCache = new byte[cache.length + tmp.length];
                        System.arraycopy(cache, 0, newCache, 0, cache.length);
                        System.arraycopy(tmp, 0, newCache, cache.length,
                                tmp.length);
                        cache = newCache;
                    } else {
                        cache = tmp;
                    }
                }
                return cache;
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
        }

        public static byte[] base64Decode(String coded) {
            return Base64Util.decode(coded);
        }
    }

    /**
     * A socket endpoint plus a format string for the connect request. The static array and index
     * form one process-wide round-robin list that all clients share.
     */
    public static class PushAddr {
        private int port;
        private String host;
        private String connectFormat;
        private static PushAddr[] addrs;
        private static int lastIndex = -1;

        /**
         * Equal when ports and hosts match; connectFormat is compared only when this side has one.
         * A PushAddr with a null host equals nothing, not even itself.
         */
        @Override
        public boolean equals(Object o) {
            boolean isEqual = false;
            if (o instanceof PushAddr) {
                PushAddr other = (PushAddr) o;
                boolean samePort = (port == other.port);
                if (samePort && host != null) {
                    isEqual = samePort & host.equals(other.host);
                    if (isEqual && connectFormat != null) {
                        isEqual = isEqual
                                & connectFormat.equals(other.connectFormat);
                    }
                }
            }
            return isEqual;
        }

        public PushAddr(String host, String connectFormat, int port) {
            this.port = port;
            this.host = host;
            this.connectFormat = connectFormat;
        }

        /**
         * Replaces the whole list but keeps lastIndex. The next pick therefore continues from the
         * old position and wraps to 0 if that position is past the new end. A null list leaves the
         * old one in place.
         */
        static synchronized void setAddrs(List<PushAddr> addrList) {
            if (addrList != null) {
                addrs = new PushAddr[addrList.size()];
                addrs = addrList.toArray(addrs);
            }
        }

        /**
         * Round robin: lastIndex starts at -1, so with three addresses successive calls return
         * indexes 0, 1, 2, 0. Returns null when no list is set or the list is empty.
         */
        static synchronized PushAddr nextAddr() {
            if (addrs != null && addrs.length > 0) {
                lastIndex++;
                if (lastIndex >= addrs.length) {
                    lastIndex = 0;
                }
                return addrs[lastIndex];
            }
            return null;
        }

        /**
         * Compares with equals, so a client's address survives a list refresh as long as host,
         * port and, when set, format still match.
         */
        static synchronized boolean containsAddr(PushAddr na) {
            Logger.info("compare to " + na);
            for (PushAddr old : addrs) {
                Logger.info("compare from " + old);
                if (old.equals(na)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format("%s:%d conStrFormat:%s", host, port,
                    connectFormat);
        }
    }

    /**
     * State of one socket connection: its address and level, the prebuilt connect bytes, and a
     * connected flag set by the task and cleared by onSocketClosed. It also holds the force-close
     * flag and the time of the last activity used by the dead check.
     */
    static class PushClient {
        private Socket socket;
        private byte[] connectStr;
        private boolean connected;
        private String key;
        private int level;
        private PushAddr addr;
        private boolean forceClosed;
        /**
         * Stays -1 until the first successful handshake, keep-alive or receipt. isDeadConnection
         * ignores values of 0 or less.
         */
        private long lastReceiveTime = -1;
        private String lastResponse;

        private PushClient(PushAddr addr, String key, String sid, int level) {
            init(addr, key, sid, level);
        }

        public boolean isConnected() {
            return connected;
        }

        public void setLastReceiveTime(long time) {
            lastReceiveTime = time;
        }

        /**
         * Also moves a client to another address on retry. connectFormat is a format string whose
         * single argument is the encrypted REQ_PUSH request with level and session id. The result
         * is stored as bytes and written first after connecting.
         */
        public void init(PushAddr addr, String key, String sid, int level) {
            this.addr = addr;
            this.level = level;
            this.key = key;
            Logger.info("conStrFormat " + addr.connectFormat);
            setConnectStr(String.format(addr.connectFormat,
                    StringUtils.encrypt(String.format("{\"KEY\":\"REQ_PUSH\",\"LEVEL\":\"%d\","
                            + "\"SID\":\"%s\"}", level, sid), "")));
        }

        /**
         * Each attempt needs a fresh Socket because a closed one cannot reconnect. The field is
         * replaced so that closeSocket reaches the current one.
         */
        public Socket newSocket() {
            return this.socket = new Socket();
        }

        /**
         * An empty string keeps the previous connect bytes.
         */
        private void setConnectStr(String connectStr) {
            if (!StringUtils.isEmpty(connectStr)) {
                Logger.info("set con str " + connectStr);
                this.connectStr = connectStr
                        .getBytes();
            }
        }

        /**
         * Uses a connect timeout of 30 seconds. A missing socket or address raises
         * IllegalArgumentException, which the task's generic handler treats as a stop, not a
         * retry.
         */
        private void connectSocket() throws IOException {
            if (socket != null && addr != null) {
                Logger.info("connect " + this);
                socket.connect(new InetSocketAddress(addr.host, addr.port), 30000);
            } else {
                throw new IllegalArgumentException(
                        "Push addr or socket is null!");
            }
        }

        /**
         * Sets forceClosed before closing, so the reading thread, woken by the close, knows to
         * stop instead of retrying.
         */
        private void closeSocket() throws IOException {
            forceClosed = true;
            if (socket != null) {
                socket.close();
            }
        }

        private boolean isForceClosed() {
            return forceClosed;
        }

        @Override
        public String toString() {
            return String.format("%s:%d level:%d", addr == null ? "null"
                            : addr.host,
                    addr == null ? -1 : addr.port, level);
        }
    }

    /**
     * Runs one client's connection loop on a worker thread. It connects, sends the connect bytes
     * and checks the HTTP-style reply, then reads encrypted pushes line by line, parses them and
     * writes receipts on the same socket. Failures retry with the next address, and the loop ends
     * through onSocketClosed.
     */
    class SocketPushTask implements Runnable {
        private PushClient client;
        /**
         * Counts failed attempts since the last successful handshake. It is reset to 0 on a 200
         * reply and capped at 5.
         */
        private int retryCount;

        public SocketPushTask(PushClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            if (client == null) {
                Logger.error(" client is null!");
                return;
            }
            Socket socket = client.newSocket();

            try {
                while (true) {
                    try {

                        // The previous attempt's socket is closed at the end of the loop body, so
                        // a new one is made here.
                        if (socket.isClosed()) {
                            Logger.warn("the socket is closed , recreate!");
                            socket = client.newSocket();
                        }
                        client.connectSocket();
                        if (socket.isConnected()) {
                            socket.setKeepAlive(true);

                            client.connected = true;
                            notifyPushObserversFinished(client.key);
                            OutputStream os = socket.getOutputStream();
                            os.write(client.connectStr);

                            Logger.info("Send connected Str.");
                            InputStream responseStream = socket.getInputStream();
                            // The server answers like HTTP, with a status line and headers, then
                            // sends one push per line.
                            int code = readStatusCode(responseStream);
                            Logger.info("httpCode:" + code);
                            if (code == 200) {
                                client.setLastReceiveTime(System.currentTimeMillis());
                                retryCount = 0;
                                // Reads forever. The loop ends only through an exception, such as
                                // the ConnectException readLine throws at end of stream, which
                                // then goes through the retry logic below.
                                while (true) {
                                    String str = readLine(responseStream);
                                    // Empty lines act as keep-alives and only refresh
                                    // lastReceiveTime.
                                    if (StringUtils.isEmpty(str)) {
                                        Logger.warn("receive the empty data: "
                                                + str + " tid " + Thread.currentThread().getId());
                                        client.setLastReceiveTime(System.currentTimeMillis());
                                    } else {
                                        // Decode
                                        Logger.error(
                                                "Decryption str " + str);
                                        // Each non-empty line is base64 text. Decoding and RSA
                                        // yield the JSON kept in lastResponse for parsePushedData.
                                        client.lastResponse = new String(
                                                PushCipher
                                                        .rsaDecrypt(PushCipher.base64Decode(str)));
                                        List<AppSummaryInfo2> pushInfos = parsePushedData(client);
                                        // Send receipt
                                        sendReceipts(pushInfos, os);
                                    }
                                }
                            } else {
                                // A non-200 reply allows up to 5 retries. Each retry moves the
                                // client to the next address under KEY_AD_PUSH and pauses 200 ms;
                                // the sixth failure ends the task.
                                if (retryCount < 5) {
                                    retryCount++;
                                    PushAddr nextAddr = PushAddr.nextAddr();
                                    if (nextAddr != null) {
                                        client.init(nextAddr, KEY_AD_PUSH, AppPrefs.getInstance(context).getSessionId(),
                                                client.level);
                                    }
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        Logger.logException(e);
                                    }
                                    Logger.info("Retry to connect server by socket! mRetryCnt "
                                            + retryCount + " tid " + Thread.currentThread().getId());
                                } else {
                                    Logger.error("disconnect the socket!");
                                    onSocketClosed(client);
                                    break;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A force-closed client stops at once without retrying, and onSocketClosed
                        // then leaves the map untouched.
                        if (client.isForceClosed()) {
                            Logger.info("exception by forceClosed opt.");
                            onSocketClosed(client);
                            break;
                        }
                        Logger.logException(e);
                        // Other I/O errors share the same budget of 5 retries, with a 200 ms pause
                        // and a move to the next address.
                        if (retryCount < 5) {
                            retryCount++;
                            Logger.info(
                                    "Retry to connect server by socket! mRetryCnt "
                                            + retryCount + " tid " + Thread.currentThread().getId());
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e1) {
                                Logger.logException(e1);
                            }
                            PushAddr nextAddr = PushAddr.nextAddr();
                            if (nextAddr != null) {
                                client.init(nextAddr, KEY_AD_PUSH,
                                        AppPrefs.getInstance(context).getSessionId(),
                                        client.level);
                            }
                        } else {
                            onSocketClosed(client);
                            break;
                        }
                    } catch (Exception e) {
                        // Any other exception ends the task, such as one thrown while decoding or
                        // parsing a line.
                        Logger.logException(e);
                        onSocketClosed(client);
                        break;
                    }
                    // Close the current socket; a new one is created on the next attempt
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            } finally {
                // Closes the last socket on every exit path, including break.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Only PushRecord items get a receipt. Each receipt is an encrypted RECEIPT request with
         * aid, push id and session id, ended by a blank line, and each write also counts as
         * activity for the dead check.
         */
        private void sendReceipts(List<AppSummaryInfo2> pushInfos,
                OutputStream os) throws Exception {
            if (pushInfos != null) {
                for (AppSummaryInfo2 pushInfo : pushInfos) {
                    if (pushInfo instanceof PushRecord) {
                        PushRecord record = (PushRecord) pushInfo;
                        String receiptStr = String.format(
                                "{\"KEY\":\"RECEIPT\",\"AID\":\"%d\",\"PID\":\"%d\",\"SID\":\"%s\"}\n\n",
                                record.getAid(), record.getPushId(), AppPrefs
                                        .getInstance(context).getSessionId());
                        Logger.error(
                                "send receipt str " + receiptStr);
                        os.write(StringUtils.encrypt(receiptStr, "")
                                .getBytes());
                        if (client != null) {
                            client.setLastReceiveTime(System.currentTimeMillis());
                        }
                    }
                }
            }
        }

        /**
         * Reads the status line, then discards header lines up to the first empty one. Example:
         * "HTTP/1.1 200 OK", "Connection: keep-alive" and "" yield 200, leaving the stream at the
         * first push line.
         */
        private int readStatusCode(InputStream is) throws IOException {
            String statusLine = readLine(is);
            Logger.info("statusLine : " + statusLine);
            int code = parseHttpCode(statusLine);

            while (!StringUtils.isEmpty(statusLine)) {
                statusLine = readLine(is);
                Logger.info(statusLine);
            }
            return code;
        }

        /**
         * Accepts HTTP/1.0 or 1.1, a numeric code and at most one word of reason text. "HTTP/1.1
         * 200 OK" gives 200, while "HTTP/1.1 404 Not Found" does not match and gives -1, which the
         * caller handles like any non-200 code.
         */
        private int parseHttpCode(String response) {
            // HTTP/1.1 200 OK
            Pattern pattern = Pattern
                    .compile("HTTP\\/1\\.[01]\\s+?(\\d+)(\\s+?\\w+){0,1}");
            Matcher matcher = pattern.matcher(response);
            if (matcher.matches()) {
                String codeStr = matcher.group(1);
                try {
                    int code = Integer.parseInt(codeStr);
                    return code;
                } catch (Exception e) {
                    Logger.error(
                            "Parse int error with value " + codeStr);
                }
            }
            return -1;
        }

        /**
         * Returns the text before a \n, a \r\n, or a \r followed by another byte; in the last case
         * that byte is unread rather than kept. Each byte becomes one char, so multi-byte text is
         * not decoded. End of stream with nothing read throws ConnectException, so callers see a
         * dead connection; a partial line at end of stream is returned.
         */
        private String readLine(InputStream is) throws IOException {
            final StringBuilder sb = new StringBuilder(80);
            boolean pending = false;
            for (int ch = -1; (ch = is.read()) != -1; ) {
                if (ch == '\n') {
                    return sb.toString();
                } else if (ch == '\r') {
                    if (pending) {
                        // merged 2 \r together, return what we've got
                        ((PushbackInputStream) is).unread(ch);
                        return sb.toString();
                    } else {

                        pending = true;
                        if (is.getClass() != PushbackInputStream.class) {
                            // replace it with Pushback one
                            is = new PushbackInputStream(is);
                        }
                        continue;
                    }
                } else {
                    if (pending) {
                        // a lone \r ends the line, push back the next char
                        ((PushbackInputStream) is).unread(ch);
                        return sb.toString();
                    } else {
                        sb.append((char) ch);
                    }
                }
            }
            if (sb.length() == 0 && !pending) {
                throw new ConnectException(" -1 returned, maybe connenct refuse!");
            }
            return sb.toString();
        }

    }

    /**
     * Lifecycle hook with no effect.
     */
    public void onResumed() {
    }

    public void onIdle() {
    }

    /**
     * Called when a SocketPushTask ends; it has no effect.
     */
    private void onPushStopped() {
    }

    /**
     * Sets the imported third-party push services and receivers to the disabled state without
     * killing the app, logging the prior state of some of them.
     */
    public void enableComponents() {
        ComponentName cn = new ComponentName(context, com.igexin.sdk.PushService.class);
        PackageManager pm = context.getPackageManager();
        Logger.error("clientid  com.igexin.sdk.PushService-->" + pm.getComponentEnabledSetting(cn));
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, PushReceiver.class);
        Logger.error("clientid  com.igexin.sdk.PushReceiver-->" + pm.getComponentEnabledSetting(cn));
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, DemoPushService.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, PushMessageHandler.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, MessageHandleService.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, MiuiPushReceiver.class);
        Logger.error("clientid  com.igexin.sdk.MiuiPushReceiver-->" + pm.getComponentEnabledSetting(cn));
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, HmsPushReceiver.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


        cn = new ComponentName(context, PushEventReceiver.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        cn = new ComponentName(context, DemoPushService.class);
        Logger.error("clientid  demoIntentService -->" + pm.getComponentEnabledSetting(cn));
        cn = new ComponentName(context, PushReceiver.class);
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Acts only when the first service is currently in the disabled state, for example after
     * enableComponents has run. It then sets the same components back to enabled. In any other
     * state, including the default one, nothing changes.
     */
    public void disableComponents() {
        ComponentName cn = new ComponentName(context, com.igexin.sdk.PushService.class);
        PackageManager pm = context.getPackageManager();
        if (pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            Logger.error("clientid  com.igexin.sdk.PushService-->" + pm.getComponentEnabledSetting(cn));
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            cn = new ComponentName(context, PushReceiver.class);
            Logger.error("clientid  com.igexin.sdk.PushReceiver-->" + pm.getComponentEnabledSetting(cn));
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            cn = new ComponentName(context, DemoPushService.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            cn = new ComponentName(context, PushMessageHandler.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            cn = new ComponentName(context, MessageHandleService.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            cn = new ComponentName(context, MiuiPushReceiver.class);
            Logger.error("clientid  com.igexin.sdk.MiuiPushReceiver-->" + pm.getComponentEnabledSetting(cn));
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            cn = new ComponentName(context, HmsPushReceiver.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);


            cn = new ComponentName(context, PushEventReceiver.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            cn = new ComponentName(context, DemoPushService.class);
            Logger.error("clientid  demoIntentService -->" + pm.getComponentEnabledSetting(cn));
            cn = new ComponentName(context, PushReceiver.class);
            pm.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }
    }
}
