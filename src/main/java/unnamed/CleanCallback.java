package unnamed;

/** What {@link ScanHandle#clean} reports while it deletes the chosen trash. */
public interface CleanCallback {
    void onStart();

    void onTypeStart(TrashType type);

    void onTypeFinish(TrashType type);

    void onCleaned(int percent, TrashItem item);

    void onFinish();
}
