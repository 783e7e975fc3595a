// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk.b;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's saved registration state. Nothing registers, so no app key is ever saved. */
public final class b {
    private static SharedPreferences prefs;

    private b() {
    }

    public static void a(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cn.jiguang.wakesdk", Context.MODE_PRIVATE);
    }

    /** The app key the device registered with. */
    public static String y() {
        return prefs == null ? null : prefs.getString("register_appkey", null);
    }

    /** Forgets the registration. */
    public static void P() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /** Whether the wake service is stopped; the stand-in never runs it. */
    public static boolean m() {
        return true;
    }
}
