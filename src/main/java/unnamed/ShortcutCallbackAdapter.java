package unnamed;

/** A {@link ShortcutCallback} that ignores what its subclass does not override. */
public class ShortcutCallbackAdapter implements ShortcutCallback {
    @Override
    public void onShortcutCreated(String result, String tip, String type) {
    }

    @Override
    public void onShortcutFailed(String reason) {
    }
}
