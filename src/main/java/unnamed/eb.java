package unnamed;

/** The "more gifts" screen's name for the path statistics ({@link StatsReporter}). */
public class eb {

    /** The current path, sent with the screen's requests. */
    public static String b() {
        return StatsReporter.getPath();
    }

    public static void a(long code) {
        StatsReporter.push(code);
    }

    public static boolean a(long code, boolean excluded) {
        return StatsReporter.pop(code, excluded);
    }

    public static boolean c() {
        return StatsReporter.flush();
    }

    public static void d() {
        StatsReporter.upload();
    }
}
