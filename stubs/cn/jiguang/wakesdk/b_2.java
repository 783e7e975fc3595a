// Stand-in for the JiGuang wake SDK (cn.jiguang.wakesdk, obfuscated names as the code uses them), which no registry serves: it starts nothing.
package cn.jiguang.wakesdk;

/** The SDK's global flags: a is debug mode, c and d the previous and current init request. */
public final class b_2 {
    public static boolean a;
    public static boolean c;
    public static boolean d;

    private b_2() {
    }
}
