/*
 * Callback for network-state changes, taking the network type and whether it is connected.
 */
package unnamed;

public interface ConnectivityListener {
    boolean onConnectivityChanged(int networkType, boolean connected);
}
