/*
 * Holds one page of an app listing. It stores an AppInfo list and an AppListInfo list by
 * reference, a page number that starts at 0, and a hasMore flag that the caller sets and reads
 * back through hasMore().
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

public class AppListResult extends AppBaseInfo2 {
    /**
     * apps and items start null until their setters run, and the getters return the same list
     * references that were set.
     */
    private List<AppInfo> apps;
    private int page = 0;
    private List<AppListInfo> items;
    private boolean hasMore;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setItems(List<AppListInfo> items) {
        this.items = items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<AppListInfo> getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

}
