package unnamed;

/** The older screens' short names for the path statistics ({@link StatsReporter}). */
public class Tracker {

    /** An event (a click). */
    public static void onEvent(int code) {
        StatsReporter.onEvent(code);
    }

    /** A page opens. */
    public static void startPage(int code) {
        StatsReporter.startPage(code);
    }

    /** A page closes. */
    public static boolean endPage(int code, boolean excluded) {
        return StatsReporter.endPage(code, excluded);
    }

    /** The click path so far. */
    public static String getPath() {
        return StatsReporter.getPath();
    }

    public static boolean flush() {
        return StatsReporter.flush();
    }

    public static void release() {
        StatsReporter.release();
    }
}
