package unnamed;

/** A view of a Go page that holds data to let go when it is taken off the page. */
public interface Releasable {
    void release();
}
