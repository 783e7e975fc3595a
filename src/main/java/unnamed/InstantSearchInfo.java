package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

/**
 * 即时搜索的结果
 */
public class InstantSearchInfo {

	private List<SearchKeywordsInfo> searchResult;
	private List<AppInfo> hitItems;
	private String searchString;
	private String suggestColor;
	private String describeColor;

	/**
	 * @return the hitItems
	 */
	public List<AppInfo> getHitItems() {
		return hitItems;
	}

	/**
	 * @param hitItems
	 *            the hitItems to set
	 */
	public void setHitItems(List<AppInfo> hitItems) {
		this.hitItems = hitItems;
	}

	/**
	 * @return the mSearchResult
	 */
	public List<SearchKeywordsInfo> getSearchResult() {
		return searchResult;
	}

	/**
	 * @param arrayList
	 *            the mSearchResult to set
	 */
	public void setSearchResult(List<SearchKeywordsInfo> arrayList) {
		this.searchResult = arrayList;
	}

	/**
	 * @return the searchString
	 */
	public String getSearchString() {
		return searchString;
	}

	/**
	 * @param searchString
	 *            the searchString to set
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/**
	 * @return the suggestColor
	 */
	public String getSuggestColor() {
		return suggestColor;
	}

	/**
	 * @param suggestColor
	 *            the suggestColor to set
	 */
	public void setSuggestColor(String suggestColor) {
		this.suggestColor = suggestColor;
	}

	/**
	 * @return the describeColor
	 */
	public String getDescribeColor() {
		return describeColor;
	}

	/**
	 * @param describeColor
	 *            the describeColor to set
	 */
	public void setDescribeColor(String describeColor) {
		this.describeColor = describeColor;
	}

	@Override
	public String toString() {
		return "InstantSearchInfo [hitItems=" + hitItems + ", mSearchResult="
				+ searchResult + ", searchString=" + searchString
				+ ", suggestColor=" + suggestColor + ", describeColor="
				+ describeColor + "]";
	}

}
