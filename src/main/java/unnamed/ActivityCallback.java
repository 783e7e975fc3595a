package unnamed;

/** A screen of the older layer that its title bar's back arrow asks to close. */
public interface ActivityCallback {
    void onCloseRequested();
}
