/*
 * Extends AppBaseInfo2 with the data of a single-column banner: image addresses for 3G and Wi-Fi,
 * a title, an AppInfo, business sign, position, review text and count, a list of PositionInfo
 * entries, a label and a selection flag. Two JSON strings drive derived state.
 * setLabelLaunchInfoJson parses its text through ActionDispatcher into labelLaunchInfo, and
 * setAppInfoJson parses its text into the inherited launch info. The title is returned through
 * getTitle14.
 */
package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.List;

public class SingleColumnsBanner extends AppBaseInfo2 {
	private String image3GUrl;
	private String imageWifiUrl;
	private String title;
	private AppInfo appInfo;

	private String businessSign;
	private int position;
	private String reviewsContent;
	private int reviewCount;
	private List<PositionInfo> dataList;
	private String labelStr;
	private String appInfoJson;

	private String labelLaunchInfoJson;
	/**
	 * Set either directly or as a by-product of setLabelLaunchInfoJson; whichever setter runs last
	 * determines the value.
	 */
	private LaunchBaseInfo labelLaunchInfo;
	/**
	 * Starts false; only setSelected changes it.
	 */
	private boolean selected = false;

	public String getImage3GUrl() {
		return image3GUrl;
	}

	public String getImageWifiUrl() {
		return imageWifiUrl;
	}

	public String getTitle14() {
		return title;
	}

	public int getPosition() {
		return position;
	}

	public String getBusinessSign() {
		return businessSign;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public String getReviewsContent() {
		return reviewsContent;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public List<PositionInfo> getDataList() {
		return dataList;
	}

	public String getLabelStr() {
		return labelStr;
	}

	public LaunchBaseInfo getLabelLaunchInfo() {
		return labelLaunchInfo;
	}

	public String getAppInfoJson() {
		return appInfoJson;
	}

	public String getLabelLaunchInfoJson() {
		return labelLaunchInfoJson;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setBusinessSign(String businessSign) {
		this.businessSign = businessSign;
	}

	public void setImage3GUrl(String image3GUrl) {
		this.image3GUrl = image3GUrl;
	}

	public void setImageWifiUrl(String imageWifiUrl) {
		this.imageWifiUrl = imageWifiUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setReviewsContent(String reviewsContent) {
		this.reviewsContent = reviewsContent;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public void setDataList(List<PositionInfo> dataList) {
		this.dataList = dataList;
	}

	public void setLabelStr(String labelStr) {
		this.labelStr = labelStr;
	}

	public void setLabelLaunchInfo(LaunchBaseInfo labelLaunchInfo) {
		this.labelLaunchInfo = labelLaunchInfo;
	}

	public void setLabelLaunchInfoJson(String labelLaunchInfoJson) {
		this.labelLaunchInfoJson = labelLaunchInfoJson;
		// Stores the raw JSON first, then replaces labelLaunchInfo with the parsed result, so the
		// string and the object stay paired after this call.
		setLabelLaunchInfo(ActionDispatcher.getInstance().parseLaunchInfo(labelLaunchInfoJson));
	}

	public void setAppInfoJson(String appInfoJson) {
		this.appInfoJson = appInfoJson;
		// Parses appInfoJson into the launch info inherited from AppBaseInfo2, not into the
		// appInfo field, which only setAppInfo sets.
		setLaunchInfo(ActionDispatcher.getInstance().parseLaunchInfo(appInfoJson));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "SingleColumnsBanner [mImage3GUrl=" + image3GUrl + ", mImageWifiUrl=" + imageWifiUrl + ", mTitle="
				+ title + ", mAppInfo=" + appInfo + ", mBusinessSign=" + businessSign
				+ "mReviewsContent=" + reviewsContent + "labelLaunchInfo=" + labelLaunchInfo
				+"labelStr="+labelStr+"]";
	}

}
