/*
 * Shows a ranked game list in one of two modes chosen by EXTRA_TYPE, which defaults to 0. Mode 1
 * uses the EXTRA_TITLE string when it is non-empty, loads under the FIRST_RELEASE_APPS cache key,
 * passes 20 instead of 10 to the protocol, and turns on per-item load more. Loading follows the
 * same pattern as FirstReleaseActivity: the stateful layout calls loadApps, which refills the
 * shared appList, and content shows only when that list has entries. AscendCallback replaces the
 * adapter's data on a cache refresh, and app-state observation runs only between onResume and
 * onPause.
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
import com.priravan.market.ui.adapter.GameFastAscendAdapter;
import com.priravan.market.model.BaseGroupInfo;
import unnamed.NavigationTitleBar;
import com.priravan.market.net.protocol.GameFastAscendProtocal;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class GameFastAscendActivity extends ActionBarActivity implements
		NavigationTitleBar.OnNavigationListener {
	private StatefulFrameLayout pageLayout;

	private MarketListView listView;

	private GameFastAscendAdapter adapter;

	private List<BaseGroupInfo<AppInfo>> appList = new ArrayList<BaseGroupInfo<AppInfo>>();

	private String path;
	/**
	 * onCreate enters stats only for 0 and 1, while onDestroy exits the mode-0 page for any value
	 * other than 1.
	 */
	private int ascendType = 0;
	private String title = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ascendType = getIntent().getIntExtra("EXTRA_TYPE", 0);
		title = getIntent().getStringExtra("EXTRA_TITLE");

		// Mode and caller title go to setParams before super.onCreate; load() follows once
		// createContentView3 has assigned pageLayout.
		setParams(new Object[] { ascendType, title });
		if (ascendType == 0) {
			StatsReporter.enterPage(32505856L);
		} else if (ascendType == 1) {
			StatsReporter
					.enterPage(57737216L);
		}

		path = StatsReporter.getPath();
		super.onCreate(savedInstanceState);
		pageLayout.load();
	}

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar titleBar = new NavigationTitleBar(this);
		// The caller's title is used only in mode 1 and only when it is non-empty; otherwise the
		// ranking title string is shown.
		if (ascendType == 1 && !StringUtils.isEmpty((CharSequence) title)) {
			titleBar.setTitle(title);
		} else {
			titleBar.setTitle(this
					.getThemeString(R.string.mk_ascend_ranking_title));
		}
		titleBar.setItemVisibility(-4, View.VISIBLE);
		titleBar.setItemVisibility(-1, View.VISIBLE);
		titleBar.setOnNavigationListener(this);
		return titleBar;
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
				return loadApps();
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

	public View initViews() {
		listView = new MarketListView(this);
		// An anonymous subclass, so per-item load more depends on the mode.
		adapter = new GameFastAscendAdapter(this, appList, listView, path) {
			@Override
			protected boolean isLoadMoreByItem() {
				if (ascendType == 1) {
					return true;
				} else {
					return false;
				}
			};
		};
		adapter.setType(ascendType);
		listView.setAdapter(adapter);
		adapter.startObserveAppState();
		adapter.setShowHeader(true);
		return listView;
	}

	public boolean loadApps() {
		// In mode 1 getKey returns FIRST_RELEASE_APPS; other modes keep the protocol's default
		// key.
		GameFastAscendProtocal p = new GameFastAscendProtocal(this) {
			@Override
			public String getKey() {
				if (ascendType == 1) {
					return "FIRST_RELEASE_APPS";
				}
				return super.getKey();
			}
		};
		p.setPath(path);
		p.setOnCacheRefreshListener(new AscendCallback());
		// The second input is 20 in mode 1 and 10 otherwise. The list is cleared after binding so
		// each load fills an empty list.
		p.setInput(0, ascendType == 1 ? 20 : 10).setOutput(appList);
		appList.clear();
		int nRetCode = p.request();
		if (200 == nRetCode) {
			return true;
		}

		// As on the first-release screen, a non-200 code returns false only for a server error.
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
			// Redraws the rows with the current app state once observation resumes.
			notifyAdapterChanged(adapter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsReporter.exitPage(
				ascendType == 1 ? 57737216L
						: 32505856L, true);
		StatsReporter.commit();
		StatsReporter.reset();
	}

	class AscendCallback implements JSONProtocol.OnCacheRefreshListener {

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
