// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: it starts nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    /** Null: the device never registered with the push service. */
    public static String getRegId(Context context) {
        return null;
    }
}
