// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.a.a;

import android.content.Context;

/** Re-scans the installed apps after a package change; the stand-in has nothing to wake. */
public class c implements Runnable {
    public c(Context context) {
    }

    @Override
    public void run() {
    }
}
