/*
 * Groups a list of AppGroupInfo items under a title and subtitle on top of the base app fields;
 * only the title has a getter.
 */
package unnamed;

import java.util.List;

public class CategoryInfo2 extends AppBaseInfo2 {

	private String title;
	
	private String subtitle;
	
	private List<AppGroupInfo> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setItems(List<AppGroupInfo> items) {
		this.items = items;
	}
}
