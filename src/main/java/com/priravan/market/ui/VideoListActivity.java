/*
 * Shows video search results for a search key, each result being a group of videos plus the apps
 * they came from. loadData fetches the first 20 results and an app map keyed by package name, and
 * the layout shows the list only when both are non-empty. The adapter fetches later pages and adds
 * their apps into the same map. getAppInfos joins each video to its source app by app id when a
 * row is bound.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.VideoItemInfo;
import com.priravan.market.model.VideoListInfo;
import com.priravan.market.net.protocol.VideoListProtocol;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.VideoItemInfoHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class VideoListActivity extends ActionBarActivity {

	private List<VideoListInfo> results;
	private Map<String, AppInfo> appMap;
	private String title;
	private String searchKey;
	
	private MarketListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		searchKey = getIntent().getStringExtra("EXTRA_SEARCH_KEY");
		title = getIntent().getStringExtra("EXTRA_ACTIONBAR_TITLE");
		
		if (title == null) {
			String _title = searchKey;
			// Long keys are cut to five characters plus an ellipsis before being formatted into
			// the title; for example, "wonderland" becomes "wonde…".
			if ( searchKey.length() > 5 ) { _title = searchKey.substring(0, 5) + "…"; }
			title = formatThemeString(R.string.video_search_title, new Object[] { _title });
		}
		// setParams receives the raw search key, not the shortened title.
		setParams(new Object[] { searchKey });
		
		StatsReporter.pushPage(6488064L);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns apps in video order, one per video whose source app id matches. Each lookup scans
	 * all map values, so a row costs up to videos × apps comparisons.
	 */
	public List<AppInfo> getAppInfos(VideoListInfo ali) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		
		// An empty list is returned before any data has loaded.
		if (ali == null || appMap == null) {
			return appInfos;
		}
		
		List<VideoItemInfo> articleInfoList = ali.getVideoList();
		for (int i = 0; i < articleInfoList.size(); i++) {
			VideoItemInfo ai = articleInfoList.get(i);
			// The protocol keys apps by package name, so each video's source app is matched on its
			// app id; a video with no matching app is silently skipped.
			for (AppInfo ai_temp : appMap.values()) {
				if (ai_temp.getAid() == ai.getSourceAppId()) {
					appInfos.add(ai_temp);
					break;
				}
			}
		}
		
		return appInfos;
	}

	
	
	@Override
	public ActionBar createActionBar() {
		ActionBar bar = new NavigationTitleBar(this) {

			@Override
			public boolean isLeftArrow() {
				return true;
			}
			
		};
		((NavigationTitleBar) bar).setTitle(title);
		
		((NavigationTitleBar) bar).setOnNavigationListener(new NavigationTitleBar.OnNavigationListener() {
			
			@Override
			public void onNavigate() {
				finish();
			}
		});
		
		return bar;
	}
	
	@Override
	public View createContentView3() {
		StatefulFrameLayout stateLayout = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View invokeView) {
				return loadData();
			}

			@Override
			public View createContentView() {
				return createListView();
			}

			@Override
			public boolean shouldShowContent() {
				return initViews();
			}
			
		};
		stateLayout.load();
		
		return stateLayout;
	}
	
	/**
	 * Builds no views; it serves as shouldShowContent and is true only when results and appMap are
	 * both non-empty.
	 */
	public boolean initViews() {
		boolean showContent = (results != null
				&& appMap != null
				&& results.size() > 0
				&& appMap.size() > 0);
		return showContent;
	}
	
	public View createListView() {
		listView = new MarketListView(this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(0);
		
		ResultListAdapter adapter = new ResultListAdapter(this, results, listView);
		adapter.setPagingEnabled(true);
		listView.setAdapter(adapter);
		
		return listView;
	}
	
	public boolean loadData() {
		
		// Both collections are cleared in place rather than replaced, so an adapter already
		// holding results keeps seeing the same list.
		if (results == null) {
			results = new ArrayList<VideoListInfo>();
		}
		results.clear();
		
		if (appMap == null) {
			appMap = new HashMap<String, AppInfo>();
		}
		appMap.clear();
		
		List<VideoListInfo> newResults = new ArrayList<VideoListInfo>();
		Map<String, AppInfo> newAppInfoMap = new HashMap<String, AppInfo>();
		VideoListProtocol request = new VideoListProtocol(this);
		request.setPath(StatsReporter.getPath());
		int status = request.setInput(0, 20, searchKey)
				.setOutput(newResults, newAppInfoMap)
				.request();
		
		// Results go through temporary collections and are copied in only on status 200, so a
		// failed request leaves both empty.
		if (200 == status) {
			results.addAll(newResults);
			appMap.putAll(newAppInfoMap);
		} else {
			// Only server errors fail the load; other statuses return true, and the empty data
			// makes shouldShowContent false.
			if (ProtocolRequest.isServerError(status)) {
				return false;
			}
		}
		
		return true;
	
	}
	
	class ResultListAdapter extends MarketBaseListAdapter<VideoListInfo> {
		
		public ResultListAdapter(
				MarketBaseActivity context,
				List<? extends VideoListInfo> noConstraintDatas,
				ListView listView) {
			super(context, noConstraintDatas, listView);
			setPagingEnabled(true);
		}
		
		@Override
		protected int getMoreData(List<VideoListInfo> newAppInfos,
				List<BannerInfo> newBaseInfo, int start, int count) {
			// Later pages write their apps straight into the shared appMap, so getAppInfos can
			// match videos from every page loaded so far. The status code is returned to the base
			// adapter.
			VideoListProtocol request = new VideoListProtocol(getActivity());
			int result = 
			request.setInput(start, count, searchKey)
					.setOutput(newAppInfos, appMap)
					.request();
			return result;
		}
		
		@Override
		protected ImageItem getHolder(int position, ImageItem convertView) {
			Object data = getItem(position);

			// Rows that are not VideoListInfo get no holder.
			if (!(data instanceof VideoListInfo)) {
				return null;
			}

			VideoListInfo ali = (VideoListInfo) data;

			VideoItemInfoHolder viewHolder = null;
			// Reuse a recycled view only when it is a VideoItemInfoHolder; otherwise build a new one.
			if (convertView == null || !(convertView instanceof VideoItemInfoHolder)) {
				viewHolder = new VideoItemInfoHolder(getActivity(), ali, getAppInfos(ali),
						VideoListActivity.this.listView, this, false);
			} else {
				viewHolder = (VideoItemInfoHolder) convertView;
				viewHolder.setData(ali, getAppInfos(ali));
			}

			// Position and setup are applied to both new and reused holders, so a recycled view
			// shows its new row.
			viewHolder.setPosition(position);
			viewHolder.setupHolder();

			return viewHolder;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		StatsReporter.popPage(6488064L, true);
		
		StatsReporter.saveRecords();
		StatsReporter.uploadRecords();
	}

}
