/*
 * Grid cell for a recommended app that reuses SmallIconHolder's icon-and-name layout, supplying
 * the app's icon, corner badge and GIF URLs from its AppInfo, each null when there is no data.
 * Clicks are wired only after setClickListener is called. onClick then records an ad click and a
 * path entry, and opens either a third-party web detail page or AppDetailsActivity, depending on
 * getAppFrom.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;

public class ShortCutRecommendHolder extends
		SmallIconHolder<AppInfo> implements View.OnClickListener {

	public ShortCutRecommendHolder(MarketBaseActivity activity, AppInfo data,
			ImageListAdapter imageListAdapter) {
		super(activity, data, imageListAdapter);
		// up to two lines across the grid cell, so that a name of two words shows whole
		mAppName.setSingleLine(false);
		mAppName.setMaxLines(2);
	}

	/**
	 * MATCH_PARENT lets the name use the full cell width for its two lines.
	 */
	@Override
	protected int getAppNameWidth() {
		return android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * The icon URL serves as the image key, and missing data gives a null key.
	 */
	@Override
	protected Object getIconKey() {
		if(getData() == null) {
			return null;
		} else {
			return getData().getIconUrl();
		}
	}
	
	@Override
	protected Object getCornerKey() {
		if(getData() == null) {
			return null;
		}
		
		return getData().getCornerIconUrl();
	}

	@Override
	public int getIconSide() {
		return getThemeResources().getDimensionPixelSize(R.dimen.half_row_list_icon_side);
	}
	@Override
	public String getIconGifUrl() {
		if(getData() == null) {
			return null;
		}
		return getData().getIconGifUrl();
	}
	/**
	 * Must be called after construction for taps to open details; until then this class sets no
	 * listener on the root.
	 */
	public void setClickListener() {
		getRootView().setOnClickListener(this);
	}

	@Override
	protected boolean filterRepeatGetHolder() {
		return true;
	}

	/**
	 * Returns without acting when the data is not an AppInfo or there is no activity. Analytics
	 * are recorded before navigation, so a tap is counted on both paths.
	 */
	@Override
	public void onClick(View v) {
		Object data = getData();
		if(!(data instanceof AppInfo))
			return;
		
		if(getActivity() == null) {
			return;
		}
		
		AppInfo appInfo = (AppInfo) data;

		AdsAnalyze.getInstance().clicked(appInfo);

		PathAnalysis.append(43909121L);

		Intent intent2 =  null;
		// A getAppFrom value of 2 goes to enterThirdWapDetail and builds no intent; every other
		// value opens AppDetailsActivity.
		if(appInfo.getAppFrom() == 2) {
			AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
		} else {
			intent2 = new Intent(getActivity(), AppDetailsActivity.class);
			intent2.putExtra("EXTRA_DATA", appInfo);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The back-to-parent extras carry a tab index of 2 and a page index of 0 for the
			// details screen to read.
			intent2.putExtra("EXTRA_BACK2PARENT", true);
			intent2.putExtra("EXTRA_BACK2PARENT_TAB_INDEX", 2);
            intent2.putExtra("EXTRA_BACK2PARENT_PAGE_INDEX", 0);
			// EXTRA_AUTODOWN is added only when isDownloadDetail is true, so other details screens
			// open without it.
			if (appInfo.isDownloadDetail()) {
				intent2.putExtra("EXTRA_AUTODOWN", 1);
			}
			intent2.putExtra("EXTRA_DATA_TYPE", 2);
			getActivity().startActivity(intent2);
		}
	}

}
