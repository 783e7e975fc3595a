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

    /** The current path. */
    public static String getPath() {
        return StatsReporter.getPath();
    }

    /** Uploads the records. */
    public static void upload() {
        StatsReporter.upload();
    }

    /** UserRecentGamesActivity's names: the current path, the page start and end, flush, reset. */
    public static String getCacheKey() {
        return StatsReporter.getPath();
    }

    public static void setCacheLimit(long code) {
        StatsReporter.start(code);
    }

    public static boolean restoreCacheLimit(long code, boolean excluded) {
        return StatsReporter.endPage(code, excluded);
    }

    public static boolean clear() {
        return StatsReporter.flush();
    }

    public static void release() {
        StatsReporter.reset();
    }
}
