/*
 * Shows a user's prize records as up to three tabbed list pages. loadPageData calls initTabData,
 * which requests prize data into userPrizeData; on code 200, initData splits the items into lists
 * and builds mTabInfoList with the tab titles. getPageCount, hasContent and createLoadedView then
 * read mTabInfoList and mPrizeDataLists, so data must load before any page is created. getType
 * chooses the layout: type 0 shows only the prize tab with the tab bar hidden, while other types
 * show gift and code tabs plus an optional prize tab.
 */
package com.priravan.market.ui;

import android.view.View;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.MyPrizeDataInfo;
import com.priravan.market.model.UserPrizeData;
import com.priravan.market.net.protocol.GetNumBoxProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.MyPrizeListAdapter;
import com.priravan.market.ui.widget.EditListView;

import java.util.ArrayList;

public class NumBoxDynamicGroup extends DynamicPageGroup {

	/**
	 * Title order is gift, code, prize; initData picks titles by these indexes.
	 */
	private static int[] sTabName = { R.string.tab_num_box_gift,
			R.string.tab_num_box_code, R.string.tab_num_box_prize };

	private ArrayList<String> mTabInfoList = new ArrayList<String>();
	/**
	 * Slot i holds the items for page i; any slot initData does not fill stays null, and
	 * hasContent treats null as no content.
	 */
	private ArrayList<MyPrizeDataInfo>[] mPrizeDataLists = new ArrayList[3];
	private EditListView[] mPrizeListViews = new EditListView[3];
	private MyPrizeListAdapter[] mPrizeListAdapters = new MyPrizeListAdapter[3];

	/**
	 * Starts at -1 so that the first onTabSelected call, for any position, counts as a change.
	 */
	protected int mCurrentIndex = -1;
	private int code;
	private UserPrizeData userPrizeData;

	public NumBoxDynamicGroup(NumBoxActivity activity, boolean needTitleBar) {
		super(activity, needTitleBar);
	}

	@Override
	public int getPageCount() {
		// Capped at 3 because every per-page array has three slots; an empty title list gives 0
		// pages.
		if (mTabInfoList != null && mTabInfoList.size() > 0)
			return Math.min(mTabInfoList.size(), 3);
		else
			return 0;
	}

	@Override
	public CharSequence getPageTitle(int index) {
		if (getTabInfo(index) != null)
			return getTabInfo(index);
		return null;
	}

	@Override
	public void onPageRefresh(int index) {
	}

	/**
	 * With no stored user name, returns false before any request, and mTabInfoList stays unfilled.
	 * Code 200 builds the tabs and returns true. Any other code returns false when the network is
	 * disabled, otherwise true unless isServerError(code), and in that case no tab data is built.
	 */
	private boolean initTabData() {
		// A fresh object on each load, so results from an earlier request are not reused.
		userPrizeData = new UserPrizeData();

		if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
			return false;
		}

		GetNumBoxProtocol protocol = new GetNumBoxProtocol(getActivity());
		protocol.setPath(PathAnalysis.getPath());
		code = protocol.setInput().setOutput(userPrizeData).request();

		if (200 == code) {
			initData();
			return true;
		} else if (MarketApplication.isNetworkDisabled()) {
			return false;
		} else {
			return !JSONProtocol.isServerError(code);
		}
	}

	private void initData() {
		ArrayList<MyPrizeDataInfo> prizeList1 = new ArrayList<MyPrizeDataInfo>(
				20);
		ArrayList<MyPrizeDataInfo> prizeList2 = new ArrayList<MyPrizeDataInfo>(
				20);
		ArrayList<MyPrizeDataInfo> prizeList3 = new ArrayList<MyPrizeDataInfo>(
				20);

		if (userPrizeData != null && userPrizeData.getItems() != null) {
			for (MyPrizeDataInfo prizeInfo : userPrizeData.getItems()) {
				// 获取数据来源1 表示预刮奖 2 表示刮奖7 表示兑换 只考虑 7 和 2或1
				int fromType = prizeInfo.getPrFrom();

				// Sorting example: prFrom 2 with prType 1 goes to prizeList3 (prize tab); prFrom 1
				// with prType 2 goes to prizeList2 (gift tab); prFrom 7 goes to prizeList1 (code
				// tab); any other prFrom also goes to prizeList2.
				if (fromType == 1 || fromType == 2) {
					if (prizeInfo.getPrType() == 2)
						prizeList2.add(prizeInfo);
					else
						prizeList3.add(prizeInfo);// 中奖
				} else if (fromType == 7) // 是兑换码
					prizeList1.add(prizeInfo);
				else
					prizeList2.add(prizeInfo);

			}
		}

		// Replaced rather than appended to, so the page count reflects only this load.
		mTabInfoList = new ArrayList<String>();
		// 区分tab是大方格 还是每天抽奖
		if (getType() == 0) {
			// Type 0 shows only the prize list on page 0, so the page count is 1.
			mPrizeDataLists[0] = prizeList3;
			mTabInfoList.add(getActivity().getThemeString(sTabName[2]));
			hideTab(true);
		} else {
			mPrizeDataLists[0] = prizeList2;
			mPrizeDataLists[1] = prizeList1;
			mTabInfoList.add(getActivity().getThemeString(sTabName[0]));
			mTabInfoList.add(getActivity().getThemeString(sTabName[1]));

			// A third tab is added only when this preference is on and there is at least one
			// prize; otherwise there are two pages and slot 2 is left as it was.
			if (DataPref.getInstance(getActivity()).goldMallForDuiBa()
					&& prizeList3.size() > 0) {
				mPrizeDataLists[2] = prizeList3;
				mTabInfoList.add(getActivity().getThemeString(sTabName[2]));
			}
		}

	}

	@Override
	public boolean loadPage(int pageIndex, View view) {
		// Records the index even when it is out of range; the result only says whether the index
		// is a valid page.
		mCurrentIndex = pageIndex;
		return ((pageIndex >= 0) && (pageIndex < getPageCount()));
	}

	@Override
	public View createLoadedView(int pageIndex) {
		if ((!hasTabData()) || pageIndex < 0 || pageIndex >= getPageCount()
				|| mTabInfoList == null) {
			return null;
		}

		// The tab bar is hidden when there is a single title, as in type 0.
		if (mTabInfoList.size() == 1) {
			hideTab(true);
		} else {
			hideTab(false);
		}

		// Builds a new list and adapter on each call and replaces the slot; currentTabClicked
		// reads these slots later.
		mPrizeListViews[pageIndex] = new EditListView(mActivity);
		mPrizeListAdapters[pageIndex] = new MyPrizeListAdapter(getActivity(),
				mPrizeDataLists[pageIndex], mPrizeListViews[pageIndex],
				"", 0);
		mPrizeListViews[pageIndex].setAdapter(mPrizeListAdapters[pageIndex]);
		mPrizeListAdapters[pageIndex].setToEndEnabled(true);
		return mPrizeListViews[pageIndex];
	}

	@Override
	public View createNoContentView(int pageIndex) {
		return super.createNoContentView(pageIndex);
	}

	@Override
	public boolean hasContent(int position) // 设置对应的tab应该读取的数据
	{
		// position must be 0 to 2, the array bounds; a null or empty list reports no content.
		return !(mPrizeDataLists[position] == null || mPrizeDataLists[position]
				.size() == 0);
	}

	private String getTabInfo(int index) {
		// Returns null for indexes past the last title, and getPageTitle passes that null on.
		if (mTabInfoList == null || index >= mTabInfoList.size()) {
			return null;
		}
		return mTabInfoList.get(index);
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	public interface onOverTitleVisibleListener {
		void onVisible(boolean visibility);
	}

	/**
	 * Returns null here, so onPageTabInited skips the timeout notice.
	 */
	public onOverTitleVisibleListener getTitleVisibleListener() {
		return null;
	}

	@Override
	public void onPageDocked(int pageIndex, boolean loaded) {
		setLaunchedParams(pageIndex);
		super.onPageDocked(pageIndex, loaded);
	}

	/**
	 * Position 0 returns 0 under type 0, the same as unknown positions; other positions return
	 * fixed constants.
	 */
	@Override
	public long getOpNode(int position) {
		switch (position) {
		case 0:
			if (getType() == 0) {
				return 0;
			} else {
				return 54525953L;
			}
		case 1:
			return 54525954L;
		case 2:
			return 54525955L;
		default:
			return 0;
		}
	}

	@Override
	public long getUiNode(int position) {
		switch (position) {
		case 0:
			if (getType() == 0) {
				return 0;
			} else {
				return 54591488L;
			}
		case 1:
			return 54657024L;
		case 2:
			return 54722560L;
		default:
			return 0;
		}
	}

	@Override
	public long getRootUiNode() {
		// The root node depends only on getType.
		return getType() == 0 ? 39190528L
				: 54525952L;
	}

	@Override
	public void currentTabClicked(int index) {
		LogUtils.e("index = " + index);
		// A list view exists only after createLoadedView ran for that index, hence the null and
		// bounds checks; a click scrolls the list to the top.
		if (index < mPrizeListViews.length && index >= 0
				&& mPrizeListViews[index] != null) {
			mPrizeListViews[index].setSelection(0);
		}
	}

	@Override
	protected boolean hasTabData() {
		return mTabInfoList != null && mTabInfoList.size() > 0;
	}

	@Override
	protected void onPageTabInited() {
		setLandscapeStyle(getActivity().isLandscape());
		if (getTitleVisibleListener() != null && userPrizeData != null)
			getTitleVisibleListener().onVisible(
					userPrizeData.isHasTimeoutData());
		// Type 0 keeps the default page; other types select getInitPageTab().
		if (getType() != 0) {
			if (getInitPageTab() == 2 && mPrizeDataLists.length < 3) {
				selectPage(2, false);
			} else {
				selectPage(getInitPageTab(), false);
			}
		}
	}

	public int getInitPageTab() {
		return 0;
	}

	@Override
	public void onTabSelected(int position) {

		// Reports only real tab changes, and only for type 1. mCurrentIndex is set first because
		// the runnable reads it; the value posted is 1-based, so position 1 sends 2.
		if (mCurrentIndex != position) {
			if (getType() == 1) {
				mCurrentIndex = position;
				UnimportantTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						JSONProtocol post = new PostOnlineAnalysisProtocol(
								getActivity())
								.setInput("BK_NUM_BOX_TAB",
										mCurrentIndex + 1);
						int code = post.request();
						LogUtils.e("BK_NUM_BOX_TAB" + "-----"
								+ (mCurrentIndex + 1) + "-----" + code);
					}
				});
			}
		}
		// Updated for all types and for repeated clicks alike.
		mCurrentIndex = position;
		super.onTabSelected(position);
	}

	@Override
	protected boolean loadPageData() {
		LogUtils.e("loadPageData()");
		// Skips loading when the activity is gone; any exception from the request or parsing
		// becomes false.
		if (getActivity() == null || getActivity().isFinishing()) {
			return false;
		}
		try {
			return initTabData();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns 0 here, so this class runs in the single prize-tab mode unless a subclass changes
	 * it.
	 */
	public int getType() {
		return 0;
	}
}
