/*
 * Shows the list of apps whose updates are ignored, with the count in the title. A
 * StatefulFrameLayout drives the content: load() calls loadContent to fetch the list,
 * shouldShowContent picks between the list view built by initViews and an empty-state view with a
 * retry button. The activity registers as package, update and local-app listener with AppManager
 * in onCreate and unregisters in onDestroy. Each callback goes through onAppListChanged, which
 * refreshes the list from AppManager, feeds the adapter and updates the title. It closes the
 * screen once the list becomes empty after the adapter exists.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import com.priravan.market.ui.adapter.AppIgnoreAdapter;

public class AppIgnoreActivity extends ActionBarActivity implements
		AppManager.AppUpdateListener, AppManager.LocalAppListener,
		AppManager.PackageChangeListener, NavigationTitleBar.OnNavigationListener {
	private AppManager appManager;
	/**
	 * 更新列表
	 */
	private MarketListView ignoredListView;
	private AppIgnoreAdapter ignoredAdapter;

	/**
	 * 标题栏
	 */
	private NavigationTitleBar titleBar;

	/**
	 * 忽略列表
	 */
	private List<AppUpdateInfo> ignoredApps;
	
	private StatefulFrameLayout emptyPage;
	
	private ImageView emptyImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatsReporter.onPageStart(43581440L);
		appManager = AppManager.getInstance((Context) this);
        appManager.addPackageChangeListener((AppManager.PackageChangeListener)this);
        appManager.addAppUpdateListener((AppManager.AppUpdateListener)this);
        appManager.addLocalAppListener((AppManager.LocalAppListener)this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new NavigationTitleBar(this);
		titleBar.setOnNavigationListener(this);
		titleBar.setTitle(getThemeString(2131558844));
		titleBar.setItemVisibility(-1, View.VISIBLE);
		titleBar.setItemVisibility(-4, View.VISIBLE);
		return titleBar;
	}

	/**
	 * Called by the stateful layout only when shouldShowContent is true, so the adapter starts
	 * with a non-empty list.
	 */
	private View initViews() {
		ignoredListView = new MarketListView(this);
		ignoredAdapter = new AppIgnoreAdapter(this, ignoredApps, ignoredListView);
		ignoredAdapter.setInnerData(ignoredApps);
		ignoredAdapter.setListView(ignoredListView);
		ignoredListView.setAdapter(ignoredAdapter);
		updateTitle();
		return ignoredListView;
	}

	@Override
	public void onNavigate() {
		goBack();
	}

	/**
	 * 获取忽略更新列表
	 */
	private boolean reloadIgnoredApps() {
		appManager.loadUpdateList(false);
		ignoredApps = appManager.getUpdateList(false, true);
		return true;
	}

	private boolean hasIgnoredApps() {
		// Null and empty both count as no ignored apps, which makes the layout show the no-content
		// view.
		return ignoredApps != null && ignoredApps.size() > 0;
	}
	
	private void updateTitle() {
		post2(new Runnable() {

			@Override
			public void run() {
				// Runs later through post2 and reads the list at that time; with 3 ignored apps
				// the title becomes the base string followed by "(3)", and with none it is the
				// base string alone.
				int count = (ignoredApps == null ? 0 : ignoredApps.size());
				String title = getThemeString(2131558844);
				if (count > 0) {
					title += "(" + count + ")";
				}
				titleBar.setTitle(title);
			}
		});
	}
	
	@Override
	public View createContentView3() {
		emptyPage=new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View pageView) {
				return reloadIgnoredApps();
			}

			@Override
			public View createContentView() {
				return initViews();

			}

			@Override
			public boolean shouldShowContent() {
				return hasIgnoredApps();
			}

			@Override
			public View createNoContentView() {
				View emptyView = LayoutInflater.from(getContext()).inflate(
						2131427401, null);
				emptyView.findViewById(R.id.promote_features).setVisibility(
						View.GONE);

				emptyImage = (ImageView) emptyView
						.findViewById(R.id.empty_logo);

				emptyImage.setImageResource(2131230919);

				TextView tvTip = (TextView) emptyView
						.findViewById(R.id.tip_message);

				tvTip.setText(2131559726);

				TextView retryButton = (TextView) emptyView
						.findViewById(R.id.retry);

				retryButton.setBackgroundDrawable(AppIgnoreActivity.this.getThemeDrawable(2131231311));

				retryButton.setText(2131559727);

				// Retry reruns the layout's load, which reloads the list and chooses content or
				// empty view again.
				retryButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						load();
					}
				});
				if (AppIgnoreActivity.this.isExtraEnabled())
					emptyView.findViewById(R.id.promote_features)
							.setVisibility(View.GONE);
				return emptyView;
			}

			@Override
			public ImageView onCancelled() {
				return emptyImage;
			}

			@Override
			public int getPageID() {
				return 16384;
			}
		};
		emptyPage.load();
		return emptyPage;
	}
	
	
	private void onAppListChanged() {
		// Uses getIgnoredUpdateList here, while the initial load uses loadUpdateList followed by
		// getUpdateList.
		ignoredApps = appManager.getIgnoredUpdateList();
		if (ignoredAdapter != null) {
			ignoredAdapter.setData(ignoredApps);
			// Once the list view exists, an emptied list closes the screen instead of switching to
			// the empty view.
			if (!hasIgnoredApps()) {
				finish();
			} else {
				refreshEmptyPage();
			}
		} else if (ignoredListView == null) {
			refreshEmptyPage();
		}
		updateTitle();
	}
	
	private void refreshEmptyPage() {
		post2(new Runnable() {
			@Override
			public void run() {
				// emptyPage is null until createContentView3 runs, and callbacks can arrive before
				// that.
				if(emptyPage != null) {
					emptyPage.load();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(ignoredAdapter != null) {
			// Refreshes the adapter on return to the screen, since rows may depend on state that
			// changed while the screen was hidden.
			notifyAdapterChanged(ignoredAdapter);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the three listeners added in onCreate, so AppManager stops calling back into
		// this finished activity.
		appManager.removePackageChangeListener((AppManager.PackageChangeListener)this);
        appManager.removeAppUpdateListener((AppManager.AppUpdateListener)this);
        appManager.removeLocalAppListener((AppManager.LocalAppListener)this);
		StatsReporter.onPageEnd(43581440L, true);
		StatsReporter.flush();
		StatsReporter.reset();
	}
	
	@Override
	public void onPackageChanged(PackageInfo info, boolean flag) {
		onAppListChanged();
	}

	@Override
	public void onPackageRemoved(String s, boolean flag) {
		onAppListChanged();
	}

	public void onAppListReady(boolean flag) {
		onAppListChanged();
	}

	@Override
	public void onUpdateChecked(int i, int j, String s, boolean flag) {	
		onAppListChanged();
	}

	@Override
	public void onLocalAppsLoaded(int i) {
		onAppListChanged();
	}

	
}
