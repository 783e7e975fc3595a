/*
 * Delivers market pushes by two routes and fans the results out to observers kept per key.
 * Bit-flag levels such as login, network change, wakeup and payload are fetched with one request
 * through the request-push protocol. The keep-alive and app-cloud levels are served by a
 * long-lived socket client per key, which SocketRunnable connects on a background executor. That
 * runnable reads an HTTP-style header, then Base64- and RSA-decodes each line into PushInfo lists
 * for parseAndDispatchPush. A repeating alarm re-sends a start intent to PushService, and shutdown
 * clears level bits from a client, restarting it with any bits that remain. One shared instance
 * comes from getInstance.
 */
package com.priravan.market.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import cn.ralrenex.market.R;

import com.priravan.common.util.Base64;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.PushService;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CloudPushInfo;
import com.priravan.market.model.CommandPushInfo;
import com.priravan.market.model.PushInfo;
import com.priravan.market.model.WebPushInfo;
import com.priravan.market.net.protocol.GetPushAddrProtocol;
import com.priravan.market.net.protocol.PostRomInfoProtocol;
import com.priravan.market.net.protocol.ReceiptPushProtocol;
import com.priravan.market.net.protocol.ReqPushProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.CommonUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;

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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class PushManager {
    /**
     * Levels are bit flags combined with |. The LOGIN, NET_CHANGE, GE_TUI_PAYLOAD, HOOK_WAKEUP,
     * CDN_WAKEUP and GE_TUI_BRAND bits select the one-shot request in start. KEEP_ALIVE and
     * APP_CLOUD select the socket client. No branch of start tests LOCAL_REFRESH.
     */
    public static final int PUSH_LEVEL_LOGIN = 1;
    public static final int PUSH_LEVEL_NET_CHANGE = 1 << 1;
    public static final int PUSH_LEVEL_LOCAL_REFRESH = 1 << 8;
    public static final int PUSH_LEVEL_GE_TUI_BRAND = 1 << 7;
    /** 个推推送 */
    public static final int PUSH_LEVEL_GE_TUI_PAYLOAD = 1 << 6;
    /** 唤醒推送,不可随便更改，SDK中也有使用 */
    @BySDKLibInvoke
    public static final int PUSH_LEVEL_CDN_WAKEUP = 1 << 5;
    /** AOP唤醒推送 */
    public static final int PUSH_LEVEL_HOOK_WAKEUP = 1 << 4;
    public static final int PUSH_LEVEL_KEEP_ALIVE = 1 << 2;
    public static final int PUSH_LEVEL_APP_CLOUD = 1 << 3;
    /**
     * Fixed string ids used where a request is not tied to a server-sent push;
     * MARKET_UPDATE_PUSH_ID is passed to the market-update check and to the config sync below.
     */
    public static final String APP_UPDATE_PUSH_ID = "-1";
    public static final String MARKET_UPDATE_PUSH_ID = "-2";
    public static final String KEEP_ALIVE_PUSH_ID = "-3";
    public static final String CLOUD_PUSH_ID = "-4";
    public static final String EXTRA_MAIN_INTENT = "EXTRA_MAIN_INTENT";
    
    public static final long UNDEFINED_PUSH_ID = 0L;

    /**
     * Intervals in milliseconds: 1000 * 60 * 10 = 600000, which is ten minutes; CHK_CON_INTERVAL
     * is 360000, six minutes. The intervals this class acts on are read from DataPref instead.
     */
    public static final long DEAMON_INTERVAL = 1000 * 60 * 10;
    public static final long CHK_CON_INTERVAL = 1000 * 60 * 6;
    public static final long MIN_TIP_INTERVAL_PUSH = 1000 * 60 * 10;

    /**
     * Applied with matches(), so the whole status line must fit. "HTTP/1.1 200 OK" captures 200.
     * "HTTP/1.1 404 Not Found" fails, because only one reason word is allowed, and gives -1.
     */
    private static final String STATUS_CODE_REGX = "HTTP\\/1\\.[01]\\s+?(\\d+)(\\s+?\\w+){0,1}";
    /**
     * Connect request: the level and session id are filled in, the result is URL-encoded, then
     * substituted into the address's connect format by Client.update.
     */
    private static final String REQ_AD_PUSH_STR_FORMAT = "{\"KEY\":\"REQ_PUSH\",\"LEVEL\":\"%d\",\"SID\":\"%s\"}";
    /** 复用连接时切换推送级别的请求模板 */
    private static final String REUSE_REQ_AD_PUSH_STR_FORMAT = "{\"KEY\":\"REQ_PUSH\",\"LEVEL\":\"%d\",\"SID\":\"%s\",\"CHANGE_LEVEL\":1}";
    /**
     * Receipt for one app-cloud push, written on the push socket by sendAppCloudReceipt. The
     * trailing blank line ends the message. AID and PID use %d, so they must be integer values.
     */
    private static final String RECEIPT_PUSH_STR_FORMAT = "{\"KEY\":\"RECEIPT\",\"AID\":\"%d\",\"PID\":\"%d\",\"SID\":\"%s\"}\n\n";
    @BySDKLibInvoke
    public static final String KEY_AD_PUSH = "KEY_AD_PUSH";

    /**
     * Milliseconds allowed for Client.connect before it throws.
     */
    public final static int SOCKET_CONNETCT_TIMEOUT = 30000;// 连接的超时时间

    public static final String ACTION_PUSH = "cn.ralrenex.market.action.PUSH";

    private static PushManager sInstance;

    /**
     * Socket clients by key, guarded by synchronized blocks on the map itself. When registerClient
     * force-closes a client, it replaces the entry under the same key.
     */
    private Map<String, Client> mClientMap = new HashMap<String, Client>(2);
    /**
     * Push observers by key, guarded by synchronizing on the map; notify methods call the
     * observers while holding this lock.
     */
    private Map<String, List<PushObserver>> mPushObs;
    // Client status observer
    private Map<String, List<PushStatusObserver>> mPushStatusObs;
    /**
     * True while a network-change request is in flight. It is set atomically in
     * requestPushOnNetChangeInner and cleared only by the status observer when a NET_CHANGE result
     * arrives.
     */
    private AtomicBoolean mPushingOnNetChanged = new AtomicBoolean(false);

    private Context mContext;
    /** 唤醒的定时器 */
    private PendingIntent mDeamonIntent;
    /**
     * Created in the constructor, set to null by shutdown when APP_CLOUD is stopped, and recreated
     * by start when needed.
     */
    private AppCloudPush mAppCloudPush;

    /**
     * onPushReceived gets the parsed infos, the level of the request or client, and the pid asked
     * for, which is empty for socket pushes. onConnected fires after the socket connects, before
     * the server's header is read.
     */
    public interface PushObserver {
        public void onPushReceived(List<PushInfo> pushInfos, int level, String pushId);

        public void onConnected();
    }

    /**
     * notifyReqPushStatus calls onPushCompleted for any code above 0, including non-200 codes such
     * as 500. It calls onPushFailed for 0 or below.
     */
    public interface PushStatusObserver {
        public void onPushCompleted(int code, int level);

        public void onPushFailed(int code, int level);
    }

    private PushManager(Context context) {
        mContext = context;
        mPushObs = new HashMap<String, List<PushObserver>>();
        mPushStatusObs = new HashMap<String, List<PushManager.PushStatusObserver>>();
        mAppCloudPush = new AppCloudPush();
    }

    /**
     * Synchronized lazy singleton. Only the context of the first call is stored; later contexts
     * are ignored.
     */
    public synchronized static PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager(context);
        }
        return sInstance;
    }

    /**
     * Each stored client that is not running gets a new connect task. Level 0 does not stop this,
     * since executeConnect also schedules whenever the client is not running.
     */
    public void startAll() {
        for (Client client : mClientMap.values()) {
            if (!client.isRunning()) {
                executeConnect(client, 0);
            }
        }
    }

    /**
     * Shorthand with no already-pushed string, no extra params and no delay reset.
     */
    public synchronized void start(String key, int level) {
        start(key, level, "", null, false);
    }

    /**
     * 启动推送
     * 
     * @param level
     *            请求的推送级别
     * @param pushedStr
     *            已经接收过的推送
     * @param resetDelay
     *            成功获取后是否重置延时
     * @param receiptPid
     *            指定获取一个Pid的推送
     * @return 请求结果码
     */
    public int start(String key, int level, String pushedStr, JSONObject otherParam,
            boolean resetDelay, String receiptPid) {
        // Returns 0 without notifying any observer, so status observers get no result for this
        // call.
        if (MarketApplication.isNetworkDisabled()) {
            LogUtils.w("The network is disabled! ignore start push.");
            return 0;
        }
        // Stays 0 unless the one-shot request runs; the socket route never changes it.
        int code = 0;
        // Nulls become "" so the protocol input and the pid comparison below never see null.
        pushedStr = null != pushedStr ? pushedStr : "";
        receiptPid = null != receiptPid ? receiptPid : "";
        LogUtils.d("[start] level " + level);
        // Any one of these six bits selects the one-shot request, and the full level is sent. For
        // example, NET_CHANGE|KEEP_ALIVE = 2|4 = 6 requests with level 6, then falls through to
        // the socket route with pushLevel 4.
        if ((level & PUSH_LEVEL_LOGIN) != 0 || (level & PUSH_LEVEL_NET_CHANGE) != 0
                || (level & PUSH_LEVEL_GE_TUI_PAYLOAD) != 0
                || (level & PUSH_LEVEL_HOOK_WAKEUP) != 0
                || (level & PUSH_LEVEL_CDN_WAKEUP) != 0
                || (level & PUSH_LEVEL_GE_TUI_BRAND) != 0) {
            // The market-update check runs before the request, whatever the request's result.
            if ((level & PUSH_LEVEL_NET_CHANGE) != 0) {
                // 切换网络时检查市场更新
                AppManager.getInstance(mContext).checkMarketUpdate(false, MARKET_UPDATE_PUSH_ID, null);                
            }
            // Filled by the protocol: regular pushes go to pushInfos, command pushes to
            // pushCmdInfos.
            List<PushInfo> pushInfos = new LinkedList<PushInfo>();
            LinkedList<PushInfo> pushCmdInfos = new LinkedList<PushInfo>();
            ReqPushProtocol protocol = ReqPushProtocol.getInstance(mContext);
            code = protocol.setInput(level, pushedStr, receiptPid, otherParam).setOutput(pushInfos, pushCmdInfos)
                    .request();
            // Only 200 means the lists were filled and should be dispatched.
            if (200 == code) {
                // The stored delay and pid list are cleared only for CDN_WAKEUP requests made with
                // resetDelay.
                if (resetDelay && (level & PUSH_LEVEL_CDN_WAKEUP) != 0) {
                    DataPrefBranch.getInstance(mContext).setCurrentAPIReqPushDelay(0, 0);
                    DataPrefBranch.getInstance(mContext).setCurrentAPIReqPushPids("");
                }
                // Observers under key get the level and the requested pid; commands are passed on
                // to executeCommand.
                notifyPushReceived(key, pushInfos, pushCmdInfos, level, receiptPid);
            } else {
                LogUtils.w("no push data! code:" + code);
            }
            // Status observers are told of every outcome, including non-200 codes.
            notifyReqPushStatus(key, level, code);

            // For brand requests that name a pid, a receipt is posted for the first push whose id
            // matches. The method then returns here, so the socket route is skipped.
            if (!StringUtils.isEmpty(receiptPid) && ((level & PUSH_LEVEL_GE_TUI_BRAND) != 0)) {
                StringBuilder sb = new StringBuilder();
                for (PushInfo pushInfo : pushInfos) {
                    String pid = pushInfo.getPushId() + "";
                    if (receiptPid.equals(pid)) {
                        sb.append(receiptPid);
                        // 上报该推送的回执
                        postReceipt(pushInfo.getPushInfo(), "");
                        break;
                    }
                }
                // 200 with no matching pid turns into 204. For example, receiptPid "15" with
                // received ids 12 and 13 leaves sb empty, so the method returns 204.
                if (code == 200 && sb.toString().length() == 0) {
                    return 204;
                }
                return code;
            }
        }
        // Keeps only the socket bits: level 1|4|8 = 13 gives pushLevel 12.
        int pushLevel = level & (PUSH_LEVEL_APP_CLOUD | PUSH_LEVEL_KEEP_ALIVE);
        if ((pushLevel & PUSH_LEVEL_KEEP_ALIVE) != 0 || (pushLevel & PUSH_LEVEL_APP_CLOUD) != 0) {
            // False when no client exists, when the stored level differs or when the connection
            // looks dead, so each of those cases reaches setup.
            if (!isRunning(KEY_AD_PUSH, pushLevel)) {
                // The alarm is set before the address fetch, so it stays armed even if no address
                // is returned.
                registerAlarm(pushLevel);
                if ((pushLevel & PUSH_LEVEL_APP_CLOUD) != 0) {
                    if (mAppCloudPush == null) {
                        mAppCloudPush = new AppCloudPush();
                    }
                    // register adds the observer only once; the sound player is created on that
                    // first registration.
                    mAppCloudPush.register();
                }
                List<PushAddr> addrs = new LinkedList<PushManager.PushAddr>();
                // The protocol writes its result into the list wrapped by this array.
                Object[] out = { addrs };
                GetPushAddrProtocol getPushAddrProtocol = new GetPushAddrProtocol(mContext);
                int getPushAddrCode = getPushAddrProtocol.setInput(pushLevel).setOutput(out)
                        .request();
                if (200 == getPushAddrCode) {
                    if (addrs.size() > 0) {
                        // Replaces the address rotation. The index is not reset, so next()
                        // continues from its last position: after index 0, with three new
                        // addresses, it returns the second one.
                        PushAddr.setAddrs(addrs);
                        // May return an existing client, possibly after sending it a level change,
                        // or a new one stored under key.
                        Client client = registerClient(PushAddr.next(), key, pushLevel);
                        // No new task is started when the returned client already runs at
                        // pushLevel, as happens after changePushLevel.
                        executeConnect(client, pushLevel);
                    }
                } else {
                    LogUtils.e(" fail to get PushAddr !");
                }
            } else {
                LogUtils.w("The push opt had started ! level " + pushLevel);
            }
        }
        return code;
    }

    @BySDKLibInvoke
    public void start(String key, int level, String pushedStr, JSONObject otherParam, boolean delay) {
        start(key, level, pushedStr, otherParam, delay, null);
    }

    /**
     * 检测是否初始化过config
     * 
     * @return true 初始化过
     */
    private boolean checkConfig(final long curMS) {
        // A config timestamp of 0 means config was never synced. The sync then runs in the
        // background, and the push request runs from its callback. Returning false stops the
        // caller from also running the request at once.
        if (DataPref.getInstance(mContext).getConfigTimeStamp() == 0) {
            LogUtils.i("init config data!");
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the worker thread, since a sync may have finished between
                    // scheduling and running.
                    if (DataPref.getInstance(mContext).getConfigTimeStamp() == 0) {
                        LogUtils.i("start to get config data!");
                        ConfigManager.getInstance(mContext).requestSyncConfig(
                                3, MARKET_UPDATE_PUSH_ID);
                    }
                }
            }, new AsyncCallback() {

                @Override
                public void onDoneInBackground() {
                    // Runs after the background task, so the push request always follows the sync
                    // attempt.
                    requestPushOnNetChangeInner(curMS);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 需要请求API的时候调用
     */
    public void preparePushOnNetChange(final long curMS) {
        // Runs the request now when config exists; otherwise checkConfig runs it after the sync.
        if (checkConfig(curMS)) {
            requestPushOnNetChangeInner(curMS);
        }
    }

    private void requestPushOnNetChangeInner(final long curMS) {
        // The stored level bits decide which routes below may start.
        int pushLevel = DataPref.getInstance(mContext).getPushLevel();
        // ralrenex records that the app-cloud start was issued. When it is true, the keep-alive
        // branch is skipped and only the network-change branch can still run.
        boolean ralrenex = false;
        // App-cloud push starts only when the cloud-push setting is on and the UI has launched.
        if (SettingsManager.getInstance(mContext).isCloudPush()
                && MarketBaseActivity.hasUILaunched()) {
            if ((pushLevel & PUSH_LEVEL_APP_CLOUD) != 0) {
                Intent intent = new Intent(mContext, PushService.class);
                intent.putExtra("EXTRA_OPT_TYPE", 1);
                intent.putExtra("EXTRA_PUSH_LEVEL", PUSH_LEVEL_APP_CLOUD);
                CommonUtils.startService(intent, mContext);
                ralrenex = true;
            }                   
        }
        // The keep-alive and network-change branches are exclusive. With push messages enabled and
        // no app-cloud start, no network-change request is made, even when the KEEP_ALIVE bit is
        // absent.
        if (!ralrenex && SettingsManager.getInstance(mContext).isPushMessage()) {
            if ((pushLevel & PUSH_LEVEL_KEEP_ALIVE) != 0) {
                Intent intent = new Intent(mContext, PushService.class);
                intent.putExtra("EXTRA_OPT_TYPE", 1);
                intent.putExtra("EXTRA_PUSH_LEVEL", PUSH_LEVEL_KEEP_ALIVE);
                CommonUtils.startService(intent, mContext);
            }
        } else if ((pushLevel & PUSH_LEVEL_NET_CHANGE) != 0
                && DataPref.getInstance(mContext).shouldPushWhenNetChange(
                        curMS)) {
            // getAndSet tests and sets in one step, so a second caller sees true and leaves.
            if (mPushingOnNetChanged.getAndSet(true)) {
                LogUtils.w("Requesting push data on netchange, ignore this request!");
                return;
            }
            Intent intent = new Intent(mContext, PushService.class);
            intent.putExtra("EXTRA_OPT_TYPE", 1);
            intent.putExtra("EXTRA_PUSH_LEVEL", PUSH_LEVEL_NET_CHANGE);
            CommonUtils.startService(intent, mContext);
            // Registered under KEY_AD_PUSH and matched only on a level exactly equal to
            // NET_CHANGE. The observer removes itself after the first such result, so each request
            // uses one observer.
            registerPushStatusObserver(KEY_AD_PUSH, new PushStatusObserver() {

                @Override
                public void onPushFailed(int code, int level) {
                    // Only codes of 0 or below arrive here; the flag is cleared so a later network
                    // change can request again.
                    if (level == PUSH_LEVEL_NET_CHANGE) {
                        unregisterPushStatusObserver(KEY_AD_PUSH, this);
                        LogUtils.i("Request push failed on net change.");
                        mPushingOnNetChanged.set(false);
                    }
                }

                @Override
                public void onPushCompleted(int code, int level) {
                    if (level == PUSH_LEVEL_NET_CHANGE) {
                        unregisterPushStatusObserver(KEY_AD_PUSH, this);
                        // 这个参数不能省，因为可能会在API请求完成之前再次切换网络
                        DataPref.getInstance(mContext).netChangePushCompleted(
                                curMS);
                        mPushingOnNetChanged.set(false);
                    }
                }
            });
        }
    }

    /**
     * Arms a repeating RTC_WAKEUP alarm that first fires one interval from now. For example, an
     * interval of 600000 fires after ten minutes and then every ten minutes. An interval of 0 or
     * less only cancels the old alarm and stores the new intent unarmed.
     */
    private void registerAlarm(int level) {
        if (mContext != null) {
            PendingIntent deamonIntent = createDeamonIntent(level);
            updateDeamonIntent(deamonIntent);
            long interval = DataPref.getInstance(mContext).getCheckServiceAliveInterval();
            if (interval > 0) {
                AlarmManager alarmManager = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + interval, interval, deamonIntent);
                LogUtils.i("Register push alarm for level " + level + " interval(ms) " + interval);
            }
        }
    }

    /**
     * Cancels the stored alarm, if any, before storing the new intent. Passing null, as both
     * shutdown methods do, simply cancels.
     */
    private void updateDeamonIntent(PendingIntent deamonIntent) {
        if (mDeamonIntent != null) {
            AlarmManager alarmManager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(mDeamonIntent);
            LogUtils.i("Cancel push alarm " + mDeamonIntent);
        }
        mDeamonIntent = deamonIntent;
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent each time with its level
     * extra replaced. The service receives the same opt-type 1 used by the network-change intents.
     */
    private PendingIntent createDeamonIntent(int level) {
        Intent intent = new Intent(mContext, PushService.class);
        intent.putExtra("EXTRA_OPT_TYPE", 1);
        intent.putExtra("EXTRA_PUSH_LEVEL", level);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true only when the observer is newly added. A null or duplicate observer returns
     * false, which AppCloudPush.register relies on to create its player once.
     */
    public boolean registerPushObserver(String key, PushObserver observer) {
        synchronized (mPushObs) {
            if (observer != null) {
                List<PushObserver> pushObs = mPushObs.get(key);
                if (pushObs == null) {
                    pushObs = new LinkedList<PushManager.PushObserver>();
                    mPushObs.put(key, pushObs);
                }
                if (!pushObs.contains(observer)) {
                    return pushObs.add(observer);
                }
            }
            return false;
        }
    }

    /**
     * Removing an observer that is absent has no effect; a missing key is only logged.
     */
    public void unregisterPushObserver(String key, PushObserver observer) {
        synchronized (mPushObs) {
            List<PushObserver> pushObs = mPushObs.get(key);
            if (pushObs != null) {
                pushObs.remove(observer);
            } else {
                LogUtils.w("Did not find push observer to unregister!");
            }
        }
    }

    /**
     * Observers run on the calling thread, either the start caller or the socket thread, while the
     * observer lock is held. Commands are dispatched even when no observer is registered.
     */
    private void notifyPushReceived(String key, List<PushInfo> pushInfos,
            List<PushInfo> pushCmdInfos, int level, String pid) {
        synchronized (mPushObs) {
            List<PushObserver> pushObs = mPushObs.get(key);
            if (pushObs != null) {
                for (PushObserver observer : pushObs) {
                    observer.onPushReceived(pushInfos, level, pid);
                }
            } else {
                LogUtils.w("Did not find push observer to unregister!");
            }
            if (pushCmdInfos != null && pushCmdInfos.size() > 0) {
                executeCommand(pushCmdInfos);
            }
        }
    }

    /**
     * Called on the socket thread right after connect, before the server has answered.
     */
    private void notifyConnected(String key) {
        synchronized (mPushObs) {
            List<PushObserver> pushObs = mPushObs.get(key);
            if (pushObs != null) {
                for (PushObserver observer : pushObs) {
                    observer.onConnected();
                }
            } else {
                LogUtils.w("Did not find push observer to notify!");
            }
        }
    }

    public void registerPushStatusObserver(String key, PushStatusObserver observer) {
        synchronized (mPushStatusObs) {
            if (observer != null) {
                List<PushStatusObserver> pushStatusObs = mPushStatusObs.get(key);
                if (pushStatusObs == null) {
                    pushStatusObs = new LinkedList<PushManager.PushStatusObserver>();
                    mPushStatusObs.put(key, pushStatusObs);
                }
                if (!pushStatusObs.contains(observer)) {
                    pushStatusObs.add(observer);
                }
            }
        }
    }

    public void unregisterPushStatusObserver(String key, PushStatusObserver observer) {
        synchronized (mPushStatusObs) {
            List<PushStatusObserver> pushStatusObs = mPushStatusObs.get(key);
            if (pushStatusObs != null) {
                pushStatusObs.remove(observer);
            } else {
                LogUtils.w("Did not find push observer to unregister!");
            }
        }
    }

    /**
     * Every status observer under key gets each result; the sign of code alone picks the callback.
     */
    private void notifyReqPushStatus(String key, int level, int code) {
        synchronized (mPushStatusObs) {
            List<PushStatusObserver> pushStatusObs = mPushStatusObs.get(key);
            if (pushStatusObs != null) {
                for (PushStatusObserver observer : pushStatusObs) {
                    if (code > 0) {
                        observer.onPushCompleted(code, level);
                    } else {
                        observer.onPushFailed(code, level);
                    }
                }
            } else {
                LogUtils.w("Did not find push status observer to notify!");
            }
        }
    }

    /**
     * For example, a client at level 12 asked about level 4 gives false, so start goes on to
     * registerClient, which reuses the client with a level change.
     */
    public boolean isRunning(String key, int level) {
        synchronized (mClientMap) {
            Client client = mClientMap.get(key);
            if (client != null) {
                return client.isRunning() && client.level == level && !(isDeadCon(client));
            } else {
                return false;
            }
        }
    }

    /**
     * A client whose recKeepAliveTime is still the initial -1 is never dead. Otherwise it is dead
     * after more than twice the stored interval without traffic: with an interval of 360000, that
     * means after 720000 ms.
     */
    private boolean isDeadCon(Client client) {
        if (mContext != null && client.recKeepAliveTime > 0) {
            long chkConInterval = DataPref.getInstance(mContext).getCheckConAliveInterval();
            LogUtils.d("recKeepAliveTime:" + client.recKeepAliveTime + " chkConInterval:"
                    + chkConInterval
                    + " realInterval" + (System.currentTimeMillis() - client.recKeepAliveTime)
                    + " isDeadCon:"
                    + (client.recKeepAliveTime > 0 && System.currentTimeMillis()
                            - client.recKeepAliveTime > 2 * chkConInterval));

            if (System.currentTimeMillis() - client.recKeepAliveTime > 2 * chkConInterval) {
                return true;
            }
        }
        return false;
    }

    /**
     * An existing client is reused when its address is still listed: after a level change if the
     * level differs, or as it is if it is alive. It is force-closed and replaced when its address
     * left the list or its connection looks dead.
     */
    private Client registerClient(PushAddr addr, String key, int level) {
        synchronized (mClientMap) {
            Client client = mClientMap.get(key);
            if (client != null) {
                if (!PushAddr.contains(client.pushAddr)) {
                    LogUtils.w("The push addr is changed , force close and use the new addr "
                            + addr);
                    // After the close the code falls through to build a new client. The old
                    // runnable sees forceClosed, and onDisconnected then leaves the new map entry
                    // in place.
                    forceClose(client);
                } else if (level != client.level) {
                    // 请求级别不一样，重用链接
                    LogUtils.w("Reuse the client " + client);
                    changePushLevel(client, level);
                    return client;
                } else if (!isDeadCon(client)) {
                    LogUtils.w("Use the existing client " + client);
                    return client;
                } else {
                    LogUtils.w("Maybe the client " + client
                            + " is dead, force close and new !");
                    forceClose(client);
                }
            }
            // The session id read here is embedded in the connect bytes for this client's
            // lifetime, until update rebuilds them.
            client = new Client(addr, key, DataPref.getInstance(mContext).getSessionId(),
                    level);
            mClientMap.put(key, client);
            return client;
        }
    }

    private void forceClose(Client client) {
        try {
            client.forceClose();
            LogUtils.w("force close client" + client);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Sends the level change only on a connected socket whose output is open. client.level changes
     * only after a successful write; on failure the error is logged and the old level stays.
     */
    private void changePushLevel(Client client, int level) {
        if (client != null) {
            Socket socket = client.socket;
            if (socket != null && socket.isConnected() && !socket.isOutputShutdown()) {
                try {
                    String changeStr = String.format(REUSE_REQ_AD_PUSH_STR_FORMAT, level,
                            DataPref.getInstance(mContext).getSessionId());
                    LogUtils.i("Send reuse str " + changeStr);
                    OutputStream out = socket.getOutputStream();
                    changeStr = StringUtils.getUrlEncodedString(changeStr, "");
                    out.write(changeStr.getBytes());
                    out.flush();
                    client.level = level;
                    client.updateKeepAliveTs(System.currentTimeMillis());
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Posts with type 0.
     */
    public void postReceipt(String receipt, String path) {
        postReceipt(receipt, 0, path);
    }

    /**
     * 上报广告推送回执
     * 
     * @param receipt
     *            回执ID
     */
    public void postReceipt(final String receipt, final int type, final String path) {
        // A null receipt is ignored. The post runs on the background executor, and a non-200
        // result is only logged, with no retry.
        if (receipt != null) {
            UnimportantTaskExecutor.execute(new Runnable() {
                final String mPath = path;
                public void run() {
                    ReceiptPushProtocol receiptPushProtocol = ReceiptPushProtocol
                            .getInstance(mContext);
                    receiptPushProtocol.setPath(mPath);
                    if (receiptPushProtocol.setInput(receipt, type).request() != 200) {
                        LogUtils.e("post push-receipt fail!");
                    }
                }
            });
        }
    }

    /**
     * 处理小安推送通知栏的的点击事件
     */
    public void onClickPushNotify(Intent intent, boolean autoLaunch) {
        // -1 means the intent carries no push id and is ignored.
        long appId = intent.getLongExtra("EXTRA_PUSH_ID", -1L);
        if (appId != -1L) {
            PushInfo pushInfo = null;
            try {
                pushInfo = intent.getParcelableExtra("EXTRA_PUSH_INFO");
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (pushInfo == null) {
                return;
            }
            // With autoLaunch the type-specific action is skipped, but the receipt below is still
            // posted. Type 3 goes to the ads app handler; type 8 is treated as a WebPushInfo and
            // its URL opened.
            if (!autoLaunch) {
                switch (pushInfo.getType()) {
                    case 3:
                        AdsManager.getInstance(mContext).processAdsApp(pushInfo);
                        break;
                    case 8:// 媒体推送
                        WebPushInfo webInfo = (WebPushInfo) pushInfo;
                        AdsManager.getInstance(mContext).openUrl(webInfo.getUrl(), webInfo.getPageName(), webInfo.getMethod(), 3, pushInfo.getPushInfo());
                        break;
                }
            }
            // Posted for every push info that is present, including types with no case above.
            postReceipt(pushInfo.getPushInfo(), "");
        }
    }

    /**
     * 处理小安推送点击事件
     */
    public void handlePushIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The intent is handed whole to the main activity's handler.
        MainActivity.handleOuterIntent(mContext, intent);
    }

    /**
     * Clears the given bits from the client's level. For example, a client at level 12 stopped
     * with 4 keeps its socket, and start is called again with 8. That call sees a level mismatch,
     * re-arms the alarm for 8 and reuses the client through changePushLevel. When no bits remain
     * the client is closed and removed. A client lacking these bits returns early, leaving the
     * alarm alone.
     */
    public synchronized void shutdown(String key, int level) {
        Client client;
        int newLevel;
        synchronized (mClientMap) {
            client = mClientMap.get(key);
            if (client != null) {
                LogUtils.i("stoped puhs level " + level + ", current client level"
                        + client.level);
                // The app-cloud observer is dropped whenever the APP_CLOUD bit is given, before
                // the client's own level is checked.
                if ((level & PUSH_LEVEL_APP_CLOUD) != 0 && mAppCloudPush != null) {
                    mAppCloudPush.unRegister();
                    mAppCloudPush = null;
                }
                if ((client.level & level) != 0) {
                    newLevel = client.level & ~level;
                    if (newLevel == 0) {
                        try {
                            client.forceClose();
                            mClientMap.remove(key);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                } else {
                    LogUtils.i("unstart level " + level + ", returned!");
                    return;
                }
            } else {
                return;
            }
        }
        // The alarm is cancelled in both remaining cases; a restart with remaining bits arms a new
        // one.
        updateDeamonIntent(null);
        if (newLevel > 0) {
            final int finalNewLevel = newLevel;
            // Restarting on the executor keeps the blocking start requests off the caller's
            // thread.
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    start(key, finalNewLevel);
                }
            });
        }
    }

    /**
     * Sound plays only when the cloud-push sound setting is on and an AppCloudPush with a player
     * exists.
     */
    public void playCloudPushSound() {
        if (SettingsManager.getInstance(mContext).isCloudPushSound()) {
            if (mAppCloudPush != null) {
                mAppCloudPush.playSound();
            }
        }
    }

    /**
     * Force-closes and removes every client, then cancels the alarm. The AppCloudPush observer
     * stays registered.
     */
    public void shutdown() {
        synchronized (mClientMap) {
            for (Iterator<Client> itr = mClientMap.values().iterator(); itr.hasNext();) {
                Client client = itr.next();
                try {
                    client.forceClose();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
                itr.remove();
            }
        }
        updateDeamonIntent(null);
    }

    // 解析长连接接收到的推送数据
    private List<PushInfo> parseAndDispatchPush(Client client) {
        // Returns null for an empty payload. Otherwise it returns the list, which is empty when
        // parsing fails. A successful parse is dispatched under the client's key and level with an
        // empty pid.
        List<PushInfo> pushInfos = null;
        String pushedStr = client.pushedStr;
        LogUtils.i("pushed str: " + pushedStr);
        if (!StringUtils.isEmpty(pushedStr)) {
            pushInfos = new LinkedList<PushInfo>();
            LinkedList<PushInfo> pushCmdInfos = new LinkedList<PushInfo>();
            ReqPushProtocol protocol = ReqPushProtocol.getInstance(mContext);
            int code = protocol.setOutput(pushInfos, pushCmdInfos).parse(pushedStr);
            if (200 == code) {
                LogUtils.i("pushInfos size " + pushInfos.size());
                notifyPushReceived(client.key, pushInfos, pushCmdInfos, client.level, "");
            } else {
                LogUtils.e("[dispatchPush] parse error!");
            }
        }
        return pushInfos;
    }

    /**
     * running is cleared first. A force-closed client's entry is kept, because a replacement may
     * already be stored under the same key.
     */
    private void onDisconnected(Client client) {
        synchronized (mClientMap) {
            client.running = false;
            LogUtils.w("the socket is closed!");
            if (!client.isForceClosed()) {
                mClientMap.remove(client.key);
            }
        }

    }

    /**
     * Skipped only when the client is running at the same level. The callback runs once the socket
     * task ends and calls reset.
     */
    private void executeConnect(Client client, int level) {
        if (level != client.level || !client.isRunning()) {
            UnimportantTaskExecutor.execute(new SocketRunnable(client), new AsyncCallback() {

                @Override
                public void onDoneInBackground() {
                    LogUtils.w("push stoped!");
                    reset();
                }
            });
        }
    }

    /**
     * Every entry is cast to CommandPushInfo and recorded as clicked. MARKET_UPDATE,
     * APP_UPDATE_BASE_PROTOCOL and POST_ROM_INFO each trigger their action; any other command is
     * only recorded.
     */
    private void executeCommand(final List<PushInfo> pushCmdInfos) {
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                for(PushInfo pushInfo : pushCmdInfos) {
                    CommandPushInfo cmdInfo = (CommandPushInfo) pushInfo;
                    AdsAnalyze.getInstance().clicked(cmdInfo);
                    if ("MARKET_UPDATE".equals(cmdInfo.getCommand())) {
                        AppManager.getInstance(mContext).checkMarketUpdate(false, cmdInfo.getPushInfo(), null);
                    } else if("APP_UPDATE_BASE_PROTOCOL".equals(cmdInfo.getCommand())) {
                        AppManager.getInstance(mContext).checkAppUpdate(cmdInfo.getPushInfo());
                    } else if("POST_ROM_INFO".equals(cmdInfo.getCommand())){
                        new PostRomInfoProtocol(mContext, cmdInfo.getPushInfo()).request();
                    }
                }
            }
        });
    }
    
    
    /**
     * These four methods and reset have empty bodies, so calling them does nothing.
     */
    public void enableGetuiComponents() {

    }

    public void enableJiGuangComponents() {

    }
    
    public void disableGetuiComponents() {

    }

    public void disableJiGuangComponents() {

    }

    private void reset() {

    }


    /**
     * The address list and rotation index are static, so all clients share one rotation.
     */
    public static class PushAddr {
        private static PushAddr[] sAddrs;
        /**
         * Starts at -1 so the first next() after the first setAddrs returns index 0.
         */
        private static int sCurrentIndex = -1;
        private int port;
        private String host;
        private String conStrFormat;

        @Override
        public boolean equals(Object o) {
            if (o instanceof PushAddr) {
                PushAddr to = (PushAddr) o;
                boolean equals = false;
                if (port == to.port && host != null) {
                    equals = host.equals(to.host);
                    if (equals && conStrFormat != null) {
                        equals &= conStrFormat.equals(to.conStrFormat);
                    }
                }
                return equals;
            }
            return false;
        }

        public PushAddr(String host, String conStrFormat, int port) {
            this.port = port;
            this.host = host;
            this.conStrFormat = conStrFormat;
        }

        /**
         * A null list keeps the old addresses. The index is not reset here.
         */
        static synchronized void setAddrs(List<PushAddr> addrs) {
            if (addrs != null) {
                sAddrs = new PushAddr[addrs.size()];
                sAddrs = addrs.toArray(sAddrs);
            }
        }

        /**
         * Round-robin: with three addresses the indexes run 0, 1, 2, 0 and so on. Returns null
         * when no list has been set or it is empty.
         */
        static synchronized PushAddr next() {
            if (sAddrs != null && sAddrs.length > 0) {
                if (++sCurrentIndex >= sAddrs.length) {
                    sCurrentIndex = 0;
                }
                return sAddrs[sCurrentIndex];
            }
            return null;
        }

        /**
         * Used by registerClient to detect that a fetch has dropped the client's address.
         */
        static synchronized boolean contains(PushAddr addr) {
            LogUtils.i("compare to " + addr);
            for (PushAddr pushAddr : sAddrs) {
                LogUtils.i("compare from " + pushAddr);
                if (pushAddr.equals(addr)) {
                    return true;
                }
            }
            return false;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        /**
         * Fills conStrFormat with args in the order they are given.
         */
        public String getConStr(Object... args) {
            return String.format(conStrFormat, args);
        }

        @Override
        public String toString() {
            return String.format("%s:%d conStrFormat:%s", host, port, conStrFormat);
        }
    }
    
    private static class RSADecryption {

        /** RSA公钥模数 */
        private static byte[] RSA_n = { 0 }; // PLACEHOLDER

        private static byte[] RSA_e = { 1, 0, 1 };

        /**
         * Decrypts in blocks of the cipher's block size with a public key, joining each block's
         * output in order. For example, a 256-byte input with a block size of 128 makes two
         * doFinal calls. Any exception is logged and gives null.
         */
        public static byte[] push_rsa_crypt(byte[] b64) {
            try {
                BigInteger bn = new BigInteger(RSA_n);
                BigInteger be = new BigInteger(RSA_e);
                RSAPublicKeySpec pubKey = new RSAPublicKeySpec(bn, be);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey key = keyFactory.generatePublic(pubKey);

                Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                int len = cipher.getBlockSize();

                byte[] decoded = null;
                int i = 0;
                for (i = 0; i < b64.length; i += len) {
                    byte[] puffer = cipher.doFinal(b64, i, len);

                    if (decoded == null) {
                        decoded = puffer;
                    } else {
                        byte[] temp = new byte[decoded.length + puffer.length];
                        System.arraycopy(decoded, 0, temp, 0, decoded.length);
                        System.arraycopy(puffer, 0, temp, decoded.length, puffer.length);
                        decoded = temp;
                    }
                }
                if (i < b64.length) {
                    byte[] puffer = cipher.doFinal(b64);

                    if (decoded == null) {
                        decoded = puffer;
                    } else {
                        byte[] temp = new byte[decoded.length + puffer.length];
                        System.arraycopy(decoded, 0, temp, 0, decoded.length);
                        System.arraycopy(puffer, 0, temp, decoded.length, puffer.length);
                        decoded = temp;
                    }
                }
                return decoded;
            } catch (Exception e) {
                LogUtils.e(e);
                return null;
            }
        }

        /**
         * Turns one received text line into the bytes that push_rsa_crypt expects.
         */
        public static byte[] base64_decode(String s) {
            return Base64.decode(s);
        }
    }

    /**
     * Runs one connection lifetime on the background executor: connect, handshake, read lines, and
     * retry through the address rotation.
     */
    private class SocketRunnable implements Runnable {
        private Client mClient;
        /**
         * Shared by the non-200 path and the IOException path; it is reset to 0 after a 200
         * header.
         */
        private int mRetryCnt;
        private final static int RETRIED_TIME = 5;
        private final static long RETRIED_INTERVAL = 200;

        public SocketRunnable(Client client) {
            super();
            mClient = client;
        }

        public void run() {
            if (mClient == null) {
                LogUtils.e(" client is null!");
                return;
            }
            // A closed socket cannot reconnect, so each loop pass closes the old one and the next
            // pass creates a fresh one.
            Socket socket = mClient.createSocket();
            try {
                for (;;) {
                    try {
                        if (socket.isClosed()) {
                            LogUtils.w("the socket is closed , recreate!");
                            socket = mClient.createSocket();
                        }
                        // Blocks for up to SOCKET_CONNETCT_TIMEOUT; an IOException goes to the
                        // retry branch.
                        mClient.connect();
                        if (socket.isConnected()) {
                            // 防止NAT超时掉线
                            socket.setKeepAlive(true);
                            mClient.running = true;
                            // Observers hear of the connection before the server's status code is
                            // known.
                            notifyConnected(mClient.key);
                            OutputStream out = socket.getOutputStream();
                            out.write(mClient.conStr);
                            LogUtils.i("Send connected Str.");

                            InputStream in = socket.getInputStream();
                            // Reads the status line and skips header lines up to the blank line.
                            int code = readHttpHeader(in);
                            LogUtils.i("httpCode:" + code);

                            // 200才是连接成功
                            if (code == 200) {
                                mClient.updateKeepAliveTs(System.currentTimeMillis());
                                // 重置重试次数
                                mRetryCnt = 0;

                                // This loop ends only by an exception. End of stream makes
                                // readLine throw ConnectException, which is handled like any
                                // IOException, and a force close also lands there.
                                for (;;) {
                                    String line = readLine(in);
                                    // Each non-empty line is one Base64, RSA-encrypted push
                                    // payload. If decryption fails, result is null, new String
                                    // throws, and the general Exception handler ends the runnable.
                                    if (!StringUtils.isEmpty(line)) {
                                        LogUtils.e("Decryption str " + line);
                                        byte[] result = RSADecryption
                                                .push_rsa_crypt(RSADecryption
                                                        .base64_decode(line));
                                        mClient.pushedStr = new String(result);
                                        List<PushInfo> pushInfos = parseAndDispatchPush(mClient);
                                        // Receipts for app-cloud pushes go back on the same
                                        // socket.
                                        sendAppCloudReceipt(pushInfos, out);
                                    } else {
                                        // An empty line is treated as a heartbeat and only
                                        // refreshes the keep-alive time.
                                        LogUtils.w("receive the empty data: " + line + " tid "
                                                + Thread.currentThread().getId());
                                        // 防止探测包延时超标
                                        mClient.updateKeepAliveTs(System.currentTimeMillis());
                                    }
                                }
                            } else {
                                // A non-200 header rotates to the next address, up to RETRIED_TIME
                                // times. The old socket is closed at the end of the pass and the
                                // loop reconnects.
                                if (mRetryCnt < RETRIED_TIME) {
                                    mRetryCnt++;
                                    PushAddr reConAddr = PushAddr.next();
                                    if (reConAddr != null) {
                                        // Rebuilds the connect bytes with the current session id
                                        // and the client's level.
                                        mClient.update(reConAddr, KEY_AD_PUSH, DataPref
                                                .getInstance(mContext).getSessionId(),
                                                mClient.level);
                                    }
                                    try {
                                        Thread.sleep(RETRIED_INTERVAL);
                                    } catch (InterruptedException e) {
                                        LogUtils.e(e);
                                    }
                                    LogUtils.i("Retry to connect server by socket! mRetryCnt "
                                            + mRetryCnt + " tid " + Thread.currentThread().getId());
                                } else {
                                    LogUtils.e("disconnect the socket!");
                                    onDisconnected(mClient);
                                    break;
                                }
                            }
                        }

                    } catch (IOException e) {
                        // A forced close from shutdown or registerClient ends the runnable without
                        // retrying.
                        if (mClient.isForceClosed()) {
                            LogUtils.i("exception by forceClosed opt.");
                            onDisconnected(mClient);
                            break;
                        }
                        LogUtils.e(e);
                        // With RETRIED_TIME of 5, the sixth failed attempt in a row ends the
                        // runnable, counting both paths.
                        if (mRetryCnt >= RETRIED_TIME) {
                            onDisconnected(mClient);
                            break;
                        }
                        mRetryCnt++;
                        LogUtils.i("Retry to connect server by socket! mRetryCnt " + mRetryCnt
                                + " tid " + Thread.currentThread().getId());
                        try {
                            Thread.sleep(RETRIED_INTERVAL);
                        } catch (InterruptedException e1) {
                            LogUtils.e(e1);
                        }
                        PushAddr reConAddr = PushAddr.next();
                        if (reConAddr != null) {
                            mClient.update(reConAddr, KEY_AD_PUSH, DataPref
                                    .getInstance(mContext).getSessionId(), mClient.level);
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                        onDisconnected(mClient);
                        break;
                    }
                    // 关闭当前连接，下次循环重新创建socket再连接
                    try {
                        // Errors on close are ignored; the next pass only needs a fresh socket.
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            } finally {
                // Closes whichever socket is current when the loop ends.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * 上报小安推送的回执信息
         */
        private void sendAppCloudReceipt(List<PushInfo> pushInfos, OutputStream out) throws Exception {
            // Only CloudPushInfo entries get a receipt. Each receipt is URL-encoded, written, and
            // refreshes the keep-alive time.
            if (pushInfos != null) {
                for (PushInfo pushInfo : pushInfos) {
                    if (pushInfo instanceof CloudPushInfo) {
                        CloudPushInfo cloudPushInfo = (CloudPushInfo) pushInfo;
                        String receipt = String.format(RECEIPT_PUSH_STR_FORMAT, cloudPushInfo.getAppId(),
                                cloudPushInfo.getPushId(),
                                DataPref.getInstance(mContext).getSessionId());
                        LogUtils.e("send receipt str " + receipt);
                        receipt = StringUtils.getUrlEncodedString(receipt, "");
                        out.write(receipt.getBytes());
                        if (mClient != null) {
                            mClient.updateKeepAliveTs(System.currentTimeMillis());
                        }
                    }
                }
            }
        }

        /**
         * The status code comes from the first line only. Then lines are read until an empty one,
         * which readLine returns for a blank line.
         */
        private int readHttpHeader(InputStream in) throws IOException {
            String statusLine = readLine(in);
            LogUtils.i("statusLine : " + statusLine);
            int code = getStatusCode(statusLine);
            while (!StringUtils.isEmpty(statusLine)) {
                statusLine = readLine(in);
                LogUtils.i(statusLine);
            }
            return code;
        }

        /**
         * For example, "HTTP/1.0 200 OK" gives 200. Any line the pattern does not match fully, or
         * a code that fails to parse, gives -1.
         */
        private int getStatusCode(String statusLine) {
            final Pattern pattern = Pattern.compile(STATUS_CODE_REGX);
            Matcher m = pattern.matcher(statusLine);
            if (m.matches()) {
                String codeStr = m.group(1);
                try {
                    return Integer.parseInt(codeStr);
                } catch (Exception e) {
                    LogUtils.e("Parse int error with value " + codeStr);
                }
            }
            return -1;
        }

        /**
         * Bytes become chars one by one, with no charset decoding. "\n" ends the line, so
         * "abc\r\n" gives "abc". A CR followed by another byte pushes that byte back and ends the
         * line. End of stream returns any partial line.
         */
        private String readLine(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder(80);
            boolean hasReturn = false;
            for (;;) {
                int read = in.read();
                if (read == -1) {
                    break;
                } else if (read == '\n') {
                    return sb.toString();
                } else if (read == '\r') {
                    if (hasReturn) {
                        ((PushbackInputStream) in).unread(read);
                        break;
                    }
                    hasReturn = true;
                    if (in.getClass() != PushbackInputStream.class) {
                        in = new PushbackInputStream(in);
                    }
                } else if (hasReturn) {
                    ((PushbackInputStream) in).unread(read);
                    break;
                } else {
                    sb.append((char) read);
                }
            }
            // An end of stream before any byte or CR throws ConnectException, which SocketRunnable
            // treats as a failed connection and retries.
            if (sb.length() == 0 && !hasReturn) {
                throw new ConnectException(" -1 returned, maybe connenct refuse!");
            }
            return sb.toString();
        }
    }

    /**
     * State for one connection: its address, current socket, connect bytes, key, level and flags.
     * It is shared between the manager and its SocketRunnable.
     */
    private static class Client {
        private PushAddr pushAddr;
        private Socket socket;
        private byte[] conStr;
        private String key;
        private boolean running;
        private String pushedStr;
        private int level;
        private boolean forceClosed;

        private Client(PushAddr addr, String key, String sessionId, int level) {
            update(addr, key, sessionId, level);
        }

        /**
         * pushAddr must be non-null, since its format is read. For example, level 4 with session
         * id s builds {"KEY":"REQ_PUSH","LEVEL":"4","SID":"s"}, which is URL-encoded and placed
         * into the address's format.
         */
        public void update(PushAddr pushAddr, String key, String sessionId, int level) {
            this.pushAddr = pushAddr;
            this.level = level;
            this.key = key;
            LogUtils.i("conStrFormat " + pushAddr.conStrFormat);
            setConStr(String.format(
                    pushAddr.conStrFormat,
                    StringUtils.getUrlEncodedString(String.format(REQ_AD_PUSH_STR_FORMAT, level,
                            sessionId), "")));
        }

        /**
         * Creates an unconnected socket and stores it so that forceClose and changePushLevel reach
         * the current one.
         */
        public Socket createSocket() {
            socket = new Socket();
            return socket;
        }

        /**
         * An empty string is ignored, so the previous connect bytes stay.
         */
        private void setConStr(String conStr) {
            if (!StringUtils.isEmpty(conStr)) {
                LogUtils.i("set con str " + conStr);
                this.conStr = conStr.getBytes();
            }
        }

        /**
         * Throws IllegalArgumentException rather than IOException when the address or socket is
         * missing, so the runnable ends without retrying.
         */
        private void connect() throws IOException {
            if (socket != null && pushAddr != null) {
                LogUtils.i("connect " + this);
                socket.connect(
                        new InetSocketAddress(pushAddr.host, pushAddr.port),
                        SOCKET_CONNETCT_TIMEOUT);
            } else {
                throw new IllegalArgumentException("Push addr or socket is null!");
            }

        }

        /**
         * The flag is set before closing, so the IOException raised on the reading thread is
         * recognised as a forced close.
         */
        private void forceClose() throws IOException {
            forceClosed = true;
            if (socket != null) {
                socket.close();
            }
        }

        private boolean isForceClosed() {
            return forceClosed;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public String toString() {
            return String.format("%s:%d level:%d", pushAddr == null ? "null" : pushAddr.host,
                    pushAddr == null ? -1 : pushAddr.port,
                    level);
        }

        /** 最近一次接收到推送或心跳的时间 */
        private long recKeepAliveTime = -1;

        /**
         * Updated on a 200 header, heartbeats, receipts and level changes; isDeadCon measures
         * silence from this time.
         */
        public void updateKeepAliveTs(long recKeepAliveTime) {
            this.recKeepAliveTime = recKeepAliveTime;
        }
    }

    /**
     * Observer under KEY_AD_PUSH for app-cloud pushes. It starts a download for each type-7 push
     * and holds the player for the push sound.
     */
    private class AppCloudPush implements PushObserver {
        MediaPlayer mMediaPlayer;

        private void register() {
            if (registerPushObserver(KEY_AD_PUSH, this)) {
                // The player is created only when the observer is newly registered, so repeated
                // start calls do not create more players.
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.app_pushed);
            }
        }

        private void unRegister() {
            // Releases the player; the manager drops this instance right after, in shutdown.
            unregisterPushObserver(KEY_AD_PUSH, this);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        }

        @Override
        public void onPushReceived(List<PushInfo> pushInfos, int level, String pid) {
            LogUtils.i("[onPushReceived] level " + level);
            // Tested by bit, so pushes delivered at levels without APP_CLOUD are ignored.
            if ((level & PUSH_LEVEL_APP_CLOUD) != 0) {
                for (PushInfo pushInfo : pushInfos) {
                    switch (pushInfo.getType()) {
                        case 7:
                            // Type 7 entries are handled as CloudPushInfo.
                            excuteDownloadApp((CloudPushInfo) pushInfo);
                            break;
                        default:
                            break;
                    }

                }
            }
        }

        private void playSound() {
            if (mMediaPlayer == null) {
                return;
            }
            try {
                // A player in the wrong state throws IllegalStateException, which is only logged.
                mMediaPlayer.start();
                LogUtils.i("[playSound] mMediaPlayer start");
            } catch (IllegalStateException e) {
                LogUtils.e(e);
            }
        }

        private void excuteDownloadApp(final CloudPushInfo pInfo) {
            // With no current activity the push is dropped and no download starts.
            final MarketBaseActivity curActivity = MainActivity.getCurrentActivity();
            if (curActivity == null) {
                LogUtils.e("Current activity is null.");
                return;
            }
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background executor, building the AppInfo from the push fields
                    // before handing it to the current activity's download helper.
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAid(pInfo.getAppId());
                    appInfo.setPackageName(pInfo.getPkgName());
                    appInfo.setAppName(pInfo.getAppName());
                    appInfo.setAppVersionCode(pInfo.getVersionCode());
                    appInfo.setAppSize(pInfo.getSize());
                    appInfo.setReqAppInfo(1);
                    new AnzhiJavaScriptInterface(curActivity).download(appInfo, 2, 0);
                }
            });
        }

        @Override
        public void onConnected() {
        }
    }
}
