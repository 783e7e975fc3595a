/*
 * Describes one page of MultiForumAppInfo entries with a title, page number and page size on top
 * of the base app fields. The list, pageNo and pageSize are stored independently, and nothing here
 * checks that the list length matches pageSize.
 */
package unnamed;

import com.priravan.market.model.MultiForumAppInfo;

import java.util.List;

public class MultiForumPageInfo extends AppBaseInfo2 {
	
	private String title;
	private int pageNo;
	private List<MultiForumAppInfo> apps;
	private int pageSize;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public List<MultiForumAppInfo> getApps() {
		return apps;
	}

	public void setApps(List<MultiForumAppInfo> apps) {
		this.apps = apps;
	}
	
	public void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}
	
	public int getPageSize(){
		return pageSize;
	}
	
}
