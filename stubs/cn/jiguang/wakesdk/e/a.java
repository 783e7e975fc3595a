// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.e;

import android.util.Log;

/** The SDK's log: a is info, d is error. */
public final class a {
    private a() {
    }

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.e(tag, message);
    }
}
