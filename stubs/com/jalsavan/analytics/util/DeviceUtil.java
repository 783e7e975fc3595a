// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.util;

import android.content.Context;

public class DeviceUtil {
    public static void initDeviceId(Context context) {
    }
}
