package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LaunchGroupItem extends LaunchItemInfo {

	private String groupTitle;
	private LaunchBaseInfo info;
	private AppInfo mainAppInfo;
	private List<PositionInfo> items;
	private boolean flagged;

	/**
	 * get the {@link #flagged}
	 * 
	 * @return the flagged
	 */
	public boolean isFlagged() {
		return flagged;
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

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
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

	/**
	 * @return the mainAppInfo
	 */
	@Override
	public AppInfo getAppInfo() {
		return mainAppInfo;
	}

	/**
	 * @param mainAppInfo
	 *            the mainAppInfo to set
	 */
	@Override
	public void setAppInfo(AppInfo mainAppInfo) {
		this.mainAppInfo = mainAppInfo;
	}

	/**
	 * @return the items
	 */
	public List<PositionInfo> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<PositionInfo> items) {
		this.items = items;
	}

	@Override
	public void parse(JSONArray launch) {
		setGroupTitle(launch.optString(0));
		JSONArray appArr = launch.optJSONArray(1);
		if (appArr != null && appArr.length() > 0) {
			setAppInfo(BannerListRequest.parseAppInfo(appArr));
		} else {
			setAppInfo(new AppInfo());
		}
		loadLaunchInfo(launch.optString(2));
		JSONArray itemArr = launch.optJSONArray(3);
		if (itemArr != null) {
			List<PositionInfo> beans = new ArrayList<PositionInfo>();
			for (int i = 0; i < itemArr.length(); i++) {
				JSONArray bArr = itemArr.optJSONArray(i);
				PositionInfo bean = new PositionInfo();
				bean.setSubtitle(bArr.optString(0));
				bean.setTitle(bArr.optString(1));
				bean.setSource(bArr.optString(2));
				beans.add(bean);
			}
			setItems(beans);
		}
		setFlagged(launch.optInt(4, 0) == 1);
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
