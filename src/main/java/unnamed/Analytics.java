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
}
