package unnamed;

/**
 * Tells the wheel's recycler which item indexes are still in the visible range.
 */
public interface ItemVisibilityChecker {
    boolean isVisible(int itemIndex);
}
