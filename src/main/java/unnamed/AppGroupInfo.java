package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroupInfo extends AppBaseInfo2 {

	private int sortOrder;
	private int rank;
	private int status;
	private String title;
	private String subtitle;
	private String description;
	private String footer;
	private long totalSize;
	private String iconUrl;
	private String detailUrl;
	private String extra;
	private int count;
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	private int selectedIndex = 0;
	private int bgColor;
	private int layoutType;

	/**
	 * get the {@link #rank}
	 * 
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * get the {@link #detailUrl}
	 * 
	 * @return the detailUrl
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	/**
	 * set the {@link #rank}
	 * 
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * set the {@link #detailUrl}
	 * 
	 * @param detailUrl
	 *            the detailUrl to set
	 */
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/**
	 * set the {@link #sortOrder}
	 * 
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * set the {@link #extra}
	 * 
	 * @param extra
	 *            the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * get the {@link #count}
	 * 
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the footer
	 */
	public String getFooter() {
		return footer;
	}

	/**
	 * @return the appList
	 */
	public List<AppInfo> getAppList() {
		return appList;
	}

	public AppInfo getAppAt(int index) {
		if ((appList != null) && (index >= 0) && index < appList.size()) {
			return appList.get(index);
		}

		return null;
	}

	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * get the {@link #extra}
	 * 
	 * @return the extra
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param subtitle
	 *            the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param footer
	 *            the footer to set
	 */
	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * @param appList
	 *            the appList to set
	 */
	public void setAppList(List<AppInfo> appList) {
		this.appList = appList;
	}

	/**
	 * @param totalSize
	 *            the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void addApp(AppInfo app) {
		if (appList == null) {
			appList = new ArrayList<AppInfo>();
		}
		appList.add(app);
	}

	/**
	 * get the {@link #selectedIndex}
	 * 
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * set the {@link #selectedIndex}
	 * 
	 * @param selectedIndex
	 *            the selectedIndex to set
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * set the {@link #status}
	 * 
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * get the {@link #status}
	 * 
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
}
