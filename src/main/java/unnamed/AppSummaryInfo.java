/*
 * Carries a compact app summary (title, icon and screenshot URLs, a short text and a download
 * count) alongside the base app fields, plus optional AppInfo and SubscribeActionAppInfo
 * references. Every member is a plain getter or setter with no checks, so unset strings and
 * references read as null and downloads reads as 0.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class AppSummaryInfo extends AppBaseInfo2 {
	
	private String title;
	private String iconUrl;
	private String summary;
	private String screenshotUrl;
	private int downloads;
	
	private AppInfo appInfo;
	
	/**
	 * Set independently of appInfo; nothing here keeps the two references in step.
	 */
	private SubscribeActionAppInfo detail;
	
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getScreenshotUrl() {
		return screenshotUrl;
	}
	public void setScreenshotUrl(String screenshotUrl) {
		this.screenshotUrl = screenshotUrl;
	}
	public int getDownloads() {
		return downloads;
	}
	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}
	public AppInfo getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	public SubscribeActionAppInfo getDetail() {
		return detail;
	}
	public void setDetail(SubscribeActionAppInfo detail) {
		this.detail = detail;
	}
	
	
}
