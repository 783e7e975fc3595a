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
}
