/*
 * Hosts a two-tab activity list, "热门活动" and "游戏预约", with one ActionListPage per tab, created in
 * the constructor and indexed by HOT_ACTIVITY (0) and GAME_RESERVE (1). The pager callbacks are
 * routed to those pages: loadPage fetches a tab's data, and createLoadedView asks the same page
 * for its view. Resume and destroy events are forwarded to both pages, and the back key goes only
 * to the selected one. selectTabIndex follows onPageSelected so that onBackKeyPressed knows which
 * page to ask.
 */
package com.priravan.market.ui;

import android.view.View;

/**
 * 活动页面管理类
 */
public class ActionListDynamicGroup extends DynamicPageGroup {
	private long mAppId;
	private String mPkgName;
	private int mActionType;
	private int mRequestTagList = 0;
	private ActionListPage[] mActionListPages;
	private String mPath;

	public ActionListDynamicGroup(ActionListWithTabActivity activity, boolean supportStatistics, String pkgName, long appId, int actionType, int requestTagList, String path, int tabIndex) {
		// The flag passed up is false only for actionType 1 with tabIndex 0. For example,
		// actionType 0 with either tab, or actionType 1 with tab 1, passes true.
		super(activity, supportStatistics, (actionType != GAME_RESERVE || tabIndex != HOT_ACTIVITY));
		mPkgName = pkgName;
		mAppId = appId;
		mActionType = actionType;
		mRequestTagList = requestTagList;
		mPath = path;
		// The array is sized from the tab names, so the two fixed slots filled below are its only
		// entries.
		mActionListPages = new ActionListPage[getTabNames().length];
		mActionListPages[HOT_ACTIVITY] = new ActionListPage(activity, mActionType);
		mActionListPages[GAME_RESERVE] = new ActionListPage(activity, mActionType);
	}

	/**
	 * Holds -1 until a page is selected; while it is -1, onBackKeyPressed matches no tab and
	 * returns false.
	 */
	protected int selectTabIndex = -1;
	/**
	 * Nothing here assigns it, so while it holds -1, onPageTabInited selects no page.
	 */
	protected int getLaunchTabIndex = -1;

	public static final int HOT_ACTIVITY = 0;
	public static final int GAME_RESERVE = 1;
	private static String[] sTabNames = { "热门活动", "游戏预约" };

	public int getSelectTabIndex() {
		return selectTabIndex;
	}

	public int getLaunchTabIndex() {
		return getLaunchTabIndex;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		selectTabIndex = position;
	}

	@Override
	public void onPageRefresh(int tabIndex) {
	}

	@Override
	public int getPageCount() {
		return getTabNames().length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTabNames()[position];
	}

	public String[] getTabNames() {
		return sTabNames;
	}

	@Override
	public boolean loadPage(int position, View pageView) {
		// Positions past the array end return false, and any value other than 0 or 1 also ends at
		// the final false.
		if (pageView == null || mActionListPages == null || mActionListPages.length - 1 < position) {
			return false;
		}
		if (position == HOT_ACTIVITY) {
			return mActionListPages[HOT_ACTIVITY].loadData(mRequestTagList, HOT_ACTIVITY);
		} else if (position == GAME_RESERVE) {
			return mActionListPages[GAME_RESERVE].loadData(mRequestTagList, GAME_RESERVE);
		}
		return false;
	}

	@Override
	protected void onPageTabInited() {
		if (getLaunchTabIndex() == HOT_ACTIVITY) {
			selectPage(HOT_ACTIVITY, false);
		} else if (getLaunchTabIndex() == GAME_RESERVE) {
			selectPage(GAME_RESERVE, false);
		}
	}

	@Override
	public View createLoadedView(int position) {
		if (mActionListPages == null || mActionListPages.length - 1 < position) {
			return null;
		}
		// getView rebuilds the page's layout on every call, so each call returns a new view built
		// from that page's last loaded data.
		return mActionListPages[position].getView();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Both pages are refreshed, not only the visible one, so a hidden tab's adapter is
		// refreshed as well.
		if (mActionListPages != null && mActionListPages.length > 0) {
			for (int i = 0; i < mActionListPages.length; i++) {
				if (mActionListPages[i] != null) {
					mActionListPages[i].refreshAdapterViewSafe();
				}
			}
		}
	};

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mActionListPages != null && mActionListPages.length > 0) {
			for (int i = 0; i < mActionListPages.length; i++) {
				if (mActionListPages[i] != null) {
					mActionListPages[i].onDestory();
				}
			}
		}
	}

	@Override
	public void currentTabClicked(int position) {
		
	}

	@Override
	public long getOpNode(int position) {
		if (position == HOT_ACTIVITY) {
			return 1441796;
		} else if (position == GAME_RESERVE) {
			return 1441797;
		}
		return 0;
	}

	//活动列表页面
	@Override
	public long getRootUiNode() {
		return 1441792;
	}
	
	@Override
	public long getUiNode(int position) {
		return 1441792;
	}

	public boolean onBackKeyPressed() {
		// Only the selected tab's page is asked. It returns true when it collapsed its expanded
		// tag panel; false means the key was not consumed here.
		if (mActionListPages != null && mActionListPages.length >= getTabNames().length) {
			if (getSelectTabIndex() == HOT_ACTIVITY) {
				if (mActionListPages[HOT_ACTIVITY] != null && mActionListPages[HOT_ACTIVITY].onBackKeyPressed()) {
					return true;
				}
			} else if (mActionListPages[GAME_RESERVE] != null && getSelectTabIndex() == GAME_RESERVE) {
				if (mActionListPages[GAME_RESERVE].onBackKeyPressed()) {
					return true;
				}
			}
		}
		return false;
	}
}
