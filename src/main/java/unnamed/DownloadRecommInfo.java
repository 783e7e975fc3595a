/*
 * Keeps an app id, a package name, tip strings and a list of recommended apps, and pages through
 * that list four apps at a time. advance moves the window forward, getCurrentAppList returns the
 * apps inside it, wrapping to the start of the list, and getCurrentPage reports which page is
 * shown.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecommInfo {

	private long aid;
	private String pkgName;
	private String[] tips;
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	/**
	 * Window width. currentIndex is the first slot shown and nextIndex is one past the last, which
	 * may lie beyond the end of the list.
	 */
	private final int slotCount = 4;
	private int currentIndex;
	private int nextIndex;

	public DownloadRecommInfo() {
		// Starts on window 0..4 before any app has been added.
		this.nextIndex = (this.currentIndex = 0) + this.slotCount;
	}

	/**
	 * @return the aid
	 */
	public long getAid() {
		return aid;
	}

	/**
	 * @return the pkgName
	 */
	public String getPkgName() {
		return pkgName;
	}

	public String getTip(int index) {
		if ((tips != null) && (index >= 0) && index < tips.length)
			return tips[index];
		return null;
	}

	/**
	 * @return the tips
	 */
	public String[] getTips() {
		return tips;
	}

	/**
	 * @return the appList
	 */
	public List<AppInfo> getAppList() {
		return appList;
	}

	/**
	 * @param aid
	 *            the aid to set
	 */
	public void setAid(long aid) {
		this.aid = aid;
	}

	/**
	 * @param pkgName
	 *            the pkgName to set
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * @param tips
	 *            the tips to set
	 */
	public void setTips(String[] tips) {
		this.tips = tips;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DownloadRecommInfo [aid=" + aid + ", pkgName=" + pkgName
				+ ", tips=" + tips + "]";
	}

	public boolean advance() {
		// With an empty list both indexes reset to 0, and false tells the caller there is nothing
		// to show.
		if (this.appList.size() == 0) {
			this.currentIndex = 0;
			this.nextIndex = 0;
			return false;
		}
		this.currentIndex = this.nextIndex;
		this.nextIndex = this.currentIndex + this.slotCount;
		// Example with 10 apps: windows start at 0, 4 and 8, then 12 wraps to 12 % 10 = 2, giving
		// window 2..6.
		if (this.currentIndex >= this.appList.size()) {
			this.currentIndex %= this.appList.size();
			this.nextIndex = this.currentIndex + this.slotCount;
		}
		return true;
	}

	public int getCurrentPage() {
		return this.currentIndex / this.slotCount;
	}

	public List<AppInfo> getCurrentAppList() {
		// Returns null, not an empty list, when there are no apps.
		if (this.appList.size() == 0)
			return null;
		List<AppInfo> result = new ArrayList<AppInfo>();
		try {
			if (this.nextIndex <= this.appList.size()) {
				for (int i = this.currentIndex; i < this.nextIndex; i++) {
					result.add(this.appList.get(i));
				}
			} else {
				// The window runs past the end, so the tail is taken and then the list wraps: with
				// 10 apps and window 8..12 this yields 8 and 9, then 0 and 1, since 12 % 10 = 2.
				for (int i = this.currentIndex; i < this.appList.size(); i++) {
					result.add(this.appList.get(i));
				}
				int k = this.nextIndex % this.appList.size();
				for (int j = 0; j < k; j++) {
					result.add(this.appList.get(j));
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}
}
