/*
 * Loads a ranked app list together with banners, recommendations and a second paged list from
 * HotDepotAll. It then removes apps flagged 0x02 that are already installed and refills their
 * slots from that depot list. loadHotTopList sends a banner loader and a recommend request; when
 * fewer than four entries arrive, or a status is not 200, loadNextBatch sends a top-list page
 * through a child HotTopList that shares the listener. Results also arrive through onResult, where
 * list results wait until mFirstLoaded is set. mFillMode works as a generation tag: onResult
 * switches it to 2, and any fill started under mode 1 stops at its next check.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class HotTopList extends BatchCallProtocol implements ProtocolRequest.ProtocolCallback {

	/**
	 * Banners gathered for a next-batch load; loadNextBatch subtracts the caller's lists from it,
	 * so only newly fetched banners get appended.
	 */
	private List<AppBaseInfo2> fillItems = new ArrayList<AppBaseInfo2>();
	/**
	 * Output list of the recommend request; its contents are copied into the caller's list after
	 * loading.
	 */
	private List<AppDownloadInfo> fillHits = new ArrayList<AppDownloadInfo>();
	private ProtocolRequest.ProtocolCallback listener;
	/**
	 * Child that sends next-batch requests; kept so onResult can push fill mode, first-loaded and
	 * result flags to it.
	 */
	private HotTopList childList;
	private String mkeyword;
	private boolean isFilterInstalled = false;
	/**
	 * Fill generation. It is 1 for fills started from the synchronous load paths and 2 once
	 * onResult has run. A fill whose mode differs from this returns early.
	 */
	private int mFillMode = 1;
	/**
	 * Page size; it is part of the cache key.
	 */
	private int PAGE_COUNT = 0;
	/**
	 * Part of the cache key. loadTopList sets it to 2, and children get the value passed to
	 * loadNextBatch.
	 */
	private int mFixedMode = 1;
	/**
	 * Volatile because onResult busy-waits on it while another result may set it.
	 */
	private volatile boolean mFirstLoaded = false;
	private boolean hasResults = false;
	/**
	 * Set once a banner result fails; after that, top-list results blank their stored key when the
	 * list is exhausted.
	 */
	private boolean mCanceled = false;

	public HotTopList(Context context) {
		super(context);
	}

	@Override
	public AtomicInteger getPendingCount() {
		// Delegates to the first request, which is either the banner loader or the top list,
		// depending on which load ran.
		return ((ProtocolRequest) requests[0]).getPendingCount();
	}

	public void setListener(ProtocolRequest.ProtocolCallback listener) {
		this.listener = listener;
	}

	public void setKeyword(String keyword) {
		this.mkeyword = keyword;
	}

	public void setPageCount(int PAGE_COUNT) {
		this.PAGE_COUNT = PAGE_COUNT;
	}

	public void setFixedMode(int FIXED_MODE) {
		this.mFixedMode = FIXED_MODE;
	}

	public void setFirstLoaded(boolean loaded) {
		this.mFirstLoaded = loaded;
	}

	public void setHasResults(boolean hasResults) {
		this.hasResults = hasResults;
	}

	public void setFilterInstalled(boolean filterInstalled) {
		this.isFilterInstalled = filterInstalled;

	}

	public void setFillMode(int fillMode) {
		this.mFillMode = fillMode;
	}

	/**
	 * Returns the batch status and appends a comma-separated diagnostic to builder. It records
	 * whether a next batch was loaded, the list and banner sizes, the same flag again, and whether
	 * the banner cache had expired.
	 */
	public int loadHotTopList(List<AppListInfo> talest,
			List<AppBaseInfo2> topestBanners, List<AppBaseInfo2> talestBanners,
			List<AppDownloadInfo> fillHits, String keyword, String category,
			int topListSize, Object[] hotSearchLists, StringBuilder builder) {
		this.mkeyword = keyword;
		RecommendNewRequest recommendRequest = null;
		// The keyword suffix picks the recommend request: a keyword ending in 0 gets the game
		// variant, and one ending in 1 gets the app variant.
		if (this.mkeyword.endsWith("0")) {
			recommendRequest = new RecommendGameRequest(context);
		} else if (this.mkeyword.endsWith("1")) {
			recommendRequest = new RecommendAppProtocol(context);
		}

		recommendRequest.setPath(category);
		recommendRequest.setInput(new Object[0]).setOutput(
				new Object[] { this.fillHits });
		setInput(this);

		HotBannerLoader bannerLoader = new HotBannerLoader(context);
		// The banner loader and the later top-list requests use the same custom key, so when
		// onResult blanks it, both are affected.
		bannerLoader.setCustomKey("HOT_TOP_LIST_V_fixed_" + this.mkeyword);
		bannerLoader.setInput(0, 4, keyword, null)
				.setOutput(talest, topestBanners, talestBanners, hotSearchLists);
		setInput(bannerLoader, recommendRequest).setOutput(bannerLoader,
				recommendRequest);
		ProtocolRequest.CacheRecord record = createCache(requests);
		// With no valid cache record the flag starts true, so onResult does not hold list results.
		// With a valid record, they wait for the banner result.
		mFirstLoaded = !record.isValid();
		int statusCode = send();
		// Sampled right after send and before any next batch adds to these lists; it decides
		// whether markFirstUnfilled marks anything.
		boolean hasMore = talest.size() > 0 || topestBanners.size() > 0;
		if (statusCode == 200) {
			if (bannerLoader.getStatusCode() == 200) {
				// Four or more entries count as a full first load, and fewer trigger a next batch.
				// For example, 3 entries and 2 banners start the builder line with true,3,2.
				if (talest.size() < 4) {
					builder.append(true);
					builder.append(",");
					builder.append(talest.size());
					builder.append(",");
					builder.append(topestBanners.size());
					statusCode = loadNextBatch(talest, topestBanners,
							talestBanners, fillHits, keyword, category,
							topListSize, hotSearchLists, recommendRequest,
							hasMore, 2);
					builder.append(",");
					builder.append(true);
				} else {
					builder.append(false);
					builder.append(",");
					builder.append(talest.size());
					// Banners and recommendations accumulated in this object's fields are appended
					// to the caller's lists.
					if (this.fillItems != null) {
						topestBanners.addAll(this.fillItems);
					}
					if (this.fillHits != null) {
						fillHits.addAll(this.fillHits);
					}
					markFirstUnfilled(fillHits, topestBanners, !hasMore);
					builder.append(",");
					builder.append(topestBanners.size());

					builder.append(",");
					builder.append(false);
				}
			} else {
				builder.append(true);
				builder.append(",");
				builder.append(talest.size());
				builder.append(",");
				builder.append(topestBanners.size());
				statusCode = loadNextBatch(talest, topestBanners,
						talestBanners, fillHits, keyword, category,
						topListSize, hotSearchLists, recommendRequest,
						hasMore, 2);
				builder.append(",");
				builder.append(true);
			}
		} else {
			builder.append(true);
			builder.append(",");
			builder.append(talest.size());
			builder.append(",");
			builder.append(topestBanners.size());
			statusCode = loadNextBatch(talest, topestBanners, talestBanners,
					fillHits, keyword, category, topListSize, hotSearchLists,
					recommendRequest, hasMore, 2);
			builder.append(",");
			builder.append(true);
		}
		builder.append(",");
		builder.append(bannerLoader.isCacheExpired());
		Logger.e(builder.toString());
		return statusCode;
	}

	/**
	 * Loads one top-list page starting at nowIndex and appends the filtered entries to talests. A
	 * positive topListSize adds a depot request and enables installed-app filtering; zero or less
	 * falls back to a page of 20 without filtering.
	 */
	public ProtocolRequest loadTopList(List<AppListInfo> talests,
			List<AppBaseInfo2> topestBanners, String keyword, String category,
			int topListSize, HeaderAppListAdapter bannerInfo, int nowIndex) {
		// The fixed mode and PAGE_COUNT both feed buildCacheKey, so they are set before
		// createCache.
		mFixedMode = 2;
		List<AppListInfo> topests = new LinkedList<AppListInfo>();
		LinkedList<AppListInfo> topestDepots = new LinkedList<AppListInfo>();

		TopListAll requestTopList = new TopListAll(context) {
			@Override
			protected boolean getCachePrefix() {
				return true;
			}
		};
		requestTopList.setPath(category);
		requestTopList.setCustomKey("HOT_TOP_LIST_V_fixed_" + this.mkeyword);

		HotDepotAll requestDepotsAll;
		if (topListSize > 0) {
			requestDepotsAll = new HotDepotAll(context) {

				@Override
				protected BaseInfo parseItem(JSONArray appList)
						throws JSONException {
					// Depot rows are parsed by the top list at requests[0], so they become
					// single-app AppListInfo entries just like the top list's own.
					return ((TopListAll) HotTopList.this.requests[0])
							.parseItem(appList);
				}
			};
			requestDepotsAll.setPath(category);
			requestDepotsAll.setInput(0, 10, keyword).setOutput(topestDepots);
			isFilterInstalled = true;
			PAGE_COUNT = topListSize;
		} else {
			topListSize = 20;
			PAGE_COUNT = 20;
			isFilterInstalled = false;
			requestDepotsAll = null;
		}

		requestTopList.setInput(nowIndex, topListSize, keyword, bannerInfo)
				.setOutput(topests, topestBanners, new ArrayList<AppBaseInfo2>(),
						new Object[2]);

		if (requestDepotsAll != null) {
			setInput(requestTopList, requestDepotsAll).setOutput(
					requestTopList, requestDepotsAll);
		} else {
			setInput(requestTopList).setOutput(requestTopList);
		}

		ProtocolRequest.CacheRecord record = createCache(requests);
		// Any valid cached record for these requests is deleted before send.
		if (record.isValid()) {
			record.delete();
		}
		send();
		if (isFilterInstalled) {
			// Fill mode 1 lets a later onResult cancel this fill.
			List<AppListInfo> filters = fillFromDepot(topests, topestDepots,
					1, null);
			talests.addAll(filters);
		} else {
			if (topests != null) {
				talests.addAll(topests);
			}
		}

		return this;
	}

	/**
	 * Returns a new list that drops invalid entries and installed apps flagged 0x02, with depot
	 * entries inserted in their place. Example: [A(0x01), B(0x02, installed), C] becomes [A, C]
	 * with insertPos 1, and a depot [D] then yields [A, D, C]. If the fill mode changes midway,
	 * the unfiltered input is returned. Slots the depot cannot cover are filled later by
	 * fillFromDepotAsync on the returned list.
	 */
	private List<AppListInfo> fillFromDepot(List<AppListInfo> talests,
			LinkedList<AppListInfo> topestDepots, int fillMode,
			List<AppListInfo> talestRecommends) {
		List<AppListInfo> fillTalests = new LinkedList<AppListInfo>();
		if (talests != null && talests.size() > 0) {
			int depotCount = 0;
			int insertPos = 0;
			for (int spaceSize = 0; spaceSize < talests.size(); spaceSize++) {
				AppListInfo item = talests.get(spaceSize);
				if (AppListInfo.isValid(item)) {
					AppInfo ai = (AppInfo) item.getAppList().get(0);
					if (mFillMode != fillMode) {
						Logger.d("Cancel local fill operation! mFillMode "
								+ mFillMode + ",mode " + fillMode);
						return talests;
					}
					if ((ai.getIsFree() & 0x02) > 0
							&& AppManager.getInstance(context).isInstalled(
									ai.getCommentList(), ai.getDescription(),
									true)) {
						depotCount++;
						Logger.d("filter intalled with " + ai.getTopVideoInfo());
					} else {

						fillTalests.add(item);
					}
					// insertPos is taken after the entry is or isn't added, so refills go right
					// after the last entry with bit 0x01; with no such entry it stays 0.
					if ((ai.getIsFree() & 0x01) > 0) {
						insertPos = fillTalests.size();
					}
				}
			}

			Logger.d("filter insertPos " + insertPos + ",filterCnt "
					+ depotCount);
			while (depotCount > 0) {
				boolean replace = false;
				while (true) {
					if (topestDepots.size() <= 0) {
						break;
					}
					if (mFillMode != fillMode) {
						Logger.d("Cancel local fill operation! mFillMode "
								+ mFillMode + ",mode " + fillMode);
						return talests;
					}
					AppListInfo item = topestDepots.removeFirst();
					if (!AppListInfo.isValid(item)) {
						continue;
					}

					AppInfo ai = (AppInfo) item.getAppList().get(0);

					boolean isInstalled = AppManager.getInstance(context)
							.isInstalled(ai.getCommentList(),
									ai.getDescription(), true);
					// Depot entries are skipped when they are installed or already present by
					// contains.
					if (isInstalled || fillTalests.contains(item)) {
						continue;
					}
					Logger.d("filter fill depot app " + ai.getTopVideoInfo()
							+ ",at insertPos " + insertPos);
					fillTalests.add(insertPos, item);
					depotCount--;
					insertPos++;
					replace = true;
					break;
				}
				// An exhausted depot ends refilling even if removed slots remain.
				if (!replace) {
					break;
				}
			}

			if (depotCount != 0) {
				final List<AppListInfo> appListInfos = fillTalests;
				final int index = depotCount;
				final int curIndex = insertPos;
				final int mode = fillMode;
				final List<AppListInfo> topAppListInfos = talestRecommends;
				fillFromDepotAsync(appListInfos, index, curIndex, mode,
						topAppListInfos);
			}
		}
		return fillTalests;

	}

	/**
	 * Changes appId from -1 to 0 on the first banner whose versionCode is neither 10 nor 11; later
	 * -1 entries are left alone. Nothing changes when hasResults is false and there are no fill
	 * hits.
	 */
	private void markFirstUnfilled(List<AppDownloadInfo> fillHits,
			List<AppBaseInfo2> topestBanners, boolean hasResults) {
		if (hasResults == false && (fillHits == null || fillHits.size() <= 0)) {
			return;
		}
		// mark the rank list data fill point at first request,beside
		// recommending
		// item
		for (int i = 0; i < topestBanners.size(); i++) {
			AppBaseInfo2 item = topestBanners.get(i);
			if (item.getVersionCode() == 10
					|| item.getVersionCode() == 11) {
				continue;
			}
			if (item.getAppId() == -1) {
				item.setAppId(0);
				break;
			}
		}
	}

	/**
	 * On a background task, fetches further depot pages and inserts up to runs entries into
	 * appInfoList from curIndex onward. It then reports that list to the listener with status 200.
	 */
	private void fillFromDepotAsync(final List<AppListInfo> appInfoList,
			int runs, int curIndex, int mode, List<AppListInfo> topAppInfoList) {
		final int index = runs;
		final int mode_ = mode;
		final int insertIndex = curIndex;
		final List<AppListInfo> topAppListInfos = topAppInfoList;

		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				int curIndex = insertIndex;
				HotDepotAll requestDepotsAll = null;
				int start = 0;
				int count = 10;
				int runs = index;
				LinkedList<AppListInfo> topestDepots = new LinkedList<AppListInfo>();
				if (mFillMode != mode_) {
					Logger.d("Cancel local fill operation! mFillMode "
							+ mFillMode + ",mode " + mode_);
					return;
				}

				for (int i = 0; i < 10; i++) {
					// start advances before the first send, so pages begin at 10, after the ten
					// entries fetched synchronously; at most ten pages are read, ending at start
					// 100.
					start += count;
					requestDepotsAll = new HotDepotAll(context) {
						@Override
						protected BaseInfo parseItem(JSONArray appList)
								throws JSONException {
							return ((TopListAll) HotTopList.this.requests[0])
									.parseItem(appList);
						}
					};
					int statusCode = requestDepotsAll.setInput(start, count,
							mkeyword).setOutput(topestDepots).send();
					int size = topestDepots.size();

					// A server error or an empty page stops paging, and the listener below is
					// still called.
					if (ProtocolRequest.isServerError(statusCode)
							|| size == 0) {
						break;
					}
					boolean replace = false;
					int pending = runs;
					for (int j = 0; j < pending; j++) {
						replace = false;
						while (true) {
							if (topestDepots.size() <= 0) {
								break;
							}
							AppListInfo item = topestDepots.removeFirst();
							if (!AppListInfo.isValid(item)) {
								continue;
							}

							AppInfo ai = (AppInfo) item.getAppList().get(0);

							boolean isInstalled = AppManager.getInstance(
									context).isInstalled(ai.getCommentList(),
									ai.getDescription(), true);
							if (isInstalled || appInfoList.contains(item)) {
								continue;
							}
							Logger.d("async filter fill depot app "
									+ ai.getTopVideoInfo() + ",at insertPos "
									+ curIndex);
							appInfoList.add(curIndex, item);
							runs--;
							curIndex++;
							replace = true;
							break;
						}
						if (!replace) {
							break;
						}
					}

					// A page shorter than count is taken as the last one.
					if (runs == 0 || size < count) {
						break;
					}
					// A changed fill mode ends the task without calling the listener.
					if (mFillMode != mode_) {
						Logger.d("Cancel local fill operation! mFillMode "
								+ mFillMode + ",mode " + mode_);
						return;
					}
				}

				if (listener != null) {
					// The callers here pass null, so nothing is prepended in these calls.
					if (topAppListInfos != null) {
						int insertAppOfTop = 0;
						for (AppListInfo listInfo : topAppListInfos) {
							appInfoList.add(insertAppOfTop, listInfo);
							insertAppOfTop++;
						}
					}
					listener.onResult(200, appInfoList, requestDepotsAll);
				}
			}
		});
	}

	/**
	 * Sends a top-list page through a new child HotTopList, together with the recommend request
	 * and an optional depot request. It merges filtered list entries into talests and newly
	 * fetched banners into topestBanners, and returns the child's send status.
	 */
	private int loadNextBatch(List<AppListInfo> talests,
			List<AppBaseInfo2> topestBanners, List<AppBaseInfo2> topestSetes,
			List<AppDownloadInfo> fillHits, String keyword, String category,
			int topListSize, Object[] hotSearchLists,
			RecommendNewRequest recommendRequest,
			final boolean hasResultsBatch, int fixMode) {
		// mark the rank list data fill point at first request,beside
		// recommending
		// item
		markFirstUnfilled(fillHits, topestBanners, !hasResultsBatch);
		List<AppListInfo> topests = new LinkedList<AppListInfo>();
		LinkedList<AppListInfo> topestDepots = new LinkedList<AppListInfo>();
		List<AppBaseInfo2> talestRecommends = new ArrayList<AppBaseInfo2>();

		TopListAll requestTopList = new TopListAll(context) {
			@Override
			protected boolean shouldReplaceList() {
				return false;
			}

			@Override
			protected boolean getCachePrefix() {
				// The cache-prefix switch, which adds filter keys during TopListAll parsing,
				// follows whether the first load had results.
				return hasResultsBatch;
			}
		};
		requestTopList.setCustomKey("HOT_TOP_LIST_V_fixed_" + this.mkeyword);
		requestTopList.setPath(category);

		this.childList = new HotTopList(context);
		childList.setFixedMode(fixMode);
		childList.setKeyword(this.mkeyword);
		childList.setInput(childList);
		childList.setFirstLoaded(mFirstLoaded);
		childList.setHasResults(hasResultsBatch);
		HotDepotAll requestDepotsAll = null;

		int depots;
		if (topListSize > 0) {
			depots = topListSize;
			requestDepotsAll = new HotDepotAll(context) {
				@Override
				protected BaseInfo parseItem(JSONArray appList)
						throws JSONException {
					// Depot rows are parsed by the child's first request, which is the top list.
					return ((TopListAll) HotTopList.this.childList.requests[0])
							.parseItem(appList);
				}
			};
			requestDepotsAll.setPath(category);
			requestDepotsAll.setInput(0, 10, keyword).setOutput(topestDepots);
			isFilterInstalled = true;
		} else {
			isFilterInstalled = false;
			depots = 20;
		}
		childList.setPageCount(depots);
		childList.setFilterInstalled(isFilterInstalled);
		// Loading the caller's lists into fillItems first lets them be subtracted after send,
		// leaving only the banners this batch added.
		if (hasResults) {
			fillItems.addAll(topestSetes);
		}
		fillItems.addAll(topestBanners);

		requestTopList.setInput(0, depots, keyword, null).setOutput(topests,
				fillItems, talestRecommends, hotSearchLists);

		childList.setListener(listener);

		// The child gets requests only when a recommend request exists.
		if (recommendRequest != null) {
			if (requestDepotsAll != null) {
				childList.setInput(requestTopList, recommendRequest,
						requestDepotsAll).setOutput(requestTopList,
						recommendRequest, requestDepotsAll);
			} else {
				childList.setInput(requestTopList, recommendRequest).setOutput(
						requestTopList, recommendRequest);
			}
		}
		int back = childList.send();
		if (isFilterInstalled) {
			// The child's fill mode applies, so an onResult on the child can cancel this fill.
			List<AppListInfo> filters = childList.fillFromDepot(topests,
					topestDepots, 1, null);
			talests.addAll(filters);
		} else {
			if (topests != null) {
				talests.addAll(topests);
			}
		}
		if (this.fillHits != null) {
			fillHits.addAll(this.fillHits);
		}
		// With earlier results, the caller's second banner list is subtracted. Otherwise that list
		// receives the recommendations parsed by this top list.
		if (hasResultsBatch) {
			fillItems.removeAll(topestSetes);
		} else {
			topestSetes.addAll(talestRecommends);
		}
		fillItems.removeAll(topestBanners);
		if (fillItems != null) {
			markFirstUnfilled(fillHits, fillItems, hasResultsBatch);
			topestBanners.addAll(fillItems);

		}
		return back;
	}

	@Override
	protected String buildCacheKey(Object... square) {
		// For example, keyword k1, page count 20 and fixed mode 2 give
		// HOT_TOP_LIST_k1_v31_COUNT_20_fixed2.
		return "HOT_TOP_LIST_" + mkeyword + "_v31_COUNT_" + PAGE_COUNT
				+ "_fixed" + mFixedMode;
	}

	@Override
	public void onPrepare() {
		if (listener != null) {
			listener.onPrepare();
		}
	}

	@Override
	public void onResult(int statusCode, Object... input) {
		Logger.e("statusCode:" + statusCode);
		if (listener != null && input != null) {
			Object obj = input[0];
			boolean isBanner = obj instanceof HotBannerLoader;
			// A failed banner load still releases waiting list results, both here and in the
			// child.
			if (isBanner && isServerError(statusCode)) {
				mFirstLoaded = true;
				if (childList != null) {
					childList.setFirstLoaded(mFirstLoaded);
				}
			}
			if (!isBanner) {
				// list results wait until the banner request has answered
				while (!mFirstLoaded) {
					try {
						Logger.e("wait first protocol!");
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}

			if (statusCode == 200 && isBanner
					&& ((HotBannerLoader) obj).getStatusCode() == 200) {
				HotBannerLoader bannerLoader = (HotBannerLoader) obj;
				// After a successful banner load that is not refreshing, the stored values under
				// its custom key are blanked.
				if (!bannerLoader.getRefreshing()) {
					String key = bannerLoader.getCustomKey();
					SettingsManager.getInstance(context).putString(key, "");
					SettingsManager.getInstance(context).putRawString(key,
							"");
				}
			} else if (isBanner
					&& (statusCode != 200 || ((HotBannerLoader) obj)
							.getStatusCode() != 200)) {
				mCanceled = true;
			}
			// After a banner failure, a top list that has no more entries, or that returned 204,
			// blanks its stored key as well.
			if (mCanceled && statusCode == 200
					&& obj instanceof TopListAll) {
				TopListAll requestTopList = (TopListAll) obj;
				int code = requestTopList.getStatusCode();

				if ((code == 200 && !requestTopList
						.getHasMore())
						|| code == 204) {
					String key = requestTopList.getCustomKey();
					SettingsManager.getInstance(context).putString(key, "");
					SettingsManager.getInstance(context).putRawString(key, "");
				}
			}
			if (isServerError(statusCode)) {
				return;
			}
			List<AppListInfo> allTops = new LinkedList<AppListInfo>();
			List<AppDownloadInfo> recommends = new ArrayList<AppDownloadInfo>();
			List<AppBaseInfo2> banners = new ArrayList<AppBaseInfo2>();
			List<AppBaseInfo2> talestSetes = new ArrayList<AppBaseInfo2>();
			LinkedList<AppListInfo> allFills = new LinkedList<AppListInfo>();
			if (input.length > 0) {
				obj = input[0];
				Object[] objs = null;
				if (obj instanceof TopListAll) {
					objs = ((TopListAll) obj).getOutput();

					if (objs != null && objs.length > 2) {
						if (objs[0] instanceof List<?>) {
							allTops.addAll((List<AppListInfo>) objs[0]);
						}
						if (objs[1] instanceof List<?>) {
							banners.addAll((List<AppBaseInfo2>) objs[1]);
						}
						if (objs[2] instanceof List<?>) {
							talestSetes.addAll((List<AppBaseInfo2>) objs[2]);
						}
					}
				} else if (obj instanceof HotBannerLoader) {
					HotBannerLoader bannerLoader = (HotBannerLoader) obj;
					objs = bannerLoader.getOutput();
					// Banner lists are taken only when the loader itself reports 200, and
					// hasResults is recomputed only in that case.
					if (bannerLoader.getStatusCode() == 200) {
						if (objs != null && objs.length > 2) {
							if (objs[0] instanceof List<?>) {
								allTops.addAll((List<AppListInfo>) objs[0]);
							}
							if (objs[1] instanceof List<?>) {
								banners.addAll((List<AppBaseInfo2>) objs[1]);
							}
							if (objs[2] instanceof List<?>) {
								talestSetes.addAll((List<AppBaseInfo2>) objs[2]);
							}
						}
						hasResults = allTops.size() > 0 || banners.size() > 0;
					}
					mFirstLoaded = true;
					if (childList != null) {
						childList.setHasResults(hasResults);
						childList.setFirstLoaded(mFirstLoaded);
					}
				}
				if (input.length > 1) {
					Object second = input[1];
					if (second instanceof RecommendNewRequest) {
						objs = ((RecommendNewRequest) second).getOutput();

						if (objs != null && objs.length > 0
								&& objs[0] instanceof List<?>) {
							recommends.addAll((List<AppDownloadInfo>) objs[0]);
						}
					}
				}
				if (input.length > 2) {
					Object third = input[2];
					if (third instanceof HotDepotAll) {
						objs = ((HotDepotAll) third).getOutput();

						if (objs != null && objs.length > 0
								&& objs[0] instanceof List<?>) {
							allFills.addAll((List<AppListInfo>) objs[0]);
						}
					}
				}
				boolean filterInstalled = isFilterInstalled;
				boolean loadLocal = obj instanceof HotBannerLoader;
				Logger.e("mFilterInstalled :" + filterInstalled + "===="
						+ loadLocal);
				// Switching to mode 2 cancels any mode-1 fill still running on this object; for
				// banner results the child is switched too.
				mFillMode = 2;

				if (childList != null && loadLocal) {
					childList.setFillMode(mFillMode);
				}
				// List results from a filtering load are refilled from the depot entries in
				// input[2].
				if (!loadLocal && isFilterInstalled) {

					allTops = fillFromDepot(allTops, allFills, 2, null);
				}

				// mark the rank list data fill point at first load,not mean
				// first
				// protocol load data
				boolean isFirstProtocol = (loadLocal && !hasResults)
						|| !loadLocal;
				// isFirstProtocol is false only for a banner result once results exist; in that
				// case banners are marked only if recommendations arrived.
				markFirstUnfilled(recommends, banners, isFirstProtocol);
				listener.onResult(statusCode, allTops, banners, recommends,
						talestSetes, obj);
			}
		}
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}

}
