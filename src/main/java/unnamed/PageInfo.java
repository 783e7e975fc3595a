/*
 * Holds one page of a paged list, namely its title, page number, page size and the AppListItem
 * entries on it, storing each value exactly as set with no range or null checks.
 */
package unnamed;

import java.util.List;

public class PageInfo {
	private String title;
	private int pageNo;
	private int pageSize;
	private List<AppListItem> items;

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setPageNo(final int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(final int pageSize) {
		this.pageSize = pageSize;
	}

	public void setItems(final List<AppListItem> items) {
		this.items = items;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<AppListItem> getItems() {
		return items;
	}
}
