/*
 * Lists apps that users also downloaded alongside a given package, with the title and package name
 * taken from the launching intent. The stateful layout's loadContent fetches the first 20 apps
 * into the shared apps list. createContentView hands that same list to a paging adapter that
 * builds later page requests through getNextPageData. A refresh click sets the loading flag so the
 * next page request carries an extra stats node. onDestroy stops the adapter's app-state
 * observation and closes the stats page.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.AppDetailFeedBackupProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class UserDownloadMoreActivity extends ActionBarActivity {

	private String title;
	private String pkgName;
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private AppListAdapter adapter;
	// set when more items are requested; the next page request is tagged with an extra stat id
	private boolean loading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("EXTRA_TITLE");
		pkgName = getIntent().getStringExtra("EXTRA_PKG_NAME");
		
		StatsReporter.pushPage(59768832L);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ActionBar createActionBar() {
		ActionBar bar = new NavigationTitleBar(this);
		// A missing or empty intent title falls back to a fixed default title.
		if (StringUtils.isEmpty((CharSequence) title)) {
			title = "用户还下载了";
		}
		((NavigationTitleBar) bar).setTitle(title);
		return bar;
	}
	
	@Override
	public View createContentView3() {
		StatefulFrameLayout stateLayout = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View invokeView) {
				return initViews();
			}

			@Override
			public View createContentView() {
				return createListView();
			}
			
			@Override
			public boolean shouldShowContent() {
				return (apps.size() > 0);
			}
		};
		stateLayout.load();
		
		return stateLayout;
	}
	
	public boolean initViews() {
		List<AppInfo> newApps = new ArrayList<AppInfo>();
		AppDetailFeedBackupProtocol request = new AppDetailFeedBackupProtocol(this, false);
		request.setPath(StatsReporter.getPath());
		int status = request.setInput(pkgName, 0, 20, 1)
				.setOutput(newApps)
				.request();
		
		// New apps are appended to the existing list rather than replacing it; an empty 200
		// response leaves the list as it was.
		if (200 == status) {
			if (newApps.size() > 0) {
				apps.addAll(newApps);
			}
		} else {
			// Only server errors fail the load; other failures return true and leave
			// shouldShowContent to decide from the list size.
			if (JSONProtocol.isServerError(status)) {
				return false;
			}
		}
		
		return true;
	}
	
	public View createListView() {
		MarketListView listView = new MarketListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The adapter is given the same apps list that initViews fills.
		adapter = new AppListAdapter(this, apps, listView, true);
		// Observation started here is stopped in onDestroy.
		adapter.startObserveAppState();
		adapter.setAutoLoadEnabled(true);
		adapter.setPagingEnabled(true);
		listView.setAdapter(adapter);
		return listView;
	}
	
	class AppListAdapter extends AppInfoListAdapter {
		
		private String basePath = "";

		public AppListAdapter(MarketBaseActivity context, List<? extends AppInfo> noConstraintDatas,
				ListView listView, boolean needSavebatchData) {
			super(context, noConstraintDatas, listView, needSavebatchData);
			// Captured once, so every later page request uses the stats path that was current when
			// the adapter was built.
			basePath = StatsReporter.getPath();
		}

		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> newAppInfos,
				List<BannerInfo> newBaseInfo, int start, int count) {
			AppDetailFeedBackupProtocol request = new AppDetailFeedBackupProtocol(UserDownloadMoreActivity.this, false);
			// After a refresh click the node is appended to the path for one request. For example,
			// base "a,b" becomes "a,b,59768837". The flag is then cleared, so following pages use
			// the plain base.
			if (loading) {
				request.setPath(basePath + ",59768837");
				loading = false;
			} else {
				request.setPath(basePath);
			}
			request.setInput(pkgName, start, count, 1)
					.setOutput(newAppInfos);
			return request;
		}
		
		
		
		@Override
		protected void clickRefresh() {
			// Set before delegating, so the next getNextPageData call tags its path.
			loading = true;
			super.clickRefresh();
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo appInfo) {
			return AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(), appInfo
					.getAid(), appInfo.getPackageName(), appInfo.getAppVersionCode());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int position, AppInfo appInfo) {
			return appInfo.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
		}
		
		@Override
		protected int getOnItemClickNode() {
			return 59768833;
		}

		@Override
		protected int getOperatorClickNode(int position) {
			// Only positions 0, 5 and 8 map to stats nodes; any other position returns 0.
			switch (position) {
			case 0:
				return 59768834;
				
			case 5:
				return 59768835;
				
			case 8:
				return 59768836;
				
			default:
				return 0;
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is null if the list view was never created.
		if (adapter != null) {
			adapter.stopObserveAppState();
		}
		
		StatsReporter.popPage(59768832L, true);
		
		StatsReporter.saveRecords();
		StatsReporter.uploadRecords();
	}
	
}
