/*
 * Collects the options of one item query: a result list, a set of flag bits, a page size, a
 * keyword and a sort type. Only the items and the keyword can be read back.
 */
package unnamed;

import java.util.List;

public class ItemQuery {

    private List<GiftJsonParser> items;
    private int flags;
    private int pageSize;

    private String keyword;

    private int sortType;

    public List<GiftJsonParser> getItems() {
        return items;
    }

    public void setItems(List<GiftJsonParser> items) {
        this.items = items;
    }

    public void addFlag(int f) {
        this.flags |= f;
    }

    /**
     * Shifts the bits left by one before OR-ing them in, so 1 sets the value 2 and 3 sets 6.
     */
    public void addShiftedFlag(int f) {
        this.flags |= f << 1;
    }

    public void setPageSize(int i) {
        this.pageSize = i;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String k) {
        this.keyword = k;
    }

    public void setSortType(int s) {
        this.sortType = s;
    }
}
