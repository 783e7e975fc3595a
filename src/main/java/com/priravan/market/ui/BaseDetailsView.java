/*
 * Abstract base for one page of an app details screen. It keeps the owning DetailsGroup and the
 * AppInfo being shown. Its constructors call initValue (the activity variant only) and then the
 * subclass's initView, and subclasses supply the view, loading and lifecycle callbacks.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;

public abstract class BaseDetailsView {

	public BaseDetailsView(DetailsGroup detailsGroup, AppInfo info) {
		mDetailsGroup = detailsGroup;
		mInfo = info;
		// initView runs inside this super constructor, before the subclass's field initializers
		// and constructor body, so subclass fields are still unassigned at that point.
		initView();
	}

	public BaseDetailsView(MarketBaseActivity activity, DetailsGroup detailsGroup, AppInfo info) {
		mDetailsGroup = detailsGroup;
		mInfo = info;
		initValue(activity);
		initView();
	}
	
	public DetailsGroup getDetailsGroup() {
		return mDetailsGroup;
	}
	
	public AppDetailsActivity getActivity() {
		return mDetailsGroup == null ? null : mDetailsGroup.getActivity();
	}

	protected boolean mIsFinished = false;

	private DetailsGroup mDetailsGroup;
	
    private AppInfo mInfo;

	protected void initValue(MarketBaseActivity activity) {
		
	}

	public AppInfo getAppInfo() {
		return mInfo;
	}
	
	public void setAppInfo(AppInfo info) {
		mInfo = info;
	}
	
	public boolean hasContent() {
		return true;
	}
	
	abstract public void initView();

	abstract public View getView();

	abstract public boolean loadData(String path);

	abstract public void onLoaded();

	/**
	 * After this, getActivity returns null because the group reference is dropped.
	 */
	public void onActivityFinish() {
		mIsFinished = true;
		mDetailsGroup = null;
	}

	abstract public void onRefresh();
	
	abstract public void currentTabClicked();
	
	abstract public void onActivityConfigurationChanged(boolean isPortrait);

	abstract public void onActivityForResult(int requestCode, int resultCode, Intent data);
	
	abstract public void onActivityResume();
	
	abstract public void onActivityPause();
	
	abstract public int getDetailOpNode();
	
	abstract public int getDetailUiNode();
}
