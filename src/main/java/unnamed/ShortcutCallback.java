package unnamed;

/** Told how a shortcut request ended: created, or failed with the reason. */
public interface ShortcutCallback {
    void onShortcutCreated(String result, String tip, String type);

    void onShortcutFailed(String reason);
}
