/*
 * Holds a list of MarketBanner items as the payload of a SortedCheckItem, stored and returned as
 * given.
 */
package unnamed;

import java.util.List;

public class PushListInfo extends SortedCheckItem {
    private List<MarketBanner> items;

    public List<MarketBanner> getItems() {
        return items;
    }

    public void setItems(List<MarketBanner> items) {
        this.items = items;
    }
}
