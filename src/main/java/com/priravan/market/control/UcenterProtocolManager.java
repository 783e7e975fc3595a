/*
 * Drives account sign-in, registration and profile changes against a user-center server, then
 * passes the resulting session to a second market login call and saves it. Most flows run two
 * requests in order: a user-center request that yields an AnzhiUserInfo with a SID, then a
 * LoginProtocol request with that login name and SID. Only when both return 200 is the user saved
 * through DataPref and copied into the login history and the shared AzucUserTable by syncUserToSD.
 * Requests block the calling thread, and the request in flight is parked in a static field so
 * cancelProtocol can abort it. Results mostly come back as a two-element array holding the status
 * code as text and a message, and the remaining static helpers read device, network and screen
 * details or probe a SQLite table.
 */
package com.priravan.market.control;

import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.CPInfo;
import com.priravan.market.model.SMSInfo;
import com.priravan.market.net.protocol.GetRegisterSMSProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.uc.AzucCheckUserOnlineProtocol;
import com.priravan.market.net.protocol.uc.UcenterBindTelProtocol;
import com.priravan.market.net.protocol.uc.UcenterChangePwdProtocol;
import com.priravan.market.net.protocol.uc.UcenterCheckUserOnlineProtocol;
import com.priravan.market.net.protocol.uc.UcenterCmccRegisterProtocol;
import com.priravan.market.net.protocol.uc.UcenterGetEmailCodeProtocol;
import com.priravan.market.net.protocol.uc.UcenterGetValidCodeProtocol;
import com.priravan.market.net.protocol.uc.UcenterJsonProtocol;
import com.priravan.market.net.protocol.uc.UcenterLoginProtocol;
import com.priravan.market.net.protocol.uc.UcenterOnceRegisterCmccProtocol;
import com.priravan.market.net.protocol.uc.UcenterOnceRegisterProtocol;
import com.priravan.market.net.protocol.uc.UcenterRegisterProtocol;
import com.priravan.market.net.protocol.uc.UcenterResetNickNameProtocol;
import com.priravan.market.net.protocol.uc.UcenterResetUserNameProtocol;
import com.priravan.market.net.protocol.uc.UcenterSendValidCodeProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.AzucUserTable;
import com.priravan.market.persist.db.TableFavorites;
import com.priravan.market.persist.db.TableLoginHistory;
import com.priravan.market.persist.db.TableMyGift;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UcenterProtocolManager {
    private static final String TAG = "UcenterProtocolManager";
    /**
     * App credentials that getCPInfo and getEmailCode wrap into the CPInfo passed to user-center
     * requests.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String SERVICE_ID = "014";
    public static final String SERVICE_TYPE = "0";

    /**
     * Holds the market-side request while it blocks in login, registerTel or registerSMS, and is
     * reset to null once it returns, so cancelProtocol only finds a request that is still running.
     */
    private static JSONProtocol sCurJsonProtocol;
    /**
     * Plays the same role as sCurJsonProtocol for the user-center request in flight;
     * cancelProtocol cancels whichever of the two is non-null.
     */
    private static UcenterJsonProtocol sCurUcenterProtocol;

    /**
     * Silent sign-in that picks one of four paths from what DataPref and the local tables hold. A
     * stored name and SID are revalidated online, and a stored name and password go through a full
     * user-center login. With no login history on a first run, the current user of the shared
     * AzucUserTable is tried; otherwise an anonymous LoginProtocol request is sent. Every path
     * returns 200, so the outcome is only visible through the state left in DataPref.
     * ifSendLoginFromWindow marks a call made from the login window.
     */
    public static int login(Context context, boolean ifSendLoginFromWindow) {
        int code;
        String loginName = DataPref.getInstance(context).getUserName();
        String account = DataPref.getInstance(context).getAccount();
        String pwd = DataPref.getInstance(context).getPassword();
        String sid = DataPref.getInstance(context).getSID();
        // First path: a SID is already stored, so no password is needed and the session is only
        // checked and refreshed.
        if (!StringUtils.isEmpty(loginName) && !StringUtils.isEmpty(sid)) {
            AnzhiUserInfo info = new AnzhiUserInfo();
            info.setLoginName(loginName);
            info.setSid(sid);
            // Looks up a newer SID for the same account in the shared user table, which can hold a
            // fresher session than DataPref.
            String sdCurSid = AzucUserTable.getInstance(context).getCurrentSid(account, loginName);
            LogUtils.i("login SD共享账号最新sid=" + (StringUtils.isEmpty(sdCurSid) ? "" : "***"));
            // 非从登录窗口发起时，优先使用SD卡中共享账号的最新sid
            if (!StringUtils.isEmpty(sdCurSid) && !ifSendLoginFromWindow) {
                info.setSid(sdCurSid);
                // The SID is written back to DataPref as well as to info, so the stored session
                // stays in step with the one being revalidated.
                DataPref.getInstance(context).setSID(sdCurSid);
            }
            AzucCheckUserOnlineProtocol protocol = new AzucCheckUserOnlineProtocol(context);
            code = protocol.request();
            if (code == 200) {
                // The online check returns its own user info, which replaces the locally built
                // object before the market login runs.
                info = protocol.getData();

                LoginProtocol loginProtocol = new LoginProtocol(context);
                code = loginProtocol.setInput(info.getLoginName(), info.getSid())
                        .setOutput(info)
                        .request();
                if (code == 200) {
                	autoLoginAnalyse(context, ifSendLoginFromWindow, loginName);
                	
                    DataPref.getInstance(context).setLoginInfo(info);
                    DataPref.getInstance(context).setLoginFromSDState(true);
                    try {
                        // Syncing is best effort: a failure here is logged, and the login already
                        // saved in DataPref stays in place.
                        syncUserToSD(context, info);
                    } catch (Throwable e) {
                        LogUtils.e(e);
                    }
                }
            } else {
                // A failed online check means the stored SID is not usable. User data, the session
                // and the in-memory global user data are all dropped, and the method still returns
                // 200 without falling through to an anonymous login.
                DataPref.getInstance(context).clearUserData();
                DataPref.getInstance(context).clearSession();
                GlobalData.getInstance().clearUserDataWhenLogout();
            }
            return 200;
        } else if (!StringUtils.isEmpty(loginName) && !StringUtils.isEmpty(pwd)) {
            String serverID = DataPref.getInstance(context).getServerID();
            UcenterLoginProtocol up = new UcenterLoginProtocol(
                    context, getCPInfo(), loginName, pwd, serverID);

            code = up.request();
            if (code == 200) {
                AnzhiUserInfo info = up.getData();
                DataPref.getInstance(context).clearPassword();
                LoginProtocol loginProtocol = new LoginProtocol(context);
                code = loginProtocol.setInput(loginName, info.getSid())
                        .setOutput(info)
                        .request();
                if (code == 200) {
                    DataPref.getInstance(context).setLoginInfo(info);
                    try {
                        syncUserToSD(context, info);
                    } catch (Throwable e) {
                        LogUtils.e(e);
                    }

                    DataPref.getInstance(context).setLoginFromSDState(
                            true);
                    DataPref.getInstance(context).setFirstLogin(false);
                }
            } else {
                // On user-center failure the stored credentials and session are cleared; like the
                // first path, this branch returns before any anonymous login.
                DataPref.getInstance(context).clearUserData();
                DataPref.getInstance(context).clearSession();
            }
            return 200;
        } else if (!TableLoginHistory.getInstance(context).hasAccountRecord()
                && DataPref.getInstance(context).getFirstLogin()) {
            // Third path, taken only when the login history has no account and the first-login
            // flag is still set. The current user of the shared table is adopted, and its SID and
            // name are stored before the online check.
            AnzhiUserInfo info = AzucUserTable.getInstance(context)
                    .getCurrentUser();
            if (info != null) {
                String sessionId = AzucUserTable.getInstance(context)
                        .getCurrentSid();
                info.setSid(sessionId);
                DataPref.getInstance(context).setSID(sessionId);
                DataPref.getInstance(context).setName(info.getLoginName());
                LogUtils.e("UcenterProtocolManager 取公共账号登陆 sid="
                        + (StringUtils.isEmpty(sessionId) ? "" : "***"));
                AzucCheckUserOnlineProtocol protocol = new AzucCheckUserOnlineProtocol(context);
                code = protocol.request();
                if (code == 200) {
                    LogUtils.e("UcenterProtocolManager 公共账号登陆成功");
                    info = protocol.getData();
                    LoginProtocol loginProtocol = new LoginProtocol(context);
                    code = loginProtocol.setInput(info.getLoginName(), info.getSid())
                            .setOutput(info)
                            .request();
                    LogUtils.e("UcenterProtocolManager code:" + code);
                    if (code == 200) {
                        DataPref.getInstance(context).setLoginInfo(info);
                        DataPref.getInstance(context)
                                .setLoginFromSDState(true);
                        DataPref.getInstance(context).setFirstLogin(false);
                        try {
                            syncUserToSD(context, info);
                        } catch (Throwable e) {
                            LogUtils.e(e);
                        }
                    }
                } else {
                    // If that shared account fails the online check, local user data is cleared
                    // and an anonymous market login is sent instead.
                    LogUtils.e("UcenterProtocolManager 公共账号登陆失败，匿名登录");
                    DataPref.getInstance(context).clearUserData();
                    LoginProtocol loginProtocol = new LoginProtocol(context);
                    code = loginProtocol.setInput(null, null).request();
                }
            } else {
                LogUtils.e("UcenterProtocolManager 本地数据库没有记录，且没有公共账号，匿名登录");
                LoginProtocol loginProtocol = new LoginProtocol(context);
                code = loginProtocol.setInput(null, null).request();
            }
        } else {
            // Fourth path: the history has an account, but neither a name with a SID nor a
            // password remains, so the device logs in anonymously.
            LogUtils.e("UcenterProtocolManager 本地数据库有记录，用户注销过，匿名登录");
            LoginProtocol loginProtocol = new LoginProtocol(context);
            code = loginProtocol.setInput(null, null).request();
        }

        // Only the third and fourth paths reach this point; a failed market or anonymous login
        // leaves no half-saved user or session behind.
        if (code != 200) {
            DataPref.getInstance(context).clearUserData();
            DataPref.getInstance(context).clearSession();
        }

        return 200;
    }
	
	/**
	 * Records a behavior event only when the login name ends in one of two suffixes, with a
	 * different value for each suffix and for window versus silent logins. The first suffix gives
	 * 5 from the window and 4 otherwise, and the second gives 7 and 6. The suffix replacement only
	 * changes the local copy, which the second check then reads.
	 */
	private static void autoLoginAnalyse(Context context, boolean ifSendLoginFromWindow,String loginName) {
    	if(loginName.endsWith("@qq")) {
    		loginName = loginName.replace("@qq", "");
    		if(ifSendLoginFromWindow)
    			BehaviorAnalyze.getInstance(context).set("LOGIN_WINDOW", 5);
    		else
    			BehaviorAnalyze.getInstance(context).set("LOGIN_WINDOW", 4);
    	}
    	if(loginName.endsWith("@weibo")) {
    		if(ifSendLoginFromWindow)
    			BehaviorAnalyze.getInstance(context).set("LOGIN_WINDOW", 7);
    		else
    			BehaviorAnalyze.getInstance(context).set("LOGIN_WINDOW", 6);
    	}
    	
	}

	/**
     * 登录
     */
    public static String[] login(final Context context, String login,
                                 String pwd, String serverId) {
        // Interactive login: the user-center request uses the server ID stored in DataPref, while
        // the serverId argument sets the path of the following market login. Returns {code,
        // message}, and on full success the message is empty. A user-center failure is always
        // reported as 203 with the user-center's own description. A market failure maps 203 to the
        // login error text and any other code to the retry text, clearing user data in both cases.
        int code;
        String desc;
        String serverID = DataPref.getInstance(context).getServerID();

        UcenterLoginProtocol up = new UcenterLoginProtocol(
                context, getCPInfo(), login, pwd, serverID);

        // Parked before the blocking request and cleared right after it, so cancelProtocol can
        // abort it only while it runs.
        sCurUcenterProtocol = up;
        code = up.request();
        desc = up.getCodeDesc();
        sCurUcenterProtocol = null;

        if (code == 200) {
            final AnzhiUserInfo userInfo = up.getData();
            final String sid = userInfo.getSid();
            sCurJsonProtocol = new LoginProtocol(context);
            ((LoginProtocol)sCurJsonProtocol).setPath(serverId);
            code = ((LoginProtocol) sCurJsonProtocol).setInput(login, sid)
                    .request();
            sCurJsonProtocol = null;

            if (code == 200) {
                DataPref.getInstance(context).setLoginInfo(userInfo);
                DataPref.getInstance(context).setLoginFromSDState(true);
                DataPref.getInstance(context).setFirstLogin(false);
                
                // Saving to the login history and shared table runs on the background executor, so
                // the caller gets its result without waiting on database writes; DataPref is
                // already updated before this task is queued.
                CommonTaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						syncUserToSD(context, userInfo);
					}
				});
                desc = "";
            } else if (code == 203) {
                desc = context.getString(R.string.login_error);
                DataPref.getInstance(context).clearUserData();
            } else {
                desc = context.getString(R.string.network_retry);
                DataPref.getInstance(context).clearUserData();
            }
        } else {
            // 用户中心登录失败时统一返回203
            code = 203;
        }

        return new String[]{code + "", desc};
    }

    /**
     * Builds a new CPInfo from the app key and secret on each call.
     */
    public static CPInfo getCPInfo() {
        CPInfo cp = new CPInfo();
        cp.setAppKey(APP_KEY);
        cp.setSecret(APP_SECRET);
        return cp;
    }

    /**
     * Registers with a phone number and validation code, then logs the new account into the market
     * with the returned SID. On success, if the calling context is a MarketBaseActivity, it is
     * handed to TaskCenterManager and the account is flagged as newly registered. The login is
     * then stored and synced on the calling thread.
     */
    public static String[] registerTel(final Context context, String userName,
                                       String password, String validCode, String nickname,
                                       String account) {
        int code;
        String desc = null;

        UcenterRegisterProtocol rp = new UcenterRegisterProtocol(
                context, getCPInfo(), nickname, "1", "", userName,
                password, validCode);

        sCurUcenterProtocol = rp;
        code = rp.request();
        sCurUcenterProtocol = null;

        if (code == 200) {
            AnzhiUserInfo userInfo = rp.getData();
            String sid = userInfo.getSid();
            sCurJsonProtocol = new LoginProtocol(context);
            code = ((LoginProtocol) sCurJsonProtocol).setInput(userName, sid)
                    .request();
            sCurJsonProtocol = null;

            if (code == 200) {
                if (context instanceof MarketBaseActivity) {
                    TaskCenterManager.getInstance(context).setBindTelActivity((MarketBaseActivity) context);
                    TaskCenterManager.getInstance(context).setNewRegister(true);
                }
                DataPref.getInstance(context).setLoginInfo(userInfo);
                DataPref.getInstance(context).setLoginFromSDState(true);
                DataPref.getInstance(context).setFirstLogin(false);
                syncUserToSD(context, userInfo);
                desc = "";
            } else if (code == 203) {
                desc = context.getString(R.string.login_error);
                DataPref.getInstance(context).clearUserData();
            } else {
                desc = context.getString(R.string.network_retry);
                DataPref.getInstance(context).clearUserData();
            }
        }

        // desc is still null only when the user-center registration failed, so that request's own
        // description is returned with its code.
        if (desc == null) {
            desc = rp.getCodeDesc();
        }

        return new String[]{code + "", desc};
    }

    /**
     * Entry point without a parameter object: passing null makes the full overload take the
     * non-isCmcc path, which sends the SMS itself.
     */
    public static String[] registerSMS(Context context,
                                       PendingIntent sentIntent, PendingIntent deliveryIntent,
                                       Runnable timeout, AtomicBoolean cancelRegister, String userName) {
        return registerSMS(context, sentIntent, deliveryIntent, timeout, cancelRegister, userName, null);
    }

    /**
     * isCmcc 移动的特殊注册步骤，不带发送回调的！
     *
     * @param context
     * @param sentIntent
     * @param deliveryIntent
     * @param timeout
     * @param cancelRegister
     * @param nickname
     * @param parameObject
     * @return
     */
    public static String[] registerSMS(Context context,
                                       PendingIntent sentIntent, PendingIntent deliveryIntent,
                                       Runnable timeout, AtomicBoolean cancelRegister, String nickname,
                                       JSONObject parameObject) {
        // One-step registration by SMS. Without parameObject it fetches a destination number and
        // text, sends that SMS, then polls the user-center once per interval up to the fetched
        // send count. With parameObject (isCmcc), the registration request is posted first and no
        // SMS is sent here. Elapsed time is checked against the DataPref timeout at each stage;
        // once over, timeout runs and null is returned. A successful poll leads to a market login
        // and the same saving steps as the other flows; otherwise {code, desc} is returned.
        final long start = System.currentTimeMillis();
        // Milliseconds, compared directly with elapsed System.currentTimeMillis() values.
        final int MAX_TIME = DataPref.getInstance(context)
                .getOnceRegisterTimeout();

        int code;
        String desc = null;
        AnzhiUserInfo userInfo = null;

        int count = 0;
        // Converts the interval from seconds to the milliseconds Thread.sleep takes, so an
        // interval of 5 sleeps 5000 ms.
        final int SEC = 1000;

        final boolean isCmcc = parameObject != null;
        SMSInfo smsInfo = null;

        if (isCmcc) {
            // parameObject is sent as its JSON text. The returned SMSInfo still supplies the send
            // count and interval used for polling, although no SMS is sent on this path.
            UcenterCmccRegisterProtocol cmccRegisterProtocol = new UcenterCmccRegisterProtocol(context, parameObject.toString());
            sCurUcenterProtocol = cmccRegisterProtocol;
            code = cmccRegisterProtocol.request();
            if (code == 200) {
                code = 200;
            }
            smsInfo = cmccRegisterProtocol.getData();
            sCurUcenterProtocol = null;
        } else {
            smsInfo = new SMSInfo();
            GetRegisterSMSProtocol sp = new GetRegisterSMSProtocol(context);
            sCurJsonProtocol = sp;
            code = sp.setInput().setOutput(smsInfo).request();
            sCurJsonProtocol = null;
            // Preset failure text for the non-isCmcc path, returned if fetching the SMS details
            // fails; the isCmcc path keeps desc null until a poll sets it.
            desc = context.getString(R.string.sms_register_faile);
        }
        if (code == 200) {
            if (System.currentTimeMillis() - start > MAX_TIME) {
                if (timeout != null) {
                    timeout.run();
                }
                if (isCmcc) {
                    LogUtils.i("once register cmcc timeout!");
                } else {
                    LogUtils.i("once register timeout!");
                }
                return null;
            } else {

                final String telNum = smsInfo.getDestAddress();
                final String telState = smsInfo.getContent();

                // The non-isCmcc path needs both a number and a text; if either is empty, nothing
                // is sent and {200, failure text} is returned.
                if (isCmcc || !(StringUtils.isEmpty(telNum) || StringUtils.isEmpty(telState))) {
                    if (!isCmcc) {
                        SmsManager sm = SmsManager.getDefault();
                        try {
                            sm.sendTextMessage(telNum, null, telState, sentIntent,
                                    deliveryIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure to send the SMS ends registration with null, the same
                            // result as a timeout.
                            return null;
                        }
                        LogUtils.i("send + " + telNum + " content = " + telState);
                    }

                    int sendcount = smsInfo.getSendCount();
                    LogUtils.i("sendCount: " + sendcount + " interval:" + smsInfo.getInterval());
                    // Counts down the allowed polls: with a send count of 3, the body runs with
                    // count 3, 2 and 1. Each round sleeps one interval before polling, so the
                    // first poll comes one interval after the SMS was sent.
                    while (sendcount-- > 0) {
                        // cancelRegister is read only on the non-isCmcc path and only at the start
                        // of a round, so a cancel set during a sleep takes effect after that
                        // round's poll.
                        if (!isCmcc && cancelRegister.get()) {   //用户手动取消了
                            return new String[]{code + "",
                                    context.getString(R.string.sms_register_faile)};
                        }

                        try {
                            Thread.sleep(smsInfo.getInterval() * SEC);
                        } catch (InterruptedException e) {
                            LogUtils.e(e);
                        }
                        count = sendcount + 1;
                        LogUtils.i("count :" + count);

                        if (System.currentTimeMillis() - start > MAX_TIME) {
                            if (timeout != null) {
                                timeout.run();
                            }
                            if (isCmcc) {
                                LogUtils.i("once register cmcc timeout! " + count + "/"
                                        + smsInfo.getSendCount());
                            } else {
                                LogUtils.i("once register timeout! " + count + "/"
                                        + smsInfo.getSendCount());
                            }
                            return null;
                        } else {
                            UcenterOnceRegisterProtocol onceRegisterProtocol;
                            if (isCmcc) {
                                // Each poll builds a new request object, and the isCmcc variant
                                // resends the parameter JSON on every poll.
                                onceRegisterProtocol = new UcenterOnceRegisterCmccProtocol(context, getCPInfo(), parameObject.toString());
                            } else {
                                onceRegisterProtocol = new UcenterOnceRegisterProtocol(context, getCPInfo());
                            }
                            sCurUcenterProtocol = onceRegisterProtocol;
                            code = onceRegisterProtocol.request();
                            sCurUcenterProtocol = null;
                            desc = onceRegisterProtocol.getCodeDesc();
                            userInfo = onceRegisterProtocol.getData();

                            // These codes end polling early; only 200 goes on to the market login
                            // below.
                            if (code == 200
                                    || code == 208
                                    || code == 205
                                    || code == 210
                                    || code == 211) {
                                break;
                            }

                            // The timeout is checked again after each unsuccessful poll, so a slow
                            // request cannot carry the flow past the limit into another sleep.
                            if (System.currentTimeMillis() - start > MAX_TIME) {
                                if (timeout != null) {
                                    timeout.run();
                                }
                                if (isCmcc) {
                                    LogUtils.i("once register cmcc timeout! " + count + "/"
                                            + smsInfo.getSendCount());
                                } else {
                                    LogUtils.i("once register timeout! " + count + "/"
                                            + smsInfo.getSendCount());
                                }
                                return null;
                            }
                        }
                    }

                    if (code == 200) {
                        LoginProtocol loginProtocol = new LoginProtocol(context);
                        // userInfo comes from the last poll, which returned 200 to reach this
                        // point.
                        code = loginProtocol.setInput(userInfo.getLoginName(),
                                userInfo.getSid()).request();
                        if (code == 200) {
                            // Same hand-off to TaskCenterManager as in registerTel, here also
                            // marking the account as registered by SMS.
                            if (context instanceof MarketBaseActivity) {
                                TaskCenterManager.getInstance(context).setSmsRegister(true);
                                TaskCenterManager.getInstance(context).setBindTelActivity((MarketBaseActivity) context);
                                TaskCenterManager.getInstance(context).setNewRegister(true);
                            }
                            DataPref.getInstance(context).setLoginInfo(userInfo);
                            DataPref.getInstance(context)
                                    .setLoginFromSDState(true);
                            DataPref.getInstance(context).setFirstLogin(false);
                            syncUserToSD(context, userInfo);
                        } else {
                            if (!isCmcc) {
                                desc = context.getString(R.string.sms_register_faile);
                            }
                            DataPref.getInstance(context).clearUserData();
                        }
                    } else if (sendcount == 0) {
                        if (!isCmcc) {
                            desc = context.getString(R.string.sms_register_faile);
                        }
                        code = 0;
                    }
                }
            }
        }
        return new String[]{code + "", desc};
    }

    /**
     * Binds a phone number to an account with type "0". When the server fails without a
     * description, the password-change failure text is stored on the protocol and returned.
     */
    public static String[] bindTel(final Context context,
                                   String userName, String userPwd, String nickName) {
        int code;
        String desc = null;
        String type = "0";
        UcenterBindTelProtocol ubp = new UcenterBindTelProtocol(
                context, userName, nickName, userPwd, type);
        code = ubp.request();
        desc = ubp.getCodeDesc();
        if (code != 200 && StringUtils.isEmpty(desc)) {
            desc = context.getString(R.string.change_pwd_faile);
            ubp.setCodeDesc(desc);
        }
        return new String[]{code + "", ubp.getCodeDesc()};
    }

    /**
     * On success the second element carries the data from the protocol rather than a message, so
     * its meaning depends on the code in the first element.
     */
    public static String[] getValidCode(Context context, String type,
                                        String userName, String nickName, String servId) {
        UcenterGetValidCodeProtocol gvp = new UcenterGetValidCodeProtocol(
                context, getCPInfo(), type, userName, nickName, servId);
        int code = gvp.request();
        if (code == 200) {
            String vc = gvp.getData();
            return new String[]{code + "", vc};
        }
        return new String[]{code + "", gvp.getCodeDesc()};
    }

    /**
     * Same shape as getValidCode but for an email address; the CPInfo is built inline with the
     * same key and secret that getCPInfo uses.
     */
    public static String[] getEmailCode(Context context, String email,
                                        String nickName) {
        CPInfo cp = new CPInfo();
        cp.setAppKey(APP_KEY);
        cp.setSecret(APP_SECRET);
        UcenterGetEmailCodeProtocol gvp = new UcenterGetEmailCodeProtocol(
                context, cp, email, nickName);
        int code = gvp.request();
        if (code == 200) {
            String vc = gvp.getData();
            return new String[]{code + "", vc};
        }
        return new String[]{code + "", gvp.getCodeDesc()};
    }

    /**
     * Returns only the server's code and description; no local state changes.
     */
    public static String[] checkValidCode(Context context,
                                          String telNum, String validCode) {
        UcenterSendValidCodeProtocol scp = new UcenterSendValidCodeProtocol(
                context, getCPInfo(), telNum, validCode);
        int code = scp.request();
        return new String[]{code + "", scp.getCodeDesc()};
    }


    /**
     * On success the local account state is torn down after the server accepts the new password.
     * This clears user data, the favorites table through remove(null), stored gifts, and the
     * favorite and follow caches, and turns off the favorites, follows and cloud-push settings. On
     * failure without a description, a fallback text is stored on the protocol so the returned
     * array always carries a message.
     */
    public static String[] changePwd(Context context, String oldPwd,
                                     String newPwd) {
        LogUtils.e("-----------------changePwd-----------");
        UcenterChangePwdProtocol cpp = new UcenterChangePwdProtocol(
                context, getCPInfo(), oldPwd, newPwd);

        sCurUcenterProtocol = cpp;
        int code = cpp.request();
        String desc = cpp.getCodeDesc();
        if (code == 200) {
            DataPref.getInstance(context).clearUserData();
            TableFavorites.getInstance(context).remove(null);
            TableMyGift.getInstance(context).removeAll();
            AppManager.getInstance(context).clearFavoritesCacheInner();
            AppManager.getInstance(context).clearFollowsCacheInner();
            AppManager.getInstance(context).clearFollowsAllCache();

            CommonTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                }
            });
            SettingsManager.getInstance(context).setFavorites(false);
            SettingsManager.getInstance(context).setFollows(false);
            SettingsManager.getInstance(context).setCloudPush(false);
        } else if (StringUtils.isEmpty(desc)) {
            desc = context.getString(R.string.change_pwd_faile);
            cpp.setCodeDesc(desc);
        }

        return new String[]{code + "", cpp.getCodeDesc()};
    }

    /**
     * Sends the request on the calling thread and returns its code and description without
     * touching stored state.
     */
    public static String[] checkUserOnline(Context context) {

        UcenterCheckUserOnlineProtocol scp = new UcenterCheckUserOnlineProtocol(context, getCPInfo());

        return new String[]{scp.request() + "", scp.getCodeDesc()};
    }

    /**
     * Synchronized on the class so two cancel calls do not interleave; an exception from a cancel
     * is logged rather than passed to the caller.
     */
    public synchronized static void cancelProtocol() {
        try {
            if (sCurUcenterProtocol != null) {
                sCurUcenterProtocol.cancel();
            }
            if (sCurJsonProtocol != null) {
                sCurJsonProtocol.cancel();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 删除account记录表中对应的记录
     */
    public static int removeUserInfo(Context activity, String loginName) {
        // 转义单引号，避免拼接的条件被篡改
        final String whereCause = "login_name ='"
                + (loginName == null ? null : loginName.replace("'", "''"))
                + "'";

        // Removes the row from the login history using the escaped condition and returns the count
        // that remove reports; the shared-table removal takes the raw name.
        int integer = TableLoginHistory.getInstance(activity).remove(whereCause);
        // 同时在公共数据库中删除对应数据
        AzucUserTable.getInstance(activity).removeUser(loginName);

        return integer;
    }

    /**
     * 将登录信息同步到SDcard中
     */
    public static void syncUserToSD(Context context, AnzhiUserInfo userInfo) {
        // Tags the account as one of this app's own before writing it to the login history. It
        // then copies only the name, account, token, login time, pid and session fields into a
        // fresh object for the shared table, so nothing else from userInfo is written there.
        userInfo.setAccountFrom(TableLoginHistory.AccountType.ACCOUNT_TYPE_OWN.getAccountFrom());
        TableLoginHistory.getInstance(context).addAndUpdateUser(userInfo);

        // insert into exter storage userInfo
        AnzhiUserInfo switchUser = new AnzhiUserInfo();
        switchUser.setLoginName(userInfo.getLoginName());
        switchUser.setAccount(userInfo.getAccount());
        switchUser.setUserToken(userInfo.getUserToken());
        switchUser.setLoginTime(userInfo.getLoginTime());
        switchUser.setPid(userInfo.getPid());
        switchUser.setSid(userInfo.getSid());
        switchUser.setSessionId(userInfo.getSessionId());
        switchUser.setSessionSign(userInfo.getSessionSign());

        // The SID is masked in the log, while the other fields are logged as they are.
        LogUtils.i("storege out external sid=" + (StringUtils.isEmpty(switchUser.getSid()) ? "" : "***")
                + ",pid=" + switchUser.getPid() + ",loginName="
                + switchUser.getLoginName() + ",Account="
                + switchUser.getAccount() + ",loginTime="
                + switchUser.getLoginTime());

        AzucUserTable.getInstance(context).insertUser(switchUser);
    }


    /**
     * Reports whether columnName exists in tableName by reading the column list of a zero-row
     * query. Any failure, such as a missing table, is logged and yields false, and the cursor is
     * closed in every case.
     */
    public static boolean checkColumnExist(SQLiteDatabase db, String tableName,
                                           String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 只查询表结构，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the device IMEI from SystemUtils, or, when that is empty, "anz" followed by the MAC
     * address with its colons removed. So "aa:bb:cc" becomes "anzaabbcc", and a null MAC gives
     * just "anz". If either lookup throws, the value found so far is returned, which may be null.
     */
    public static String getIMEI(Context context) {
        String mIMEI = null;
        try {
            mIMEI = SystemUtils.getIMEI(context);
            if (StringUtils.isEmpty(mIMEI)) {
                mIMEI = "anz"
                        + (SystemUtils.getMacAddress(context) == null ? ""
                        : SystemUtils.getMacAddress(context))
                        .replace(":", "");
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return mIMEI;

    }

    /**
     * Only an available active network counts; a type other than mobile or Wi-Fi, such as
     * Ethernet, also returns 0.
     */
    public static int getNetType(Context context) {
        // 返回 0:无网络, 1:移动网络, 2:wifi

        final ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                }
            }
        }
        return 0;

    }

    /**
     * Classifies the operator from the leading digits of the IMSI: 46000 or 46002 give 1, 46001
     * gives 2 and 46003 gives 3. An empty IMSI or any other prefix gives 0.
     */
    public static int getNetOP(Context context) {
        String SubscriberId = SystemUtils.getIMSI(context);
        if (!TextUtils.isEmpty(SubscriberId)) {
            if (SubscriberId.startsWith("46000")
                    || SubscriberId.startsWith("46002")) {// ChinaMobile

                return 1;
            } else if (SubscriberId.startsWith("46001")) {// ChinaUnicom

                return 2;
            } else if (SubscriberId.startsWith("46003")) {// ChinaTelecom

                return 3;
            }
        }
        return 0;
    }


    /**
     * Formats the display as shorter side, "X", longer side, so a 1280 by 720 screen reads
     * "720X1280" in either orientation.
     */
    public static String getScreenSize(Context context) {
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
        return Math.min(width, height) + "X" + Math.max(width, height);
    }

    /**
     * 是否为默认头像
     */
    public static boolean isDefaultAvatar(String avatarURL) {
        // A null URL counts as the default avatar. Otherwise the whole URL must end in a path
        // segment that starts with "noavatar" and is followed by at least one word character, dot,
        // question mark, ampersand or equals sign. So "img/noavatar_big.png" matches, but
        // "img/noavatar" alone does not.
        if (avatarURL == null) {
            return true;
        }
        String securityStr = "[a-zA-Z:/]*[\\w\\./]*/noavatar[\\w\\.\\?&=]+$";
        return avatarURL.matches(securityStr);
    }

    /**
     * 修改用户名
     */
    public static String[] resetUserName(Context context, String userName) {
        // Sends the new user name and returns {code, description}, substituting the rename failure
        // text when the server gives none; nothing is stored locally on success.
        int code;
        String desc = null;
        UcenterResetUserNameProtocol ucenterResetUserNameProtocol = new UcenterResetUserNameProtocol(
                context, getCPInfo(), userName);
        code = ucenterResetUserNameProtocol.request();
        desc = ucenterResetUserNameProtocol.getCodeDesc();
        if (code != 200 && StringUtils.isEmpty(desc)) {
            desc = context.getString(R.string.reset_user_name_faile);
            ucenterResetUserNameProtocol.setCodeDesc(desc);
        }
        return new String[]{code + "", ucenterResetUserNameProtocol.getCodeDesc()};
    }

    /**
     * 修改昵称
     */
    public static String[] resetNickName(Context context, String nickName,
                                         String contactPhone, String validCode) {
        // Same pattern for the nickname, which also carries a contact phone and validation code;
        // the fallback text is the nickname failure message.
        int code;
        String desc = null;
        UcenterResetNickNameProtocol ucenterResetNickNameProtocol = new UcenterResetNickNameProtocol(
                context, getCPInfo(), nickName, contactPhone, validCode);
        code = ucenterResetNickNameProtocol.request();
        desc = ucenterResetNickNameProtocol.getCodeDesc();
        if (code != 200 && StringUtils.isEmpty(desc)) {
            desc = context.getString(R.string.reset_nick_name_faile);
            ucenterResetNickNameProtocol.setCodeDesc(desc);
        }
        return new String[]{code + "", ucenterResetNickNameProtocol.getCodeDesc()};
    }

}
