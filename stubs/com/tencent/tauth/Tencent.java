// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.open / com.tencent.connect), which no registry serves: QQ counts as not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/** Every share answers the listener's onError with "QQ not installed". */
public class Tencent {
    /** The SDK's error code for a QQ client that is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return qqToken.getAppId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** No share ever started QQ, so a result that arrives here is not one of ours: nothing to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", null));
        }
    }
}
