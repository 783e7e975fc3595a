/*
 * Describes one search keyword entry on top of BaseInfo: the keyword text, icon and GIF icon
 * addresses, position, trend, type, package name, description, display mode, title, subtitle and
 * score. Most members are plain storage. setDisplayMode maps 0 to its default, and equals and
 * hashCode define how entries compare in collections. The type is reached through getType8 and
 * setType8, and the package name through setPackageName and getPackageName6.
 */
package unnamed;

public class SearchKeywordsInfo extends BaseInfo{

	/**
	 * 搜索关键词
	 */
	private String keywords;
	
	private String iconUrl;

	private int position;
	
	private int trend = 0;
	
	private int type = 0;
	
	private String iconGifUrl;
	
	private String packageName;
	
		
	private String description;	 
	
	/**
	 * Defaults to 2, the same value setDisplayMode substitutes for 0.
	 */
	private int displayMode = 2;

	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * @return the trend
	 */
	public int getTrend() {
		return trend;
	}

	/**
	 * @return the type
	 */
	public int getType8() {
		return type;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @return the iconGifUrl
	 */
	public String getIconGifUrl() {
		return iconGifUrl;
	}

	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @param trend the trend to set
	 */
	public void setTrend(int trend) {
		this.trend = trend;
	}

	/**
	 * @param type the type to set
	 */
	public void setType8(int type) {
		this.type = type;
	}

	/**
	 * @param iconUrl the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @param iconGifUrl the iconGifUrl to set
	 */
	public void setIconGifUrl(String iconGifUrl) {
		this.iconGifUrl = iconGifUrl;
	}

	/**
	 * @param packageName2 the packageName to set
	 */
	public void setPackageName(String packageName2) {
		this.packageName = packageName2;
	}
	
	

	public String getDescription() {
		return description;
	}

	

	/**
	 * @return the packageName
	 */
	public String getPackageName6() {
		return packageName;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
	
	

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		// Zero is replaced by 2, so setDisplayMode(0) leaves 2 while setDisplayMode(3) stores 3.
		this.displayMode = (displayMode == 0 ? 2 : displayMode);
	}

	private String title;
	
	private String subtitle;

	public String getTitle12() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	
	private int score;
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public int getScore() {
		return score;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof SearchKeywordsInfo) {
			SearchKeywordsInfo keywords = (SearchKeywordsInfo)o;
			// Equal when the type and keyword text match, regardless of package, icons, position
			// or score.
			return keywords.getType8() == type && keywords.getKeywords().equals(this.keywords);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Hashes the concatenation of keyword, package name and a space; a null field becomes the
		// text null, e.g. keyword abc with no package hashes the string "abcnull ".
		return ((keywords + packageName + " ").hashCode());
	}

	@Override
	public String toString() {
		return "SearchKeywordsInfo{" +
				"keywords='" + keywords + '\'' +
				", trend=" + trend +
				", type=" + type +
				", iconUrl='" + iconUrl + '\'' +
				", iconGifUrl='" + iconGifUrl + '\'' +
				", packageName='" + packageName + '\'' +
				'\''+'}';
	}
	
	
	
	
	
}
