/*
 * Defers a tabbed page group's setup until its tab data has loaded. init adds a full-size
 * LoadingFrame whose load step calls loadPageData and whose loaded step builds the pages with
 * initPage, hides the frame, then runs onPageTabInited and onLaunchedPage. Subclasses supply the
 * data through loadPageData and hasTabData. show and refreshPage reuse the same frame, found by
 * its id, to load again when it has not finished.
 */
package com.priravan.market.ui;

import android.view.View;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.ui.widget.LoadingFrame;

public abstract class DynamicPageGroup extends PageGroup {
	
	public DynamicPageGroup(MarketBaseActivity activity, boolean overlay) {
		this(activity, overlay, false);
	}

	public DynamicPageGroup(MarketBaseActivity activity, boolean overlay,
			boolean alwaysShowTab) {
		super(activity, overlay, alwaysShowTab);
	}
	
	public DynamicPageGroup(MarketBaseActivity activity, boolean overlay,
			int tabGravity) {
		super(activity, overlay, tabGravity);
	}
	
	/**
	 * Must run before show or onOrientationChanged, because both look the frame up by
	 * R.id.dynamicLoadingFrame and do nothing with it when it is absent.
	 */
	protected void init() {
		addActionBarMenu();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		LoadingFrame loadingFrame = new LoadingFrame(mActivity) {

			@Override
			public boolean load(View loadingView) {
				return loadPageData();
			}

			@Override
			public View createLoadedView() {
				if (mActivity == null) {
					return null;
				}
				// The frame adds no view of its own here: it returns null and sets itself to GONE,
				// so the visible pages are the ones initPage builds.
				initPage();
				setVisibility(View.GONE);
				onPageTabInited();
				onLaunchedPage();
				return null;
			}

			@Override
			public View createOfflineView() {
				View offlineView = super.createOfflineView();
				return offlineView;
			}

			@Override
			public View createNoContentView() {
				View noContentView = super.createNoContentView();
				return noContentView;
			}

			// Delegates to hasTabData, so a subclass with an empty tab list gets the frame's
			// no-content view instead of loaded pages.
			@Override
			public boolean hasContent() {
				return DynamicPageGroup.this.hasTabData();
			}
		};
		loadingFrame.setId(R.id.dynamicLoadingFrame);
		this.addView(loadingFrame, params);
	}

	public void onOrientationChanged(boolean isLandscape) {
		View loadingFrame = this.findViewById(R.id.dynamicLoadingFrame);
		if (loadingFrame instanceof LoadingFrame) {
			((LoadingFrame) loadingFrame).changeOfflineView();
			((LoadingFrame) loadingFrame).changNoContentView();
		}
		LogUtils.e("onOrientationChanged mLoadingFrame1 " + loadingFrame + "," + this
				+ ",isLandscape " + isLandscape);
		setLandscapeStyle(isLandscape);
	}
	
	private LoadingFrame getLoadingFrame() {
		View loadingFrame = this
				.findViewById(R.id.dynamicLoadingFrame);
		if (loadingFrame instanceof LoadingFrame) {
			return (LoadingFrame) loadingFrame;
		}
		return null;
	}

	//刷新中则返回false，终止外面代码的执行
	protected boolean hasPageTabLoaded() {
		// True only when the frame exists and its getState() equals 2. A missing frame counts as
		// not loaded.
		return !(getLoadingFrame() == null || getLoadingFrame().getState() != 2);
	}

	protected void refreshPage() {
		if (getLoadingFrame() != null) {
			getLoadingFrame().show();
		}
	}

	@Override
	public void show() {
		// A group that has not finished loading restarts the frame before it is shown, so showing
		// it again after a failed load retries the load.
		if (!hasPageTabLoaded()) {
			refreshPage();
		}
		super.show();
	}
	
	@Override
	protected void onLaunchedPage() {
		if (hasPageTabLoaded()) {
			LaunchManager.getInstance().onLaunchedPage(getActivity(), DynamicPageGroup.this, mLaunchedParams);
		}
	}

	/**
	 * The default of true makes the frame treat the group as having content. Subclasses override
	 * this to report their real tab data.
	 */
	protected boolean hasTabData() {
		return true;
	}

	/**
	 * 加载首页数据
	 */
	protected boolean loadPageData() {
		return true;
	}

	protected void onPageTabInited() {

	}
}
