package unnamed;

/** A screen whose title bar's back arrow asks it to close (e_). */
public interface TaskListener {
    void e_();
}
