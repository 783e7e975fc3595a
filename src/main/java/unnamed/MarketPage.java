package unnamed;

/**
 * A Go screen that wants to know when the network comes and goes; the one shown last is the
 * current one, which RalreNexUpdateReceiver tells.
 */
public abstract class MarketPage {
    private static MarketPage current;

    public static synchronized MarketPage getCurrent() {
        return current;
    }

    public static synchronized void setCurrent(MarketPage page) {
        current = page;
    }

    public abstract void onNetworkConnected();

    public abstract void onNetworkDisconnected();
}
