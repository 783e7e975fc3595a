/*
 * Shows a paged app list from WellChosenAppListProtocol. initViews loads the first 20 entries into
 * appList, and WellChoosenAdapter builds each later page request with the stats path captured when
 * the list is built. A new intent resets and reloads the page, and each resume plays an animation
 * when EXTRA_TOAST_STR is non-empty. The action item opens TaskDescriptionActivity with type 2.
 * clickRefresh makes the next page request carry an extra path suffix once.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.WellChosenAppListProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.control.TaskCenterManager;

public class TaskWellChoosenActivity extends ActionBarActivity implements ActionBar.OnActionItemClickListener{

	private MarketListView listView;
	private StatefulFrameLayout contentPage;
	/**
	 * The initial capacity matches the 20 entries asked for by initViews.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>(20);
	private WellChoosenAdapter listAdapter;

	@Override
	public void onCreate(Bundle arg0) {
    	StatsReporter.enterPage(43319296L);
		super.onCreate(arg0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) { 
	    super.onNewIntent(intent);
	    // Replaces the stored intent so onResume reads the toast extra from the new one.
	    setIntent(intent);
	    if(contentPage != null) {
	    	// Returns to the unloaded view, then reloads; initViews clears appList first.
	    	contentPage.showUnloadedView();
	    	contentPage.load();
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    	StatsReporter.exitPage(43319296L, true);
        StatsReporter.flush();
        StatsReporter.upload();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the animation repeats while the intent still carries the extra.
		String toastStr = getIntent().getStringExtra("EXTRA_TOAST_STR");
		if (!StringUtils.isEmpty((CharSequence) toastStr)){
			TaskCenterManager.getInstance(this).showTaskFinishedAmin(toastStr);
		}
	}

	@Override
	public View createContentView3() {
		contentPage = new StatefulFrameLayout(this) {
			@Override
			public boolean loadContent(View contentPage) {
				return initViews();
			}
			
			@Override
			public View createContentView() {
				return createListView();
			}
			
			@Override
			public boolean shouldShowContent() {
				return null != appList && appList.size() > 0;
			}
			
		};
		contentPage.load();
		return contentPage;
	}
	
	protected boolean initViews() {
		// Clearing first keeps a reload from appending to the previous results.
		appList.clear();
		WellChosenAppListProtocol request = new WellChosenAppListProtocol(this);
		request.setInput(0, 20);
		request.setOutput(appList);
		int code = request.request();
		// Success is 200 or any code ProtocolRequest does not class as a server error.
		return code == 200 ? true : !ProtocolRequest.isServerError(code);
	}
	
	protected View createListView() {
		listView = new MarketListView(this);
		// The path in effect when the list is built is stored as the adapter's tagId for all later
		// requests.
		String ct = StatsReporter.getPath();
		listAdapter = new WellChoosenAdapter(this, appList, listView, ct);
		listAdapter.setPagingEnabled(true);
		listView.setAdapter(listAdapter);
		// Observing starts after the adapter is attached to the list.
		listAdapter.startObserveAppState();
		listView.setFadingEdgeLength(0);
		return listView;
	}
	
	@Override
	public ActionBar createActionBar() {
        NavigationTitleBar toolbar = new NavigationTitleBar(this);
        toolbar.setItemVisibility(-4, View.GONE);
        toolbar.setItemVisibility(-1, View.GONE);
        toolbar.setTitle(getString(2131559606));
        toolbar.addActionItem(-5, null, getString(2131559607));
        toolbar.setOnActionItemClickListener(this);
        return toolbar;
    }

	@Override
	public void onActionItemClick(View source) {
		Intent intent = new Intent(this,TaskDescriptionActivity.class);
		// Type 2 makes TaskDescriptionActivity show task "T2".
		intent.putExtra("EXTRA_TYPE_DESC", 2);
		startActivity(intent);
	}

	class WellChoosenAdapter extends AppInfoListAdapter {
		private String tagId;
		/**
		 * Set by clickRefresh and consumed by the next getNextPageData call.
		 */
		private boolean firstLoad = false;
		
		public WellChoosenAdapter(MarketBaseActivity activity, List<? extends AppInfo> list, ListView listView, String tagId) {
			super(activity, list, listView);
			this.tagId = tagId;
		}
		
		@Override
		protected CharSequence getCenterInfoText(int index, AppInfo appInfo) {
			 return AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(), appInfo.getAid(), appInfo.getPackageName(),
			         appInfo.getAppVersionCode());
		}
		
		@Override
		protected CharSequence getCenterRightInfoText(int index,
				AppInfo appInfo) {
			String downloadDate = getActivity().getResString(2131558935);
		    return appInfo.getDownloadCount() + downloadDate;
		}

		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> list, List<BannerInfo> appBaseInfo, int start, int len) {
			WellChosenAppListProtocol request = new WellChosenAppListProtocol(getActivity());
			if(firstLoad) {
				// For example, tagId "p" gives "p,43319301" on the first request after a refresh
				// and plain "p" after that.
				request.setPath(tagId + ",43319301");
				firstLoad = false;
			} else {
				request.setPath(tagId);
			}
			request.setInput(start, len);
			request.setOutput(list, appBaseInfo);
			// Returns the configured request without sending it; output goes to both the app list
			// and the banner list.
			return request;
		}
		
		@Override
		protected int getOnItemClickNode() {
			return 43319297;
		}
		@Override
		protected int getOperatorClickNode(int index) {
			// Only indexes 0, 5 and 8 have a node; every other index gives 0.
			switch(index) {
			case 0:
				return 43319298;
			case 5:
				return 43319299;
			case 8:
				return 43319300;
			}
			return 0;
		}
		
		@Override
		protected void clickRefresh() {
			// Set before super.clickRefresh so it is in place for the next getNextPageData call.
			firstLoad = true;
			super.clickRefresh();
		}
	}
}
