// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.h;

import android.content.Context;

/** Registers the device; the stand-in registers nothing. */
public final class i {
    private i() {
    }

    public static void a(Context context) {
    }
}
