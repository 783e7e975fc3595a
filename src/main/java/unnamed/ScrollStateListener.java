package unnamed;

/**
 * Other name of {@link ScrollListener}: told when the list starts flinging and when it comes to
 * rest.
 */
public interface ScrollStateListener extends ScrollListener {
}
