/*
 * Builds a three-tab shortcut page: "my games" (recently played or installed games above a grid of
 * recommended games), a gift center list, and an activity list. For each tab, loadPage fills a
 * shared field from a network protocol. createLoadedView then builds that tab's view around the
 * field. Cache-refresh listeners later push newer server data into the adapters. A
 * RecentGameManage observer keeps the my-game grid in step with what is installed. loadPage and
 * the icon loader use rGameManage and packageManager, and both are set only in addActionBarMenu,
 * so that call must come first.
 */
package com.priravan.market.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.NoContentImgManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerGameInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.net.protocol.ActionListProtocol;
import com.priravan.market.net.protocol.DeskTopRecommandGameListProtocol;
import com.priravan.market.net.protocol.GiftCenterProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.market.ui.adapter.ActionInfoListAdapter;
import com.priravan.market.ui.adapter.GiftCenterAdapter;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.ShortCutRecommendHolder;
import com.priravan.market.ui.holder.SmallIconHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page group for the shortcut screen. Tab indexes 0 to 2 select the loader, view builder, content
 * check and node ids. It listens to its own back icon and "more games" views, and acts as the
 * recent-game observer.
 */
public class ShortCutPageGroup extends PageGroup implements View.OnClickListener,
		com.priravan.market.control.RecentGameManage.RecentGameDistinguishObserver {

	/**
	 * Category passed to the gift list cache listener and the gift adapter. The recommendation
	 * category next to it has no use in this class.
	 */
	public static final int CATEGORY_ID_CENTER = 10;
	public static final int CATEGORY_ID_RCMD = 11;
	/**
	 * Number of recommended games requested from the desktop recommendation protocol, both from
	 * the cache and from the network.
	 */
	private static final int COUNT_RECOMMEND = 40;
	/**
	 * Also caps GameInfoAdapter.getItemCount. For example, 40 apps plus 2 banners gives 42, which
	 * is cut to 20 grid cells.
	 */
	public static final int COUNT_MY_GAME_RECOMMEND_SHOW = 20;
	public static final int COUNT_MY_GIFT_RECOMMEND_SHOW = 20;

	private static final int GRIDVIEW_COLUM_COUNT = 4;
	/**
	 * Hand-set view ids. RelativeLayout rules use them to place siblings, and onClick uses them to
	 * tell the clicked view apart. ID_GAME_MORE is given to both "more games" views, so either one
	 * reaches the same onClick case.
	 */
	private static final int ID_TAB_BAR_WRAPPER = 292;
	private static final int ID_TAB_BAR_LEFT_IMG = 291;

	private static final int ID_GAME_MY_GAME = 65537;
	private static final int ID_GAME_RECOMMEND_HEADER = 65538;
	private static final int ID_GAME_SPLITOR = 65539;
	private static final int ID_GIFT_MY_GIFT = 131073;

	private static final int ID_GAME_RECOMMEND = 65540;
	private static final int ID_GAME_MORE = 65541;

	/**
	 * Order of these titles must match the TAB_* indexes below, since getPageTitle indexes this
	 * array and getPageCount returns its length.
	 */
	private static final int[] sTabName = { R.string.short_cut_tab_my_game,
			R.string.short_cut_tab_gift_center,
			R.string.short_cut_tab_anzhi_action };

	private static final int TAB_MY_GAME = 0;
	private static final int TAB_GIFT_CENTER = 1;
	private static final int TAB_ANZHI_ACTION = 2;

	/**
	 * Set in addActionBarMenu. RecentGameHolder reads it on a loader thread to get installed-app
	 * icons.
	 */
	private PackageManager packageManager;

	private GridView mRecentGameGridView;
	private TextView mTxtRecentGameNone;
	private MarketListView mGiftList;
	private GiftCenterAdapter mGiftAdapter;

	/**
	 * Package names of local games, built in loadPage for the gift tab. They are sent to the gift
	 * protocol and handed to the gift adapter.
	 */
	private List<String> mLocalGameInfos;
	private List<GiftInfo> mCenterGifts;
	private MarketListView mActionLst;
	private ActionInfoListAdapter mAdapterAction;

	private GameInfoAdapter mRecentGameAdapter;

	private GameInfoAdapter mRecentGameRecAdapter;
	private RelativeLayout mGiftRoot;

	/**
	 * Recent games shown in the my-game grid. The grid's click listener reads this field by
	 * position. The field's reference can be replaced by onRecentGameDistinguishOver, so it and
	 * the adapter's copy are always updated together.
	 */
	private List<RecentGameInfo> gameInfos;
	private List<AppInfo> recommendInfo;
	private List<BannerGameInfo> recommendBannerInfo;

	private RecentGameManage rGameManage;
	/**
	 * True once the cached recommendation list parsed in isSynLoadPage. loadPage then refreshes
	 * from the network in the background instead of blocking.
	 */
	private boolean isSynload;
	private List<ActionInfo> mActionData = new ArrayList<ActionInfo>(20);
	private ImageView noContentImgNoRecommend = null;
	private boolean isHasMore = true;

	/**
	 * Decided once, at construction. When it is false, launching a non-H5 game writes the play
	 * timestamp directly before starting it.
	 */
	private boolean canGetProcess = true;

	/**
	 * Registers as the recent-game observer at once; onActivityDestroy undoes this. Then it probes
	 * the running-process list. A null list or a list with at most one entry clears canGetProcess.
	 */
	public ShortCutPageGroup(MarketBaseActivity activity, boolean keepActivity) {
		super(activity, keepActivity);
		recommendInfo = new ArrayList<AppInfo>();
		recommendBannerInfo = new ArrayList<BannerGameInfo>();
		gameInfos = new ArrayList<RecentGameInfo>();
		isSynload = false;
		RecentGameManage.getInstance(getActivity())
				.regsiterRecentGameDistinguishObserver(this);
		
		ActivityManager am  = ( ActivityManager )mActivity.getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		if(lists == null || lists.size() <= 1){
			canGetProcess=false;
		}else{
			canGetProcess=true;
		}
	}

	@Override
	protected void addActionBarMenu() {
		// Both fields are needed by loadPage and the icon holders, so this has to run before any
		// page loads.
		packageManager = getActivity().getPackageManager();
		rGameManage = RecentGameManage.getInstance(getActivity());
	}

	/** 返回当前页面的数量 */
	public int getPageCount() {
		return sTabName.length;
	}

	/** 布局初始化 */
	@Override
	protected void onLayoutView() {

		// 0.0 设置左上方 app 图标，和返回可以返回市场应用
		RelativeLayout mTabBoard = new RelativeLayout(getActivity());
		mTabBoard.setId(ID_TAB_BAR_WRAPPER);

		// The same 42dp value is used as the header bar's height, not as a margin.
		int lLeftMargin = getActivity().dip2px(42f);

		RelativeLayout.LayoutParams tabBoardParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, lLeftMargin);

		tabBoardParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		addView(mTabBoard, tabBoardParams);

		// 0.1 设置市场应用返回布局，添加返回市场应用事件。
		RelativeLayout lReturnLayout = new RelativeLayout(getActivity());
		lReturnLayout.setId(ID_TAB_BAR_LEFT_IMG);

		lReturnLayout.setOnClickListener(this);

		// 0.2 设置图标的左右间距，以及上下间距
		int padding = getActivity().dip2px(8);

		lReturnLayout.setPadding(getActivity().dip2px(4), padding, getActivity()
				.dip2px(12), padding);

		// 0.3 添加中间的软件图标。
		ImageView mReturnIconImg = new ImageView(getActivity());
		mReturnIconImg.setImageDrawable(getActivity().getThemeDrawable(
				R.drawable.ic_launcher));

		int mIconSize = getActivity().dip2px(40f);

		lReturnLayout.addView(mReturnIconImg, new RelativeLayout.LayoutParams(mIconSize,
				mIconSize));

		// 0.2 设置软件图标的显示时的位置 --在左边
		RelativeLayout.LayoutParams returnIconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		returnIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		returnIconParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mTabBoard.addView(lReturnLayout, returnIconParams);

		// 1. 添加顶部的分割线
		View mSpilt = new View(getActivity());
		mSpilt.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.divider));

		RelativeLayout.LayoutParams spiltParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, getActivity().dip2px(1));

		// 设置顶部的分割线显示的位置，
		spiltParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTabBoard.addView(mSpilt, spiltParams);

		// 2. 设置Page条的属性
		View mTabView = getTabBar();

		mTabView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams tabSelectorParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// Places the tab strip to the right of the icon layout, which is why the icon layout needs
		// its id set before layout.
		tabSelectorParams.addRule(RelativeLayout.RIGHT_OF, ID_TAB_BAR_LEFT_IMG);

		mTabBoard.addView(mTabView, tabSelectorParams);

		// 3. 设置 TabCoutainer的属性
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		pagerParams.addRule(RelativeLayout.BELOW, ID_TAB_BAR_WRAPPER);

		View pager = getViewPager();

		pager.setBackgroundColor(Color.TRANSPARENT);
		pager.setFocusableInTouchMode(true);
		addView(pager, pagerParams);
	}

	public CharSequence getPageTitle(int index) {
		// Only valid for 0 to 2. Other indexes overrun sTabName.
		return getActivity().getThemeString(sTabName[index]);
	}

	@Override
	public boolean isSynLoadPage(int position) {
		if (position == TAB_MY_GAME) {
			isSynload = false;
			DeskTopRecommandGameListProtocol protocol = new DeskTopRecommandGameListProtocol(
					getActivity());
			protocol.setInput(0, COUNT_RECOMMEND).setOutput(recommendInfo,
					recommendBannerInfo);
			JSONCacheFile jsonCacheFile = new JSONCacheFile(getActivity(),
					"DESKTOP_RECOMMEND_GAME_LIST_v311");
			// Clears before parsing so stale entries from an earlier call do not mix with the
			// cached list.
			recommendInfo.clear();
			int parseResult = protocol.parse(jsonCacheFile.load());
			if (parseResult == 200 && recommendInfo.size() >= 0) {
				isSynload = true;
				return true;
			}
		}
		return super.isSynLoadPage(position);
	}

	/**
	 * Loads data for one tab and returns whether a view should be built. A server error code gives
	 * false. Any other non-200 response still gives true, and the tab then shows whatever cache or
	 * empty data the output lists hold.
	 */
	public boolean loadPage(int index, View view) {
		switch (index) {
		case TAB_MY_GAME:
			// Copies the manager's sorted list into the existing gameInfos list, rather than
			// replacing it, so references already held to the field stay valid.
			List<RecentGameInfo> list = rGameManage.findAllRecentGameInfosSortByTypeAndTime();
			gameInfos.clear();
			gameInfos.addAll(list);
			
			if (isSynload) {
				// With cached recommendations already shown, the network request runs on
				// CommonTaskExecutor. If it returns nothing, the cached recommendInfo is used
				// instead. The adapter's setData posts the change to the UI thread.
				rGameManage.updateLocalRecentGame(false);
				CommonTaskExecutor.execute(new Runnable() {

					@Override
					public void run() {
						List<AppInfo> getMyGameRecommendInfos = getMyGameRecommendInfos();
						if (getMyGameRecommendInfos.size() == 0) {
							getMyGameRecommendInfos.addAll(0, recommendInfo);
						}
						if (mRecentGameRecAdapter != null) {
							mRecentGameRecAdapter.setData(
									getMyGameRecommendInfos, recommendBannerInfo);
						}
					}
				});

			} else {
				// No cache hit: this path asks the manager to update local recent games, passing
				// true when the list is empty. It then fetches recommendations inline and appends
				// them to recommendInfo.
				rGameManage.updateLocalRecentGame(gameInfos.size() <= 0);
				recommendInfo.addAll(getMyGameRecommendInfos());
			}
			return true;
		case TAB_GIFT_CENTER:
			// The gift request carries the package names of all recent games, in whatever order
			// findAllRecentGameInfo returns. It asks for the first 20 gifts.
			List<RecentGameInfo> localGames = new ArrayList<RecentGameInfo>(
					rGameManage.findAllRecentGameInfo());

			// A fresh list is made on every load. The gift adapter is built from this reference
			// later in getGiftCenterView, so a reload after the view exists does not reach that
			// adapter.
			mCenterGifts = new ArrayList<GiftInfo>();
			mLocalGameInfos = new ArrayList<String>(localGames.size());
			for (int i = 0; i < localGames.size(); i++) {
				mLocalGameInfos.add(localGames.get(i).getPackageName());
			}
			GiftCenterProtocol giftCenterProtocol = new GiftCenterProtocol(
					getActivity());

			giftCenterProtocol
					.setOnCacheRefreshListener(new GiftListCacheListener(CATEGORY_ID_CENTER));

			giftCenterProtocol.setPath(getPath());
			int response = giftCenterProtocol
					.setInput(mLocalGameInfos, 0, COUNT_MY_GIFT_RECOMMEND_SHOW)
					.setOutput(mCenterGifts).request();
			if (200 == response) {
				// Only a successful response updates isHasMore. getGiftCenterView passes it to the
				// adapter's constructor.
				isHasMore = giftCenterProtocol.isHasMore();
				return true;
			}
			return !JSONProtocol.isServerError(response);
		case TAB_ANZHI_ACTION:
			ActionCacheListener actionCacheListener = new ActionCacheListener();
			ActionListProtocol actionProtocl = new ActionListProtocol(mActivity);

			actionProtocl.setOnCacheRefreshListener(actionCacheListener);
			actionProtocl.setPath(getPath());
			// Fills mActionData, the same list object the action adapter was or will be built
			// with, asking for the first 20 entries.
			int result = actionProtocl.setInput(0,
					COUNT_MY_GAME_RECOMMEND_SHOW).setOutput(mActionData)
					.request();

			if (200 == result) {
				return true;
			}

			return !JSONProtocol.isServerError(result);
		}
		return false;
	}

	/**
	 * Blocking network fetch of recommended games. It runs on whichever thread calls it. As a side
	 * effect it replaces the recommendBannerInfo field with the freshly received banners. Only the
	 * app list is returned; any result code from request is ignored.
	 */
	private List<AppInfo> getMyGameRecommendInfos() {
		ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
		ArrayList<BannerGameInfo> bannerInfoList = new ArrayList<BannerGameInfo>();

		DeskTopRecommandGameListProtocol recommandGamesProtocol = new DeskTopRecommandGameListProtocol(
				getActivity());
		recommandGamesProtocol
				.setOnCacheRefreshListener(new RecommendGameCacheListener());

		recommandGamesProtocol.setPath(getPath());
		recommandGamesProtocol.setInput(0, COUNT_RECOMMEND).setOutput(
				appInfoList, bannerInfoList).request();
		recommendBannerInfo = bannerInfoList;
		return appInfoList;
	}

	class RecommendGameCacheListener implements JSONProtocol.OnCacheRefreshListener {

		@Override
		public void onCacheRefreshed(int code, Object... out) {
			if (out == null) {
				return;
			}

			if (out.length >= 2 && mRecentGameRecAdapter != null) {
				mRecentGameRecAdapter.setData((List<AppInfo>) out[0],
						(List<BannerGameInfo>) out[1]);
			}

			if (out.length >= 1 && mRecentGameRecAdapter != null) {
				mRecentGameRecAdapter.setData((List<AppInfo>) out[0]);
			}
		}

		@Override
		public void onCacheExpired() {
		}

	}

	public class GiftListCacheListener implements JSONProtocol.OnCacheRefreshListener {

		private int mCacetoryId;

		public GiftListCacheListener(int categoryId) {
			mCacetoryId = categoryId;
		}

		@Override
		public void onCacheRefreshed(int code, Object... out) {
			LogUtils.d("[onCacheRefreshed] with GiftList");
			if (out == null || out.length < 1) {
				return;
			}

			List<GiftInfo> gifts = (List<GiftInfo>) out[0];
			if (gifts == null) {
				return;
			}

			if (mGiftAdapter != null) {
				mGiftAdapter.setData(gifts);
			}
		}

		public void onCacheExpired() {
		}
	}

	class ActionCacheListener implements JSONProtocol.OnCacheRefreshListener {

		/**
		 * Replaces the action adapter's data with the refreshed first output entry. Callbacks that
		 * arrive before the action tab view is built are dropped.
		 */
		public void onCacheRefreshed(int code, Object... out) {
			if (out == null) {
				return;
			}
			if (out.length >= 1 && mAdapterAction != null) {
				mAdapterAction.setData((List<ActionInfo>) out[0]);
			}
		}

		public void onCacheExpired() {
		}
	}

	/**
	 * Builds the view for a tab from the data loadPage prepared. It returns null for an unknown
	 * index or when the activity is gone.
	 */
	public View createLoadedView(int index) {
		if (getActivity() == null) {
			return null;
		}
		switch (index) {
		case TAB_MY_GAME:
			// My-game tab layout inside a ScrollView. From top to bottom: the empty text and
			// my-game grid, a 2px divider, the recommendation header, the recommendation grid, and
			// a hidden "more games" text. Each piece is placed with a BELOW rule on the previous
			// piece's id.
			ScrollView scrollView = new ScrollView(getActivity());
			scrollView.setVerticalScrollBarEnabled(false);

			RelativeLayout recentWraper = new RelativeLayout(getActivity());
			scrollView.addView(recentWraper, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			RelativeLayout grabageWraper = new RelativeLayout(getActivity());
			grabageWraper.setId(ID_GAME_MY_GAME);
			mTxtRecentGameNone = new TextView(getActivity());
			// Visibility here reflects gameInfos at build time. Later changes go through
			// onRecentGameDistinguishOver.
			if (gameInfos.size() < 1) {
				mTxtRecentGameNone.setVisibility(View.VISIBLE);
			} else {
				mTxtRecentGameNone.setVisibility(View.GONE);
			}
			mTxtRecentGameNone.setText(getActivity().getString(
					R.string.short_cut_game_none));
			mTxtRecentGameNone.setSingleLine();
			mTxtRecentGameNone.setTextColor(getActivity().getColorRes(
					R.color.txt_none_game_app));
			mTxtRecentGameNone.setGravity(Gravity.CENTER);

			mTxtRecentGameNone.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
			RelativeLayout.LayoutParams blankViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 60dp top margin is reused as bottom padding, giving 60dp of space above and
			// below the empty-list message.
			blankViewParams.topMargin = getActivity().dip2px(60);
			mTxtRecentGameNone.setPadding(0, 0, 0, blankViewParams.topMargin);
			grabageWraper.addView(mTxtRecentGameNone, blankViewParams);

			mRecentGameGridView = new GridView(getActivity()) {
				@Override
				public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Measures with a large AT_MOST height, so the grid takes the height of all
					// its rows. That height is then written into its layout params, so the grid
					// does not scroll inside the outer ScrollView.
					super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0xffffff, View.MeasureSpec.AT_MOST));
					getLayoutParams().height = getMeasuredHeight();
				}
			};
			if (gameInfos.size() < 1) {
				mRecentGameGridView.setVisibility(View.GONE);
			} else {
				mRecentGameGridView.setVisibility(View.VISIBLE);
			}
			mRecentGameGridView.setSelector(getActivity().getResDrawable(
					R.drawable.nothing));
			mRecentGameGridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes move events before the grid handles them, so the grid itself never
					// drags. Down and up events still reach it, so item taps keep working.
					return MotionEvent.ACTION_MOVE == event.getAction();
				}
			});
			mRecentGameGridView.setColumnWidth(getActivity().dip2px(72));
			mRecentGameGridView.setHorizontalScrollBarEnabled(false);
			mRecentGameGridView.setVerticalScrollBarEnabled(false);
			mRecentGameGridView.setStretchMode(GridView.STRETCH_SPACING);
			mRecentGameGridView.setNumColumns(GRIDVIEW_COLUM_COUNT);
			mRecentGameGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position is checked against gameInfos, the list the adapter was
							// last given alongside it. This guards against a tap that lands while
							// the lists are being replaced.
							if (position < gameInfos.size() && getActivity() != null) {
								final RecentGameInfo info = gameInfos.get(position);
								if (info == null) {
									return;
								}
								AdsAnalyze.getInstance().clicked(info);
								if (info.isH5()) {
									MarketApplication mApplication = MarketApplication
											.getApplication();
									if (mApplication != null) {
										// An H5 game opens only when it has a launch-info string.
										// That string goes to CooperateQuickIconActivity. The play
										// time is updated afterwards on a low-priority executor.
										if (!StringUtils.isEmpty(info
												.getLaunchInfoStr())) {
											Intent intent = new Intent(
													Intent.ACTION_MAIN);
											intent.setClass(
													mApplication,
													CooperateQuickIconActivity.class);
											intent.putExtra(
													"KEY_ICON_LAUNCHINFO",
													info.getLaunchInfoStr());
											intent.putExtra("KEY_LAUNCH_FROM", 24);
											getActivity().startActivity(intent);
											UnimportantTaskExecutor
													.execute(new Runnable() {
														@Override
														public void run() {
															rGameManage
																	.updatePlaytime(
																			info.getPackageName(),
																			System.currentTimeMillis());
														}
													});
										}
									}
								} else {

									// When process listing was unavailable at construction, the
									// play time is recorded here on the UI thread, just before the
									// launch.
									if (!canGetProcess) {
										rGameManage.updatePlaytime(
												info.getPackageName(), System.currentTimeMillis()); // 写入时间戳
									}
									getActivity().startActivityForBackupLauncher(
											info.getPackageName(), info.getAid());
								}
							}
						}
					});
			int paddingSide = getActivity().dip2px(8);
			mRecentGameGridView.setPadding(paddingSide, 0, paddingSide, 0);
			// The adapter copies gameInfos into its own list at construction. Later updates must
			// go through setData.
			mRecentGameAdapter = new GameInfoAdapter(gameInfos, GameInfoAdapter.TYPE_MY_GAME);
			mRecentGameGridView.setAdapter(mRecentGameAdapter);
			RelativeLayout.LayoutParams myGameParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			grabageWraper.addView(mRecentGameGridView, myGameParams);

			recentWraper.addView(grabageWraper, myGameParams);

			View splitorView = new View(getActivity());
			splitorView.setId(ID_GAME_SPLITOR);
			splitorView.setBackgroundDrawable(mActivity
					.getThemeDrawable(R.drawable.divider));
			RelativeLayout.LayoutParams splitParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 2);
			splitParams.addRule(RelativeLayout.BELOW, ID_GAME_MY_GAME);
			recentWraper.addView(splitorView, splitParams);

			RelativeLayout g_header = new RelativeLayout(getActivity());
			g_header.setId(ID_GAME_RECOMMEND_HEADER);
			TextView title_txt = new TextView(getActivity());
			title_txt.setText("猜你喜欢");
			title_txt.setTextColor(getActivity().getColorRes(
					R.color.txt_your_loves));
			title_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
			RelativeLayout.LayoutParams banner_txtParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			banner_txtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			g_header.addView(title_txt, banner_txtParams);
			TextView txtMoreGame = new TextView(getActivity());
			txtMoreGame.setOnClickListener(this);
			txtMoreGame.setId(ID_GAME_MORE);
			txtMoreGame.setText("更多游戏");
			txtMoreGame.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
			txtMoreGame.setTextColor(getActivity().getThemeColor(
					R.color.general_rule_c_7));
			banner_txtParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			banner_txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			g_header.addView(txtMoreGame, banner_txtParams);
			RelativeLayout.LayoutParams g_headerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			g_headerParams.addRule(RelativeLayout.BELOW, ID_GAME_SPLITOR);
			// Chained assignment: left and right margins both get 11dp.
			g_headerParams.leftMargin = g_headerParams.rightMargin = getActivity()
					.dip2px(11);
			g_headerParams.topMargin = getActivity().dip2px(7);
			g_headerParams.bottomMargin = getActivity().dip2px(4);
			recentWraper.addView(g_header, g_headerParams);

			GridView gridView = new GridView(getActivity()) {
				@Override
				public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Same full-height measuring trick as the my-game grid, so all recommendation
					// rows show inside the ScrollView.
					super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0xffffff, View.MeasureSpec.AT_MOST));
					getLayoutParams().height = getMeasuredHeight();
				}
			};
			gridView.setId(ID_GAME_RECOMMEND);
			gridView.setSelector(getActivity().getResDrawable(
					R.drawable.nothing));
			gridView.setColumnWidth(getActivity().dip2px(72));
			gridView.setHorizontalScrollBarEnabled(false);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setStretchMode(GridView.STRETCH_SPACING);
			gridView.setNumColumns(GRIDVIEW_COLUM_COUNT);
			int padding = getActivity().dip2px(8);
			int bottom_padding = getActivity().dip2px(16);
			gridView.setPadding(padding, 0, padding, bottom_padding);
			// Built from recommendInfo and recommendBannerInfo as they stand now. Later network or
			// cache results reach it through setData.
			mRecentGameRecAdapter = new GameInfoAdapter(recommendInfo,
					recommendBannerInfo, GameInfoAdapter.TYPE_RECOMMENT_GAME);
			gridView.setAdapter(mRecentGameRecAdapter);
			RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			gridParams.addRule(RelativeLayout.BELOW,
					ID_GAME_RECOMMEND_HEADER);
			recentWraper.addView(gridView, gridParams);

			TextView txtMore = new TextView(getActivity());
			txtMore.setText("更多游戏");

			// Hidden by default. It shares ID_GAME_MORE with the header link, so a click would
			// also log action 2 and open the game tab.
			txtMore.setVisibility(View.GONE);

			txtMore.setOnClickListener(this);
			txtMore.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
			txtMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(R.dimen.text_size_17_pt));
			int moreGameHeight = getActivity().dip2px(12);
			txtMore.setId(ID_GAME_MORE);
			txtMore.setPadding(0, moreGameHeight, 0, moreGameHeight);
			txtMore.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams noContentTxtParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			noContentTxtParams.addRule(RelativeLayout.BELOW, ID_GAME_RECOMMEND);
			noContentTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			recentWraper.addView(txtMore, noContentTxtParams);
			return scrollView;
		case TAB_GIFT_CENTER:
			return getGiftCenterView();
		case TAB_ANZHI_ACTION:
			mActionLst = new MarketListView(mActivity);
			mActionLst.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_shape));

			// The adapter wraps mActionData directly, so the list that loadPage filled is shown
			// as-is.
			mAdapterAction = new ActionInfoListAdapter(mActivity,
					mActionData,
					mActionLst, PathAnalysis.getPath());
			mAdapterAction.setToEndEnabled(true);
			mActionLst.setAdapter(mAdapterAction);
			mActionLst.setFadingEdgeLength(0);

			return mActionLst;
		default:
			return null;
		}
	}

	/**
	 * Builds the gift list around mCenterGifts, so loadPage for the gift tab must have run first.
	 * The "more" callback logs analysis action 3 and opens GiftCategoryActivity with gift type 2.
	 * It also passes the gift-center tab index and a flag to return to the parent.
	 */
	private View getGiftCenterView() {

		mGiftList = new MarketListView(mActivity);
		mGiftList.setId(ID_GIFT_MY_GIFT);
		mGiftList.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.bg_list_shape));
		mGiftAdapter = new GiftCenterAdapter(getActivity(), mCenterGifts,
				mGiftList, getPath(), 2, CATEGORY_ID_CENTER, isHasMore) {

		};

		mGiftAdapter.setToEndEnabled(false);

		mGiftList.setAdapter(mGiftAdapter);
		mGiftAdapter.setOnMoreListener(new GiftCenterAdapter.onGiftMoreListener() {
			
			
			@Override
			public void onMore() {
				postAnalysisData(3);
				int type = 2;
				Intent intent = new Intent(getActivity(),
						GiftCategoryActivity.class);
				intent.putExtra("EXTRA_GIFT_TYPE", type);
				intent.putExtra("ENTER_GIFT_TYPE", TAB_GIFT_CENTER);
				intent.putExtra("EXTRA_BACK2PARENT", true);
				mActivity
						.startActivity(intent); 
			}
		});
		// Hands over the package-name list built in loadPage, the same one sent with the gift
		// request.
		mGiftAdapter.setLocalGameInfos(mLocalGameInfos);

		return mGiftList;
	}

	/**
	 * Returns the image of the most recently created no-content view, whatever page is asked for;
	 * it is null until createNoContentView has run.
	 */
	public ImageView findNoContentImg(int page) {
		return noContentImgNoRecommend;
	}

	@Override
	public View createNoContentView(int position) {
		View view = mActivity.inflate(R.layout.btn_no_content_layout);

		TextView btn = (TextView) view
				.findViewById(R.id.btn_no_content_refresh);
		TextView txt = (TextView) view.findViewById(R.id.txt_no_content);
		noContentImgNoRecommend = (ImageView) view.findViewById(R.id.img_icon);
		btn.setText(R.string.no_content_goto_home);

		btn.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_btn_download));

		int padding = mActivity.dip2px(5);
		btn.setPadding(padding, 0, padding, 0);

		txt.setText(R.string.download_no_content);
		Drawable drawable = NoContentImgManager.getInstance(mActivity)
				.getNoContentImgDrawable(1,
						true);
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				float density = getResources().getDisplayMetrics().density;
				ViewGroup.LayoutParams params = noContentImgNoRecommend.getLayoutParams();

				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					// Scales a bitmap image to one third of its pixel size times screen density.
					// For example, a 300×240 bitmap at density 2 gives a 200×160 view. Drawables
					// that are not bitmaps keep the layout's own size.
					int heightImg = (int) (bitmap.getHeight() * density / 3);
					int widthImg = (int) (bitmap.getWidth() * density / 3);
					params.height = heightImg;
					params.width = widthImg;
					noContentImgNoRecommend.setLayoutParams(params);
				}
			}
			noContentImgNoRecommend.setImageDrawable(drawable);
		}
		view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("TAB_INDEX", 0);
				intent.putExtra("EXTRA_FORCE_SWITCH", true);
				intent.putExtra("EXTRA_CLOSE_MENU", true);
				intent.putExtra("EXTRA_CLEAR_TOP", true);

				// The real MainActivity intent (tab 0) travels as an extra inside this wrapper,
				// which carries FLAG_ACTIVITY_NEW_TASK.
				Intent mainIntent = new Intent();
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.putExtra("EXTRA_MAIN_INTENT", intent);

				MainActivity.handleOuterIntent(getActivity(), mainIntent);
			}
		});
		return view;
	}

	@Override
	public boolean hasContent(int index) {
		switch (index) {
		case TAB_MY_GAME:
			return recommendInfo.size() > 0;
		case TAB_GIFT_CENTER:
			return mCenterGifts.size() > 0;
		case TAB_ANZHI_ACTION:
			return mActionData.size() > 0;
		}
		return super.hasContent(index);
	}

	/**
	 * Unregisters the recent-game observer and stops the gift adapter's observer. Any exception
	 * from that stop is printed and swallowed, so destruction carries on.
	 */
	public void onActivityDestroy() {
		super.onActivityDestroy();
		RecentGameManage.getInstance(getActivity())
				.unregsiterRecentGameDistinguishObserver(this);

		if (mGiftAdapter != null) {
			try {
				mGiftAdapter.stopObtainGiftObsever();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers as the recent-game observer again. If the my-game grid exists, it reloads the
	 * sorted recent games into gameInfos and the adapter. This happens before the base class
	 * resume.
	 */
	public void onActivityResume() {
		RecentGameManage.getInstance(getActivity())
				.regsiterRecentGameDistinguishObserver(this);
		if (mRecentGameAdapter != null) {
			gameInfos.clear();
			
			gameInfos.addAll(rGameManage.findAllRecentGameInfosSortByTypeAndTime());
			
			mRecentGameAdapter.setData(gameInfos);
		}
		super.onActivityResume();
	}

	public void onActivityPause() {
		super.onActivityPause();
	}

	/**
	 * Called by RecentGameManage, which may be on another thread, so all view work is posted to
	 * the UI thread. A non-empty list shows the grid and hides the empty text. An empty list does
	 * the reverse. The field then takes the callback's list reference.
	 */
	public void onRecentGameDistinguishOver(
			final List<RecentGameInfo> gameInfos) {
		if (mActivity != null && gameInfos != null) {
			mActivity.post(new Runnable() {
				public void run() {
					if (gameInfos.size() > 0) {
						if (mTxtRecentGameNone != null) {
							mTxtRecentGameNone.setVisibility(View.GONE);
						}

						if (mRecentGameGridView != null) {
							mRecentGameGridView.setVisibility(View.VISIBLE);
						}
					} else {
						if (mTxtRecentGameNone != null) {
							mTxtRecentGameNone.setVisibility(View.VISIBLE);
						}

						if (mRecentGameGridView != null) {
							mRecentGameGridView.setVisibility(View.GONE);
						}
					}
					ShortCutPageGroup.this.gameInfos = gameInfos;
					if (mRecentGameAdapter != null)
						mRecentGameAdapter.setData(gameInfos);
				}
			});
		}
	}

	/**
	 * The back icon logs analysis action 1 and the "more games" views log action 2. Both then open
	 * the market's game tab.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case ID_TAB_BAR_LEFT_IMG:
			postAnalysisData(1);
			startHomeGamePage();
			break;
		case ID_GAME_MORE:
			
			postAnalysisData(2);
			startHomeGamePage();
			
			break;
		}
	}
	
	/**
	 * Sends MainActivity to tab 2 through handleOuterIntent. Unlike the no-content button, the
	 * wrapper intent gets no task flag.
	 */
	private void startHomeGamePage(){
		Intent intent = new Intent(getActivity(),MainActivity.class);
		intent.putExtra("TAB_INDEX", 2);
		intent.putExtra("EXTRA_FORCE_SWITCH", true);
		intent.putExtra("EXTRA_CLOSE_MENU", true);
		intent.putExtra("EXTRA_CLEAR_TOP", true);
		Intent mainIntent = new Intent();
		mainIntent.putExtra("EXTRA_MAIN_INTENT", intent);
		MainActivity.handleOuterIntent(getActivity(), mainIntent);
	}

	/**
	 * Posts a statistics request on the low-priority executor, so clicks never wait on the
	 * network. The action codes in use are 1 for the back icon, 2 for "more games" and 3 for "more
	 * gifts".
	 */
	private void postAnalysisData(final int action) {
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(
						getActivity());
				protocol.setPath(getPath());
				protocol.setInput(
						"BK_ShORT_CUT_GAME", action)
						.request();
			}
		});
	}

	/** 推荐位中的广告横幅项 */
	class GameBannerHolder extends SmallIconHolder<BannerGameInfo> implements View.OnClickListener {

		/**
		 * Lets the banner name wrap to two lines at the full cell width, using the settings below.
		 */
		public GameBannerHolder(MarketBaseActivity activity, BannerGameInfo info,
				ImageListAdapter adapter) {
			super(activity, info, adapter);
			// up to two lines across the grid cell, so that a name of two words shows whole
			mAppName.setSingleLine(false);
			mAppName.setMaxLines(2);
		}

		@Override
		protected int getAppNameWidth() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}

		@Override
		protected Object getIconKey() {
			// The icon comes from the banner's wifi icon URL. A holder without data has no key and
			// loads nothing.
			if (getData() == null) {
				return null;
			}
			return getData().getIconWifiUrl();
		}

		@Override
		public int getIconSide() {
			return getThemeResources().getDimensionPixelSize(R.dimen.half_row_list_icon_side);
		}

		@Override
		public String getIconGifUrl() {
			if (getData() == null) {
				return null;
			}
			return getData().getIconGifUrl();
		}

		public void setClickListener() {
			getRootView().setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Launches only when the data is a BannerInfo. It copies ad info from the launch
			// parameter, then launches it through LaunchManager with source 25 and the banner id.
			Object data = getData();
			if (!(data instanceof BannerInfo)) {
				return;
			}
			BannerInfo bannerInfo = (BannerInfo) data;
			LaunchBaseInfo launchParam = bannerInfo.getLaunchParam();
			getData().adsInfoCopy(getData().getLaunchParam());
			LaunchManager.getInstance().launch(launchParam, 0, getActivity(), 25,
					bannerInfo.getId());
		}

		@Override
		protected Object getCornerKey() {
			return null;
		}
	}

	/** 我的游戏宫格中的单项 */
	class RecentGameHolder extends BaseHolder<RecentGameInfo> implements ImageItem,
			AsyncImageLoader.ImageLoader {

		private View convertView;
		private ImageView img;
		private Object mIconKey;
		private TextView txt;
		private boolean mIsLoadMem = false;
		protected AsyncImageLoader mLoader;

		/**
		 * Inflates its own cell layout with the update badge hidden. The async loader calls back
		 * into this holder, and icon results are matched through mIconKey.
		 */
		public RecentGameHolder(MarketBaseActivity activity, ImageListAdapter adapter,
				RecentGameInfo info) {
			super(activity, info, adapter);
			initView();
			mLoader = AsyncImageLoader.getInstance(activity);
		}

		public void setupItem() {
			if (txt != null) {
				txt.setText(getData().getAppName());
			}
		}

		private void initView() {
			convertView = getActivity().inflate(R.layout.shortcut_item_gridview);
			img = (ImageView) convertView.findViewById(R.id.icon);
			convertView.findViewById(R.id.update).setVisibility(View.GONE);
			txt = (TextView) convertView.findViewById(R.id.name);
		}

		@Override
		public Drawable getCachedImage(Object key) {
			Drawable icon = ImageMemCache.getIcon(key);
			if (icon != null) {
				mIsLoadMem = true;
			}
			return icon;
		}

		@Override
		protected boolean isImageInMem() {
			return ImageMemCache.getIcon(getData().getIconUrl()) != null;
		}

		@Override
		public Drawable loadInBackground(Object key) {
			Drawable drawable;
			if (getData().isH5()) {
				// H5 游戏图标走网络或本地缓存，其余取已安装应用图标
				String cacheName = String.valueOf(key.hashCode());
				Drawable localDrawable = AsyncImageLoader.loadLocalImage(getActivity(), cacheName, false);
				if (localDrawable != null) {
					return localDrawable;
				}
				drawable = AsyncImageLoader.downloadImage(getActivity(), cacheName, (String) key, false);
			} else {
				try {
					drawable = packageManager.getApplicationIcon(getData().getPackageName());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					drawable = null;
				}
			}
			return drawable;
		}

		@Override
		public boolean onLoadStart(Object key) {
			// Both this and onLoadComplete check the key against mIconKey. A recycled holder that
			// now shows another game therefore ignores results for its old key.
			return key.equals(mIconKey);
		}

		@Override
		public void onLoadComplete(Object key, Drawable drawable) {
			if (key.equals(mIconKey)) {
				// Stores the icon in the shared memory cache and keeps it, then sets it on the
				// cell. The display is logged only for icons that did not come from memory.
				ImageMemCache.putIcon(key, drawable);
				ImageMemCache.keepIcon(drawable);
				if (img != null) {
					img.setImageDrawable(drawable);
				}
				if (!mIsLoadMem && isDisplayed()) {
					analysisDisplay();
				}
			}
		}

		@Override
		public void loadImages() {
			mIsLoadMem = false;
			if (getData().isH5()) {
				String iconUrl = getData().getIconUrl();
				if (!StringUtils.isEmpty(iconUrl) && !iconUrl.equals(mIconKey)) {
					String key = getData().getIconUrl();
					mIconKey = key;
					mLoader.load(key, this);
				}
			} else {
				String packageName = getData().getPackageName();
				if (packageName != null && !packageName.equals(mIconKey)) {
					String key = getData().getPackageName();
					mIconKey = key;
					mLoader.load(key, this);
				}
			}
		}

		@Override
		public void cancelLoadImages() {
			mLoader.cancel(mIconKey, this);
		}

		@Override
		public View getRootView() {
			return convertView;
		}
	}

	/** 游戏宫格适配器 */
	class GameInfoAdapter extends ImageListAdapter {

		/**
		 * Type decides which holders getHolder builds. A null list or any other type leaves type
		 * 0, and getHolder then returns the recycled holder unchanged.
		 */
		public static final int TYPE_MY_GAME = 1;
		public static final int TYPE_RECOMMENT_GAME = 2;

		private List<AppInfo> shortInfos;

		private static final int CONTENT_TYPE_BANNER = 4;
		private static final int CONTENT_TYPE_EMPTY = 5;
		private List<BannerInfo> shortBannerInfos;
		private int type;

		/**
		 * Copies the given list, so later changes to the caller's list do not show until setData
		 * is called.
		 */
		public GameInfoAdapter(List<? extends AppInfo> infos, int type) {
			super(ShortCutPageGroup.this.mActivity);
			shortInfos = new ArrayList<AppInfo>();
			shortBannerInfos = new ArrayList<BannerInfo>();
			this.type = 0;
			if (infos != null && (type == TYPE_MY_GAME || type == TYPE_RECOMMENT_GAME)) {
				shortInfos = new ArrayList<AppInfo>(infos);
				this.type = type;
			}
		}

		public GameInfoAdapter(List<? extends AppInfo> infos,
				List<? extends BannerInfo> bannerInfos, int type) {
			super(ShortCutPageGroup.this.mActivity);
			shortInfos = new ArrayList<AppInfo>();
			shortBannerInfos = new ArrayList<BannerInfo>();
			this.type = 0;
			if (infos != null && (type == TYPE_MY_GAME || type == TYPE_RECOMMENT_GAME)) {
				shortInfos = new ArrayList<AppInfo>(infos);
				this.type = type;
			}
			// Banners are copied only for the recommendation type; a my-game adapter never has
			// banners.
			if (shortBannerInfos != null && type == TYPE_RECOMMENT_GAME) {
				shortBannerInfos = new ArrayList<BannerInfo>(bannerInfos);
			}
		}

		public boolean hasBanner() {
			return (shortBannerInfos != null && shortBannerInfos.size() > 0);
		}

		/**
		 * Posts the swap to the UI thread, so callers on background threads and cache listeners
		 * can call it safely with respect to the list. A null list is ignored.
		 */
		public void setData(final List<? extends AppInfo> infos) {
			if (infos != null && getActivity() != null) {
				getActivity().post(new Runnable() {
					public void run() {
						shortInfos.clear();
						shortInfos.addAll(infos);
						notifyDataSetChanged();
					}
				});
			}
		}

		public void setData(final List<? extends AppInfo> infos,
				final List<? extends BannerInfo> bannerInfos) {
			if (infos != null && getActivity() != null) {
				getActivity().post(new Runnable() {
					public void run() {
						shortInfos.clear();
						shortInfos.addAll(infos);
						// An empty or null banner list keeps the current banners, so an update
						// with apps only does not drop them.
						if (bannerInfos != null && bannerInfos.size() != 0) {
							shortBannerInfos.clear();

							shortBannerInfos.addAll(bannerInfos);
						}
						notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		protected int getContentItemViewType(int position) {
			// 3 为普通应用项
			int itemViewType = 3;

			// ad for banner
			if (hasBanner()) {
				for (BannerInfo bannerInfo : shortBannerInfos) {
					if (position == bannerInfo.getPosition()) {
						if (24 == bannerInfo.getType()) {
							itemViewType = CONTENT_TYPE_BANNER;
						} else {
							itemViewType = 3;
						}
					}
				}
			}

			if (itemViewType != -1
					&& itemViewType < getViewTypeCount() + 1) {
				return itemViewType;
			}

			return super.getContentItemViewType(position);
		}

		@Override
		protected int getItemViewTypeCount() {
			// Adds one view type to the base count to make room for the banner holder.
			int count = super.getItemViewTypeCount();
			return count + 1 /* banner view type */;
		}

		public Object getItem(int position) {
			// Banners sit at their own positions, and app indexes shift past them. For example,
			// with one banner at position 2, position 2 returns the banner, position 1 returns app
			// 1 and position 5 returns app 4. With banners at 2 and 5, position 6 returns app 4.
			if (hasBanner()) {
				int count = 0;
				for (BannerInfo bannerInfo : shortBannerInfos) {
					if (position == bannerInfo.getPosition()) {
						return bannerInfo;
					}
					if (position > bannerInfo.getPosition()) {
						if (position != count) {
							count++;
						}
					}
				}
				return shortInfos.get(position - count);
			}
			return shortInfos.get(position);
		}

		@Override
		protected View getItemView(int position, View view, ViewGroup parent) {
			return super.getItemView(position, view, parent);
		}

		private View getItemHeaderView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = new View(ShortCutPageGroup.this.mActivity);
				view.setVisibility(View.GONE);
				view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			}
			return view;
		}

		@Override
		protected ImageItem getHolder(int index, ImageItem holder) {
			// My-game cells always use RecentGameHolder and reuse the passed holder without a type
			// check. Recommendation cells check the holder's class against the view type before
			// reuse, since banner and app cells share the grid.
			ImageItem item = holder;
			if (type == TYPE_MY_GAME) {
				RecentGameInfo recentGrabageInfo = (RecentGameInfo) getItem(index);

				RecentGameHolder recentGameHolder = null;
				if (item == null) {
					recentGameHolder = new RecentGameHolder(ShortCutPageGroup.this.mActivity, this,
							recentGrabageInfo);
					recentGameHolder.getRootView().setTag(recentGameHolder);
					recentGameHolder.setPosition(index);
				} else {
					recentGameHolder = (RecentGameHolder) item;
					recentGameHolder.setData(recentGrabageInfo);
				}
				recentGameHolder.setupItem();
				return recentGameHolder;
			} else if (type == TYPE_RECOMMENT_GAME) {
				// Positions outside the capped item count get no holder.
				if (index < 0 || index >= getItemCount()) {
					return null;
				}
				int viewType = getContentItemViewType(index);
				switch (viewType) {
				case 3:
					AppInfo appinfo = (AppInfo) getItem(index);
					ShortCutRecommendHolder recomendHolder;
					if (item == null || !(item instanceof ShortCutRecommendHolder)) {
						recomendHolder = new ShortCutRecommendHolder(
								getActivity(), appinfo, this);
						recomendHolder.getRootView().setTag(recomendHolder);
						recomendHolder.setPosition(index);
						recomendHolder.setAppNameSize(TypedValue.COMPLEX_UNIT_PX,
								getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
						recomendHolder.setAppNameColor(getActivity()
								.getThemeColor(R.color.txt_app_name));
					} else {
						recomendHolder = (ShortCutRecommendHolder) item;
						recomendHolder.setData(appinfo);
					}

					if (appinfo != null && recomendHolder != null) {
						recomendHolder.setAppNameText(appinfo.getAppName());
					}
					// The click listener is set again on every bind, so reused holders keep
					// responding to clicks.
					recomendHolder.setClickListener();
					return recomendHolder;
				case CONTENT_TYPE_BANNER:
					BannerGameInfo bginfo = (BannerGameInfo) getItem(index);
					GameBannerHolder bannerHolder;
					if (item == null || !(item instanceof GameBannerHolder)) {
						bannerHolder = new GameBannerHolder(getActivity(),
								bginfo, this);
						bannerHolder.getRootView().setTag(bannerHolder);

						bannerHolder.setPosition(index);
						bannerHolder.setAppNameSize(TypedValue.COMPLEX_UNIT_PX,
								getActivity().getDimensionPixel(R.dimen.text_size_15_pt));
						bannerHolder.setAppNameColor(getActivity()
								.getThemeColor(R.color.txt_app_name));
					} else {
						bannerHolder = (GameBannerHolder) item;
						bannerHolder.setData(bginfo);
					}
					if (bginfo != null && bannerHolder != null) {
						bannerHolder.setAppNameText(bginfo.getName());
					}
					bannerHolder.setClickListener();
					return bannerHolder;
				default:
					break;
				}
			}
			return item;
		}

		@Override
		public int getItemCount() {
			int count;
			// Counts apps plus banners when banners exist, then caps the total at
			// COUNT_MY_GAME_RECOMMEND_SHOW. Both grids are limited to 20 cells.
			if (hasBanner()) {
				count = shortInfos.size() + shortBannerInfos.size();
			} else {
				count = shortInfos.size();
			}
			int hasHeaderCount = 0;
			count += hasHeaderCount;
			if (count > ShortCutPageGroup.COUNT_MY_GAME_RECOMMEND_SHOW) {
				count = ShortCutPageGroup.COUNT_MY_GAME_RECOMMEND_SHOW;
			}
			return count;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean hasMore() {
			return false;
		}

		@Override
		public View getMoreView(int i, View view, ViewGroup viewgroup) {
			return null;
		}

		@Override
		protected int onLoadMore(int i, int j) {
			return 0;
		}
	}

	@Override
	public long getUiNode(int pageIndex) {
		switch (pageIndex) {
		case TAB_MY_GAME:
			return 43909120L;
		case TAB_GIFT_CENTER:
			return 43974656L;
		case TAB_ANZHI_ACTION:
			return 44040192L;
		}
		return 0;
	}

	@Override
	public long getOpNode(int pageIndex) {
		switch (pageIndex) {
		case TAB_MY_GAME:
			return 43843585L;
		case TAB_GIFT_CENTER:
			return 43843586L;
		case TAB_ANZHI_ACTION:
			return 43843587L;
		}
		return 0;
	}

	@Override
	public long getRootUiNode() {
		return 43843584L;
	}

	@Override
	public void onPageRefresh(int position) {
	}

	@Override
	public void currentTabClicked(int position) {
	}
	
	/**
	 * Every tab reports a transparent background, matching the transparent tab bar and pager set
	 * in onLayoutView.
	 */
	protected boolean isTransparentBgColor(int position) {
		return true;
	}

}
