package unnamed;

/** The older screens' name for the path statistics ({@link StatsReporter}). */
public class Statistics {

    public static void recordStart(long code) {
        StatsReporter.start(code);
    }

    public static boolean recordEnd(long code, boolean excluded) {
        return StatsReporter.endPage(code, excluded);
    }

    public static boolean flush() {
        return StatsReporter.flush();
    }

    public static void reset() {
        StatsReporter.reset();
    }
}
