// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.open / com.tencent.connect), which no registry serves: QQ counts as not installed.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {
    /** Returned when no QQ client can take the conversation. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    public WPA(Context context, QQToken token) {
    }

    /** Starting a chat needs the QQ client, which is not installed. */
    public int startWPAConversation(Activity activity, String uin, String sigt) {
        return ERROR_QQ_NOT_INSTALLED;
    }
}
