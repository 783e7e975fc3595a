package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppBaseInfo2;
import unnamed.AppCardHolder;
import unnamed.ActionBar;
import unnamed.ArticleInfo;
import unnamed.ArticleListInfo;
import unnamed.NavigationTitleBar;
import unnamed.PageRootView;
import unnamed.PagedListAdapter2;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.VideoSearchRequest;

public class VideoListActivity extends ActionBarActivity {

	private List<ArticleListInfo> results;
	private Map<String, AppInfo> appMap;
	private String title;
	private String searchKey;
	
	private MarketListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		searchKey = getIntent().getStringExtra("EXTRA_SEARCH_KEY");
		title = getIntent().getStringExtra("EXTRA_ACTIONBAR_TITLE");
		
		if (title == null) {
			// Search keys longer than 5 characters are cut in the title, for example "abcdefgh"
			// becomes "abcde…"; searchKey must be non-null when no title is given.
			String _title = searchKey;
			if ( searchKey.length() > 5 ) { _title = searchKey.substring(0, 5) + "…"; }
			title = formatThemeString(R.string.video_search_title, new Object[] { _title });
		}
		setParams(new Object[] { searchKey });
		
		StatsReporter.pushPage(6488064L);
		
		super.onCreate(savedInstanceState);
	}
	
	public List<AppInfo> getAppInfos(ArticleListInfo ali) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		
		if (ali == null || appMap == null) {
			return appInfos;
		}
		
		List<ArticleInfo> articleInfoList = ali.getArticles();
		for (int i = 0; i < articleInfoList.size(); i++) {
			ArticleInfo ai = articleInfoList.get(i);
			// Apps are keyed by the article's create time as a string, so an article whose key has
			// no entry is silently skipped.
			AppInfo ai_temp = appMap.get(String.valueOf(ai.getCreateTime()));
			if ( ai_temp != null ) {
				appInfos.add(ai_temp);
			}
		}
		
		return appInfos;
	}

	
	
	@Override
	public ActionBar createActionBar() {
		ActionBar bar = new NavigationTitleBar(this) {

			@Override
			protected boolean hasNavigationIcon() {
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
	
	public boolean initViews() {
		boolean showContent = (results != null
				&& appMap != null
				&& results.size() > 0
				&& appMap.size() > 0);
		return showContent;
	}
	
	public View createListView() {
		listView = new MarketListView(this);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		
		ResultListAdapter adapter = new ResultListAdapter(this, results, listView);
		adapter.setPagingEnabled(true);
		listView.setAdapter(adapter);
		
		return listView;
	}
	
	public boolean loadData() {
		
		if (results == null) {
			results = new ArrayList<ArticleListInfo>();
		}
		// Both collections are cleared in place, not replaced, so an adapter already holding
		// results sees the refill.
		results.clear();
		
		if (appMap == null) {
			appMap = new HashMap<String, AppInfo>();
		}
		appMap.clear();
		
		List<ArticleListInfo> newResults = new ArrayList<ArticleListInfo>();
		Map<String, AppInfo> newAppInfoMap = new HashMap<String, AppInfo>();
		VideoSearchRequest request = new VideoSearchRequest(this);
		request.setPath(StatsReporter.getPath());
		// First page holds 20 results; new data goes into temporary collections and is copied only
		// on status 200.
		int status = request.setInput(0, 20, searchKey)
				.setOutput(newResults, newAppInfoMap)
				.execute();
		
		if (200 == status) {
			results.addAll(newResults);
			appMap.putAll(newAppInfoMap);
		} else {
			// Only retryable failures return false; other errors end loading with empty results.
			if (ProtocolRequest.isRetryableStatus(status)) {
				return false;
			}
		}
		
		return true;
	
	}
	
	class ResultListAdapter extends PagedListAdapter2<ArticleListInfo> {
		
		public ResultListAdapter(
				MarketBaseActivity context,
				List<? extends ArticleListInfo> noConstraintDatas,
				ListView listView) {
			super(context, noConstraintDatas, listView);
			setPagingEnabled(true);
		}
		
		@Override
		protected int requestPage(List<ArticleListInfo> newAppInfos,
				List<AppBaseInfo2> newBaseInfo, int start, int count) {
			VideoSearchRequest request = new VideoSearchRequest(activity);
			int result = 
			request.setInput(start, count, searchKey)
					.setOutput(newAppInfos, appMap)
					.execute();
			return result;
		}
		
		@Override
		protected PageRootView createItem(int position, PageRootView convertView) {
			Object data = getItem(position);

			if (!(data instanceof ArticleListInfo)) {
				return null;
			}

			ArticleListInfo ali = (ArticleListInfo) data;

			AppCardHolder viewHolder = null;
			// Reuse a recycled view only when it is an AppCardHolder; otherwise build a new one.
			if (convertView == null || !(convertView instanceof AppCardHolder)) {
				viewHolder = new AppCardHolder(activity, ali, getAppInfos(ali),
						VideoListActivity.this.listView, this, false);
			} else {
				viewHolder = (AppCardHolder) convertView;
				viewHolder.updateData(ali, getAppInfos(ali));
			}

			viewHolder.updatePosition(position);
			viewHolder.refreshContent();

			return viewHolder;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Matches the id pushed in onCreate.
		StatsReporter.popPage(6488064L, true);
		
		StatsReporter.saveRecords();
		StatsReporter.uploadRecords();
	}

}
