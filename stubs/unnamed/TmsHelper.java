package unnamed;

/**
 * Stand-in for the outside security SDK's entry (deep clean). The SDK is not available here: it
 * only notes the pages entered and left, and its recommend path is the market's own list.
 */
public class TmsHelper {
    private static final java.util.Set<Long> ENTERED = new java.util.HashSet<Long>();

    public static String getPath() {
        return "clean";
    }

    public static void onEnter(long pageId) {
        synchronized (ENTERED) {
            ENTERED.add(pageId);
        }
    }

    public static void onExit(long pageId, boolean finished) {
        synchronized (ENTERED) {
            ENTERED.remove(pageId);
        }
    }

    /** The SDK lets go of what it holds; the stand-in holds only the entered pages. */
    public static void release() {
        clear();
    }

    public static void clear() {
        synchronized (ENTERED) {
            ENTERED.clear();
        }
    }
}
