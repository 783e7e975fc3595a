package unnamed;

/**
 * Listener of a pager's pages in the older screen layer: the page shown changed, a page came to
 * rest (selected, by the user's drag or not), and how many pages there are. It is the pager's
 * own listener, so PagerView's events reach it under its names.
 */
public interface PageListener extends PagerView.OnPageChangeListener {

    int getPageCount();

    void onPageChanged(int currentPage);

    void onPageSelected(int position, boolean byUser);

    @Override
    default void onPageSelected(int position) {
        onPageChanged(position);
    }

    @Override
    default void onPageDocked(int position, boolean dragging) {
        onPageSelected(position, dragging);
    }
}
