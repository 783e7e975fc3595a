/*
 * Lists the apps of a scene taken from BannerManager's scene-list cache, which onCreate copies
 * into a local list and finish clears again. The MORE_TYPE intent extra picks one of two sets of
 * stats ids. That choice runs through the page set in onCreate, the leave-page call in onDestroy
 * and the click nodes the inner adapter returns. The adapter draws from the same apps list the
 * activity filled, observes app state while the activity is resumed and stops in onPause.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.BannerManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.OnlineAnalysis;
import unnamed.ProtocolRequest;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

/**
 * Shows the app list held by BannerManager as the current list; the list is read once in onCreate
 * and cleared again in finish.
 */
public class SceneListActivity extends
		ActionBarActivity implements NavigationTitleBar.OnNavigationListener {

    private MarketListView listView;
    private SceneAdapter adapter;
    /**
     * Shared by reference with SceneAdapter, so the copy made in onCreate is exactly what the list
     * shows.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>(20);
    private NewListAppInfo sceneInfo;
    private List<BannerInfo> cardList = new ArrayList<BannerInfo>();
    private int selectedPosition = -1;
    private String path;
    /**
     * Stays 0 when the extra is absent; any nonzero value selects the second set of stats ids.
     */
    private int moreType;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The report runs on TaskExecutor2 and reads path only when the task executes, not at this
        // call.
        reportPageView();
		sceneInfo = BannerManager.getInstance().getSceneListCache();
		apps.clear();
		if (sceneInfo != null) {
			apps.addAll(sceneInfo.getAllAppInfos());
		}
		// finish is requested when the cache was null or held no apps, but the method still goes
		// on to read the intent and call super.onCreate.
		if (apps.size() <= 0) {
			finish();
		}
		if (getIntent() != null) {
			moreType = getIntent().getIntExtra("MORE_TYPE", 0);
			title = getIntent().getStringExtra("TITLE");
		}
		if (moreType == 0) {
			StatsReporter.setPage(57081856L);
			// path is read after setPage so it belongs to the page just set.
			path = StatsReporter.getPath();
		} else {
			StatsReporter.setPage(57278464L);
			path = StatsReporter.getPath();
		}
        // Called last, after sceneInfo, apps, moreType, title and path are all set.
        super.onCreate(savedInstanceState);
    }

    private void reportPageView() {
        TaskExecutor2.execute(new Runnable() {
            public void run() {
                OnlineAnalysis oa = new OnlineAnalysis(SceneListActivity.this);
                oa.setPath(path);
                oa.setInput("BK_SCENE_MORE", 0).request();
            }
        });
    }

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar bar = new NavigationTitleBar(this);
		bar.setOnNavigationListener(this);
		// Title order: the TITLE extra first, then the cached scene title, then a fixed fallback
		// text when there is no cache.
		if (StringUtils.isEmpty((CharSequence) title)) {
			if (sceneInfo != null) {
				bar.setTitle(sceneInfo.getTitle());
			} else {
				bar.setTitle("更多场景卡片");
			}
		} else {
			bar.setTitle(title);
		}
		bar.setItemVisibility(-4, View.VISIBLE);
		bar.setItemVisibility(-1, View.VISIBLE);
		return bar;
	}
	
	@Override
	protected void onDestroy() {
		if (moreType == 0) {
			StatsReporter.leavePage(57081856L, true);
		} else {
			StatsReporter.leavePage(57278464L, true);
		}
		StatsReporter.commit();
		StatsReporter.flush();
		super.onDestroy();
	}

	@Override
	public View createContentView3() {
		return initViews();
	}

	protected View initViews() {
		FrameLayout contentView = new FrameLayout(this);
		listView = new MarketListView(this);
		// Receives the activity's apps list, an empty card list and the stats path current when
		// the views are built.
		adapter = new SceneAdapter(
				this, apps, cardList,
				listView, StatsReporter.getPath());
		adapter.setLoadEnabled(true);
		listView.setAdapter(adapter);
		adapter.startObserveAppState();
		listView.setFadingEdgeLength(0);
		contentView.setBackgroundDrawable(getResDrawable(R.color.background));
		contentView.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return contentView;
	}
	
	@Override
	public void onNavigate() {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null until initViews has run; on resume the adapter observes app state
		// again and is registered with the activity.
		if (adapter != null) {
			adapter.startObserveAppState();
			registerAdapter(adapter);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Cleared on every finish, including the empty-list case in onCreate, so a later open
		// needs the cache set again first.
		BannerManager.getInstance().setSceneListCache(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopObserveAppState();
		}
	}
	
	class SceneAdapter extends AppInfoListAdapter {
		private boolean loading = false;
		private String scenePath;

		public SceneAdapter(
                MarketBaseActivity context,
                List<? extends AppInfo> appList,
                List<BannerInfo> cardList,
                ListView listView, String path) {
			super(context, appList, cardList, listView, null, null);
			this.scenePath = path;
		}

		@Override
		protected boolean filterItem(AppInfo object) {
            AppInfo info = object;
            return filterApp(info);
		}

		@Override
		protected int getOperatorClickNode(int position) {
			// Only positions 0, 5 and 8 map to a click node, and every other position gives 0.
			// moreType picks which id set is used; for example, position 5 with moreType 0 gives
			// 28311555.
			if (moreType == 0) {
				switch (position) {
				case 0:
					return 57081858;

				case 5:
					return 28311555;

				case 8:
					return 57081860;
				}
				return 0;
			}
			switch (position) {
			case 0:
				return 57278466;

			case 5:
				return 57278467;

			case 8:
				return 57278468;
			}
			return 0;
		}

		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> list,
                                           List<BannerInfo> list2, int page,
                                           int pageSize) {
			// Returns null, so no protocol for a further page is built here.
			return null;
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo app) {
			// Size text is built from the app's size, id, package name and version code.
			return AppManager.getDownloadSizeText(getActivity(), app.getAppSize(),
					app.getAid(), app.getPackageName(),
                    app.getAppVersionCode());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int position, AppInfo app) {
            // Download count followed by the localized user_download suffix.
            return app.getDownloadCount()
                    + getActivity().getResString(R.string.user_download);
		}
		
		protected boolean filterApp(AppInfo app) {
			// Answers false for every app; filterItem hands its argument straight to this method.
			return false;
		}

		@Override
		protected int getOnItemClickNode() {
			if (moreType == 0) {
				return 57081857;
			}
			return 57278465;
		}

		@Override
		protected void onSetData() {
		}
	}
}
