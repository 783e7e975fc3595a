/*
 * Shows the latest-server line for an app in the details screen; the constructor inflates the view
 * and refreshNewServer fills it from an AppInfo.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;

/**
 * 应用信息-最新开服
 */
public class AppIntroductionNewServerHolder {
	private View rootView;
	private AppDetailsActivity mActivity;
	private View mNewServerLayout = null;
	private TextView mNerServerTitleLayout = null;
	private AppInfo mInfo = null;

	public AppIntroductionNewServerHolder(AppDetailsActivity activity, AppInfo appInfo) {
		mActivity = activity;
		mInfo = appInfo;
		initViews();
	}

	private void initViews() {
		rootView = mActivity.inflate(R.layout.app_introduction_new_server);
		mNewServerLayout = rootView.findViewById(R.id.new_server_layout);
		mNerServerTitleLayout = (TextView) rootView.findViewById(R.id.txt_new_server);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Replaces the stored info and returns true, showing the layout, only when the latest-server
	 * text is non-empty; a null info or empty text returns false and does not hide a layout shown
	 * earlier.
	 */
	public boolean refreshNewServer(AppInfo info) {
		if (info == null) {
			return false;
		}
		mInfo = info;
		if (mInfo != null && !StringUtils.isEmpty(mInfo.getLatestServerInfo())) {
			mNewServerLayout.setVisibility(View.VISIBLE);
			mNerServerTitleLayout.setText(mInfo.getLatestServerInfo());
			return true;
		}
		return false;
	}
}
