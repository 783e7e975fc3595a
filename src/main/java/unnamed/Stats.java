package unnamed;

/** The click log of the Go category page (the same click path ClickLogger keeps). */
public class Stats {
    public static void log(int code) {
        ClickLogger.logClick(code);
    }

    /** A page of the category screen is entered or left. */
    public static void logPage(int pageId, boolean enter) {
        if (enter) {
            ClickLogger.enterPage(pageId);
        } else {
            ClickLogger.exitPage(pageId, false);
        }
    }
}
