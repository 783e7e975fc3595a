package unnamed;

/**
 * A Go page that hears when the network comes and goes; the one in the foreground is the
 * current one (Go pages set themselves on resume), which RalreNexUpdateReceiver and
 * NetworkMonitor tell.
 */
public interface MarketPage {
    /** Holds the current page. */
    final class Current {
        private static MarketPage page;

        private Current() {
        }
    }

    static MarketPage getCurrent() {
        synchronized (Current.class) {
            return Current.page;
        }
    }

    static void setCurrent(MarketPage page) {
        synchronized (Current.class) {
            Current.page = page;
        }
    }

    void onNetworkConnected();

    void onNetworkDisconnected();
}
