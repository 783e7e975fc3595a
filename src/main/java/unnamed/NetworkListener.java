package unnamed;

/** A Go page told by NetworkMonitor when the network comes back or is lost. */
public interface NetworkListener {
    void onConnected();

    /** The network is lost (message and errorCode name the failure when one is known). */
    void onError(String message, int errorCode);
}
