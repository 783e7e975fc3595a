package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class RecommendTabInfo extends BaseInfo {

	private String tabName;

	private String label;

	private String iconUrl;

	private String coverUrl;

	private int type;

	private String hintText;

	private String subHint;

	private String detailText;

	private int sortOrder;

	private int state = 0;// 默认为0

	private long timestamp;
	private String extraText;
	private String linkUrl;
	private String imagePath;
	private int bgColor;
	private int position;

	public LaunchBaseInfo getLaunchInfo() {
		return getLaunchBaseInfo();
	}

	/**
	 * get the {@link #label}
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * get the {@link #iconUrl}
	 * 
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return this.iconUrl;
	}

	/**
	 * get the {@link #coverUrl}
	 * 
	 * @return the coverUrl
	 */
	public String getCoverUrl() {
		return this.coverUrl;
	}

	/**
	 * get the {@link #tabName}
	 * 
	 * @return the tabName
	 */
	public String getTabName() {
		return this.tabName;
	}

	/**
	 * get the {@link #type}
	 * 
	 * @return the type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * @return the hintText
	 */
	public String getHintText() {
		return hintText;
	}

	/**
	 * @return the subHint
	 */
	public String getSubHint() {
		return subHint;
	}

	/**
	 * @return the detailText
	 */
	public String getDetailText() {
		return detailText;
	}

	/**
	 * @return the sortOrder
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * @return the time
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the extraText
	 */
	public String getExtraText() {
		return extraText;
	}

	/**
	 * @return the linkUrl
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * get the {@link #state}
	 * 
	 * @return the state
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param hintText
	 *            the hintText to set
	 */
	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	/**
	 * set the {@link #type}
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * set the {@link #tabName}
	 * 
	 * @param tabName
	 *            the tabName to set
	 */
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	/**
	 * set the {@link #label}
	 * 
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * set the {@link #iconUrl}
	 * 
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * set the {@link #coverUrl}
	 * 
	 * @param coverUrl
	 *            the coverUrl to set
	 */
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * set the launch info
	 * 
	 * @param launchInfo
	 *            the launchInfo to set
	 */
	public void setLaunchInfo(LaunchBaseInfo launchInfo) {
		setLaunchBaseInfo(launchInfo);
	}

	/**
	 * @param subHint
	 *            the subHint to set
	 */
	public void setSubHint(String subHint) {
		this.subHint = subHint;
	}

	/**
	 * @param detailText
	 *            the detailText to set
	 */
	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	/**
	 * @param extraText
	 *            the extraText to set
	 */
	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	/**
	 * @param linkUrl
	 *            the linkUrl to set
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * set the {@link #state}
	 * 
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param imagePath
	 *            the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * @param type
	 * @param itemList
	 */
	public static RecommendTabInfo create(int type, ItemList itemList) {
		RecommendTabInfo info = new RecommendTabInfo();
		if (type == 2) {
			info.setState(2);
			if (itemList != null) {
				String ftitle = itemList.getSubtitle();
				info.setLabel(StringUtils.isEmpty((CharSequence) ftitle) ? "全部"
						: ftitle);
				info.setIconUrl(itemList.getIconUrl());
				info.setCoverUrl(itemList.getMoreUrl());
			}
		} else {
			info.setState(1);
			if (itemList != null) {
				String ftitle = itemList.getExtra();
				info.setLabel(StringUtils.isEmpty((CharSequence) ftitle) ? "敬请期待"
						: ftitle);
				info.setIconUrl(itemList.getPageName());
				info.setCoverUrl(itemList.getTag());
			}
		}
		info.setTimestamp(0);
		info.setDetailText("");
		return info;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RecommendTabInfo) {
			RecommendTabInfo r = (RecommendTabInfo) o;
			if (this.hintText == null ? r.hintText == null : this.hintText.equals(r.hintText)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
