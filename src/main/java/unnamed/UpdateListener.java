package unnamed;

/** Told the result of an update check (its code, error and message) and the new update count. */
public interface UpdateListener {
    void onStatusChanged(int code, int error, String msg);

    void onCountChanged(int count);
}
