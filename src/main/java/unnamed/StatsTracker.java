package unnamed;

/** Other name of {@link StatsReporter} (the path statistics) for the screens written against it. */
public class StatsTracker {
    private StatsTracker() {
    }

    public static void track(long code) {
        StatsReporter.enter(code);
    }

    public static boolean end(long code, boolean excluded) {
        return StatsReporter.end(code, excluded);
    }

    public static boolean flush() {
        return StatsReporter.flush();
    }

    public static void release() {
        StatsReporter.release();
    }

    public static void begin(long code) {
        StatsReporter.begin(code);
    }

    /** The click path of this visit, which the screen's requests carry. */
    public static String sessionKey() {
        return StatsReporter.getPath();
    }
}
