/*
 * Groups shortcut-push data into a list of single-app entries and two AllUpdateShortcutPushInfo
 * objects, one for all updates and one kept under the market-opened name. Each value is stored as
 * given, and toString joins their own toString results, printing null for unset parts.
 */
package unnamed;

import java.util.List;

public class PushShortcutIconInfo {

	private List<SingleShortcutPushInfo> singleList;
	private AllUpdateShortcutPushInfo allUpdateData;
	private AllUpdateShortcutPushInfo marketOpenedData;

	public List<SingleShortcutPushInfo> getSingleList() {
		return singleList;
	}

	public void setSingleList(List<SingleShortcutPushInfo> singleList) {
		this.singleList = singleList;
	}

	public AllUpdateShortcutPushInfo getAllUpdateData() {
		return allUpdateData;
	}

	public void setAllUpdateData(AllUpdateShortcutPushInfo allUpdateData) {
		this.allUpdateData = allUpdateData;
	}

	public AllUpdateShortcutPushInfo getMarketOpenedData() {
		return marketOpenedData;
	}

	public void setMarketOpenedData(AllUpdateShortcutPushInfo openedMarketData) {
		this.marketOpenedData = openedMarketData;
	}

	@Override
	public String toString() {
		return "PushShortcutIconInfo [mSingleList=" + singleList + ", mAllUpdateData=" + allUpdateData
				+ ", mMarketOpenedData=" + marketOpenedData + "]";
	}

}
