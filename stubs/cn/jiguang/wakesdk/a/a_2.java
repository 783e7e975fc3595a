// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.a;

import android.content.Context;

/** Reports the SDK start; the stand-in reports nothing. */
public final class a_2 {
    private a_2() {
    }

    public static void a(Context context) {
    }
}
