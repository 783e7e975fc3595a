/*
 * Feeds a multi-column grid that mixes a four-cell header block, banner cards that span a row, and
 * app cells, mapping each raw position to an item, a view type and a holder. Positions first skip
 * the header cells, then each card claims its position and the next cell, and the remaining cells
 * map back into appList. getItemAt, getDataCount and computeViewType share this arithmetic, and
 * types are cached per position until apps or cards are replaced. Download, install, package and
 * subscription events refresh the holders from getCards, with view work posted to the activity's
 * thread, where setHeaderView, setAppList and setCards also run.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.priravan.market.control.DownloadManager;

/**
 * 首页广告位展示的 adapter
 */
@SuppressLint("NewApi")
public class HomeFeedAdapter extends AdapterHost implements
		AsyncIconHolder.Callback, AppItemHolder.ClickListener,
		AdapterView.OnItemClickListener, EventHub.EventListener,
		AppManager.PackageChangeListener, AppManager.AppUpdateListener,
		DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
		CardEventCenter.Listener {

	/**
	 * Header view shown in the header's middle cell. Null means there is no header, which removes
	 * the four header cells from every position calculation.
	 */
	private View headerView;
	/**
	 * Footer inflated once by getBottomView and returned again on later calls.
	 */
	private View footerView;
	/**
	 * First visible position seen by the previous onScroll call, used to detect a return to the
	 * top.
	 */
	int lastFirstVisible = 0;
	/**
	 * Added to getDataCount. It is only set at its declaration, so it is 0 here.
	 */
	private int extraCount = 0;
	private MarketBaseActivity activity;
	private PageGroup pageGroup;
	private PinnedHeaderGridView gridView;
	
	/**
	 * Banner cards in display order. Each card's position is an index in data coordinates (header
	 * cells excluded), and the card covers that cell and the next. Copy-on-write iteration does
	 * not throw if the list changes during a walk.
	 */
	protected CopyOnWriteArrayList<AppBaseInfo2> cards;

	/**
	 * Set by unregisterListeners. The next registerListeners refreshes the adapter once before
	 * clearing it.
	 */
	private boolean paused = false;

	public boolean loadingMore = false;
	private boolean showBottomTips = false;
	/**
	 * Raw positions for which createCardByType returned a holder. computeViewType reads it to tell
	 * whether an app cell comes right after a card row.
	 */
	private HashSet<Integer> spanPositions = new HashSet<Integer>();
	/**
	 * Pre-built rows keyed by view type: 19 holds AppTagRow and 20 holds IconIndentRow. createItem
	 * takes rows from these lists before constructing new ones, and nothing in this class puts
	 * rows back.
	 */
	private SparseArray<LinkedList<AppProgressItem>> recycledPool = new SparseArray<LinkedList<AppProgressItem>>(
			2);
	private CountdownTask currentLoader = null;
	/**
	 * One count animation per card id, so binding a card again does not restart its animation.
	 * Access is synchronized on the map itself.
	 */
	protected HashMap<String, CountdownTask> loaderMap;
	/**
	 * Package names marked by addPendingPackage. Every access is synchronized on the set.
	 */
	protected HashSet<String> pendingPackages;
	/**
	 * Apps shown in the grid's app cells. When the constructor receives a list, that same list
	 * object is used, and replaceAppList later clears and refills it.
	 */
	private List<AppInfo> appList;
	/**
	 * Maps raw position to view type. Entries stay until replaceAppList or replaceCards clears the
	 * map, so a type computed once is reused even if spanPositions changes afterwards.
	 */
	private SparseIntArray viewTypeCache = new SparseIntArray();
	private ActionDispatcher dataCenter;

	/**
	 * Supplies the header height used by the header cells, and is refreshed when the grid scrolls
	 * back to the top.
	 */
	private AdsPanel headerHelper;

	/**
	 * One list handed to every AppTagRow and IconIndentRow this adapter creates, so all rows share
	 * the same instance.
	 */
	private List<Long> appIds;

	/**
	 * Sets the grid's click listener and disables load-more. It registers for card events and
	 * loads the cards only when a card list is given, then pre-fills the row pool. A null app list
	 * is replaced by an empty one, so the counting code always has a list to size.
	 */
	public HomeFeedAdapter(MarketBaseActivity activity,
			List<AppInfo> appInfoList, List<AppBaseInfo2> cardList,
			PinnedHeaderGridView mGridView, AdsPanel headerHelper,
			PageGroup pageGroup) {
		super(activity);
		this.pageGroup = pageGroup;
		this.activity = activity;
		this.gridView = mGridView;
		this.dataCenter = ActionDispatcher.getInstance();
		this.headerHelper = headerHelper;
		loaderMap = new HashMap<String, CountdownTask>();
		pendingPackages = new HashSet<String>();
		if (appInfoList == null)
			appList = new ArrayList<AppInfo>();
		else
			appList = appInfoList;
		if (mGridView != null)
			mGridView.setOnItemClickListener(this);
		setListView(mGridView);
		setLoadMoreEnabled(false);
		// Without a card list the card listener is not added here. registerListeners adds it
		// later, and only once cards has become non-null.
		if (cardList != null) {
			addCardListener(this);
			initCards(cardList);
		}
		appIds = new ArrayList<Long>();
		initRecyclePool();
	}

	/**
	 * Fills the pool with ten AppTagRow and ten IconIndentRow instances bound to no data.
	 * createItem refreshes a pooled row with its AppInfo before use. The 0 and 1 go into the same
	 * constructor slot that createItem fills with the raw position.
	 */
	private void initRecyclePool() {
		LinkedList<AppProgressItem> normalList = new LinkedList<AppProgressItem>();
		LinkedList<AppProgressItem> lastList = new LinkedList<AppProgressItem>();
		for (int i = 0; i < 10; i++) {
			AppTagRow small = new AppTagRow(activity, this, null, 0, 33, appIds);
			IconIndentRow large = new IconIndentRow(activity, this, null, 1, 33, appIds);
			normalList.add(small);
			lastList.add(large);
		}
		recycledPool.put(19, normalList);
		recycledPool.put(20, lastList);
	}

	/**
	 * Binds a recommendation card and animates its download count from 0 to the item's count over
	 * two seconds. Animations are kept in loaderMap by item id. The first bind creates and starts
	 * one. A later bind only moves the existing loader to the new view and, if the animation has
	 * already ended, writes the final count directly. Null items are ignored.
	 */
	public void bindProgress(CardItemView returnBtn, RecommendInfo lastItem) {
		if (lastItem == null) {
			return;
		}
		synchronized (loaderMap) {
			returnBtn.bindData(lastItem);
			currentLoader = loaderMap.get(lastItem.getId());
			if (currentLoader == null) {
				currentLoader = CountdownTask.ofInt(new int[] { 0,
						(int) lastItem.getDownloadCount() });
				currentLoader.setTarget(returnBtn);
				currentLoader.setDuration(2000L);
				currentLoader
						.addListener(new ProgressTask.ProgressCallback() {
							@Override
							public void onProgress(ProgressTask loader) {
								// The callback ignores loaders of other kinds. It also ignores any
								// loader that is no longer the one stored for its target's current
								// item id, so a view rebound to another card is not written by the
								// old card's animation.
								if (!(loader instanceof CountdownTask)) {
									return;
								}
								CountdownTask tempLoader = (CountdownTask) loader;
								CountdownTask saved = loaderMap
										.get(((RecommendInfo) tempLoader
												.getTarget().getData())
												.getId());
								if (saved == loader) {
									String text = loader.getValue()
											.toString();
									int textLen = text.length();
									// Pads the current value with leading zeros up to the digit
									// count of the final number, capped at 8 digits. Example: a
									// final count of 12345 gives maxLen 5, so a current value of
									// 42 becomes 00042. A count with ten digits gives maxLen 8.
									int maxLen = Math
											.min(
													String.valueOf(
															((RecommendInfo) saved
																	.getTarget()
																	.getData())
																	.getDownloadCount())
															.length(),
													8);
									String toSet;
									if (maxLen > 8) {
										toSet = "99999999";
									} else {
										StringBuilder builder = new StringBuilder();
										for (int i = 0; i < maxLen
												- textLen; i++) {
											builder.append("0");
										}
										toSet = builder.append(text)
												.toString();
									}
									// Once the animation reaches its end, the exact count is
									// written without padding.
									if (loader.getFraction() >= 1.0f) {
										saved.getTarget()
												.setCountText(
														""
																+ ((RecommendInfo) saved
																		.getTarget()
																		.getData())
																		.getDownloadCount());
									} else {
										saved.getTarget().setCountText(toSet);
									}
								}
							}
						});
				loaderMap.put(lastItem.getId(), currentLoader);
				currentLoader.start();
			} else {
				// A reused loader is pointed at the new view, so later progress callbacks write
				// there and not to the view it was first bound to.
				currentLoader.setTarget(returnBtn);
				if (!currentLoader.isRunning()) {
					currentLoader.getTarget().setCountText("" + lastItem.getDownloadCount());
				}
			}
		}
	}

	/**
	 * Returns false for an empty name. Otherwise it is a lookup under the set's lock.
	 */
	public boolean isPendingPackage(String pkg) {
		if (StringUtils.isEmpty(pkg)) {
			return false;
		}
		if (pendingPackages != null) {
			synchronized (pendingPackages) {
				return pendingPackages.contains(pkg);
			}
		}
		return false;
	}

	public void addPendingPackage(String pkg) {
		if (StringUtils.isEmpty(pkg)) {
			return;
		}
		if (pendingPackages != null) {
			synchronized (pendingPackages) {
				pendingPackages.add(pkg);
			}
		}
	}

	/**
	 * The subtitle is the status text AppManager derives from the app's version code, id and
	 * package name. The position argument is not used.
	 */
	protected CharSequence buildSubtitle(int position, AppInfo info) {
		return AppManager.getStatusText(this.activity, info.getVersionCode(),
				info.getAppId(), info.getPackageName());
	}

	private DownloadManager getInstallManager() {
		return DownloadManager.getInstance(this.activity);
	}

	private AppManager getAppManager() {
		return AppManager.getInstance(this.activity);
	}

	private boolean hasNoHeader() {
		return headerView == null;
	}

	/**
	 * Builds the four header cells by view type. Type 4 returns the shared header view, sized to
	 * the parent's full measured width and the header height. Type 5 returns a hidden 0 by 0 view.
	 * Any other type returns a hidden view with the header height, so its row lines up with the
	 * header. Without a header helper the height is WRAP_CONTENT.
	 */
	private View getHeaderView(final int position, View convertView,
			final View parent) {
		int columnWidth = parent.getMeasuredWidth();
		int height = headerHelper != null ? headerHelper.getTotalHeight()
				: AbsListView.LayoutParams.WRAP_CONTENT;
		if (getItemViewType(position) == 4) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					columnWidth, height);
			headerView.setLayoutParams(params);
			Logger.debug(" getItemHeaderView!! ");
			return headerView;
		}
		if (getItemViewType(position) == 5) {
			if (convertView == null) {
				convertView = new View(activity);
				convertView.setVisibility(View.GONE);
				convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = new View(activity);
			convertView.setVisibility(View.GONE);
		}
		// Unlike the type 5 branch, the params are applied on every call, so a reused view picks
		// up the current header height.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, height));
		return convertView;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * Null is ignored. Off the activity's thread the assignment and the refresh are posted, so the
	 * header appears only after that runnable runs.
	 */
	public void setHeaderView(final View header) {
		if (header == null) {
			return;
		}
		// Compares the activity's thread id with the calling thread's id to choose between running
		// now and posting.
		if (activity.getThreadId() == android.os.Process.myTid()) {
			headerView = header;
			notifyDataSetChanged();
		} else {
			activity.post2(new Runnable() {
				@Override
				public void run() {
					headerView = header;
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Subscribes to download, install, app update, package and card events. After a pause the
	 * adapter is refreshed first, because events sent while unregistered were not delivered here.
	 */
	public void registerListeners() {
		if (paused) {
			activity.notifyAdapterChanged(this);
			paused = false;
		}
		getInstallManager().registerDownloadObserver(this);
		getInstallManager().registerInstallObserver(this);
		getAppManager().addAppUpdateListener(this);
		getAppManager().addPackageChangeListener(this);
		CardEventCenter.getInstance().addListener(this);
		if (cards != null)
			addCardListener(this);
	}

	/**
	 * Mirrors registerListeners and sets paused, so the next registration triggers one refresh.
	 */
	public void unregisterListeners() {
		getInstallManager().unregisterDownloadObserver(this);
		getInstallManager().unregisterInstallObserver(this);
		getAppManager().removeAppUpdateListener(this);
		getAppManager().removePackageChangeListener(this);
		paused = true;
		CardEventCenter.getInstance().removeListener(this);
		if (cards != null)
			removeCardListener(this);
	}

	/**
	 * Fills title, status subtitle and rating on a row. The rating bar is hidden when the app has
	 * no rating.
	 */
	private void bindAppItem(int position, AppDownloadItem returnBtn,
			AppInfo lastItem) {
		returnBtn.setTitle(lastItem.getAppName());
		returnBtn.setSubtitle(this.buildSubtitle(position, lastItem));
		Float rating = lastItem.getRating();
		if (rating != null) {
			returnBtn.setRating(rating.floatValue());
			returnBtn.setRatingVisible(true);
		} else {
			returnBtn.setRatingVisible(false);
		}
	}

	public void setLoadingMore(boolean loading) {
		loadingMore = loading;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Maps a raw grid position to a card, an AppInfo or null. After the header cells are removed,
	 * cards are checked in list order. A match on a card's position or the following cell returns
	 * the card, and each card lying before the position pushes the app index back by the column
	 * count. Example with two columns and one card at 4: position 3 is app 3, positions 4 and 5
	 * are the card, and position 6 is app 4.
	 */
	private Object getItemAt(int rawPosition) {
		int position = rawPosition;
		if (!hasNoHeader()) {
			// the first four positions belong to the header
			if (position < 4) {
				return null;
			}
			position -= 4;
		}
		int appAdjust = 0;
		int dataCount = getDataCount();
		if (hasCards() && position < dataCount) {
			Iterator<AppBaseInfo2> it = cards
					.iterator();
			while (it.hasNext()) {
				AppBaseInfo2 card = (AppBaseInfo2) it.next();
				if (position == card.getPosition()
						|| position == card.getPosition() + 1) {
					return card;
				} else if (position > card.getPosition()) {
					appAdjust += gridView.getNumColumns();
				}
			}
		}
		// Header cells, padding cells and positions past the apps fall through to null.
		if (position >= 0 && appList != null) {
			int appPosition = position - appAdjust;
			if (appPosition > -1 && appPosition < appList.size()) {
				return appList.get(appPosition);
			}
		}
		if (position != getDataCount() - 1
				&& position != getDataCount() - 2) {
			return null;
		}
		return null;
	}

	/**
	 * Ids follow data coordinates. With a header, the four header cells get -1 and later positions
	 * drop by four. Without one, the id is the position.
	 */
	@Override
	public long getItemId(int position) {
		if (hasNoHeader()) {
			return position;
		}
		if (position < 4) {
			return -1L;
		}
		return position - 4;
	}

	/**
	 * Counts cells: the apps, a full row per card, and extraCount. With a header it also adds the
	 * four header cells and pads the app count up to a full row. Without a header no padding is
	 * added. Example with a header, two columns, five apps and one card: 5 + 4 = 9, one padding
	 * cell makes 10, and the card row makes 12.
	 */
	@Override
	public int getDataCount() {
		if (appList == null) {
			return 0;
		}
		int cardCount = 0;
		if (hasCards()) {
			cardCount = cards.size();
			cardCount = cardCount * gridView.getNumColumns();
		}
		if (hasNoHeader()) {
			return appList.size() + cardCount + extraCount;
		}
		int count = appList.size() + 4;
		int fillCount = appList.size() % gridView.getNumColumns();
		if (fillCount == 0) {
			return count + cardCount + extraCount;
		}
		return count + (gridView.getNumColumns() - fillCount) + cardCount
				+ extraCount;
	}

	/**
	 * The total depends on whether a header is set, so calling setHeaderView changes the reported
	 * type count.
	 */
	@Override
	protected int getDataViewTypeCount() {
		int offset = hasNoHeader() ? 0 : 3;
		offset += 30;
		return offset + (super.getDataViewTypeCount() + 1);
	}

	/**
	 * Computes a position's type once and caches it. The cache uses -1 as its missing marker, and
	 * computeViewType never returns -1.
	 */
	@Override
	protected int getDataViewType(int position) {
		if (viewTypeCache.get(position, -1) != -1) {
			return viewTypeCache.get(position);
		}
		int typeId = computeViewType(position);
		viewTypeCache.append(position, typeId);
		return typeId;
	}

	/**
	 * Chooses, in priority order, between a divider that pads the last app row, a card or its
	 * placeholder, the two bottom tip cells, the header cells, and the four app cell types. The
	 * result depends on the current cards, apps, column count and spanPositions, and
	 * getDataViewType caches it.
	 */
	private int computeViewType(int rawPosition) {
		// without a header the placeholder check runs with position 0
		int position = 0;
		if (!hasNoHeader()) {
			position = rawPosition - 4;
		}
		// Padding check for cells after the last app when the apps do not fill their final row.
		// Card columns placed after this cell are subtracted from the data count, and the cell
		// becomes a divider (7) when it falls within the last spanCount cells. Example with a
		// header, two columns, five apps and no cards: getDataCount is 10, and raw 9 gives
		// position 5 and relativePosition 1. That is within the one free column, so raw 9 is a
		// divider beside the fifth app at raw 8.
		if (appList != null && position >= appList.size()
				&& position % gridView.getNumColumns() != 0) {
			int appRowColumn = appList.size() % gridView.getNumColumns();
			if (appRowColumn != 0) {
				boolean specialPosValid = false;
				int specialCount = 0;
				if (hasCards()) {
					for (AppBaseInfo2 card : cards) {
						if (card.getPosition() > position) {
							specialCount += gridView.getNumColumns();
						} else if (card.getPosition() == position
								|| card.getPosition() + 1 == position) {
							specialPosValid = true;
							break;
						}
					}
				}
				if (!specialPosValid) {
					int relativePosition = getDataCount() - specialCount
							- (rawPosition);
					int spanCount = gridView.getNumColumns() - appRowColumn;
					if (relativePosition > 0 && relativePosition <= spanCount) {
						return 7;
					}
				}
			}
		}
		int typeId = getBannerViewType(rawPosition);
		if (typeId != -1) {
			return typeId;
		}

		// The last two cells take types 15 and 16 while showBottomTips is set.
		if (showBottomTips) {
			if (rawPosition == getDataCount() - 2) {
				return 15;
			} else if (rawPosition == getDataCount() - 1) {
				return 16;
			}
		}

		// Header cells by column. With two columns, raw 0 and 1 are type 5, raw 2 is the header
		// itself (4), and raw 3 is type 6, which fills the four header cells.
		int numColumns = gridView.getNumColumns();
		if (!hasNoHeader()) {
			if (rawPosition < numColumns) {
				return 5;
			} else if (rawPosition == numColumns) {
				return 4;
			} else if (rawPosition > numColumns
					&& rawPosition < numColumns * 2) {
				return 6;
			}
		}
		int headerOffset = 0;
		if (!hasNoHeader()) {
			headerOffset = 4;
		}
		// A first-column app cell is 19 when it opens the data area or when the last cell of the
		// previous row (raw - 1) was built as a card holder. Otherwise it is 21. Second-column
		// cells apply the same test two cells back and give 20 or 22. createItem builds the same
		// row class for 19 and 21, and for 20 and 22.
		if (rawPosition % numColumns == 0) {
			if (rawPosition - headerOffset != 0
					&& !spanPositions.contains(rawPosition - 1)) {
				return 21;
			}
			return 19;
		}
		if (rawPosition - headerOffset != 1
				&& !spanPositions.contains(rawPosition - 2)) {
			return 22;
		}
		return 20;
	}

	/**
	 * Maps a card cell to a view type. Second-column cells get placeholder types (11, 12, 13, 14
	 * or 18), which createCardByType turns into spacers. First-column cells get the real card
	 * type, chosen from the card's type and, for types 1, 2 and 26, from its action text or style.
	 * Non-card cells and unlisted card types return -1.
	 */
	private int getBannerViewType(int rawPosition) {
		if (!hasCards()) {
			return -1;
		}
		Object item = getItem(rawPosition);
		if (!(item instanceof AppBaseInfo2)) {
			return -1;
		}
		AppBaseInfo2 card = (AppBaseInfo2) item;
		// Any cell outside the first column counts as the card's second cell. With two columns
		// that is position + 1.
		if (rawPosition % gridView.getNumColumns() != 0) {
			switch (card.getType()) {
			case 12:
				return 12;
			case 1:
			case 2:
				return 11;
			case 8:
				return 14;
			case 9:
				return 13;
			case 10:
				return 18;
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				return 11;
			default:
				return -1;
			}
		}
		switch (card.getType()) {
		case 12:
			return 9;
		case 1:
		case 2:
			// Types 1 and 2 are cast to SingleColumnsBanner. A non-empty action text selects 23
			// instead of 8.
			SingleColumnsBanner small = (SingleColumnsBanner) card;
			if (!StringUtils.isEmpty(small.getActionText())) {
				return 23;
			}
			return 8;
		case 8:
		case 9:
			return 10;
		case 10:
			return 17;
		case 21:
			return 24;
		case 22:
			return 25;
		case 23:
			return 26;
		case 25:
			return 27;
		case 26:
			SingleColumnsBanner card26 = (SingleColumnsBanner) card;
			if (card26.getStyle() == 1) {
				return 30;
			} else if (card26.getStyle() == 4) {
				return 34;
			} else {
				return 31;
			}
		case 27:
			return 28;
		case 28:
			return 29;
		case 29:
			return 32;
		case 30:
			return 33;
		case 31:
			return 35;
		case 32:
			return 36;
		case 33:
			return 37;
		}
		return -1;
	}

	/**
	 * Divider cells are checked before the header split, so a divider type never reaches the base
	 * class. Header cells below raw 4 get their views from getHeaderView.
	 */
	@Override
	protected View getDataView(int rawPosition, View convertView,
			ViewGroup parent) {
		if (getDataViewType(rawPosition) == 7) {
			return getDividerView(rawPosition, convertView);
		}
		if (hasNoHeader()) {
			return super.getDataView(rawPosition, convertView, parent);
		}
		if (rawPosition < 4) {
			return getHeaderView(rawPosition, convertView, parent);
		}
		return super.getDataView(rawPosition, convertView, parent);
	}

	/**
	 * Builds a full-width divider once. A reused view is returned unchanged.
	 */
	private View getDividerView(final int rawPosition, View convertView) {
		if (convertView == null) {
			convertView = new View(getContext2());
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					activity.getDimenSize(R.dimen.app_splitter_height)));
			convertView.setBackgroundResource(R.drawable.divider_bg_drawable);
		}
		return convertView;
	}

	/**
	 * Builds or rebinds the holder for the cell whose raw position arrives as type. Card types
	 * come from createCardByType and mark the position in spanPositions. Otherwise only AppInfo
	 * items get a row: a holder of the right class is refreshed in place, else a pooled row is
	 * taken, else a new row is built. Pooled and new rows get this adapter as click listener. Any
	 * other type yields null.
	 */
	@Override
	protected PageRootView createItem(int type, final PageRootView holder) {
		int typeId = getDataViewType(type);
		Object info = getItem(type);
		PageRootView card = createCardByType(typeId, info, holder, type);
		if (card != null) {
			spanPositions.add(type);
			return card;
		}
		if (!(info instanceof AppInfo)) {
			return null;
		}
		AppInfo appInfo = (AppInfo) info;
		AppProgressItem resultItem = null;
		switch (typeId) {
		case 19:
		case 21:
			if ((holder instanceof AppTagRow)) {
				resultItem = (AppTagRow) holder;
				resultItem.refresh(appInfo);
				break;
			}
			{
				LinkedList<AppProgressItem> rows = recycledPool.get(19);
				if (rows != null && rows.size() > 0) {
					resultItem = rows.remove();
					resultItem.refresh(appInfo);
				}
				if (resultItem == null) {
					resultItem = new AppTagRow(activity, this, appInfo,
							type, 33, appIds);
				}
				resultItem.setClickListener(this);
			}
			break;
		case 20:
		case 22:
			if ((holder instanceof IconIndentRow)) {
				resultItem = (IconIndentRow) holder;
				resultItem.refresh(appInfo);
				break;
			}
			{
				LinkedList<AppProgressItem> rows = recycledPool.get(20);
				if (rows != null && rows.size() > 0) {
					resultItem = rows.remove();
					resultItem.refresh(appInfo);
				}
				if (resultItem == null) {
					resultItem = new IconIndentRow(activity, this, appInfo,
							type, 33, appIds);
				}
				resultItem.setClickListener(this);
			}
			break;
		default:
			break;
		}

		// Position, title, subtitle and rating are rebound on every path, including reused
		// holders.
		if (resultItem != null) {
			resultItem.setPosition(type);
			bindAppItem(type, resultItem, appInfo);
		}
		return resultItem;
	}

	/**
	 * Only LinkItemInfo items get an IconBannerItemView. A reused view is rebound to the new item.
	 */
	protected PageRootView createBannerItem(int rawPosition,
			PageRootView convertView) {
		Object item = getItem(rawPosition);
		if (!(item instanceof LinkItemInfo)) {
			return null;
		}
		LinkItemInfo card = (LinkItemInfo) item;
		IconBannerItemView resultItem = null;
		if (convertView instanceof IconBannerItemView) {
			resultItem = (IconBannerItemView) convertView;
			resultItem.bindData(card);
		} else {
			resultItem = new IconBannerItemView(activity, getListView(), card,
					false, false, this);
		}
		return resultItem;
	}

	/**
	 * Sends a card view type to its binder, or to a spacer for the placeholder types that fill a
	 * card row's second cell. Returns null when there are no cards, when the item is not a card,
	 * or when the type is not a card type.
	 */
	private PageRootView createCardByType(int type, Object item,
			PageRootView convertView, int rawPosition) {
		if (!hasCards())
			return null;
		if (!(item instanceof AppBaseInfo2)) {
			return null;
		}
		AppBaseInfo2 card = (AppBaseInfo2) item;

		switch (type) {
		case 8:
			return bindJlAppBanner(card, convertView, rawPosition);
		case 9:
			return bindHfCard(card, convertView, rawPosition);
		case 10:
			return bindHtCard(card, convertView, rawPosition);
		case 11: {
			// placeholder as high as the last created card
			List<PageRootView> list = getCards();
			// Each listed holder class gives its root view's measured height, so the order of the
			// checks does not change the result. Any other class uses AppItemBase's default
			// height.
			PageRootView last = list.get(list.size() - 1);
			int h;
			if (last instanceof AppItemBase) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof DetailTitleCell) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof ListBannerCard) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof ItemCard) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof CardItemView) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof TitledBannerView
					|| last instanceof SubscribeBannerCard) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof AppActionView) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof AppSectionView) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof BannerVideoHolder) {
				h = last.getRootView().getMeasuredHeight();
			} else if (last instanceof AppTitleItemView) {
				h = last.getRootView().getMeasuredHeight();
			} else {
				h = AppItemBase.getDefaultHeight(activity, gridView);
			}
			return getSpacer(convertView, h);
		}
		case 12: // 多栏占位
			// The height is a fixed share, about 29 percent, of the grid's measured width.
			return getSpacer(convertView,
					(int) (gridView.getMeasuredWidth() * 0.29166666F));
		case 13: { // 滚动广告位
			// Uses the measured height of the last listed holder if it is a MultiFlowBannerHolder,
			// and that class's default height otherwise.
			List<PageRootView> list = getCards();
			PageRootView last = list.get(list.size() - 1);
			return getSpacer(convertView,
					last instanceof MultiFlowBannerHolder ? last.getRootView().getMeasuredHeight()
							: MultiFlowBannerHolder.getDefaultHeight(this.activity, this.gridView));
		}
		case 14: { // 左滚动广告
			// Same height rule as the type 13 placeholder.
			List<PageRootView> list = getCards();
			PageRootView last = list.get(list.size() - 1);
			return getSpacer(convertView,
					last instanceof MultiFlowBannerHolder ? last.getRootView().getMeasuredHeight()
							: MultiFlowBannerHolder.getDefaultHeight(this.activity, this.gridView));
		}
		// Ad cards are always built new. convertView is not passed on.
		case 17:
			return createAdCard(card, rawPosition);
		case 18:
			return getSpacer(convertView,
					activity.getDimenSize(R.dimen.app_banner_item_height));
		case 23:
			return bindJlBanner(card, convertView, rawPosition);
		case 24:
			return bindKaCard(card, convertView, rawPosition);
		case 25:
			return this.bindIpCard(card, convertView, rawPosition);
		case 26:
			return this.bindIqCard(card, convertView, rawPosition);
		case 27:
			return this.bindFzCard(card, convertView, rawPosition);
		case 28:
		// A fresh AppIdProvider is passed only when there is no view to reuse.
		case 29:
			return bindCarouselCard(activity, gridView, pageGroup, card, convertView, rawPosition,
					convertView == null ? new AppIdProvider() : null);
		case 30:
		case 31:
		case 32:
		case 34:
			return this.bindAppBannerCard(card, convertView, rawPosition);
		case 33:
			return this.bindJsCard(card, convertView, rawPosition);
		case 35:
			return this.bindIgCard(card, convertView, rawPosition);
		case 36:
			return this.bindVideoBanner(rawPosition, convertView);
		case 37:
			return this.createBannerItem(rawPosition, convertView);
		default:
			return null;
		}
	}
    
	/**
	 * Binds a BannerVideoInfo to a BannerVideoHolder, reusing one when possible. It hands the
	 * holder the page group as player callback when one exists and sizes it to the full screen
	 * width. The divider flag is applied again on reuse through setHeaderVisible.
	 */
	protected PageRootView bindVideoBanner(int rawPosition, PageRootView convertView) {
		Object item = getItem(rawPosition);
		if (!(item instanceof BannerVideoInfo)) {
			return null;
		}
		BannerVideoHolder resultItem = null;
		boolean shouldShowDivider = shouldShowDivider(rawPosition);
		BannerVideoInfo card = (BannerVideoInfo) item;
		if (convertView instanceof BannerVideoHolder) {
			resultItem = (BannerVideoHolder) convertView;
			resultItem.bindBanner(card);
		} else {
			resultItem = new BannerVideoHolder(activity, getListView(),
					this, card, false, shouldShowDivider);
		}
		if (pageGroup != null) {
			resultItem.setPlayerCallback(pageGroup);
		}
		resultItem.setPosition(rawPosition);
		resultItem.refreshItem();
		resultItem.setHeaderVisible(shouldShowDivider);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				activity.getScreenWidth(),
				AbsListView.LayoutParams.WRAP_CONTENT);
		resultItem.getRootView().setLayoutParams(params);
		return resultItem;
	}

	/**
	 * The divider is hidden when the cell two positions earlier is an AppSectionView card (35) or
	 * a video banner (36). In a two-column grid that cell is the first column of the previous row.
	 * Positions 0 and 1 always show the divider. The lookup may compute and cache that cell's
	 * type.
	 */
	private boolean shouldShowDivider(int position) {
		boolean shouldShowDivider = true;
		if (position >= 2) {
        	int type = getDataViewType(position - 2);
        	if (type == 35 || type == 36){
        		shouldShowDivider = false;
        	}
        }
		return shouldShowDivider;
	}

	/**
	 * Binds an AppListInfo to an AppSectionView. The divider flag goes to the constructor and is
	 * applied again after a rebind.
	 */
	protected PageRootView bindIgCard(Object item, PageRootView convertView,
			int rawPosition) {
		if (!(item instanceof AppListInfo)) {
			return null;
		}
		boolean shouldShowDivider = shouldShowDivider(rawPosition);
		AppSectionView resultItem = null;
		AppListInfo card = (AppListInfo) item;
		if (convertView instanceof AppSectionView) {
			resultItem = (AppSectionView) convertView;
			resultItem.bindData(card);
		} else {
			resultItem = new AppSectionView(activity, getListView(), this, card, false, shouldShowDivider) {
			};
		}
		resultItem.setDividerVisible(shouldShowDivider);
		resultItem.refreshViews();
		resultItem.setPosition(rawPosition);
		return resultItem;
	}

	/**
	 * Binds an AppDetailItem to an AppActionView. showDivider runs only when the view is created,
	 * and the view is sized to the screen width on every bind.
	 */
	protected PageRootView bindJsCard(Object item, PageRootView convertView,
			int rawPosition) {
		if (!(item instanceof AppDetailItem)) {
			return null;
		}
		AppActionView resultItem = null;
		AppDetailItem card = (AppDetailItem) item;
		if (convertView instanceof AppActionView) {
			resultItem = (AppActionView) convertView;
			resultItem.bindAppInfo(card);
		} else {
			resultItem = new AppActionView(activity, this, card);
			resultItem.showDivider();
		}
		resultItem.setPosition(rawPosition);
		resultItem.refreshContent();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				activity.getScreenWidth(),
				AbsListView.LayoutParams.WRAP_CONTENT);
		resultItem.getRootView().setLayoutParams(params);
		return resultItem;
	}

    /**
     * Wraps an ItemList card in a new ItemCardHolder with a fixed column offset. It is sized to
     * the grid width and the ad banner height dimension. Other cards give null.
     */
    private PageRootView createAdCard(AppBaseInfo2 card, int rawPosition) {
        if (!(card instanceof ItemList)) {
            return null;
        }
        ItemCardHolder resultItem = null;
        ItemList infoCard = (ItemList)card;
        resultItem = new ItemCardHolder(activity, getListView(), infoCard, this, false) {

			@Override
            public int getColumnOffset() {
                return 1114130;
            }
        };

        resultItem.setPosition(rawPosition);
        resultItem.refresh();
        resultItem.setSize(gridView.getMeasuredWidth(), activity.getDimenPixelSize(R.dimen.ad_list_banner_height));
        return resultItem;
    }

	/**
	 * Binds a TreeNode card to a DoubleBannerView. Both halves show only when the node has at
	 * least two children. Otherwise both are hidden.
	 */
	private PageRootView bindHfCard(AppBaseInfo2 card, PageRootView convertView,
			int rawPosition) {
		if (!(card instanceof TreeNode)) {
			return null;
		}
		DoubleBannerView resultItem = null;
		TreeNode cardMain = (TreeNode) card;
		List<TreeNode> items = cardMain.getChildren();
		if (convertView instanceof DoubleBannerView) {
			resultItem = (DoubleBannerView) convertView;
			resultItem.bindData(cardMain);
		} else {
			resultItem = new DoubleBannerView(activity, gridView,
					cardMain, this, false);
		}
		if (items == null || items.size() < 2) {
			resultItem.setLeftVisible(false);
			resultItem.setRightVisible(false);
		} else {
			if (items.size() >= 2) {
				resultItem.setLeftVisible(true);
				resultItem.setRightVisible(true);
			}
		}
		resultItem.setPosition(rawPosition);
		return resultItem;
	}

    /**
     * Binds a banner with action text to a DetailTitleCell whose first five stat ids are fixed.
     * The icon callback is set only on creation. Background and layout are refreshed on every
     * bind.
     */
    private PageRootView bindJlBanner(AppBaseInfo2 card, PageRootView convertView, int rawPosition) {
        if (!(card instanceof SingleColumnsBanner)) {
            return null;
        }
		DetailTitleCell resultItem = null;
        SingleColumnsBanner bannerMain = (SingleColumnsBanner) card;
        if (convertView instanceof DetailTitleCell) {
            resultItem = (DetailTitleCell) convertView;
            resultItem.setItem(bannerMain);
        } else {
            resultItem = new DetailTitleCell(activity, gridView, bannerMain, false, false, this) {
				@Override
				public long getStatId(int index) {
					switch (index) {
					case 0:
						return 1114123L;
					case 1:
						return 1114124L;
					case 2:
						return 1114125L;
					case 3:
						return 1114126L;
					case 4:
						return 1114127L;
					default:
						return super.getStatId(index);
					}
				}
            };
            resultItem.setIconCallback(this);
        }

        resultItem.prepareLayout();
        resultItem.getRootView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getRootView().invalidate();
        resultItem.refreshLayout();
        resultItem.setPosition(rawPosition);
        return resultItem;
    }

    /**
     * Reuses any AppItemBase except a DetailTitleCell, so a view built for type 23 is not rebound
     * as a type 8 banner.
     */
    private PageRootView bindJlAppBanner(AppBaseInfo2 card,
            PageRootView convertView, int rawPosition) {
        if (!(card instanceof SingleColumnsBanner)) {
            return null;
        }
        AppItemBase resultItem = null;
        SingleColumnsBanner bannerMain = (SingleColumnsBanner) card;
        if (convertView instanceof AppItemBase && !(convertView instanceof DetailTitleCell)) {
            resultItem = (AppItemBase) convertView;
            resultItem.setItem(bannerMain);
        } else {
            resultItem = new AppItemBase(activity, gridView, bannerMain, this) {
				@Override
				public long getStatId(int index) {
					switch (index) {
					case 0:
						return 1114123L;
					case 1:
						return 1114124L;
					case 2:
						return 1114125L;
					case 3:
						return 1114126L;
					case 4:
						return 1114127L;
					default:
						return super.getStatId(index);
					}
				}
            };
            resultItem.setIconCallback(this);
        }

        resultItem.setTitle(bannerMain.getTitle());

		// Type 2 banners hide the download information. Other banners that carry an app show that
		// app's detailed status text.
		if (bannerMain.getType() == 2) {
        	resultItem.hideDownloadInfo();
        } else if (bannerMain.getAppInfo() != null) {
        	AppInfo info = bannerMain.getAppInfo();
        	resultItem.setStatusText(AppManager.getStatusTextDetailed(activity, info.getVersionCode(), info.getAppId(), info.getPackageName(), true));
        }
        
        resultItem.prepareLayout();
        resultItem.getRootView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getRootView().invalidate();
        resultItem.refreshLayout();
        resultItem.setPosition(rawPosition);
        return resultItem;
    }
    
    /**
     * Binds a PlanAppSingleBanner to a ListBannerCard that reports the same stat id for every
     * index.
     */
    private PageRootView bindIqCard(Object item, PageRootView convertView, int rawPosition) {
        if (!(item instanceof  PlanAppSingleBanner)) {
            return null;
        }
        ListBannerCard resultItem = null;
        PlanAppSingleBanner cardMain = (PlanAppSingleBanner)item;
        if (convertView instanceof ListBannerCard) {
            resultItem = (ListBannerCard)convertView;
            resultItem.bindItem(cardMain);
        } else {
            resultItem = new ListBannerCard(activity, getListView(), cardMain ,false, false, this) {
				
				@Override
				public long getStatId(int index) {
					return 1114123L;
				}
			};
        }
        resultItem.setPosition(rawPosition);
        resultItem.refreshViews();
        resultItem.getRootView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getRootView().invalidate();
        resultItem.getKey();
        return resultItem;
    }

    /**
     * Binds a PlanAppActionBanner to an ItemCard. A reused card receives the banner converted by
     * toPlanBanner, and a new card receives the banner itself.
     */
    private PageRootView bindIpCard(final Object item, PageRootView convertView, final int rawPosition) {
        if (!(item instanceof PlanAppActionBanner)) {
            return null;
        }
        ItemCard resultItem = null;
        PlanAppActionBanner cardMain = (PlanAppActionBanner) item;
        if (convertView instanceof ItemCard) {
            resultItem = (ItemCard) convertView;
            resultItem.bindBanner(PlanAppActionBanner.toPlanBanner(cardMain));
        } else {
            resultItem = new ItemCard(activity, gridView, this, cardMain, false, false) {

                @Override
                protected void onSubscribeResult(AppDetailItem result) {
                    Object obj = HomeFeedAdapter.this.getItem(rawPosition);
                    if (obj instanceof PlanAppActionBanner) {
                        PlanAppActionBanner main = (PlanAppActionBanner)obj;
                        main.setSubscribeCount(result.getSubscribeCount());
                        main.setSubscribeState(result.getSubscribeState());
                        main.setSubscribeText(result.getSubscribeText());
                        int pos = -1;
                        for (int i =0;i < HomeFeedAdapter.this.cards.size(); i++) {
                            if (HomeFeedAdapter.this.cards.get(i).getId() == main.getId()) {
                                pos = i;
                                break;
                            }
                        }
                        if (-1 != pos) {
                            HomeFeedAdapter.this.cards.set(pos, main);
                        }
                    }
                }
				@Override
				public long getStatId(int index) {
					return 1114123L;
				}
            };
        }
        resultItem.setPosition(rawPosition);
        resultItem.bindHeader();
        resultItem.bindContent();
        final ItemCard finalCard = resultItem;
        // The state update is posted, so it runs on the activity's thread after this bind has
        // returned.
        activity.post2(new Runnable() {

            @Override
            public void run() {
                finalCard.updateState();
            }
        });
        resultItem.bindButtons();
        resultItem.getRootView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getRootView().invalidate();
        resultItem.bindFooter();
        return resultItem;
    }

    /**
     * Binds a RecommendInfo to a CardItemView with a single stat id. New and reused views go
     * through the same sequence of bind calls.
     */
    private PageRootView bindKaCard(Object item, PageRootView convertView, int rawPosition) {
        if (!(item instanceof  RecommendInfo)) {
            return null;
        }
        CardItemView resultItem = null;
        RecommendInfo cardMain = (RecommendInfo)item;
        if (convertView instanceof CardItemView) {
            resultItem = (CardItemView)convertView;
            resultItem.bindData(cardMain);
        } else {
            resultItem = new CardItemView(activity, gridView, false, false, this, cardMain) {

				@Override
				public long getStatId(int index) {
					return 1114123L;
				}
			};
        }
        resultItem.setPosition(rawPosition);
        resultItem.bindViewData();
        resultItem.updateCountText();
        resultItem.getRootView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getRootView().invalidate();
        resultItem.updateLayoutParams();
        resultItem.bindActions();
        return resultItem;
    }

    /**
     * Binds a ResourceInfo to a TitledBannerView with a single stat id.
     */
    private PageRootView bindFzCard(Object item, PageRootView convertView, int rawPosition) {
        if (!(item instanceof ResourceInfo)) {
            return null;
        }
        TitledBannerView resultItem = null;
        ResourceInfo cardMain = (ResourceInfo) item;
        if (convertView instanceof TitledBannerView) {
            resultItem = (TitledBannerView) convertView;
            resultItem.bindResource(cardMain);
        } else {
            resultItem = new TitledBannerView(activity, gridView, this, cardMain, false, true) {

				@Override
				public long getStatId(int index) {
					return 1114123L;
				}
			};
        }
        resultItem.setPosition(rawPosition);
        resultItem.refreshViews();
        resultItem.updateViews();
        return resultItem;
    }

	/**
	 * Binds a SubscribeActionList to a SubscribeBannerCard and resets a reused card's state. All
	 * its inputs are parameters, so it reads no adapter state.
	 */
	public static SubscribeBannerCard bindCarouselCard(MarketBaseActivity act,
			AbsListView av, PageGroup pg, Object item, PageRootView convertView,
			int rawPosition, MultiFlowBannerHolder.StatsProvider provider) {
		if (!(item instanceof SubscribeActionList)) {
			return null;
		}
		SubscribeBannerCard resultItem = null;
		SubscribeActionList cardMain = (SubscribeActionList) item;
		if (convertView instanceof SubscribeBannerCard) {
			resultItem = (SubscribeBannerCard) convertView;
			resultItem.bindSubscribe(cardMain);
			resultItem.resetState();
		} else {
			resultItem = new SubscribeBannerCard(act, cardMain, av,
					provider);
			resultItem.getContentView().setBackgroundDrawable(act.getDrawableRes(R.drawable.main_bg_card));
		}
		// The content view is registered with the page group on every bind, for reused and new
		// cards alike.
		if (pg != null) {
			pg.addHeaderView2(resultItem.getContentView());
		}
		resultItem.setPosition(rawPosition);
		resultItem.refreshBanner();
		resultItem.getContentView().invalidate();
		int w;
		// Uses the list's measured width, or the screen's short side while the list has not been
		// measured.
		if (av != null && av.getMeasuredWidth() > 0)
			w = av.getMeasuredWidth();
		else
			w = AppSessionState.screenShortSide;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, AbsListView.LayoutParams.WRAP_CONTENT);
		resultItem.getContentView().setLayoutParams(lp);
		return resultItem;
	}

    /**
     * Chooses the holder class from the banner. Type 26 uses AppItemView for style 1,
     * AppTitleItemView with a title click binding for style 4, and AppBannerItemView otherwise.
     * Type 29 uses AppThreeColumnItemView. Each class reuses convertView only when it is already
     * of that class and reports stat ids through getAnalyticsId.
     */
    private PageRootView bindAppBannerCard(Object item, PageRootView convertView, int rawPosition) {
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        AppItemView resultItem = null;
        SingleColumnsBanner cardMain = (SingleColumnsBanner) item;
        if (cardMain.getType() == 26) {
        	if (cardMain.getStyle()==1) {
        		if (convertView instanceof AppItemView) {
        			resultItem = (AppItemView) convertView;
        			resultItem.setItem(cardMain);
        		} else {
        			resultItem = new AppItemView(this.activity, getListView(), cardMain, false, false, this){
						@Override
						public long getStatId(int pos) {
							return HomeFeedAdapter.this.getAnalyticsId(pos);
						}
					};
        		}
        	}else if(cardMain.getStyle()==4){
        		if (convertView instanceof AppTitleItemView) {
        			resultItem = (AppTitleItemView) convertView;
        			resultItem.setItem(cardMain);
        		} else {
        			resultItem = new AppTitleItemView(this.activity, getListView(), cardMain, false, false, this){
						@Override
						public long getStatId(int pos) {
							return HomeFeedAdapter.this.getAnalyticsId(pos);
						}
					};
        		}
        		AppTitleItemView item4=(AppTitleItemView) resultItem;
        		item4.bindTitleClick(cardMain);
        	}else {
        		if (convertView instanceof AppBannerItemView) {
					resultItem = (AppBannerItemView) convertView;
					resultItem.setItem(cardMain);
				} else {
					resultItem = new AppBannerItemView(this.activity, getListView(), cardMain, false, false, this){
						@Override
						public long getStatId(int pos) {
							return HomeFeedAdapter.this.getAnalyticsId(pos);
						}
					};
				}
        	}
        } else if(cardMain.getType() == 29){
        	if (convertView instanceof AppThreeColumnItemView) {
    			resultItem = (AppThreeColumnItemView) convertView;
    			resultItem.setItem(cardMain);
    		} else {
    			resultItem = new AppThreeColumnItemView(this.activity, getListView(), cardMain, false, false, this){
					@Override
					public long getStatId(int pos) {
						return HomeFeedAdapter.this.getAnalyticsId(pos);
					}
				};
    		}
        }
        resultItem.updateBanner(cardMain);
        resultItem.prepareLayout();
        resultItem.getRootView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getRootView().invalidate();
        resultItem.refreshLayout();
        resultItem.setPosition(rawPosition);
        return resultItem;
    }

	/**
	 * Reuses a SpacerHolder by resetting its height, or makes a new one.
	 */
	private SpacerHolder getSpacer(PageRootView convertView, int height) {
		SpacerHolder result = null;
		if (convertView instanceof SpacerHolder) {
			SpacerHolder holder = (SpacerHolder) convertView;
			holder.setHeight(height);
			result = holder;
		} else {
			SpacerHolder holder = new SpacerHolder(height);
			result = holder;
		}
		return result;
	}

	/**
	 * Binds an AppGroupInfo to a MultiFlowBannerHolder and resets reused holders. It registers the
	 * content view with the page group and sizes it to the grid's measured width.
	 */
	private PageRootView bindHtCard(AppBaseInfo2 card, PageRootView convertView, int rawPosition) {
        if (!(card instanceof AppGroupInfo)) {
            return null;
        }
        MultiFlowBannerHolder resultItem = null;
        AppGroupInfo cardMain = (AppGroupInfo) card;
        if (convertView instanceof MultiFlowBannerHolder) {
            resultItem = (MultiFlowBannerHolder) convertView;
            resultItem.bindGroup(cardMain);
            resultItem.resetState();
        } else {
            resultItem = new MultiFlowBannerHolder(this.activity, cardMain, this, false, new AppIdProvider());
        }
        if (pageGroup != null) {
            pageGroup.addHeaderView2(resultItem.getContentView());
        }
        resultItem.setPosition(rawPosition);
        resultItem.refreshBanner();
        resultItem.getContentView().setBackgroundDrawable(activity.getDrawableRes(R.drawable.main_bg_card));
        resultItem.getContentView().invalidate();
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(this.gridView.getMeasuredWidth(),AbsListView.LayoutParams.WRAP_CONTENT);
        resultItem.getContentView().setLayoutParams(lp);
        return resultItem;
    }

	/**
	 * A header adds one extra type to the base count.
	 */
	@Override
	protected int getExtraTypeCount() {
		if (hasNoHeader()) {
			return super.getExtraTypeCount();
		}
		return super.getExtraTypeCount() + 1;
	}

	/**
	 * Top cells are always new, empty views.
	 */
	@Override
	public View getTopView(int i, View view, ViewGroup parent) {
		return new View(activity);
	}

	/**
	 * Lays out the last row before the footers. The cell at count minus columns minus footerCount
	 * gets the footer view, inflated once and then cached. The other cells of that row get hidden
	 * views of the same height, and any other position gets null. Example: with count 20, two
	 * columns and one footer, cell 17 is the footer and cell 18 is hidden.
	 */
	@Override
	public View getBottomView(int i, View view, ViewGroup parent) {
		View footer = null;
		int footerCount = getFooterCount();
		if (i == getCount() - (gridView.getNumColumns()) - footerCount) {
			if (footerView == null) {
				footer = activity.inflateView(R.layout.dn_list_page_fzone);
				footer
						.setLayoutParams(new AbsListView.LayoutParams(
								parent.getMeasuredWidth(),
								activity
										.getDimenPixelSize(R.dimen.listview_bottom_height)));
				footerView = footer;
			} else {
				footer = footerView;
			}
		} else if ((i > getCount() - footerCount
				- (gridView.getNumColumns()))
				&& (i < getCount() - footerCount)) {
			footer = new View(activity);
			footer.setVisibility(View.GONE);
			footer
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							activity
									.getDimenPixelSize(R.dimen.listview_bottom_height)));
		}
		return footer;
	}

	/**
	 * Card cells are handled first. App clicks need a non-empty app list and, with a header, a
	 * position from 4 up to below getDataCount. openApp then ignores anything that is not an
	 * AppInfo, such as a card's second cell.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (handleClick(position)) {
			return;
		}
		if ((position < 0) || (position >= getCount()) || appList == null
				|| appList.size() <= 0) {
			return;
		}
		if (hasNoHeader()) {
			openApp(position);
		} else if (position >= 4 && position < getDataCount()) {
			openApp(position);
		}
	}

	/**
	 * Records a banner click for any card cell, including the second cell. It then routes by view
	 * type: each handled type reports its stat ids, dispatches the card's action params with the
	 * position and card id, and returns true. Placeholder and unlisted types return false and fall
	 * back to app handling.
	 */
	private boolean handleClick(int positon) {
		if (!hasCards())
			return false;
		Object item = getItem(positon);
		if (!(item instanceof AppBaseInfo2)) {
			return false;
		}
		AppBaseInfo2 arrayOfParams = (AppBaseInfo2) item;
		AdStatistics.getInstance().recordBannerClick(arrayOfParams);
		arrayOfParams.setActionParams((ActionParams) arrayOfParams.getActionParams());
		int viewType = getItemViewType(positon);
		switch (viewType) {
		case 8:
		case 23:
			StatsReporter.report(1114123L);
			SingleColumnsBanner banner = (SingleColumnsBanner) arrayOfParams;
			dataCenter.dispatch(banner.getActionParams(), positon,
					activity, 1, banner.getId());
			return true;
		case 10:
			AppGroupInfo group = (AppGroupInfo) arrayOfParams;
			// A group with four or fewer items consumes the click without dispatching.
			if (group.getItemCount() <= 4L) {
				return true;
			}
			StatsReporter.report(1114123L);
			dataCenter.dispatch(group.getActionParams(), positon,
					activity, 1, group.getId());
			return true;
		case 24:
			StatsReporter.report(1114123L);
			StatsReporter.report(CardItemView.getClickStatId((RecommendInfo) arrayOfParams));
			dataCenter.dispatch(arrayOfParams.getActionParams(), positon,
					activity, 1, arrayOfParams.getId());
			return true;
        case 25:
        	StatsReporter.report(1114123L);
            StatsReporter.report(25165839L);
            dataCenter.dispatch(arrayOfParams.getActionParams(), positon, activity, 1, arrayOfParams.getId());
            return true;
        case 26:
        	StatsReporter.report(1114123L);
            StatsReporter.report(25165835L);
            dataCenter.dispatch(arrayOfParams.getActionParams(), positon, activity, 1, arrayOfParams.getId());
            return true;
        case 27:
        	StatsReporter.report(1114123L);
            StatsReporter.report(25165844L);
            dataCenter.dispatch(arrayOfParams.getActionParams(), positon, activity, 1, arrayOfParams.getId());
            return true;
		default:
			return false;
		}
	}

	/**
	 * Stores the list position on the app, then skips disabled apps. Otherwise it reports the
	 * click and opens either a web page for link type 2 or the detail screen with the app as an
	 * extra.
	 */
	private void openApp(int position) {
		Object item = getItem(position);
		if (!(item instanceof AppInfo)) {
			return;
		}
		AppInfo appInfo = (AppInfo) item;
		appInfo.setListPosition(position);
		if (appInfo.isDisabled()) {
			return;
		}
		StatsReporter.report(getAnalyticsIdForClick());
		AdStatistics.getInstance().recordAppClick(appInfo);
		if (appInfo.getLinkType() == 2) {
			FeatureListAdapter2.openWebPage(activity, appInfo);
		} else {
			Intent intent = new Intent(activity,
					AppDetailsActivity.class);
			intent.putExtra("EXTRA_DATA_TYPE", 1);
			intent.putExtra("EXTRA_DATA", appInfo);
			activity.startActivity(intent);
		}
	}

	/**
	 * Maps the holder's state to a download action. States 0 and 5 start a checked download (0
	 * opens a web page instead for link type 2), 1 and 7 pause, 2 installs, 4 launches the app, 6
	 * resumes, 8 retries and 9 deletes. States 0, 5 and 8 also report a status stat id and store
	 * the holder's position on the app.
	 */
	@Override
	public void onHolderClick(AppItemHolder<?> holder) {
		if (!(holder instanceof AppDownloadItem))
			return;
		AppDownloadItem ai = (AppDownloadItem) holder;
		final AppInfo ii = (AppInfo) ai.getData();
		long appId = ii.getAppId();
		// An app id equal to Long.MIN_VALUE + 1 ends the click with no action.
		if (appId == -9223372036854775807L) {
			return;
		}
		switch (ai.getState()) {
		case 0:
			ii.setListPosition(ai.getPosition());
			if (ii.getLinkType() == 2) {
				FeatureListAdapter2.openWebPage(activity, ii);
				break;
			}
			StatsReporter.report(getStatusCodeForState(ai.getState()));
			getInstallManager().checkAndDownload(activity, ii);
			break;
		case 1:
			getInstallManager().pauseDownload(appId);
			break;
		case 2:
			getInstallManager().installDownloaded(ii, false, false);
			break;
		case 4:
			activity.launchAppTracked(ii.getPackageName(), ii.getAppId());
			// For app type 3 the bookshelf entry is touched on a background task. Only a non-zero
			// result reloads the ebook list and reports the open.
			if (ii.getAppType() == 3) {
				TaskRunner2.execute(new Runnable() {
					@Override
					public void run() {
						if (BookshelfDao.getInstance(activity).touch(
								ii.getAppId()) != 0) {
							DownloadManager.getInstance(activity).initEbookDBList();
							DownloadManager.getInstance(activity).notifyEbookOpen(ii.getAppId());
						}
					}
				});
			}
			break;
		case 5:
			StatsReporter.report(getStatusCodeForState(ai.getState()));
			ii.setListPosition(ai.getPosition());
			getInstallManager().checkAndDownload(activity, ii);
			break;
		case 6:
			getInstallManager().checkAndResumeDownload(activity, appId);
			break;
		case 7:
			getInstallManager().pauseDownload(appId);
			break;
		case 8:
			StatsReporter.report(getStatusCodeForState(ai.getState()));
			ii.setListPosition(ai.getPosition());
			getInstallManager().checkAndRetryDownload(activity, appId);
			break;
		case 9:
			getInstallManager().deleteDownload(appId);
			break;
		default:
			break;
		}
	}

	private void notifyAppChanged(long appId) {
		updateAppProgress(appId, (Integer) null);
	}

	/**
	 * Walks the holders from getCards. Card holders are handled by dispatchAppUpdate, and every
	 * AppDownloadItem whose app id matches gets updateStatus posted to the activity's thread. An
	 * IndexOutOfBoundsException ends the walk and is only logged.
	 */
	private void updateAppProgress(long appId, final Integer status) {
		try {
			List<PageRootView> items = getCards();
			for (int i = 0; i < items.size(); i++) {
				PageRootView item = items.get(i);

				if (dispatchAppUpdate(appId, item))
					continue;

				if (item instanceof AppDownloadItem) {
					final AppDownloadItem ai = (AppDownloadItem) item;
					if (appId != ((AppInfo) ai.getData()).getAppId())
						continue;
					activity.post2(new Runnable() {
						@Override
						public void run() {
							ai.updateStatus(status);
						}
					});
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}

	private void notifyPackageChanged(String pkg) {
		updatePackageProgress(pkg, (Integer) null);
	}

	/**
	 * Same walk as updateAppProgress, matched by package name. A null name does nothing.
	 */
	private void updatePackageProgress(final String pkg, final Integer status) {
		if (pkg == null)
			return;
		try {
			List<PageRootView> items = getCards();
			for (int i = 0; i < items.size(); i++) {
				PageRootView item = items.get(i);

				if (dispatchPackageUpdate(pkg, item))
					continue;

				if (item instanceof AppDownloadItem) {
					final AppDownloadItem ai = (AppDownloadItem) item;
					if (!pkg.equals(((AppInfo) ai.getData()).getPackageName()))
						continue;
					activity.post2(new Runnable() {
						@Override
						public void run() {
							ai.updateStatus(status);
						}
					});
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}

	/**
	 * True when the first holder from getCards matches AdapterItemFactory. This lets card
	 * refreshes run even when cards is empty.
	 */
	private boolean isFirstItemSpecial() {
		List<PageRootView> items = getCards();
		return (items != null && items.size() > 0)
				&& AdapterItemFactory.isTypeMatched(items.get(0));
	}

	/**
	 * A true result means the holder was handled here, so the caller skips its own row update. An
	 * AppSectionView receives the app id on the activity's thread.
	 */
	protected boolean dispatchAppUpdate(final long appId, PageRootView item) {
		if (handleCardRefresh(item))
			return true;

		if (item instanceof AppSectionView) {
			final AppSectionView sectionView = (AppSectionView) item;
			activity.post2(new Runnable() {
				@Override
				public void run() {
					sectionView.onAppChanged(appId);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Package counterpart of dispatchAppUpdate, with the same true-means-handled contract.
	 */
	protected boolean dispatchPackageUpdate(final String pkg, PageRootView item) {
		if (handleCardRefresh(item))
			return true;

		if (item instanceof AppSectionView) {
			final AppSectionView sectionView = (AppSectionView) item;
			activity.post2(new Runnable() {
				@Override
				public void run() {
					sectionView.onPackageChanged(pkg);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless cards exist or the first holder is special. The listed AppItemBase
	 * subclasses get a plain state refresh. Other AppItemBase holders are refreshed, with their
	 * detailed status recomputed, only for banner type 1. DoubleBannerView and TitledBannerView
	 * are claimed without any refresh.
	 */
	private boolean handleCardRefresh(PageRootView item) {
		if (!(hasCards() || isFirstItemSpecial()))
			return false;

        // These classes are cast to AppItemBase, so this check must stay ahead of the general
        // AppItemBase branch, which would otherwise take them first.
        if (item instanceof AppThreeColumnItemView
        		|| item instanceof AppBannerItemView
        		|| item instanceof AppItemView) {
			final AppItemBase siv = (AppItemBase) item;
			if (siv.getData() != null) {
				activity.post2(new Runnable() {
					@Override
					public void run() {
						siv.refreshState();
					}
				});
			}
			return true;
		} else if (item instanceof AppItemBase) {
			final AppItemBase siv = (AppItemBase) item;
			if (siv.getData() != null
					&& ((SingleColumnsBanner) siv.getData()).getType() == 1) {
				activity.post2(new Runnable() {
					@Override
					public void run() {
						siv.refreshState();
						SingleColumnsBanner single = ((SingleColumnsBanner) siv
								.getData());
						if (single.getAppInfo() != null)
							siv.setStatusText(AppManager.getStatusTextDetailed(activity, single
									.getAppInfo().getVersionCode(), single
									.getAppInfo().getAppId(), single
									.getAppInfo().getPackageName(), true));
					}
				});
			}
			return true;
		} else if (item instanceof DoubleBannerView) {
			return true;
		} else if (item instanceof MultiFlowBannerHolder) {
			final MultiFlowBannerHolder siv = (MultiFlowBannerHolder) item;
			activity.post2(new Runnable() {
				@Override
				public void run() {
					siv.updateItems();
				}
			});
			return true;
		} else if (item instanceof ItemCard) {
			final ItemCard siv = (ItemCard) item;
			activity.post2(new Runnable() {
				@Override
				public void run() {
					siv.updateState();
				}
			});
			return true;
		} else if (item instanceof TitledBannerView) {
			return true;
		} else if (item instanceof AppActionView) {
			final AppActionView siv = (AppActionView) item;
			activity.post2(new Runnable() {
				@Override
				public void run() {
					siv.updateState();
				}
			});
			return true;
		} else if (item instanceof BannerVideoHolder) {
			final BannerVideoHolder siv = (BannerVideoHolder) item;
			// Video banners refresh only when their data has type 32.
			if (siv.getData() != null
					&& ((BannerVideoInfo) siv.getData())
							.getType() == 32) {
				activity.post2(new Runnable() {
					@Override
					public void run() {
						siv.refreshState();
					}
				});
			}
			return true;
		} else if (item instanceof IconBannerItemView) {
			final IconBannerItemView siv = (IconBannerItemView) item;
			if (siv.getData() != null
					&& ((SingleColumnsBanner) siv.getData()).getType() == 33) {
				activity.post2(new Runnable() {
					@Override
					public void run() {
						siv.refreshState();
					}
				});
			}
		} else if (item instanceof AppCardBanner) {
			final AppCardBanner siv = (AppCardBanner) item;
			activity.post2(new Runnable() {
				@Override
				public void run() {
					siv.refreshState();
				}
			});
			return true;
		}
		return false;
	}

	private void refreshAll() {
		activity.notifyAdapterChanged(this);
	}

	/**
	 * Calls resumeGif on every BaseItem among the holders. An IndexOutOfBoundsException is logged.
	 */
	@Override
	public void recycleItems() {
		try {
			List<PageRootView> items = getCards();
			for (int i = 0; i < items.size(); i++) {
				PageRootView item = items.get(i);
				if (item instanceof BaseItem)
					((BaseItem) item).resumeGif();
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onDownloadChanged(long appId) {
		notifyAppChanged(appId);
	}

	/**
	 * Cancelled requests do not refresh the row.
	 */
	@Override
	public void onDownloadStopped(long appId, boolean isRequestCancelled) {
		if (!isRequestCancelled)
			notifyAppChanged(appId);
	}

	@Override
	public void onDownloadProgress(long appId) {
		notifyAppChanged(appId);
	}

	@Override
	public void onUpdateCheckFinished(int checkedCount, int totalCount,
			String large, boolean completed) {
		refreshAll();
	}

	@Override
	public void onPackageAdded(PackageInfo pkg, boolean completeDatas) {
		notifyPackageChanged(pkg.packageName);
	}

	@Override
	public void onPackageRemoved(String pkg, boolean isShowFloat) {
		notifyPackageChanged(pkg);
	}

	@Override
	public void onDownloadInfoChanged(DownloadInfo di) {
		notifyPackageChanged(di.getPackageName());
	}

	/**
	 * Ignored for event type 5 when root quick install is on. A single app id refreshes that app's
	 * rows, and any other count of ids refreshes the whole adapter.
	 */
	@Override
	public void onInstallStateChanged(long[] appIds, int type, int errCode) {
		if (AppSettings.getInstance(getContext2())
				.isRootQuickInstall()
				&& type == 5) {
			return;
		}

		if (appIds.length == 1) {
			notifyAppChanged(appIds[0]);
		} else {
			refreshAll();
		}
	}

	@Override
	public void onTasksRemoved(long[] appIds) {
		refreshAll();
	}

	/**
	 * Refreshes the rows bound to the replaced app's original id.
	 */
	@Override
	public void onAppReplaced(long origAppId, long appId, long version) {
		notifyAppChanged(origAppId);
	}

	/**
	 * Replaces the apps on the activity's thread, running now when already there and posting
	 * otherwise.
	 */
	public final void setAppList(final List<? extends AppInfo> list) {
		if (activity.getThreadId() == android.os.Process.myTid()) {
			updateAppList(list);
		} else {
			activity.post2(new Runnable() {
				@Override
				public void run() {
					updateAppList(list);
				}
			});
		}
	}

	private void updateAppList(List<? extends AppInfo> list) {
		replaceAppList(list);
		Logger.debug("homeBatch item count " + appList.size());
		activity.notifyAdapterChanged(this);
	}

	/**
	 * Appends apps whose package name is not yet in appList and returns how many were added. A
	 * null list adds nothing. Each app is compared against the list as it grows, so duplicates
	 * within the incoming list are dropped too.
	 */
	protected int countNewApps(List<? extends AppInfo> appList) {
		if (appList == null) {
			return 0;
		}

		int count = 0;
		for (AppInfo app : appList) {
			if (addAppIfNew(app)) {
				count++;
			}
		}

		return count;
	}

	private boolean addAppIfNew(AppInfo app) {
		boolean ret = false;

		boolean hasMatch = false;

		for (int i = 0; i < appList.size(); ++i) {
			if (isSameApp(app, appList.get(i))) {
				hasMatch = true;
				break;
			}
		}

		if (!hasMatch) {
			ret = appList.add(app);
		}

		return ret;
	}

	/**
	 * A null on either side never matches, so a null entry is always appended.
	 */
	private boolean isSameApp(AppInfo app1, AppInfo app2) {
		if (app1 == null || app2 == null) {
			return false;
		}
		return app1.getPackageName().equals(app2.getPackageName());
	}

	/**
	 * Same thread rule as setAppList.
	 */
	public final void setCards(final List<AppBaseInfo2> newCards) {
		if (activity.getThreadId() == android.os.Process.myTid()) {
			updateCards(newCards);
		} else {
			activity.post2(new Runnable() {
				@Override
				public void run() {
					updateCards(newCards);
				}
			});
		}
	}

	private void updateCards(List<AppBaseInfo2> newCards) {
		replaceCards(newCards);
		activity.notifyAdapterChanged(this);
	}

	/**
	 * A different list object clears appList and the type cache, then refills appList with the new
	 * apps, de-duplicated by package name. Passing appList itself keeps its contents. Card
	 * positions are re-fitted to the app count in both cases.
	 */
	private void replaceAppList(List<? extends AppInfo> newlist) {
		if (appList != newlist) {
			appList.clear();
			viewTypeCache.clear();
			countNewApps(newlist);
		}
		updateCardPositions(cards);
	}

	/**
	 * Swaps in a different, non-null card list and clears the type cache. The same list or null
	 * keeps the current cards. spanPositions is cleared every time. An empty new list leaves cards
	 * empty, because initCards then adds nothing.
	 */
	private void replaceCards(List<AppBaseInfo2> newCards) {
		if (newCards != null && cards != newCards) {
			if (cards != null) {
				cards.clear();
			}
			viewTypeCache.clear();
			initCards(newCards);
		}
		spanPositions.clear();
	}

    /**
     * Ignores null or empty lists. Otherwise install states are updated on the incoming cards,
     * which are copied into this.cards and repositioned. Both lists hold the same card objects, so
     * the position changes show in each.
     */
    private void initCards(List<AppBaseInfo2> cards) {
        if (cards != null && cards.size() > 0) {
            if (this.cards == null) {
                this.cards = new CopyOnWriteArrayList<AppBaseInfo2>();
            } else {
                this.cards.clear();
            }
            getAppManager().updateInstallStates(cards);
            this.cards.addAll(cards);
            updateCardPositions(cards);
        }
    }

	/**
	 * Keeps cards from pointing past the apps. The app count is rounded up to even, then cards are
	 * walked in order. A card at or below the running limit stays and raises the limit by two
	 * cells, and any card beyond the limit is collected.
	 */
	private void updateCardPositions(List<AppBaseInfo2> cards) {
		if (cards == null) {
			return;
		}

		int appPos = appList == null ? 0 : appList.size();
		if (appPos % 2 == 1) {
			appPos++;
		}
		List<AppBaseInfo2> overflow = new ArrayList<AppBaseInfo2>();
		int limit = appPos;
		for (AppBaseInfo2 card : cards) {
			if (card.getPosition() > limit) {
				overflow.add(card);
			} else {
				limit += 2;
			}
		}
		// cards placed beyond the app list are moved right behind it
		int appPos2 = appPos + cards.size() * 2 - overflow.size() * 2;
		for (AppBaseInfo2 card : overflow) {
			card.setPosition(appPos2);
			appPos2 += 2;
		}
		// Only logging follows. It reads this.cards, not the list passed in.
		for (AppBaseInfo2 item : this.cards) {
			if (item instanceof SingleColumnsBanner) {
                SingleColumnsBanner banner = (SingleColumnsBanner) item;
                if (banner.getAppInfo() != null) {
					Logger.debug("refresh Banner Position:appName="
							+ banner.getAppInfo().getAppName() + ",position="
							+ banner.getPosition() + ",type=" + banner.getType());
				} else {
					Logger.debug("refresh Banner Position:position="
							+ item.getPosition() + ",type=" + item.getType());
				}
			} else {
				Logger.debug("refresh Banner Position:position=" + item.getPosition()
						+ ",type=" + item.getType());
			}
		}
	}

	private EventHub getCardManager() {
		return EventHub.getInstance();
	}

	/**
	 * Card events go through the shared EventHub instance.
	 */
	public void addCardListener(EventHub.EventListener listener) {
		getCardManager().addListener(listener);
	}

	public void removeCardListener(EventHub.EventListener listener) {
		getCardManager().removeListener(listener);
	}

	private boolean hasCards() {
		return this.cards != null && cards.size() > 0;
	}

	/**
	 * Saves the result, then marks the first card or detail item whose subscribe code matches.
	 * That item is set to subscribed (state 2) with the done text and count, the adapter is
	 * refreshed, and the method stops, so later matches are left unchanged.
	 */
	@Override
	public void onSubscriptionChanged(final AppActionView.SubscribeResult result) {
		if (result == null) {
			return;
		}
		AppSettings2.getInstance(activity).addBannerSubscribe(
				result);
		
		if (hasCards()) {
			for (AppBaseInfo2 card : cards) {
				if (card instanceof PlanAppActionBanner) {
					PlanAppActionBanner banner = (PlanAppActionBanner) card;
					if (result.getCode() == banner.getSubscribeCode()) {
						banner.setSubscribeState(2);
						banner.setSubscribeText(activity
								.getThemeString(R.string.banner_subscribe_done));
						banner.setSubscribeCount(result.getDoneNumber());
						activity.notifyAdapterChanged(this);
						return;
					}
				} else if (card instanceof SubscribeActionList) {
					SubscribeActionList actionList = (SubscribeActionList) card;
					if (actionList.getDetailItems() != null) {
						for (AppDetailItem detail : actionList
								.getDetailItems()) {
							if (result.getCode() == detail
									.getSubscribeCode()) {
								detail.setSubscribeState(2);
								detail
										.setSubscribeText(activity
												.getThemeString(R.string.banner_subscribe_done));
								detail.setSubscribeCount(result.getDoneNumber());
								activity.notifyAdapterChanged(this);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the header helper only when the first visible position changes to 0 from another
	 * value, not on every scroll event at the top.
	 */
	@Override
	public void onScroll(AbsListView view, int position, int visibleItem,
			int totalPage) {
		super.onScroll(view, position, visibleItem, totalPage);
		if (position == 0 && position != lastFirstVisible
				&& headerHelper != null) {
			headerHelper.onRefresh();
		}
		lastFirstVisible = position;
	}

	/**
	 * Each created holder is also handed to AutoPlayManager.
	 */
	@Override
	public void onItemViewCreated(PageRootView holder) {
		super.onItemViewCreated(holder);
		AutoPlayManager.onItemBound(activity, this, holder);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int position) {
		super.onScrollStateChanged(view, position);
		AutoPlayManager.onScrollStateChanged(activity, this, position);
	}

	/**
	 * Stat id for the click states that report one. Other states give 0.
	 */
	private int getStatusCodeForState(int curState) {
		switch (curState) {
		case 0:
			return 1114114;
		case 5:
			return 1114115;
		case 8:
			return 1114116;
		default:
			return 0;
		}
	}

	private int getAnalyticsIdForClick() {
		return 1114113;
	}

	/**
	 * No offset is applied for any position.
	 */
	@Override
	protected int getPositionOffset(int i, int position) {
		return 0;
	}

	/**
	 * Stat ids for the first five positions within a card. Any other position gives 0.
	 */
	public int getAnalyticsId(int position) {
		switch (position) {
		case 0:
			return 1114123;
		case 1:
			return 1114124;
		case 2:
			return 1114125;
		case 3:
			return 1114126;
		case 4:
			return 1114127;
		default:
			return 0;
		}
	}

	/**
	 * Never reports flinging. The icon callbacks below always allow loading and never pause.
	 */
	@Override
	public boolean isFlinging() {
		return false;
	}

	@Override
	public void onIconLoaded(int position) {
	}

	@Override
	public boolean canLoadIcon() {
		return true;
	}

	@Override
	public boolean isIconPaused() {
		return false;
	}

	/**
	 * Stat ids for multi-flow and carousel holders: per-position ids from getAnalyticsId plus
	 * fixed top and bottom ids. The private constructor is still reachable from the enclosing
	 * adapter.
	 */
	class AppIdProvider implements MultiFlowBannerHolder.StatsProvider {

		private AppIdProvider() {
		}

		@Override
		public long getStatIdAt(int position) {
			return getAnalyticsId(position);
		}

		@Override
		public long getTopStatId() {
			return 1114128L;
		}

		@Override
		public long getBottomStatId() {
			return 1114123L;
		}
	}

	/**
	 * Placeholder holder whose only view is hidden, with WRAP_CONTENT width and a given height. It
	 * is used for the second cell of a card row.
	 */
	class SpacerHolder implements PageRootView {

		private View rootView = new View(activity);

		public SpacerHolder(int height) {
			rootView.setVisibility(View.GONE);
			rootView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, height));
		}

		/**
		 * A reused spacer takes the height for its new row here.
		 */
		public void setHeight(int height) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, height);
			rootView.setLayoutParams(lp);
		}

		@Override
		public View getRootView() {
			return rootView;
		}

		@Override
		public void onShow() {
		}

		@Override
		public void initViews() {
		}
	}
}
