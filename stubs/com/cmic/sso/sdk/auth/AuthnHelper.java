// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso), which no registry serves: no token is ever given.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** Every request answers, on the main thread, with a result that carries no token and no phone number. */
public class AuthnHelper {
    /** The result code for a request the SDK could not carry out. */
    public static final String RESULT_NOT_AVAILABLE = "200025";

    private static AuthnHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long overTime;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    /** Clears the cached pre-sign-in scrip; the stand-in never holds one. */
    public void delScrip() {
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        fail(listener);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        fail(listener);
    }

    private void fail(final TokenListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("resultCode", RESULT_NOT_AVAILABLE);
                    result.put("desc", "one-tap sign-in SDK not present (timeout " + overTime + " ms)");
                } catch (JSONException e) {
                    // put with a non-null key and a string value does not throw
                }
                listener.onGetTokenComplete(result);
            }
        });
    }
}
