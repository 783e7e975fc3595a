/*
 * Shows a single, non-paged list of the apps carried by the multi-app banner held in the
 * BannerManager singleton. onCreate copies that banner's apps into appInfos, and the page closes
 * itself when there are none. The title comes from the banner when it has one, and a background
 * task reports the visit. finish clears the shared banner, so the page shows a banner's apps only
 * once.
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
import com.priravan.market.model.FourColumnsBanner;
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

public class RecommendAppListActivity extends ActionBarActivity implements
        NavigationTitleBar.OnNavigationListener {

	private FourColumnsBanner recommendInfo;
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    
    private RecommendAdapter adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	StatsReporter.enter(57212928L);
		// The visit report is queued on a worker thread before the banner is read, so it is sent
		// even when the page closes at once.
		initViews();
    	BannerManager sm = BannerManager.getInstance();
		recommendInfo = sm.getBannerMultiInfo();
		// With no banner, appInfos stays empty and the check below closes the page.
		if ( recommendInfo != null)  {
			appInfos.clear();
			appInfos.addAll(recommendInfo.getAppInfoList());
		}
		// Closes the page when there are no apps; super.onCreate still runs afterwards, and the
		// overridden finish also clears the banner.
		if (appInfos.size() <= 0){
			finish();
		}
        super.onCreate(savedInstanceState);
    }
    
    // Reports the visit of this page in the background.
    public void initViews() {
		
		TaskExecutor2.execute(new Runnable() {
			
			@Override
			public void run() {
				OnlineAnalysis analysis = new OnlineAnalysis(
						RecommendAppListActivity.this);

				analysis.setPath(StatsReporter.getPath());
				analysis.setInput("BK_RECOMMEND_MULTI_APP_MORE",
						0).send();
			}
		});
    }
    
	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar bar = new NavigationTitleBar(this);
		bar.setOnNavigationListener(this);
		// The banner title is used only when a banner exists and its title is not empty; otherwise
		// a fixed title is shown.
		if (null !=  recommendInfo && !StringUtils.isEmpty((CharSequence) recommendInfo.getTitle())) {
			String title = recommendInfo.getTitle();
			bar.setTitle(StringUtils.formatTitle((CharSequence) title, title));
		} else {
			bar.setTitle("推荐软件");
		}
		// 0 is the value of View.VISIBLE, so both bar items are shown, as on the other list
		// screens.
		bar.setItemVisibility(
				-1,
				0);
		bar.setItemVisibility(
				-4,
				0);
		
		return bar;
	}

	@Override
	public View createContentView3() {
		
		FrameLayout myView = new FrameLayout(this);
		
		MarketListView listView = new MarketListView(this);
		// The adapter reads from appInfos, already filled in onCreate, so the list is complete as
		// soon as it is built.
		adapter = new RecommendAdapter(this, appInfos, listView);
		listView.setAdapter(adapter);
        adapter.startObserveAppState();
        listView.setFadingEdgeLength(0);
        myView.setBackgroundDrawable(getThemeDrawable(R.drawable.bg_home));
        
        
        myView.addView(listView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		
		return myView;
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
        // Observation of app state stops while paused and restarts in onResume.
        if (adapter != null) {
            adapter.stopObserveAppState();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
        if (adapter != null) {
            adapter.startObserveAppState();
            // Redraws the rows on return, so app state changes made while paused show.
            refreshAdapter(adapter);
        }
    }

	@Override
	protected void onDestroy() {
		StatsReporter.exit(57212928L, true);
		StatsReporter.commit();
		StatsReporter.clear();
		super.onDestroy();
	}

	@Override
	public void onNavigate() {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		
		BannerManager sm = BannerManager.getInstance();
		sm.setBannerMultiInfo((FourColumnsBanner)null);
	}

    class RecommendAdapter extends AppInfoListAdapter{

    	public RecommendAdapter(MarketBaseActivity context, List<? extends AppInfo> items, ListView listView) {
            super(context, items, listView);
            setActive(true);
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> items, List<BannerInfo> extraItems, int position,
                                           int dir) {
        	
        	return null;

        }

		@Override
		protected CharSequence getCenterInfoText(int index, AppInfo itemData) {
            return AppManager.getDownloadSizeText(getActivity(), itemData.getAppSize(),
                    itemData.getAid(), itemData.getPackageName(), itemData.getAppVersionCode());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int index, AppInfo itemData) {
			return itemData.getDownloadCount() + getActivity().getThemeString(R.string.default_download_unit);
		}

    }


}
