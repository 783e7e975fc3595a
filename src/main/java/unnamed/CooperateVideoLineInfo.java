/*
 * Groups the video item cards of one layout row together with an int column flag. addItem skips
 * null items, and toString prints the flag followed by the list, which calls each item's own
 * toString.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * cooperation video line layout
 */
public class CooperateVideoLineInfo {

	/** single column */
	private int isSingleColum;

	private List<CooperateVideoItemInfo> items = new ArrayList<CooperateVideoItemInfo>();

	public CooperateVideoLineInfo() {
	}

	/**
	 * Despite the is prefix, this returns the int exactly as setSingleColumn stored it, or 0 when
	 * it was never set.
	 */
	public int isSingleColumn() {
		return isSingleColum;
	}

	/**
	 * Returns the live list, so items added through it bypass addItem's null check.
	 */
	public List<CooperateVideoItemInfo> getItems() {
		return items;
	}

	public void setSingleColumn(int singleColumn) {
		this.isSingleColum = singleColumn;
	}

	public void addItem(CooperateVideoItemInfo item) {
		if (item == null) {
			return;
		}
		items.add(item);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CooperateVideoLineInfo [");
		sb.append("isSingleColum=");
		sb.append(isSingleColum);
		sb.append(", items=");
		sb.append(items);
		sb.append("]");
		return sb.toString();
	}
}
