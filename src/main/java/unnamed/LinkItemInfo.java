/*
 * Adds a label and URL to a single-column banner and keeps its own sort order, overriding both
 * sort-order accessors so they read and write only itemSortOrder.
 */
package unnamed;

public class LinkItemInfo extends SingleColumnsBanner {

	private int itemSortOrder;
	private String label;
	private String url;

	@Override
	public int getSortOrder() {
		return itemSortOrder;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}
	
	@Override
	public void setSortOrder(int so) {
		itemSortOrder = so;
	}
	
	public void setLabel(String s) {
		label = s;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
