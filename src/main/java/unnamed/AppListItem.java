/*
 * Holds one entry of an app list: its position, a title, the app's AppInfo and an AppBaseInfo2
 * detail object. Each value is set and read on its own, with no checks and no links between them.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class AppListItem extends BaseInfo {
	private int position;

	private String title;

	private AppInfo appInfo;

	private AppBaseInfo2 detail;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setDetail(AppBaseInfo2 detail) {
		this.detail = detail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public AppBaseInfo2 getDetail() {
		return detail;
	}

	public String getTitle() {
		return title;
	}
}
