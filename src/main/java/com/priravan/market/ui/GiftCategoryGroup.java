/*
 * Shows gift lists in paged tabs, in one of two modes chosen by getTabType(): 1 for app gifts and
 * 2 for game gifts. init() fetches the tab list (a name and category id per tab) from the shared
 * GiftManager, or builds a fixed two-tab list when none comes back, and page count and titles then
 * follow that list. For each tab position 0 to 4, loadPage passes a fresh data list to
 * GiftManager, createLoadedView wraps that same list in a GiftAdapter and list view, and a
 * GiftListCacheListener pushes refreshed cache data into that adapter on the UI thread. The First
 * to Fifth fields are shared by both modes, and the adapter gets whatever list loadPage last
 * stored for its position, which is null if loadPage has not run.
 */
package com.priravan.market.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.GiftPageTabNameInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.GiftAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

public class GiftCategoryGroup extends PageGroup implements ActionBarForBack.OnNavigationListener {

	/**
	 * Category ids given to the fallback tabs that init builds when GiftManager supplies no tab
	 * list; the ALL id is used in both modes.
	 */
	private static final int CATEGORY_ID_ALL = 0;
	private static final int CATEGORY_ID_NEWBIE_GAME  = 3;
	private static final int CATEGORY_ID_EXCLUSIVE_APP  = 42;
	
	/**
	 * String resources for the fallback tab titles: index 0 is the all-gifts tab and index 1 the
	 * mode-specific second tab. init reads exactly these two indices.
	 */
	private static final int []  TAB_NAMES_GAME  = {R.string.tab_gift_all, R.string.tab_gift_newbie_game};
	
	private final static int[] TAB_NAMES_APP = { R.string.tab_gift_all , R.string.tab_gift_exclusive_app };
	
	/**
	 * Gift lists for tab positions 0 to 4, shared between app and game mode; each is replaced with
	 * a new empty list on every loadPage for its position and handed to the adapter of the same
	 * position.
	 */
	private List<GiftInfo> mGiftDataFirst;
	private List<GiftInfo> mGiftDataSecond;
	private List<GiftInfo> mGiftDataThird;
	private List<GiftInfo> mGiftDataForth;
	private List<GiftInfo> mGiftDataFifth;
	/**
	 * Tab definitions for app mode and, on the next line, game mode; init sets only the one
	 * matching getTabType(), and the other stays null.
	 */
	private List<GiftPageTabNameInfo> mGiftAppPageTabName;
	private List<GiftPageTabNameInfo> mGiftGamePageTabName;
	
	/**
	 * List views for positions 0 to 4, kept so that currentTabClicked can scroll them back to the
	 * top.
	 */
	private MarketListView mGiftListViewFirst;
	private MarketListView mGiftListViewSecond;
	private MarketListView mGiftListViewThird;
	private MarketListView mGiftListViewForth;
	private MarketListView mGiftListViewFifth;
	
	/**
	 * Adapters for positions 0 to 4; a non-null adapter is what makes onActivityResume refresh
	 * that position and onActivityDestroy stop it.
	 */
	private GiftAdapter mGiftAdapterFirst;
	private GiftAdapter mGiftAdapterSecond;
	private GiftAdapter mGiftAdapterThird;
	private GiftAdapter mGiftAdapterForth;
	private GiftAdapter mGiftAdapterFifth;

	private int enterType = 0;
	
	public GiftCategoryGroup(MarketBaseActivity activity, boolean isInFilter,
			int parentPageID, int enterType) {
		super(activity, isInFilter, parentPageID);
		this.enterType = enterType;
	}
	
	/**
	 * Per-position no-content icons, one array per mode, sized to the tab count on first use by
	 * createNoContentView and read back by findNoContentImg.
	 */
	private ImageView[] noContentImgApp;
	private ImageView[] noContentImgGame;

	@Override
	public int getPageCount() {
		// The page count follows the current mode's tab list, which is read without a null check,
		// so init must have set it; a tab type other than 1 (app) or 2 (game) yields no pages.
		switch (getTabType()) {
		case 1: // app
			return mGiftAppPageTabName.size();
		case 2: // game
			return mGiftGamePageTabName.size();
		}
		return 0;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		// Titles come from the same tab list, so pos must be below getPageCount(); unknown tab
		// types give an empty title.
		switch (getTabType()) {
		case 1:
			return mGiftAppPageTabName.get(pos).getTabName();
		case 2:
			return mGiftGamePageTabName.get(pos).getTabName();
		}
		return "";
	}
	
	private GiftManager mGiftManager;

	@Override
	protected void init() {
		// Only the current mode's tab list is fetched, and it is in place before super.init() is
		// called.
		mGiftManager = GiftManager.getInstance(getActivity());
		
		switch (getTabType()) {
		case 1:
			mGiftAppPageTabName = mGiftManager
					.getGiftAppPageTabName();
			// A null or empty list from GiftManager is replaced by two fixed tabs: an all-gifts
			// tab with category 0 and an exclusive-app tab with category 42.
			if (null == mGiftAppPageTabName || mGiftAppPageTabName.size() == 0) {
				// fall back to fixed tabs
				mGiftAppPageTabName = new ArrayList<GiftPageTabNameInfo>();
				GiftPageTabNameInfo tempAll = new GiftPageTabNameInfo();
				tempAll.setTabName(getActivity().getString(TAB_NAMES_APP[0]));
				tempAll.setCategoryId(CATEGORY_ID_ALL);
				mGiftAppPageTabName.add(tempAll);
				GiftPageTabNameInfo tempExclusive = new GiftPageTabNameInfo(); //此处只是写了TAB固定名称的两个 如果需要多个 在此处添加即可
				tempExclusive.setTabName(getActivity().getString(TAB_NAMES_APP[1]));
				tempExclusive.setCategoryId(CATEGORY_ID_EXCLUSIVE_APP);
				mGiftAppPageTabName.add(tempExclusive);
			}
			break;
		case 2:
			mGiftGamePageTabName = mGiftManager
					.getGiftGamePageTabName();
			// Same fallback for game mode: an all-gifts tab with category 0 and a newbie-game tab
			// with category 3.
			if (null == mGiftGamePageTabName || mGiftGamePageTabName.size() == 0) {
				// fall back to fixed tabs
				mGiftGamePageTabName = new ArrayList<GiftPageTabNameInfo>();
				GiftPageTabNameInfo tempAll = new GiftPageTabNameInfo();
				tempAll.setTabName(getActivity().getString(TAB_NAMES_GAME[0]));
				tempAll.setCategoryId(CATEGORY_ID_ALL);
				mGiftGamePageTabName.add(tempAll);
				GiftPageTabNameInfo tempNewbieGame = new GiftPageTabNameInfo(); //此处只是写了TAB固定名称的两个 如果需要多个 在此处添加即可
				tempNewbieGame.setTabName(getActivity().getString(TAB_NAMES_GAME[1]));
				tempNewbieGame.setCategoryId(CATEGORY_ID_NEWBIE_GAME);
				mGiftGamePageTabName.add(tempNewbieGame);
			}
			break;
		}
		
		super.init();
	}

	@Override
	public void onNavigationBack() {
		// The activity is checked for null before it is finished on back navigation.
		if (null != getActivity()){
			getActivity().finish();
		}
	}

	@Override
	public boolean loadPage(int position, View page) {
		int result = 0;
		switch (getTabType()) {
		case 2:
			// Range guard so that get(position) below cannot go out of bounds.
			if (null == mGiftGamePageTabName || position >= mGiftGamePageTabName.size()) {
				return false;
			}
			int categoryGameId = mGiftGamePageTabName.get(position)
					.getCategoryId();
			switch (position) {
			case 0:
				// A new list is made on every load, and this same object is what createLoadedView
				// later gives the position's adapter.
				mGiftDataFirst = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryGameId,
								mGiftDataFirst, new GiftListCacheListener(
										position, categoryGameId),getPath(),2,position);
				break;
			case 1:
				mGiftDataSecond = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryGameId,
								mGiftDataSecond, new GiftListCacheListener(
										position, categoryGameId),getPath(),2,position);
				break;
			case 2:
				mGiftDataThird = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryGameId,
								mGiftDataThird, new GiftListCacheListener(
										position, categoryGameId),getPath(),2,position);
				break;
			case 3:
				mGiftDataForth = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryGameId,
								mGiftDataForth, new GiftListCacheListener(
										position, categoryGameId),getPath(),2,position);
				break;
			case 4:
				mGiftDataFifth = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryGameId,
								mGiftDataFifth, new GiftListCacheListener(
										position, categoryGameId),getPath(),2,position);
				break;
			}
			break;
		case 1:
			if (null == mGiftAppPageTabName || position >= mGiftAppPageTabName.size()) {
				return false;
			}
			int categoryAppId = mGiftAppPageTabName.get(position).getCategoryId();
			switch (position) {
			case 0:
				mGiftDataFirst = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryAppId,
								mGiftDataFirst, new GiftListCacheListener(
										position, categoryAppId),getPath(),1,position);
				break;
			case 1:
				mGiftDataSecond = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryAppId,
								mGiftDataSecond, new GiftListCacheListener(
										position, categoryAppId),getPath(),1,position);
				break;
			case 2:
				mGiftDataThird = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryAppId,
								mGiftDataThird, new GiftListCacheListener(
										position, categoryAppId),getPath(),1,position);
				break;
			case 3:
				mGiftDataForth = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryAppId,
								mGiftDataForth, new GiftListCacheListener(
										position, categoryAppId),getPath(),1,position);
				break;
			case 4:
				mGiftDataFifth = new ArrayList<GiftInfo>();
				result = mGiftManager
						.initGiftListInfo(getActivity(), categoryAppId,
								mGiftDataFifth, new GiftListCacheListener(
										position, categoryAppId),getPath(),1,position);
				break;
			}
			break;
		default:
			return false;
		}
		
		// A result of 200 counts as loaded. Any other code counts as loaded unless
		// JSONProtocol.isServerError flags it; the 0 left by an unmatched position is judged by
		// the same check.
		if (200 == result) {
			return true;
		} else {
			return !JSONProtocol.isServerError(result);
		}
	}

	@Override
	public View createLoadedView(int position) {
		MarketListView listview;
		
		switch (getTabType()) {
		case 2:
			if (null == mGiftGamePageTabName || position >= mGiftGamePageTabName.size()) {
				return null;
			}
			int categoryGameId = mGiftGamePageTabName.get(position)
					.getCategoryId();
			if (position == 0) {
				mGiftListViewFirst = new MarketListView(getActivity());
				(mGiftAdapterFirst = new GiftAdapter(getActivity(),
						mGiftDataFirst, mGiftListViewFirst, getPath(),2,position) {

					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1638401;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						// Only pos values 1, 2, 3 and 5 map to a value; every other pos, including
						// 0 and 4, gives 0, and j is not used.
						switch (pos) {
						case 1: 							
							return 1638402;
						case 2:
							return 1638403;
						case 3: 							
							return 1638404;
						case 5: 							
							return 1638405;
						}
						return 0;
					}

				}).setToEndEnabled(true);
				mGiftListViewFirst.setAdapter(mGiftAdapterFirst);
				mGiftAdapterFirst
						.setGiftListCategoryId(categoryGameId);
				// The observer starts as soon as the adapter exists; onActivityDestroy stops it
				// and onActivityResume starts it again.
				mGiftAdapterFirst.startObtainGiftObsever();
				listview = mGiftListViewFirst;
			} else if (position == 1) {
				mGiftListViewSecond = new MarketListView(getActivity());
				(mGiftAdapterSecond = new GiftAdapter(getActivity(),
						mGiftDataSecond, mGiftListViewSecond, getPath(),2, position) {
					
					@Override
					public int getGifiItemOpNode(int pos) {
						return 1703937;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1703938;
						case 2:
							return 1703939;
						case 3: 							
							return 1703940;
						case 5: 							
							return 1703941;
						}
						return 0;
					}
					
				}).setToEndEnabled(true);
				// At this position the category id is set before setAdapter, the reverse of the
				// order used at the other positions.
				mGiftAdapterSecond
						.setGiftListCategoryId(categoryGameId);
				mGiftListViewSecond.setAdapter(mGiftAdapterSecond);
				mGiftAdapterSecond.startObtainGiftObsever();
				listview = mGiftListViewSecond;
			} else if (position == 2) {
				mGiftListViewThird = new MarketListView(getActivity());
				(mGiftAdapterThird = new GiftAdapter(getActivity(),
						mGiftDataThird, mGiftListViewThird, getPath(), 2,position) {

					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1769473;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1769474;
						case 2:
							return 1769475;
						case 3: 							
							return 1769476;
						case 5: 							
							return 1769477;
						}
						return 0;
					}

				}).setToEndEnabled(true);
				mGiftListViewThird.setAdapter(mGiftAdapterThird);
				mGiftAdapterThird
						.setGiftListCategoryId(categoryGameId);
				mGiftAdapterThird.startObtainGiftObsever();
				listview = mGiftListViewThird;
			} else if (position == 3) {
				mGiftListViewForth = new MarketListView(getActivity());
				(mGiftAdapterForth = new GiftAdapter(getActivity(),
						mGiftDataForth, mGiftListViewForth, getPath(), 2, position) {

					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1900545;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1900546;
						case 2:
							return 1900547;
						case 3: 							
							return 1900548;
						case 5: 							
							return 1900549;
						}
						return 0;
					}

				}).setToEndEnabled(true);
				mGiftListViewForth.setAdapter(mGiftAdapterForth);
				mGiftAdapterForth
						.setGiftListCategoryId(categoryGameId);
				mGiftAdapterForth.startObtainGiftObsever();
				listview = mGiftListViewForth;
			} else if (position == 4) {
				mGiftListViewFifth = new MarketListView(getActivity());
				(mGiftAdapterFifth = new GiftAdapter(getActivity(),
						mGiftDataFifth, mGiftListViewFifth, getPath(), 2, position) {

					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1966081;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1966082;
						case 2:
							return 1966083;
						case 3: 							
							return 1966084;
						case 5: 							
							return 1966085;
						}
						return 0;
					}

				}).setToEndEnabled(true);
				mGiftListViewFifth.setAdapter(mGiftAdapterFifth);
				mGiftAdapterFifth
						.setGiftListCategoryId(categoryGameId);
				mGiftAdapterFifth.startObtainGiftObsever();
				listview = mGiftListViewFifth;
			} else {
				listview = null;
			}
			return listview;
		case 1:
			if (null == mGiftAppPageTabName || position >= mGiftAppPageTabName.size()) {
				return null;
			}
			int categoryAppId = mGiftAppPageTabName.get(position).getCategoryId();
			if (position == 0) {
				mGiftListViewFirst = new MarketListView(getActivity());
				(mGiftAdapterFirst = new GiftAdapter(getActivity(),
						mGiftDataFirst, mGiftListViewFirst, getPath(), 1,position) {

					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1638401;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1638402;
						case 2:
							return 1638403;
						case 3: 							
							return 1638404;
						case 5: 							
							return 1638405;
						}
						return 0;
					}

				}).setToEndEnabled(true);
				mGiftListViewFirst.setAdapter(mGiftAdapterFirst);
				mGiftAdapterFirst.setGiftListCategoryId(categoryAppId);
				mGiftAdapterFirst.startObtainGiftObsever();
				listview = mGiftListViewFirst;
			} else if (position == 1) {
				mGiftListViewSecond = new MarketListView(getActivity());
				(mGiftAdapterSecond = new GiftAdapter(getActivity(),
						mGiftDataSecond, mGiftListViewSecond, getPath(), 1,position) {
					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1703937;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1703938;
						case 2:
							return 1703939;
						case 3: 							
							return 1703940;
						case 5: 							
							return 1703941;
						}
						return 0;
					}
				}).setToEndEnabled(true);
				mGiftAdapterSecond
						.setGiftListCategoryId(categoryAppId);
				mGiftListViewSecond.setAdapter(mGiftAdapterSecond);
				mGiftAdapterSecond.startObtainGiftObsever();
				listview = mGiftListViewSecond;
			} else if (position == 2) {
				mGiftListViewThird = new MarketListView(getActivity());
				(mGiftAdapterThird = new GiftAdapter(getActivity(),
						mGiftDataThird, mGiftListViewThird, getPath(), 1,position) {
					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1769473;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1769474;
						case 2:
							return 1769475;
						case 3: 							
							return 1769476;
						case 5: 							
							return 1769477;
						}
						return 0;
					}
				}).setToEndEnabled(true);
				mGiftListViewThird.setAdapter(mGiftAdapterThird);
				mGiftAdapterThird
						.setGiftListCategoryId(categoryAppId);
				mGiftAdapterThird.startObtainGiftObsever();
				listview = mGiftListViewThird;
			} else if (position == 3) {
				mGiftListViewForth = new MarketListView(getActivity());
				(mGiftAdapterForth = new GiftAdapter(getActivity(),
						mGiftDataForth, mGiftListViewForth, getPath(), 1,position) {
					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1900545;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1900546;
						case 2:
							return 1900547;
						case 3: 							
							return 1900548;
						case 5: 							
							return 1900549;
						}
						return 0;
					}

				}).setToEndEnabled(true);
				mGiftListViewForth.setAdapter(mGiftAdapterForth);
				mGiftAdapterForth
						.setGiftListCategoryId(categoryAppId);
				mGiftAdapterForth.startObtainGiftObsever();
				listview = mGiftListViewForth;
			} else if (position == 4) {
				mGiftListViewFifth = new MarketListView(getActivity());
				(mGiftAdapterFifth = new GiftAdapter(getActivity(),
						mGiftDataFifth, mGiftListViewFifth, getPath(), 1,position) {
					
					@Override
					public int getGifiItemOpNode(int pos) {						
						return 1966081;
					}

					@Override
					public int getGifiOpNode(int pos, int j) {
						switch (pos) {
						case 1: 							
							return 1966082;
						case 2:
							return 1966083;
						case 3: 							
							return 1966084;
						case 5: 							
							return 1966085;
						}
						return 0;
					}
				}).setToEndEnabled(true);
				mGiftListViewFifth.setAdapter(mGiftAdapterFifth);
				mGiftAdapterFifth
						.setGiftListCategoryId(categoryAppId);
				mGiftAdapterFifth.startObtainGiftObsever();
				listview = mGiftListViewFifth;
			} else {
				listview = null;
			}
			return listview;
		}
		
		
		
		return null;
	}

	@Override
	public boolean hasContent(int position) {
		switch (getTabType()) {
		case 2:
			if (null == mGiftGamePageTabName || position >= mGiftGamePageTabName.size()) {
				return false;
			}
			if (position == 0) {
				return mGiftDataFirst != null
						&& mGiftDataFirst.size() > 0;
			} else if (position == 1) {
				return mGiftDataSecond != null
						&& mGiftDataSecond.size() > 0;
			} else if (position == 2) {
				return mGiftDataThird != null
						&& mGiftDataThird.size() > 0;
			} else if (position == 3) {
				return mGiftDataForth != null
						&& mGiftDataForth.size() > 0;
			} else if (position == 4) { 
				return mGiftDataFifth != null
						&& mGiftDataFifth.size() > 0;
			}
			return false;
		case 1:
			if (null == mGiftAppPageTabName || position >= mGiftAppPageTabName.size()) {
				return false;
			}
			if (position == 0) {
				return mGiftDataFirst != null
						&& mGiftDataFirst.size() > 0;
			} else if (position == 1) {
				return mGiftDataSecond != null
						&& mGiftDataSecond.size() > 0;
			} else if (position == 2) {
				return mGiftDataThird != null
						&& mGiftDataThird.size() > 0;
			} else if (position == 3) {
				return mGiftDataForth != null
						&& mGiftDataForth.size() > 0;
			} else if (position == 4) {
				return mGiftDataFifth != null
						&& mGiftDataFifth.size() > 0;
			}
			return false;
		}
		return false;
	}

	@Override
	public View createNoContentView(int position) {
		RelativeLayout noContent = (RelativeLayout) super
				.createNoContentView(position);
		View innerContent = noContent.findViewById(R.id.innercontainer);
		TextView innertxtNoContent = (TextView) innerContent
				.findViewById(R.id.txt_no_content);
		ImageView innerNoContentImg = (ImageView) innerContent
				.findViewById(R.id.img_icon);
		innerNoContentImg.setImageResource(R.drawable.bg_no_spree);
		innertxtNoContent.setText(getActivity().getString(R.string.gift_category_list_no_content));
		View innerbtnRefresh = innerContent
				.findViewById(R.id.btn_no_content_refresh);
		innerbtnRefresh.setVisibility(View.GONE);
		
		View contentView = noContent.findViewById(R.id.scrollcontainer);
		TextView txtNoContent = (TextView) contentView
				.findViewById(R.id.txt_no_content);
		ImageView noContentImg = (ImageView) contentView
				.findViewById(R.id.img_icon);
		TextView btnRefresh = (TextView) contentView
				.findViewById(R.id.btn_no_content_refresh);
		txtNoContent.setText(R.string.gift_category_list_no_content);
		noContentImg.setImageResource(R.drawable.bg_no_spree);
		btnRefresh.setVisibility(View.GONE);
		
		switch (getTabType()) {
		case 2:
			// The array is sized once from the tab count, so position must stay below that count.
			if (noContentImgGame == null) {
				noContentImgGame = new ImageView[mGiftGamePageTabName.size()];
			}

			if (getActivity().isLandscape()) {
				noContentImgGame[position] = noContentImg;
			} else {
				noContentImgGame[position] = innerNoContentImg;
			}
			break;
		case 1:
			if (noContentImgApp == null) {
				noContentImgApp = new ImageView[mGiftAppPageTabName.size()];
			}

			if (getActivity().isLandscape()) {
				noContentImgApp[position] = noContentImg;
			} else {
				noContentImgApp[position] = innerNoContentImg;
			}
			break;
		}
		
		return noContent;
	}

	@Override
	public ImageView findNoContentImg(int position) {
		switch (getTabType()) {
		case 2:
			return noContentImgGame[position];
		case 1:
			return noContentImgApp[position];
		}
		
		return super.findNoContentImg(position);
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityResume() {
		// Each position whose adapter exists gets its gift observer restarted and the cached list
		// for its tab's category read from GiftManager, game or app side by mode. That list is
		// swapped in only when it is non-empty, and the adapter view is refreshed either way. An
		// adapter at position n means the tab list has more than n entries, since createLoadedView
		// builds it only after its range check.
		super.onActivityResume();

		// Nothing is refreshed on resume unless a tab list was set in init.
		if (null == mGiftGamePageTabName && null == mGiftAppPageTabName) {
			return;
		}			
		
		if (mGiftAdapterFirst != null) {
			mGiftAdapterFirst.startObtainGiftObsever();
			List<GiftInfo> gift = null;
			
			switch (getTabType()) {
			case 2:
				gift = mGiftManager.getGiftGameListInfo(mGiftGamePageTabName
						.get(0).getCategoryId());
				break;
			case 1:
				gift = mGiftManager.getGiftAppListInfo(mGiftAppPageTabName
						.get(0).getCategoryId());
				break;
			}
			
			// A missing or empty cache keeps the adapter's current data instead of blanking the
			// list.
			if ((null != gift) && (gift.size() > 0) ) {
				mGiftAdapterFirst.setData(gift);
			}
			
			getActivity().refreshAdapterViewSafe(mGiftAdapterFirst);
		}

		if (mGiftAdapterSecond != null) {
			mGiftAdapterSecond.startObtainGiftObsever();
			List<GiftInfo> gift = null;
			
			switch (getTabType()) {
			case 2:
				gift = mGiftManager.getGiftGameListInfo(mGiftGamePageTabName.get(1)
						.getCategoryId());
				break;
			case 1:
				gift = mGiftManager.getGiftAppListInfo(mGiftAppPageTabName.get(1)
						.getCategoryId());
				break;
			}
			
			if ((null != gift) && (gift.size() > 0) ) {
				mGiftAdapterSecond.setData(gift);
			}
			
			getActivity().refreshAdapterViewSafe(mGiftAdapterSecond);
		}

		if (mGiftAdapterThird != null) {
			mGiftAdapterThird.startObtainGiftObsever();
			List<GiftInfo> gift = null;
			
			switch (getTabType()) {
			case 2:
				gift = mGiftManager.getGiftGameListInfo(mGiftGamePageTabName.get(2)
						.getCategoryId());
				break;
			case 1:
				gift = mGiftManager.getGiftAppListInfo(mGiftAppPageTabName.get(2)
						.getCategoryId());
				break;
			}
			
			if ((null != gift) && (gift.size() > 0) ) {
				mGiftAdapterThird.setData(gift);
			}
			
			getActivity().refreshAdapterViewSafe(mGiftAdapterThird);
		}

		if (mGiftAdapterForth != null) {
			mGiftAdapterForth.startObtainGiftObsever();
			List<GiftInfo> gift = null;
			
			switch (getTabType()) {
			case 2:
				gift = mGiftManager.getGiftGameListInfo(mGiftGamePageTabName.get(3)
						.getCategoryId());
				break;
			case 1:
				gift = mGiftManager.getGiftAppListInfo(mGiftAppPageTabName.get(3)
						.getCategoryId());
				break;
			}
						
			if ((null != gift) && (gift.size() > 0) ) {
				mGiftAdapterForth.setData(gift);
			}
			
			getActivity().refreshAdapterViewSafe(mGiftAdapterForth);
		}

		if (mGiftAdapterFifth != null) {
			mGiftAdapterFifth.startObtainGiftObsever();
			List<GiftInfo> gift = null;
			
			switch (getTabType()) {
			case 2:
				gift = mGiftManager.getGiftGameListInfo(mGiftGamePageTabName.get(4)
						.getCategoryId());
				break;
			case 1:
				gift = mGiftManager.getGiftAppListInfo(mGiftAppPageTabName.get(4)
						.getCategoryId());
				break;
			}
			
			if ((null != gift) && (gift.size() > 0) ) {
				mGiftAdapterFifth.setData(gift);
			}
			
			getActivity().refreshAdapterViewSafe(mGiftAdapterFifth);
		}
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mGiftAdapterFirst != null) {
			mGiftAdapterFirst.stopObtainGiftObsever();
		}

		if (mGiftAdapterSecond != null) {
			mGiftAdapterSecond.stopObtainGiftObsever();
		}

		if (mGiftAdapterThird != null) {
			mGiftAdapterThird.stopObtainGiftObsever();
		}

		if (mGiftAdapterForth != null) {
			mGiftAdapterForth.stopObtainGiftObsever();
		}
		
		if (mGiftAdapterFifth != null) {
			mGiftAdapterFifth.stopObtainGiftObsever();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Dismisses the activity's own dialogs on every key release, before the base class handles
		// the key.
		getActivity().dismissAllSelfDialogSafe();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void currentTabClicked(int position) {
		switch (position) {
		case 0:
			if (null != mGiftListViewFirst) {
				mGiftListViewFirst.setSelection(0);
			}
			break;
		case 1:
			if (null != mGiftListViewSecond) {
				mGiftListViewSecond.setSelection(0);
			}
			break;
		case 2:
			if (null != mGiftListViewThird) {
				mGiftListViewThird.setSelection(0);
			}
			break;
		case 3:
			if (null != mGiftListViewForth) {
				mGiftListViewForth.setSelection(0);
			}
			break;
		case 4:
			if (null != mGiftListViewFifth) {
				mGiftListViewFifth.setSelection(0);
			}
			break;
		}
	}

	@Override
	public long getOpNode(int pos) {
		switch (pos) {
		case 0:
			return 1572865;
		case 1:
			return 1572866;
		case 2:
			return 1572867;
		case 3:
			return 1572868;
		case 4:
			return 1572869;
		}
		return 0;
	}

	@Override
	public long getRootUiNode() {
		return 1572864;
	}

	@Override
	public long getUiNode(int pos) {
		switch (pos) {
		case 0:
			return 1638400;
		case 1:
			return 1703936;
		case 2:
			return 1769472;
		case 3:
			return 1900544;
		case 4:
			return 1966080;
		}
		return 0;
	}

	@Override
	public int getPageID(int position1, int position2) {
		return 16;
	}

	@Override
	public void onPageRefresh(int position) {
	}

	/**
	 * Bound to one tab position and category id when loadPage runs. When cached data is reported
	 * as refreshed, it stores the list in GiftManager's game or app map under that category. Then,
	 * on the activity's post queue, it reads the list back and hands it to the adapter at the
	 * bound position.
	 */
	public class GiftListCacheListener implements
			JSONProtocol.OnCacheRefreshListener {

		private int mCacetoryId;

		private int mPostion;

		public GiftListCacheListener(int position, int cacetoryId) {
			mCacetoryId = cacetoryId;
			mPostion = position;
		}

		@Override
		public void onCacheRefreshed(int dataId, Object... datas) {
			LogUtils.d("[onCacheRefreshed] with GiftList");
			// Null or empty data arrays are ignored; only the first element is used, as the gift
			// list.
			if (datas == null) {
				return;
			}

			if (datas.length < 1) {
				return;
			}

			// Unchecked cast: datas[0] must be a List<GiftInfo>.
			List<GiftInfo> gifiInfoList = (List<GiftInfo>) datas[0];
			
			// The mode is read from getTabType() when the callback fires, not when the listener
			// was created.
			switch (getTabType()) {
			case 2:
				mGiftManager.getGiftGameData().put(mCacetoryId,
						gifiInfoList);
				// If the position's adapter is still null, or the manager returns no list when the
				// runnable runs, the update is dropped.
				getActivity().post(new Runnable() {
					public void run() {
						List<GiftInfo> gift = mGiftManager.getGiftGameListInfo(mCacetoryId);
						switch (mPostion) {
						case 0:
							if ((mGiftAdapterFirst != null) && (null !=gift)) {
								mGiftAdapterFirst.setData(gift);
							}
							break;
						case 1:
							if ((mGiftAdapterSecond != null) && (null !=gift)) {
								mGiftAdapterSecond.setData(gift);
							}
							break;
						case 2:
							if ((mGiftAdapterThird != null) && (null !=gift)) {
								mGiftAdapterThird.setData(gift);
							}
							break;
						case 3:
							if ((mGiftAdapterForth != null) && (null !=gift)) {
								mGiftAdapterForth.setData(gift);
							}
							break;
						case 4:
							if ((mGiftAdapterFifth != null) && (null !=gift)) {
								mGiftAdapterFifth.setData(gift);
							}
							break;
						}
					}
				});
				break;
			case 1:
				mGiftManager.getGiftAppData().put(mCacetoryId,
						gifiInfoList);
				getActivity().post(new Runnable() {
					public void run() {
						List<GiftInfo> gift = mGiftManager.getGiftAppListInfo(mCacetoryId);
						switch (mPostion) {
						case 0:
							if ((mGiftAdapterFirst != null) && (null !=gift)) {
								mGiftAdapterFirst.setData(gift);
							}
							break;
						case 1:
							if ((mGiftAdapterSecond != null) && (null !=gift)) {
								mGiftAdapterSecond.setData(gift);
							}
							break;
						case 2:
							if ((mGiftAdapterThird != null) && (null !=gift)) {
								mGiftAdapterThird.setData(gift);
							}
							break;
						case 3:
							if ((mGiftAdapterForth != null) && (null !=gift)) {
								mGiftAdapterForth.setData(gift);
							}
							break;
						case 4:
							if ((mGiftAdapterFifth != null) && (null !=gift)) {
								mGiftAdapterFifth.setData(gift);
							}
							break;
						}
					}
				});
				break;
			}

		}

		@Override
		public void onCacheExpired() {
		}
	}
}
