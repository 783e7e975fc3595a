// Stand-in for the Jalsavan analytics SDK (com.jalsavan.analytics), which no registry serves: it collects and sends nothing.
package com.jalsavan.analytics.util;

import android.content.Context;

public class SpUtil {
    /** The stored value of the key in the SDK preferences, or the default. */
    public static Object get(Context context, String key, Object defaultValue) {
        String value = context.getSharedPreferences("hvt_sdk", Context.MODE_PRIVATE).getString(key, null);
        return value != null ? value : defaultValue;
    }
}
