/*
 * Lists apps found either by an author search or by a lookup of one package name, both taken from
 * the intent extras; the author wins when both are set. onCreate stores the extras and the stats
 * path before calling the base onCreate, so they are already set if the base class builds the
 * action bar or content during that call. The StatefulFrameLayout fills appList in loadContent,
 * then createContentView wraps the apps in a MarketListView driven by AppListAdapter, which
 * fetches further author pages. A cache refresh from the first search hands fresher data to the
 * adapter.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.AppDetailPkgNameProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.SearchResultProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class ExternalActivity extends ActionBarActivity 
    implements NavigationTitleBar.OnNavigationListener {

    private ListView listView;

    /**
     * Stays null until createContentView finds at least one app, hence the null checks in
     * onResume, onPause and ResultListener.
     */
    private AppListAdapter adapter;

    private String author;
    
    private String packageName;

    /**
     * Stats path captured right after entering the page; it tags both first-page requests.
     */
    private String cachePath;

    /**
     * Filled by loadContent and passed to the adapter as its list, so results are appended to it
     * rather than replacing it.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>(20);

    private boolean loading = false;

    private boolean loaded = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        author = getIntent().getStringExtra("EXTRA_AUTHOR");
        packageName = getIntent().getStringExtra("EXTRA_PACKAGE_NAME");
        StatsReporter.enterPage(18874368L);
        cachePath = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar actionBar = new NavigationTitleBar(this);
        if (!StringUtils.isEmpty(packageName)) {
            // A package lookup gets a raw "pname:" title; an author search uses the formatted
            // search_result string.
            actionBar.setTitle("pname:" + packageName);
        } else {
            actionBar.setTitle(getString(R.string.search_result, author));
        }
        actionBar.setOnNavigationListener(this);
        return actionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter observes app state only while the activity is in the foreground.
        if (adapter != null)
            adapter.startObserveAppState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.stopObserveAppState();
    }

    @Override
    public View createContentView3() {
        StatefulFrameLayout container = new StatefulFrameLayout(this) {

            @Override
            public boolean loadContent(View view) {
                // Returns false, a failed load, only on a server error other than 404. A 404 or
                // any other non-200 result returns true with appList possibly still empty, and
                // shouldShowContent turns that case into a toast.
                ArrayList searchList = new ArrayList(20);
                if (!StringUtils.isEmpty(author)) {
                    ResultListener listener =  new ResultListener();
                    SearchResultProtocol searchRequest = new SearchResultProtocol(ExternalActivity.this);
                    searchRequest.setPath(cachePath);
                    searchRequest.setOnCacheRefreshListener(listener);
                    // The first page asks for 20 results from offset 0, using the same fixed "3"
                    // and 5 arguments that getNextPageData sends for later pages.
                    int ret = searchRequest
                            .setInput(Integer.valueOf(0), Integer.valueOf(20), author, "3", Integer.valueOf(5))
                            .setOutput(searchList)
                            .request();
                    if (200 == ret) {
                        appList.addAll(searchList);
                    } else if (JSONProtocol.isServerError(ret) && 404 != ret) {
                        return false;
                    }
                } else if (!StringUtils.isEmpty(packageName)){
                    // The AppInfo starts with only the package name and is given to the request as
                    // its output; on 200 it becomes the single list entry.
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(packageName);
                    AppDetailPkgNameProtocol request = new AppDetailPkgNameProtocol(ExternalActivity.this);
                    request.setPath(cachePath);
                    int ret = request
                            .setInput(packageName, Integer.valueOf(1), Integer.valueOf(-1), Integer.valueOf(0), Long.valueOf(0L))
                            .setOutput(appInfo, new AppDetailExtraInfo())
                            .request();
                    if (200 == ret) {
                        appList.add(appInfo);
                    } else if (JSONProtocol.isServerError(ret) && 404 != ret) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public View createContentView() {
                RelativeLayout ret = new RelativeLayout(ExternalActivity.this);
                ret.setBackgroundDrawable(ExternalActivity.this.getThemeDrawable(R.drawable.bg_screen));
                RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                ret.setLayoutParams(pa);
                // The list is built only when a query was given and at least one app arrived.
                // Otherwise the content is just the themed background.
                if ((!StringUtils.isEmpty(author) || !StringUtils.isEmpty(packageName)) && appList != null && appList.size() > 0) {
                    listView = new MarketListView(ExternalActivity.this);
                    adapter = new AppListAdapter(ExternalActivity.this, appList, listView);
                    // The adapter can be created after onResume has already checked for it, so
                    // observation also starts here.
                    adapter.startObserveAppState();
                    listView.setAdapter(adapter);
                    ret.addView(listView, pa);
                }

                return ret;
            }

            @Override
            public boolean shouldShowContent() {
                // loading and loaded start false and are not assigned anywhere in this class. In
                // effect, no apps means an error toast and no content.
                if (!loading && !loaded && appList.size() == 0) {
                    ExternalActivity.this.showToast(R.string.network_server_error, Toast.LENGTH_SHORT);
                    return false;
                }
                return super.shouldShowContent();
            }

        };
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.load();
        return container;
    }

    /**
     * For a fresher cached search result, the first output element is taken as the new app list
     * for the adapter. The result is dropped if the adapter does not yet exist.
     */
    class ResultListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
    	public void onCacheExpired() {
    	}
    	
        @Override
        public void onCacheRefreshed(int result, Object...output) {
            if (output == null) {
                return;
            }
            if (output.length >= 1) {
                if (adapter != null) {
                    adapter.setData((List) output[0]);
                }
            }
        }
    }

    /**
     * Each row shows a download-size text and a comment count, and the adapter reports its clicks
     * under this page's stats nodes.
     */
    public class AppListAdapter extends AppInfoListAdapter {

		public AppListAdapter(MarketBaseActivity a, List<AppInfo> list,
				ListView listView) {
			super(a, list, listView);
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo app) {
			return AppManager.getDownloadSizeText(getActivity(), app.getAppSize(), app.getAid(), app.getPackageName(),
					app.getAppVersionCode());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int position, AppInfo app) {
			return app.getCommentsNumber() + getActivity().getThemeString(R.string.rate_num);
		}

		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> list,
				List<BannerInfo> items, int index, int length) {
			// Later pages repeat the author search from the adapter's index for length items;
			// unlike the first page, they set no cache path or refresh listener.
			return (new SearchResultProtocol(ExternalActivity.this))
            .setInput(Integer.valueOf(index), Integer.valueOf(length), author, "3", Integer.valueOf(5))
            .setOutput(list);
		}

		@Override
		protected int getOnItemClickNode() {
			return 18874369;
		}

		@Override
		protected int getOperatorClickNode(int type) {
			// Operator click types 0, 5 and 8 each map to their own stats node, and any other type
			// gives 0.
			switch (type) {
			case 0:
				return 18874370;
			case 5:
				return 18874371;
			case 8:
				return 18874372;
			}
			return 0;
		}
	}

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaves the stats page entered in onCreate and flushes and resets the reporter before the
        // base teardown.
        StatsReporter.exitPage(18874368L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        super.onDestroy();
    }

}
