/*
 * Holds one list of RecommendTabInfo items with paging values and display strings. The items list
 * is created with the object and filled through addItem, which drops nulls. getItem and
 * getItemCount return null and 0 on bad indexes or a null list. pageSize starts at 1 and hasMore
 * at false until set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends AppBaseInfo2 {

    private List<RecommendTabInfo> items = new ArrayList<RecommendTabInfo>();

    /**
     * Starts at 1, not 0, so a list whose page size was never set reports one.
     */
    private int pageSize = 1;

    private boolean hasMore = false;

    private int totalCount;

    private String title, subtitle, iconUrl, moreUrl;

    private String extra, pageName, tag, desc;

    public ItemList() {
    }

    /**
     * An index outside 0..size-1 returns null instead of throwing; for example, index 3 on a
     * 3-item list gives null.
     */
    public RecommendTabInfo getItem(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * Returns the live list, so additions made through it skip addItem's null check.
     */
    public List<RecommendTabInfo> getItems() {
        return items;
    }

    /**
     * Counts the stored items. This is independent of totalCount, which is only the value
     * setTotalCount stored.
     */
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getListTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public String getExtra() {
        return extra;
    }

    public String getPageName() {
        return pageName;
    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void addItem(RecommendTabInfo item) {
        if (item == null) {
            return;
        }
        items.add(item);
    }

    /**
     * Matching follows RecommendTabInfo.equals through List.contains.
     */
    public boolean containsItem(RecommendTabInfo item) {
        if (items.contains(item)) {
            return true;
        }
        return false;
    }

}
