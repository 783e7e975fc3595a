/*
 * Holds a titled list of MultiForumAppInfo entries plus a count; the count is set on its own and
 * is not taken from the list's size, so the two can differ.
 */
package unnamed;

import com.priravan.market.model.MultiForumAppInfo;

import java.util.List;

public class MultiForumInfo extends AppBaseInfo2 {

	private String title;
	private List<MultiForumAppInfo> apps;
	private int count;
	
	

	public void setTitle(String title) {
		this.title = title;
	}

	public void setApps(List<MultiForumAppInfo> apps) {
		this.apps = apps;
	}
	
	public String getTitle() {
		return title;
	}

	public List<MultiForumAppInfo> getApps() {
		return apps;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	public int getCount(){
		return count;
	}

}
