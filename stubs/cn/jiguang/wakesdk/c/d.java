// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.c;

import android.content.Context;
import android.util.Log;

/** Reports an init error code. */
public final class d {
    private d() {
    }

    public static void a(Context context, int code, boolean retry) {
        Log.e("JWakeIntenface", "init error " + code);
    }
}
