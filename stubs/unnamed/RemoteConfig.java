// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: its remote configuration, which it cannot reach: every value is the caller's default.
package unnamed;

/** The SDK's cloud switches by section and key. */
public class RemoteConfig {

    /** The value of the key in the section; without the SDK's server there is none, so the default. */
    public static <T> T getValue(String section, String key, T defaultValue, Class<T> type) {
        return defaultValue;
    }
}
