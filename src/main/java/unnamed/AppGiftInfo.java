/*
 * Pairs an app's AppInfo with one GiftInfo and a display label on top of the base app fields,
 * storing and returning each reference through plain getters and setters.
 */
package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;

public class AppGiftInfo extends AppBaseInfo2 {

	private AppInfo appInfo;
	
	private GiftInfo giftInfo;
	
	private String label;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public GiftInfo getGiftInfo() {
		return giftInfo;
	}

	public void setGiftInfo(GiftInfo giftInfo) {
		this.giftInfo = giftInfo;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	
}
