// Stand-in for the Sina Weibo SDK (3.x API), which no registry serves: like the SDK, it sees the Weibo app when the
// device has it installed; signing in to share then ends as the SSO stand-in ends it (cancelled: no account).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    /** An API level the Weibo app declares (the app refuses 10350, an old client's level). */
    private static final int SUPPORTED_API = 10351;

    /** The returned API supports a level only when the Weibo app is installed; it sends nothing. */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        final boolean installed = isInstalled(context);
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppSupportAPI() {
                return installed;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return installed ? SUPPORTED_API : -1;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
