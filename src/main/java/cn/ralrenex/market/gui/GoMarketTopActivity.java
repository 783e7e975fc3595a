/*
 * Hosts three tabs of app lists: featured, ranking and category. Each load*Tab method skips the
 * fetch and returns 0 while the application waits to reconnect. Otherwise it stores the first 20
 * entries from offset 0 and returns 1. Each create*TabView builds its view once around an adapter
 * over the stored list and caches it. Existing adapters are paused in onPause and resumed in
 * onResume. A static PageTracker records tab selections. Back is not handled in either key
 * callback.
 */
package cn.ralrenex.market.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralrenex.market.GoMarketApplication;
import cn.ralrenex.market.R;

import java.util.List;
import java.util.Vector;

import unnamed.PageTracker;
import unnamed.FeaturedAdapter;
import unnamed.CategoryAdapter;
import unnamed.BaseActivity2;
import unnamed.BottomBar;
import unnamed.HistoryRequest;
import unnamed.ActionBarButton;
import unnamed.DialogHelper;

public class GoMarketTopActivity extends BaseActivity2 {
	/**
	 * Static, so all instances share it; each onCreate and onNewIntent replaces it, and getTracker
	 * returns null before the first onCreate.
	 */
	private static PageTracker tracker;

	private FeaturedAdapter featuredAdapter;

	private RankingAdapter rankingAdapter;

	private CategoryAdapter categoryAdapter;

	private View featuredView;

	private View rankingView;

	private View categoryView;

	private List featuredList;

	private Vector rankingList;

	private Vector categoryList;

	public static PageTracker getTracker() {
		return tracker;
	}

	public int getThirdTabSecondaryLogId() {
		return 3342341;
	}

	/**
	 * hint and request are not read.
	 */
	protected int loadFirstTab(String hint, HistoryRequest request) {
		GoMarketApplication app = (GoMarketApplication) getApplication();
		if (app.isPendingReconnect()) {
			return 0;
		}
		this.featuredList = AppListFetcher.fetchAppList(getFirstTabTag(), 0, 20);
		return 1;
	}

	protected int loadSecondTab(HistoryRequest request) {
		GoMarketApplication app = (GoMarketApplication) getApplication();

		if (app.isPendingReconnect()) {
			return 0;
		}

		this.rankingList = AppListFetcher.fetchTypedAppList(getSecondTabTag(), "1", 0, 20);
		return 1;
	}

	protected boolean isMainTab() {
		return true;
	}

	/**
	 * Indexes outside 0 to 2 fall back to the default id.
	 */
	public int getTabClickLogId(int index) {
		switch (index) {
		case 0:
			return 3145729;
		case 1:
			return 3145730;
		case 2:
			return 3145731;
		default:
			return 65536;
		}
	}

	protected int loadThirdTab(HistoryRequest request) {
		GoMarketApplication app = (GoMarketApplication) getApplication();
		if (app.isPendingReconnect()) {
			return 0;
		}
		this.categoryList = AppListFetcher.fetchTypedAppList(getThirdTabTag(), "0", 0, 20);
		return 1;
	}

	protected void initTabIndex() {
		this.tabIndex = 3;
	}

	public int getPageLogId() {
		return 3145728;
	}

	/**
	 * The base class handles the selection first; indexes outside 0 to 2 record nothing.
	 */
	public void onTabSelected(int item) {
		super.onTabSelected(item);

		switch (item) {
		case 0:
			GoMarketTopActivity.tracker.trackFirstTab();
			break;
		case 1:
			GoMarketTopActivity.tracker.trackSecondTab();
			break;
		case 2:
			GoMarketTopActivity.tracker.trackThirdTab();
			break;
		}
	}

	/**
	 * Built once; later calls return the cached layout. The adapter gets the list featuredList
	 * holds at that moment, so reassigning the field afterwards does not change it. The empty view
	 * follows the adapter's count.
	 */
	protected View createFirstTabView() {
		if (this.featuredView == null) {
			LinearLayout mainLayout = new LinearLayout(this);
			this.featuredView = mainLayout;
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			BottomBar contentView = new BottomBar(this, this.listOptions);
			this.featuredAdapter = new FeaturedAdapter(this, this.featuredList,
					contentView);
			contentView.setAdapter(this.featuredAdapter);

			this.featuredAdapter.resume();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.addView(contentView, params);
			DialogHelper.updateEmptyView(this, mainLayout, this.featuredAdapter
					.getCount());
		}
		return featuredView;
	}

	/**
	 * Same lazy build as the first tab, over rankingList.
	 */
	protected View createSecondTabView() {
		if (this.rankingView == null) {
			LinearLayout mainLayout = new LinearLayout(this);
			this.rankingView = mainLayout;
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			BottomBar contentView = new BottomBar(this, this.listOptions);
			this.rankingAdapter = new RankingAdapter(this, this.rankingList,
					contentView);
			contentView.setAdapter(this.rankingAdapter);

			this.rankingAdapter.resume();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.addView(contentView, params);
			DialogHelper.updateEmptyView(this, mainLayout, this.rankingAdapter
					.getCount());
		}
		return rankingView;
	}

	/**
	 * Same lazy build as the first tab, over categoryList.
	 */
	protected View createThirdTabView() {
		if (this.categoryView == null) {
			LinearLayout mainLayout = new LinearLayout(this);
			this.categoryView = mainLayout;
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			BottomBar contentView = new BottomBar(this, this.listOptions);
			this.categoryAdapter = new CategoryAdapter(this,
					this.categoryList, contentView);
			contentView.setAdapter(this.categoryAdapter);

			this.categoryAdapter.resume();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mainLayout.addView(contentView, params);
			DialogHelper.updateEmptyView(this, mainLayout, this.categoryAdapter
					.getCount());
		}
		return categoryView;
	}

	/**
	 * Each refresh hands the tab's adapter to refreshAdapter; an adapter is null until its tab
	 * view has been built.
	 */
	protected void refreshFirstTab() {
		refreshAdapter(this.featuredAdapter);
	}

	protected void refreshSecondTab() {
		refreshAdapter(this.rankingAdapter);
	}

	protected void refreshThirdTab() {
		refreshAdapter(this.categoryAdapter);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The tracker is set before super.onCreate so it exists for anything that runs inside it. The
	 * title button is configured after, once the base class has run.
	 */
	public void onCreate(Bundle savedInstanceState) {
		GoMainActivity.refreshBadge(this);
		GoMarketTopActivity.tracker = PageTracker.getInstance(this);
		super.onCreate(savedInstanceState);
		ActionBarButton actionBarButton1 = getTitleButton(0);
		actionBarButton1.setActive(true);
		actionBarButton1.setTitle(getAppResources().getString(
				R.string.title_featured_one));
		actionBarButton1.setIcon(getAppResources()
				.getDrawable(2130837520));
	}

	/**
	 * Back returns false on both down and up, so this activity never consumes it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(
				keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(
				keyCode, event);
	}

	/**
	 * Repeats the onCreate setup for the reused activity.
	 */
	protected void onNewIntent(Intent intent) {
		GoMainActivity.refreshBadge(this);
		GoMarketTopActivity.tracker = PageTracker.getInstance(this);
		super.onNewIntent(intent);
		ActionBarButton actionBarButton1 = getTitleButton(0);
		actionBarButton1.setActive(true);
		actionBarButton1.setTitle(getAppResources().getString(
				R.string.title_featured_one));
		actionBarButton1.setIcon(getAppResources()
				.getDrawable(2130837520));
	}

	/**
	 * Null checks are needed because adapters exist only for tabs whose view was built; they are
	 * paused before the base class pauses.
	 */
	protected void onPause() {
		if (this.featuredAdapter != null) {
			this.featuredAdapter.pause();
		}

		if (this.rankingAdapter != null) {
			this.rankingAdapter.pause();
		}

		if (this.categoryAdapter != null) {
			this.categoryAdapter.pause();
		}

		super.onPause();
	}

	/**
	 * Adapters resume after the base class, matching the reverse order used in onPause.
	 */
	protected void onResume() {
		GoMainActivity.refreshBadge(this);
		super.onResume();

		if (this.featuredAdapter != null) {
			this.featuredAdapter.resume();
		}

		if (this.rankingAdapter != null) {
			this.rankingAdapter.resume();
		}

		if (this.categoryAdapter != null) {
			this.categoryAdapter.resume();
		}
	}

	protected CharSequence getFirstTabTitle() {
		return loadText(R.string.tab_top_bar_left_title);
	}

	protected CharSequence getSecondTabTitle() {
		return loadText(R.string.tab_top_bar_mid_title);
	}

	protected CharSequence getThirdTabTitle() {
		return loadText(R.string.tab_top_bar_rit_title);
	}

	public int getFirstTabLogId() {
		return 3211264;
	}

	public int getSecondTabLogId() {
		return 3276800;
	}

	public int getThirdTabLogId() {
		return 3342336;
	}

	public int getFirstTabSecondaryLogId() {
		return 3211269;
	}

	public int getSecondTabSecondaryLogId() {
		return 3276805;
	}
}
