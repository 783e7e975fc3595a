// Stand-in for the Sina Weibo SDK (3.x API), which no registry serves: the Weibo app counts as not installed.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** With no Weibo app to sign in with, every authorize ends in the listener's onCancel. */
public class SsoHandler {
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** An activity result that reaches here was not started by the stand-in: it is taken as cancelled. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            WeiboAuthListener pending = listener;
            listener = null;
            pending.onCancel();
        }
    }
}
