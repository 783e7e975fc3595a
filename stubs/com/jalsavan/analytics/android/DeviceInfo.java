// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.android;

import android.content.Context;

public class DeviceInfo {
    public static String getNetworkType(Context context) {
        return "";
    }
}
