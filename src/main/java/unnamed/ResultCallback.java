package unnamed;

/**
 * Callback carrying a result flag and a message.
 */
public interface ResultCallback {
    /** Delivers a result flag together with a message. */
    void onResult(Boolean isEntering, String message);
}
