package unnamed;

/** A screen whose title bar's back arrow asks it to close (onClose). */
public interface TaskListener {
    void onClose();
}
