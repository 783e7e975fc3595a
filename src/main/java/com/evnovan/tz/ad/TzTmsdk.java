/*
 * Starts the TMSDK coin module and the ShanHuAD ad SDK, and fetches a user's coin tasks on a
 * background thread. init first configures TMSDKContext with a fixed server address. It then
 * starts ShanHuAD with TMSDKContext's application context and coin product id, and turns on
 * auto-connection. SdkInitializer is started and an sdkInit event is reported only when
 * TMSDKContext.init succeeded. getCoinTasks checks its credentials and delivers either the task
 * list or an error code through a CoinTasksListener, so its callbacks arrive off the caller's
 * thread.
 */
package com.evnovan.tz.ad;

import android.content.Context;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tmsdk.module.coin.AbsTMSConfig;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.ManagerCreator;
import com.tmsdk.module.coin.TMSDKContext;

import java.util.ArrayList;

import unnamed.AdInitListener;
import unnamed.CoinTasksListener;
import unnamed.SdkInitializer;
import unnamed.TzLog;
import unnamed.TzUtils;

public class TzTmsdk {
    private final static String TCP_SERVER = "mazu.3g.qq.com";
    private final static String TCP_SERVER_TEST = "mazutest.3g.qq.com";
    /**
     * Result of the most recent TMSDKContext.init call; volatile so a value written by one thread
     * is seen by others.
     */
    static volatile boolean mBresult;

    /**
     * Returns true only when TMSDKContext.init succeeded and nothing threw. ShanHuAD setup and
     * auto-connection still run when init returns false, and any exception makes the method return
     * false.
     */
    public static boolean init(final Context context, AdInitListener adInitListener) {
        try {
            TMSDKContext.setTMSDKLogEnable(false);
            mBresult = TMSDKContext.init(context, new AbsTMSConfig() {
                @Override
                public String getServerAddress() {
                    return TCP_SERVER;
                }
            });

            // Uses the application context and coin product id that TMSDKContext holds, so this
            // call comes after TMSDKContext.init.
            ShanHuAD.init(TMSDKContext.getApplicationContext(), adInitListener, TMSDKContext.getCoinProductId());
            TMSDKContext.setAutoConnectionSwitch(context, true);

            // A failed init skips SdkInitializer and the sdkInit report but still reaches the
            // final return false.
            if (mBresult) {
                SdkInitializer.start(context);
                TzUtils.reportEvent(context, "sdkInit");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setLogEnable(boolean isDebug) {
        TzLog.setEnable(isDebug);
    }

    public static String getSDKVersion() {
        return TzConstant.sdkVersion;
    }

    /**
     * Returns at once; the fetch and every listener callback run on a new thread. A null listener
     * is allowed, and the work then only logs.
     */
    public static void getCoinTasks(final String accountId, final String login_key, final CoinTasksListener coinTasksListener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    CoinManager coinManager = ManagerCreator.getManager(CoinManager.class);
                    CoinRequestInfo coinRequestInfo = new CoinRequestInfo();
                    // A null, empty or whitespace-only accountId is rejected with code 0 before
                    // any request; login_key is checked the same way next.
                    if (accountId == null || accountId.trim().length() <= 0) {
                        if (coinTasksListener != null) {
                            coinTasksListener.onError(0, "accountId is null");
                        }
                        return;
                    }
                    if (login_key == null || login_key.trim().length() <= 0) {
                        if (coinTasksListener != null) {
                            coinTasksListener.onError(0, "login_key is null");
                        }
                        return;
                    }
                    coinRequestInfo.accountId = accountId;
                    coinRequestInfo.loginKey = login_key;
                    ArrayList<CoinTaskType> alCoinTaskType = new ArrayList<CoinTaskType>();
                    // Passes null for the task-type list, where TzVideoManager.getTaskCoin passes
                    // a one-element list. The SDK fills alCoinTaskType in place, and 0 means
                    // success.
                    int result = coinManager.GetTasks(coinRequestInfo, null, new Coin(), alCoinTaskType);
                    // A nonzero result is forwarded unchanged as the error code, and onSuccess is
                    // then not called.
                    if (result != 0) {
                        if(coinTasksListener != null) {
                            coinTasksListener.onError(result, "GetTask Error");
                        }
                        TzLog.log("TzAppManager TaskError : " + result);
                        return;
                    }
                    if(coinTasksListener != null) {
                        coinTasksListener.onSuccess(alCoinTaskType);
                    }
                } catch (Exception e) {
                    // onException fires only for an exception that carries a message; one with a
                    // null message is only printed, so the listener hears nothing.
                    if (coinTasksListener != null && e != null && e.getMessage() != null) {
                        coinTasksListener.onException(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
