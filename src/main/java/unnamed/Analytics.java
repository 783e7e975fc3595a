package unnamed;

/** The older screens' name for the click statistics: events go to {@link StatsReporter}. */
public class Analytics {

    public static void logEvent(int code) {
        StatsReporter.onEvent(code);
    }

    /** The path of the clicks that led here, sent with the action it describes. */
    public static String getTrackId() {
        return StatsReporter.getPath();
    }

    public static void startPage(int code) {
        StatsReporter.startPage(code);
    }

    public static boolean endPage(int code, boolean excluded) {
        return StatsReporter.endPage(code, excluded);
    }

    public static boolean flush() {
        return StatsReporter.flush();
    }

    public static void reset() {
        StatsReporter.reset();
    }
}
