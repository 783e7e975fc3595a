/*
 * Shows a list of apps for one of two release types chosen by EXTRA_TYPE, which defaults to 1. A
 * stateful frame layout drives loading: loadReleases fills the shared appList from the release
 * protocol, and content is shown only when that list is non-empty. initViews then binds an adapter
 * to the same list. ReleaseCallback replaces the adapter's data when a cache refresh arrives
 * later. The adapter observes app state only between onResume and onPause. Stats for types 1 and 2
 * are entered in onCreate and exited in onDestroy.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.adapter.FirstReleaseAdapter;
import com.priravan.market.net.protocol.FirstReleaseProtocol;
import com.priravan.market.model.BaseGroupInfo;
import unnamed.NavigationTitleBar;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class FirstReleaseActivity extends ActionBarActivity implements
		NavigationTitleBar.OnNavigationListener {

	private StatefulFrameLayout pageLayout;

	private MarketListView listView;

	private FirstReleaseAdapter adapter;

	/**
	 * The protocol fills this list in place and the adapter shares it, so it is cleared and
	 * refilled, never replaced.
	 */
	private List<BaseGroupInfo<AppInfo>> appList = new ArrayList<BaseGroupInfo<AppInfo>>();

	/**
	 * Stats path captured after the page is entered; both the protocol and the adapter receive it.
	 */
	private String path;

	private int releaseType = 1;
	private String title = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// releaseType and path are set before super.onCreate. pageLayout.load() comes after it,
		// since pageLayout is only assigned in createContentView3.
		releaseType = getIntent().getIntExtra(
				"EXTRA_TYPE",
				1);
		title = getIntent().getStringExtra("EXTRA_TITLE");

		setParams(new Object[] { title });
		// Only types 1 and 2 enter a stats page; any other value records none here or in
		// onDestroy.
		if (releaseType == 1) {
			StatsReporter.enterPage(36700160L);
		} else if (releaseType == 2) {
			StatsReporter
					.enterPage(37748736L);
		}

		path = StatsReporter.getPath();
		super.onCreate(savedInstanceState);
		pageLayout.load();
	}

	@Override
	public void onNavigate() {
		exitToParent();
	}

	@Override
	public android.view.View createContentView3() {
		pageLayout = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View contentView) {
				return loadReleases();
			}

			@Override
			public boolean shouldShowContent() {
				return appList.size() > 0;
			}

			@Override
			public View createContentView() {
				return initViews();
			}

		};
		return pageLayout;
	}

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar titleBar = new NavigationTitleBar(this);
		titleBar.setItemVisibility(-4, View.VISIBLE);
		titleBar.setItemVisibility(-1, View.VISIBLE);
		titleBar.setOnNavigationListener(this);
		// Type 1 gets the mk_first_release title and any other type gets mk_welfare_appointment,
		// replacing the EXTRA_TITLE value read in onCreate.
		if (releaseType == 1) {
			title = getString(R.string.mk_first_release);
		} else {
			title = getString(R.string.mk_welfare_appointment);
		}
		titleBar.setTitle(title);
		return titleBar;
	}

	public View initViews() {

		listView = new MarketListView(this);
		// The adapter receives the same appList instance the protocol writes into.
		adapter = new FirstReleaseAdapter(this, appList, listView,
				releaseType, path);
		adapter.setShowHeader(true);
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		listView.setOnScrollListener(adapter);
		adapter.startObserveAppState();

		return listView;
	}

	public boolean loadReleases() {
		FirstReleaseProtocol p = new FirstReleaseProtocol(this);
		p.setOnCacheRefreshListener(new ReleaseCallback());
		p.setPath(path);
		p.setInput(0, 20, releaseType).setOutput(appList);
		// Cleared after setOutput and before request, so each reload fills an empty list.
		appList.clear();
		int nRetCode = p.request();
		if (200 == nRetCode) {
			return true;
		}

		// A non-200 code returns false only when isServerError says so; any other code still
		// returns true.
		return !JSONProtocol.isServerError(nRetCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopObserveAppState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.startObserveAppState();
			// Notifies the adapter after observation resumes, so rows are redrawn with current app
			// state.
			notifyAdapterChanged(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (releaseType == 1) {
			StatsReporter
					.exitPage(36700160L, true);
		} else if (releaseType == 2) {
			StatsReporter.exitPage(
					37748736L, true);
		}
		StatsReporter.commit();
		StatsReporter.reset();
	}

	class ReleaseCallback implements JSONProtocol.OnCacheRefreshListener {

		@Override
		public void onCacheExpired() {
		}

		@Override
		public void onCacheRefreshed(int resultCode, Object... results) {
			if (results != null && adapter != null) {
				// Only a result array of exactly one element is used; its first item becomes the
				// adapter's data.
				if (results.length < 2 && results.length >= 1) {
					adapter.setData((List) results[0]);
				}
			}
		}

	}
}
