package unnamed;

/** Told when the user asks to go back from a screen's title bar. */
public interface BackListener {
    void onBack();
}
