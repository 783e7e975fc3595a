package unnamed;

/** Reports a statistics event by its code ({@link StatsReporter}). */
public class ReportUtils {

    public static void report(long code) {
        StatsReporter.report(code);
    }
}
