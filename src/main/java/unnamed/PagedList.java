/*
 * A GenericList that also carries the index of the page it holds.
 */
package unnamed;

public class PagedList<Item> extends GenericList<Item> {
	
	private int pageIndex;
	
	public PagedList() {}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
