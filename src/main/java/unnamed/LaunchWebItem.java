package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;

import org.json.JSONArray;

public class LaunchWebItem extends LaunchItemInfo {

	private LaunchBaseInfo info;
	private String webUrl;
	private String webCategory;

	private boolean flagged;
	private String webTag;

	/**
	 * get the {@link #flagged}
	 * 
	 * @return the flagged
	 */
	public boolean isFlagged() {
		return this.flagged;
	}

	/**
	 * set the {@link #flagged}
	 * 
	 * @param flagged
	 *            the flagged to set
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * @return the webUrl
	 */
	public String getRawWebUrl() {
		return webUrl;
	}

	/**
	 * @param webUrl
	 *            the webUrl to set
	 */
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	/**
	 * @return the webTag
	 */
	public String getWebTag() {
		return webTag;
	}

	/**
	 * @param webTag
	 *            the webTag to set
	 */
	public void setWebTag(String webTag) {
		this.webTag = webTag;
	}

	/**
	 * @return the webCategory
	 */
	public String getWebCategory() {
		return webCategory;
	}

	/**
	 * @param webCategory
	 *            the webCategory to set
	 */
	public void setWebCategory(String webCategory) {
		this.webCategory = webCategory;
	}

	/**
	 * @return the info
	 */
	public LaunchBaseInfo getLaunchInfo() {
		return info;
	}

	/**
	 * Resolves the launch info from the given uri.
	 * 
	 * @param uri
	 *            the uri to resolve
	 */
	public void loadLaunchInfo(String uri) {
		info = ActionDispatcher.getInstance().parseLaunchInfo(uri);
	}

	@Override
	public void parse(JSONArray launch) {
		if (launch == null || launch.length() <= 0) {
			return;
		}
		setWebUrl(launch.optString(0));
		setWebCategory(launch.optString(1));
		JSONArray appArr = launch.optJSONArray(2);
		if (appArr != null && appArr.length() > 0) {
			setAppInfo(BannerListRequest.parseAppInfo(appArr));
		} else {
			setAppInfo(new AppInfo());
		}
		loadLaunchInfo(launch.optString(3));
		setWebTag(launch.optString(4));
		setSource(launch.optString(5));
		setFlagged(launch.optInt(6, 0) == 1);
	}

	@Override
	public String getWebUrl() {
		if (getLaunchInfo() instanceof LaunchWebInfo)
			return ((LaunchWebInfo) getLaunchInfo()).getUrl();
		return "";
	}

	@Override
	public String getWebTitle() {
		if (getLaunchInfo() instanceof LaunchWebInfo)
			return ((LaunchWebInfo) getLaunchInfo()).getTitle();
		return "";
	}
}
