package unnamed;

/** Told when a value of the signed-in user changes: its key, old and new value. */
public interface UserListener {
    void onUserChanged(String key, Object oldValue, Object newValue);
}
