package unnamed;

/** The older screens' short names for the path statistics ({@link StatsReporter}). */
public class Tracker {

    /** An event (a click). */
    public static void a(int code) {
        StatsReporter.onEvent(code);
    }

    /** A page opens. */
    public static void b(int code) {
        StatsReporter.startPage(code);
    }

    /** A page closes. */
    public static boolean a(int code, boolean excluded) {
        return StatsReporter.endPage(code, excluded);
    }

    /** The click path so far. */
    public static String b() {
        return StatsReporter.getPath();
    }

    public static boolean c() {
        return StatsReporter.flush();
    }

    public static void d() {
        StatsReporter.release();
    }
}
