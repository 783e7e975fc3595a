package unnamed;

/** Told by AppInstallChecker when the main screen's state changes. */
public interface AppInstallListener {
    /** The Go page shown changed. */
    void onPageChanged(int oldIndex, int newIndex);

    /** Another skin was chosen. */
    void onSkinChanged();

    /** Where the listener shows its pages (0 the main screen). */
    int getSourceType();

    /** A load failed; the listener tells the user after delay ms. */
    void onError(int delay);
}
