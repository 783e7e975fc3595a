// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.c;

import android.content.Context;

/** The wake service starter; it starts nothing. */
public final class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }
}
