/*
 * Shows one app as a list row whose images come from the bound AppInfo, and opens a web page or
 * the app detail screen when tapped. The icon URL is the image key, the corner icon URL is the
 * fallback key and the GIF URL is the image URL, each null when nothing is bound. Taps only reach
 * onClick after attachClickListener has run.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * 应用列表项，点击后打开应用详情页或网页
 */
public class AppItemHolder3 extends AbstractImageItem<AppInfo> implements
		View.OnClickListener {

	public AppItemHolder3(MarketBaseActivity activity, AppInfo aData,
			AdapterHost aAdapterHost) {
		super(activity, aData, aAdapterHost);
	}

	@Override
	protected Object getImageKey() {
		if (getData() == null) {
			return null;
		}
		return getData().getIconUrl();
	}

	@Override
	protected Object getFallbackKey() {
		if (getData() == null) {
			return null;
		}
		return getData().getCornerIconUrl();
	}

	@Override
	public int getIconSize() {
		return getResources().getDimensionPixelSize(R.dimen.icon_size);
	}
	
	@Override
	public String getImageUrl() {
		if (getData() == null) {
			return null;
		}
		return getData().getIconGifUrl();
	}

	public void attachClickListener() {
		getRootView().setOnClickListener(this);
	}
	
	/**
	 * Does nothing unless the bound data is an AppInfo and an activity is held; otherwise it
	 * reports the click, then picks the target.
	 */
	@Override
	public void onClick(final View v) {
		Object data = getData();
		if (!(data instanceof AppInfo)) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		AppInfo appInfo = (AppInfo) data;
		AdStatistics.getInstance().reportClicked(appInfo);
		StatsReporter.reportEvent(43909121L);
	
		// A banner value of 2 opens the web page; any other value opens AppDetailsActivity with
		// the app and return-to-parent extras (tab 2, page 0).
		if (appInfo.getIsShowBanner() == 2) {
			AppStatusUpdater.openWebPage(getActivity(), appInfo);
			return;
		} else {

			Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA", appInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_BACK2PARENT", true);
			intent.putExtra("EXTRA_BACK2PARENT_TAB_INDEX", 2);
			intent.putExtra("EXTRA_BACK2PARENT_PAGE_INDEX", 0);
			// The auto-download extra is added only when the app asks for it.
			if (appInfo.isAutoDownload()) {
				intent.putExtra("EXTRA_AUTODOWN", 1);
			}
			intent.putExtra("EXTRA_DATA_TYPE", 2);
			getActivity().startActivity(intent);
		} 
	}

	@Override
	protected boolean isReady() {
		return true;
	}
}
