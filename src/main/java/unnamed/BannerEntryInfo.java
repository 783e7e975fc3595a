/*
 * Describes one banner entry: title, icon and animation URLs, a hint, a timestamp and its own
 * launch target. It overrides the launch-info accessors to use a private field, so the inherited
 * getLaunchBaseInfo and setLaunchBaseInfo read and write that field as well.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class BannerEntryInfo extends AppBaseInfo2 {
	private String title;
	private LaunchBaseInfo launchInfo;
	private String iconUrl;
	private long timeStamp;
	private String hint;
	private String smallIconUrl;
	private String smallGifUrl;
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Returns only this class's own field; whatever the superclass stores for launch info is not
	 * consulted.
	 */
	@Override
	public LaunchBaseInfo getLaunchInfo() {
		return launchInfo;

	}
	@Override
	public void setLaunchInfo(LaunchBaseInfo launchInfo) {
		
		this.launchInfo = launchInfo;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setHint(String hintText) {
		hint = hintText;
	}
	public void setSmallIconUrl(String url) {
		smallIconUrl = url;
	}
	public void setSmallGifUrl(String url) {
		smallGifUrl = url;
	}
	@Override
	public String toString() {
		// Renders the banner fields as "BannerEntryInfo{mTitle='...', mLaunchInfo=..., ...}" with
		// string values in single quotes; base fields such as appId and name do not appear.
		return new StringBuilder().append("BannerEntryInfo{").append(
				"mTitle='").append(this.title).append('\'')
				.append(
						", mLaunchInfo=").append(this.launchInfo)
				.append(", mIconUrl='").append(this.iconUrl).append('\'').append(
						", mTimeStamp=").append(this.timeStamp).append(", mHint='")
						.append(this.hint).append('\'')
						.append(", mSmallIconUrl='").append(this.smallIconUrl)
						.append('\'').append(", mSmallGifUrl='")
						.append(this.smallGifUrl).append('\'').append('}')
				.toString();
		
	}

}
