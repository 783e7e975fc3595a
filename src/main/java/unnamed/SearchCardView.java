/*
 * View for the search card, given the card data to display.
 */
package unnamed;

public interface SearchCardView extends BaseView {
    void setSearchData(SearchCardInfo searchCardInfo);
}
