/*
 * Lists other apps by the author of the app passed in the intent, with paging, cache refresh and
 * per-item statistics. A StatefulFrameLayout calls initViews to fetch the first 20 entries into
 * appList, then builds the list and adapter only if that list is not empty. Later pages come from
 * the adapter's getNextPageData using the same query. The stat node begun in onCreate is ended in
 * onDestroy, which also stops the adapter's app-state observer started in createListView.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.AuthorOtherListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class SameAuthorActivity extends ActionBarActivity implements
		NavigationTitleBar.OnNavigationListener {

	private String path = "";
	private AppInfo appInfo;
	private List<AppInfo> appList;
	private MarketListView listView;
	private SameAuthorListAdapter adapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// path is read right after the node begins, and both the first request and the adapter use
		// it.
		StatsReporter.begin(18219008L);
		path = StatsReporter.getPath();

		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBar createActionBar() {

		NavigationTitleBar navigationTitleBar = new NavigationTitleBar(this);
		navigationTitleBar.setTitle(getThemeString(2131559435));
		navigationTitleBar.setItemVisibility(
				-4, View.VISIBLE);
		navigationTitleBar.setItemVisibility(-1, View.VISIBLE);
		navigationTitleBar.setOnNavigationListener(this);

		return navigationTitleBar;
	}

	@Override
	protected void onDestroy() {
		// Ends, clears and flushes the statistics begun in onCreate.
		StatsReporter.end(18219008L, true);
		StatsReporter.clear();
		StatsReporter.flush();
		if (adapter != null) {

			adapter.stopObserveAppState();
		}
		super.onDestroy();
	}

	@Override
	public View createContentView3() {

		StatefulFrameLayout statefulLayout = new StatefulFrameLayout(this) {
			@Override
			public boolean loadContent(final View initialContent) {
				return initViews();
			}

			@Override
			public View createContentView() {
				return createListView();
			}

			@Override
			public boolean shouldShowContent() {
				return appList != null && appList.size() > 0;
			}
		};

		statefulLayout.load();
		return statefulLayout;
	}

	/**
	 * Returns false only when there is no intent or the status is a server error; 200 or any other
	 * status returns true, and shouldShowContent then decides from appList. appInfo read here is
	 * reused by the adapter for later pages.
	 */
	private boolean initViews() {

		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}

		appInfo = intent.getParcelableExtra("EXTRA_DATA");

		appList = new ArrayList<AppInfo>();

		AuthorOtherListProtocol exactProtocol = new AuthorOtherListProtocol(this);
		exactProtocol
				.setInput(appInfo.getAuthor(), appInfo.getPackageName(), 0,
						20,
						"3", 0, appInfo.getAid());
		exactProtocol.setOnCacheRefreshListener(new SameAuthorListener());
		exactProtocol.setOutput(appList);
		exactProtocol.setPath(path);

		int status = exactProtocol.request();
		if (200 == status) {
			return true;
		} else if (JSONProtocol.isServerError(status)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * When a cached response is refreshed with status 200, replaces the adapter's data on the UI
	 * thread, but only with a non-empty result and once the adapter exists.
	 */
	class SameAuthorListener implements JSONProtocol.OnCacheRefreshListener {

		@Override
		public void onCacheExpired() {

		}

		@Override
		public void onCacheRefreshed(final int status, final Object... results) {
			if (200 != status) {
				return;
			}

			post2(new Runnable() {

				@Override
				public void run() {

					List<AppInfo> dataList = (List<AppInfo>) results[0];

					if (dataList != null && dataList.size() > 0 && null!=adapter) {
						adapter.setData(dataList);
					}
				}
			});
		}
	}

	private View createListView() {

		listView = new MarketListView(this);
		// refreshing starts true, so the adapter's first page request also carries the marker.
		adapter = new SameAuthorListAdapter(this, appList, null,
				listView, path);
		listView.setAdapter(adapter);
		adapter.setRefreshing(true);
		adapter.startObserveAppState();

		return listView;
	}

	class SameAuthorListAdapter extends AppInfoListAdapter {

		private String statPath;
		private boolean refreshing = false;

		public SameAuthorListAdapter(final MarketBaseActivity activity,
				final List<AppInfo> dataList, List<BannerInfo> bannerList,
				ListView listView, String statPath) {
			super(activity, dataList, bannerList, listView);

			this.statPath = statPath;
		}

		public void setRefreshing(boolean refreshing) {
			this.refreshing = refreshing;
		}

		@Override
		protected CharSequence getCenterInfoText(final int pos,
				final AppInfo appInfo) {
			return AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(), appInfo.getAid(),
					appInfo.getPackageName(), appInfo.getAppVersionCode());
		}

		protected CharSequence getCenterRightInfoText(final int pos,
				final AppInfo appInfo) {
			return appInfo.getDownloadNumber()
					+ getActivity().getThemeString(2131558935);
		}


		@Override
		protected JSONProtocol getNextPageData(final List<AppInfo> dataList,
				final List<BannerInfo> bannerList, final int start,
				final int count) {

			AuthorOtherListProtocol exactProtocol = new AuthorOtherListProtocol(
					getActivity());

			exactProtocol.setInput(appInfo.getAuthor(),
					appInfo.getPackageName(), start, count,
					"3", 0, appInfo.getAid());

			// A reload tags the stat path once with the load-more marker
			if (refreshing) {
				exactProtocol.setPath(statPath + ",18219013");
				refreshing = false;
			} else {
				exactProtocol.setPath(statPath);
			}

			exactProtocol.setOutput(dataList, bannerList);
			return exactProtocol;
		}

		/**
		 * Set before the parent reload so the request it triggers is tagged.
		 */
		protected void clickRefresh() {
			refreshing = true;
			super.clickRefresh();
		}

		/**
		 * Operator slots 0, 5 and 8 map to their stat nodes; any other index gives 0.
		 */
		@Override
		protected int getOperatorClickNode(final int index) {
			switch (index) {
			case 0:
				return 18219010;
			case 5:
				return 18219011;
			case 8:
				return 18219012;
			default:
				return 0;
			}
		}

		@Override
		protected int getOnItemClickNode() {
			return 18219009;
		}
	}

	@Override
	public void onNavigate() {
		finish();
	}
}
