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

    // The "my gifts" screen's short names: a starts and a(code, true) ends its page, b the path,
    // c flushes and d uploads the records.

    public static void a(long code) {
        recordStart(code);
    }

    public static String b() {
        return StatsReporter.getPath();
    }

    public static boolean a(long code, boolean excluded) {
        return recordEnd(code, excluded);
    }

    public static boolean c() {
        return flush();
    }

    public static void d() {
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
