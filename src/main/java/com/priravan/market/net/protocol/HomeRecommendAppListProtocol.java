/*
 * Builds the home recommendation feed from one batch request that returns ad images, featured
 * extents (app rows and app banners), regular banners, a per-extent backup depot and a shared
 * all-depot. Null slots in extents are replaced with backup items, and installed apps and
 * duplicate packages are skipped. Slots that stay empty are recorded and filled by background
 * depot requests, which then rewrite the cache and notify the listener. Banner positions are
 * adjusted for single or double columns and merged into one sorted list. Shared lists are guarded
 * by mDataSyncLock, and the caller's load-more flag stays blocked until filling completes.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.FeaturedExtentInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.market.util.Des3Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own cache-refresh listener in requestData, so a network response that
 * arrives after cached data was shown is handled in onCacheRefreshed.
 */
public class HomeRecommendAppListProtocol extends BatchProtocol implements
		JSONProtocol.OnCacheRefreshListener {
	/**
	 * Prefix of the cache file name; getCacheFileName appends the version and the column style.
	 */
	public static final String CACHE_KEY = "HOME_RECOMMEND_APP_LIST";
	/**
	 * makeCacheJSON writes true under this key, and onParseResponse uses it to tell a cached root
	 * from a network root.
	 */
	public static final String CACHE_FLG = "FLG";
	/**
	 * Key of the JSONArray holding the ad images in the cache JSON.
	 */
	public static final String CACHE_RECOMMEND_DATA = "RECOMMEND_DATA";
	/* app转成的banner */
	public static final String CACHE_APP_CONVERT_BANNER = "APP_CONVERT_BANNER";
	/**
	 * Key of the regular banner section; it comes from the copy of mBannerJSON that makeCacheJSON
	 * starts from, and both parseCacheJSONstr and parseBannerList read it.
	 */
	public static final String CACHE_BANNER_DATA = "BANNER";
	/**
	 * Static, so every instance shares it. It holds the package of every item placed by the latest
	 * fill, is cleared at the start of each fillExtentHomeItems, and is read by isContainsPkg.
	 */
	private static List<String> mAllPkgsList = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Backup apps per extent id, consumed from the front; initExtentBackupItems replaces a list
	 * when the same id arrives again.
	 */
	private Map<String, List<AppInfo>> mExtentBackupAppItems = new HashMap<String, List<AppInfo>>();
	private Map<String, List<SingleColumnsBanner>> mExtentBackupBannerItems = new HashMap<String, List<SingleColumnsBanner>>();
	/**
	 * no backup item in extent_backup
	 */
	private Set<String> mNoBackupInExtentIds = new HashSet<String>();

	/**
	 * 需要异步填充item的extent标识集合
	 */
	private List<String> mReqFilledExtentIds = new LinkedList<String>();
	/**
	 * Packages added through addItemByUnique since the last fillExtentHomeItems; an item whose
	 * package is already here is rejected as a repeat.
	 */
	private List<String> mAddedItems = new LinkedList<String>();
	/**
	 * 映射到已初始化后extent标识集合
	 * 
	 * key:extentid 
	 * value:extent中将被以backup item 填充的位置集合
	 */
	private Map<String, List<Integer>> mReqFilledItemExtents = new HashMap<String, List<Integer>>();
	/**
	 * 映射到已初始化后extent标识与类型(app,banner)的集合
	 */
	private Map<String, Integer> mReqFilledItemTypes = new HashMap<String, Integer>();
	/**
	 * 映射到已初始化后extent标识中是否执行过滤操作的集合
	 */
	private Map<String, Boolean> mReqFilteredMap = new HashMap<String, Boolean>();
	/**
	 * Extents from HomeExtentADProtocol; a null entry in an extent's items marks a slot to be
	 * filled from backups, and fillExtentHomeItems removes slots it could not fill from these same
	 * lists.
	 */
	private List<FeaturedExtentInfo> mExtentInfos = new LinkedList<FeaturedExtentInfo>();
	private List<AdsImageInfo> mImageRecommends = new LinkedList<AdsImageInfo>();
	/**
	 * Per-extent backup depot from the first request; it is empty when the depot returned nothing,
	 * which sets mNoBackupInAllExtentDepot.
	 */
	private List<FeaturedExtentInfo> mBackupItems = new LinkedList<FeaturedExtentInfo>();

	/**
	 * Raw all-depot pages; the first request fills it, and every successful background round
	 * appends its page here before fillExtent re-indexes it.
	 */
	private LinkedList<FeaturedExtentInfo> mAllDepotItems = new LinkedList<FeaturedExtentInfo>();
	private LinkedList<AppInfo> mAllDepotApp = new LinkedList<AppInfo>();
	private LinkedList<SingleColumnsBanner> mAllDepotBanner = new LinkedList<SingleColumnsBanner>();
	/* App列表 */
	private List<AppInfo> mFilledAppList = new LinkedList<AppInfo>();
	/**
	 * Offset for the next all-depot page. Its start value equals the 20 items the first request
	 * asks for, and it grows by REQ_BACKUP_ITEM_MAX_TIMES after each full page.
	 */
	private int sBackupItemsRequested = 20;
	/**
	 * Offset for the next extent-depot request; it grows by INTENT_DEPOT_PRE_LOAD_SIZE whenever a
	 * depot response had items.
	 */
	private int sBackupExtentItemsRequested = 0;
	/**
	 * True when the extent depot returned no extents at all; background rounds then request only
	 * the all-depot.
	 */
	private boolean mNoBackupInAllExtentDepot = false;
	/**
	 * True once an all-depot page came back with fewer than REQ_BACKUP_ITEM_MAX_TIMES items; no
	 * further all-depot request is made after that.
	 */
	private boolean mAllDepotHasNoData = false;
	/**
	 * Set when cached data was applied, so the net branch of onParseResponse does not refill over
	 * it.
	 */
	private boolean mUsingCache = false;
	/**
	 * True once no empty slots remain, or once background filling stopped at the round limit;
	 * onCacheRefreshed saves the cache and unlocks load-more only when it is set.
	 */
	private boolean mFillCompleted = false;
	private OnCacheRefreshListener mOnCacheRefreshListener;

	/**
	 * Guards the member lists shared by the request thread, the background fill task and cache
	 * saving.
	 */
	private Object mDataSyncLock = new Object();
	/**
	 * Caller-supplied pair: element 0 is stored as a long and element 1 as a string when restored
	 * from cache. makeCacheJSON saves both as one encrypted comma-joined string.
	 */
	private Object[] mRp;
	/**
	 * Regular banners output by HomeExtentADProtocol; their positions are changed in place by
	 * handleBannerData and syncUpdateBannerPosition.
	 */
	private List<BannerInfo> mBannerList = new ArrayList<BannerInfo>();
	/* banner列表 */
	private List<BannerInfo> mUnionBannerList = new ArrayList<BannerInfo>();
	/**
	 * Raw banner JSON from HomeExtentADProtocol. It is the base object of the cache JSON and is
	 * parsed again after background filling to get unshifted banners.
	 */
	private JSONObject mBannerJSON = new JSONObject();
	private static final int REQUEST_MORE_SIZE = 20;
	/**
	 * App banners placed by the current fill, in fill order.
	 */
	private List<SingleColumnsBanner> mConvertBannerList = new ArrayList<SingleColumnsBanner>();

	/**
	 * Serves both as the maximum number of background rounds and as the all-depot page size.
	 */
	private static final int REQ_BACKUP_ITEM_MAX_TIMES = 20;
	/**
	 * Counts calls to getBackupItemIfNec over the whole life of the instance; nothing in this
	 * class resets it.
	 */
	private int mReqBackupItemTimes;
	/**
	 * Extent-depot page size. An extent whose backup list is shorter than this is treated as
	 * exhausted and may fall back to the all-depot.
	 */
	private static final int INTENT_DEPOT_PRE_LOAD_SIZE = 10;

	/**
	 * Value 2 selects the double-column layout; any other value is single column.
	 */
	private int mFeatureListFlg = 0;
	private String mPath;
	/**
	 * Display index given to filled items: an app adds 1, and an app banner adds 1, or 2 in double
	 * columns. Unfilled slots do not advance it.
	 */
	private int mItemPosition = 0;
	// mRealPosition用来标记mItemPosition
	// 一个item可能占用双位置（双列实施显示时，banner都是占控双位置 2,3），用mRealPosition标识后，用mAppPositionList(Integer指该app列表应该在的index)和mBannerPositionList(Integer指该banner位置应该占用的第一个index,+1则是另一个占用位置)
	// 保存占用的位置
	private int mRealPosition = 0;
	/**
	 * Banner slot sequence number to real layout index; asyncUpdateBannerPosition rewrites it once
	 * the empty slots are known.
	 */
	private Map<Integer, Integer> mBannerPositionList = new HashMap<Integer, Integer>();
	/**
	 * App slot sequence number to real layout index, recorded for every slot including the
	 * unfilled ones.
	 */
	private Map<Integer, Integer> mAppPositionList = new HashMap<Integer, Integer>();
	private String mStyle = "";
	private AppManager mAppMgr = AppManager.getInstance(mContext);
	/**
	 * Flag owned by the caller; true blocks loading more items.
	 */
	private AtomicBoolean mBlockedLoadMore;
	
	// 是否是双列
	public boolean isDoubleColumnsList() {
		return mFeatureListFlg == 2;
	}

	/**
	 * A listflg of 2 gives the DOUBLE style. Because the style is part of the cache file name,
	 * single and double lists keep separate caches.
	 */
	public HomeRecommendAppListProtocol(Context context, int listflg, AtomicBoolean blockedLoadmore) {
		super(context);
		mFeatureListFlg = listflg;
		mStyle = (this.isDoubleColumnsList()) ? "DOUBLE" : "SINGLE";
		mBlockedLoadMore = blockedLoadmore;
	}
	
	public void setOnRecommedCacheRefreshListener(
			OnCacheRefreshListener listener) {
		this.mOnCacheRefreshListener = listener;
	}

	/**
	 * Runs ads, extent ads, extent depot and all-depot as one batch in that order;
	 * getServerErrorProt relies on this order when it checks indices 0 and 1. It appends, without
	 * clearing, the current ads, filled apps and merged banners to the caller's lists, and returns
	 * the batch code.
	 */
	public int requestData(List<AdsImageInfo> adsImageInfos,
			List<AppInfo> appList, List<BannerInfo> bannerInfos, String path,
			Object[] rp) {
		// Reset so the response of this request is parsed and filled again rather than treated as
		// already taken from cache.
		mUsingCache = false;
		mFillCompleted = false;
		mPath = path;
		GetAdsProtocol getAdsProtocol = new GetAdsProtocol(mContext);
		getAdsProtocol.setPath(path);
		getAdsProtocol.setInput().setOutput(mImageRecommends);

		HomeExtentADProtocol homeExtentADProtocol = new HomeExtentADProtocol(
				mContext);
		homeExtentADProtocol.setPath(path);
		// Kept so makeCacheJSON can save it and parseCacheJSONstr can write restored values back
		// into the caller's array.
		mRp = rp;
		homeExtentADProtocol.setInput().setOutput(mExtentInfos, mBannerList,
				mBannerJSON, rp);

		ExtentDepotProtocol extentDepotProtocol = new ExtentDepotProtocol(
				mContext);
		extentDepotProtocol.setPath(mPath);
		// The first extent-depot page starts at the current offset and asks for
		// INTENT_DEPOT_PRE_LOAD_SIZE items.
		extentDepotProtocol.setInput(sBackupExtentItemsRequested,
				INTENT_DEPOT_PRE_LOAD_SIZE).setOutput(mBackupItems);

		ExtentDepotAllProtocol extentDepotAllProtocol = new ExtentDepotAllProtocol(
				mContext);
		extentDepotAllProtocol.setPath(mPath);
		extentDepotAllProtocol.setInput(0, REQ_BACKUP_ITEM_MAX_TIMES)
				.setOutput(mAllDepotItems);

		// Without this registration a refresh following cached data would not reach
		// onCacheRefreshed.
		this.setOnCacheRefreshListener(this);
		int code = this.setInput(getAdsProtocol, homeExtentADProtocol,
				extentDepotProtocol, extentDepotAllProtocol).setOutput(
				getAdsProtocol, homeExtentADProtocol, extentDepotProtocol,
				extentDepotAllProtocol).request();

		// mImageRecommends
		synchronized (mDataSyncLock) {
			if (mImageRecommends != null) {
				adsImageInfos.addAll(mImageRecommends);
			}
			// mFilledAppList
			if (mFilledAppList != null) {
				appList.addAll(mFilledAppList);
			}
			// mUnionBannerList
			if (mUnionBannerList != null) {
				bannerInfos.addAll(mUnionBannerList);
			}
		}
		return code;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject root, Object[] results)
			throws JSONException {
		return super.onMakeRequest(root, results);
	}

	/**
	 * With FLG set, the root is cached JSON and result stays 200. Otherwise the sub-responses are
	 * parsed and the extents are filled, positioned and merged.
	 */
	@Override
	protected int onParseResponse(int code, JSONObject root, Object[] results)
			throws JSONException {
		int result = 200;
		if (root != null && root.optBoolean(CACHE_FLG)) {
			LogUtils.e("homeBatch  use cache data!");
			Object[] objects = parseCacheJSONstr(root);
			if (objects != null) {
				// parseCacheJSONstr builds a four-element array, so the four-element branch is the
				// one that also passes the cached regular banners.
				if (objects.length == 3) {
					@SuppressWarnings("unchecked")
					List<AdsImageInfo> adsImageInfos = (List<AdsImageInfo>) objects[0];
					@SuppressWarnings("unchecked")
					List<AppInfo> appList = (List<AppInfo>) objects[1];
					@SuppressWarnings("unchecked")
					List<SingleColumnsBanner> appBannerList = (List<SingleColumnsBanner>) objects[2];
					updateDataSrc(adsImageInfos, appList, appBannerList, null);
					mUsingCache = true;
				} else if (objects.length == 4) {
					@SuppressWarnings("unchecked")
					List<AdsImageInfo> adsImageInfos = (List<AdsImageInfo>) objects[0];
					@SuppressWarnings("unchecked")
					List<AppInfo> appList = (List<AppInfo>) objects[1];
					@SuppressWarnings("unchecked")
					List<SingleColumnsBanner> appBannerList = (List<SingleColumnsBanner>) objects[2];
					@SuppressWarnings("unchecked")
					List<BannerInfo> bannerList = (List<BannerInfo>) objects[3];
					updateDataSrc(adsImageInfos, appList, appBannerList,
							bannerList);
					mUsingCache = true;
				}
				// Load-more stays blocked while cached data is shown; onCacheRefreshed releases it
				// once a fresh fill has completed.
				this.setLockedLoadMore(true);
			} else {
				LogUtils.w("homeBatch Did not find the recommended cache data!");
			}

		} else {
			LogUtils.e("homeBatch  use net data!");

			// The base batch parsing fills the output lists registered in requestData.
			result = super.onParseResponse(code, root, results);

			if (result == 200) {
				// Moves the extent-depot offset past the first page so background requests
				// continue after it.
				if (mBackupItems.size() > 0) {
					sBackupExtentItemsRequested += INTENT_DEPOT_PRE_LOAD_SIZE;
				}

				// Only the ads and extent-ads sub-protocols decide the result; a server error in
				// either returns its code before any filling.
				JSONProtocol prot = getServerErrorProt(results, 0, 2);
				if (prot != null) {
					return prot.mCode;
				}
				// Skipped when a cache root already supplied the data during this request.
				if (!mUsingCache) {
					LogUtils.e("homeBatch  onParseResponse update data before!");
					synchronized (mDataSyncLock) {
						mFilledAppList.clear();
						mConvertBannerList.clear();
						// Order matters: fill slots, normalize regular banners, normalize app
						// banners, shift app banners past regular ones, then merge. Merging before
						// shifting would sort on stale positions.
						Object[] objects = fillExtentHomeItems(mExtentInfos,
								mBackupItems);
						@SuppressWarnings("unchecked")
						List<AppInfo> appList = (List<AppInfo>) objects[0];
						@SuppressWarnings("unchecked")
						List<SingleColumnsBanner> appBannerList = (List<SingleColumnsBanner>) objects[1];
						mFilledAppList.addAll(appList);
						mConvertBannerList.addAll(appBannerList);
						handleBannerData(mBannerList);
						handleAppBannerData(mConvertBannerList);
						// 同步的更新banner的位置
						syncUpdateBannerPosition(mConvertBannerList,
								mBannerList);
						// 将app的banner与常规的banner合并
						this.mergeAndSortBannerList(mConvertBannerList,
								mBannerList);
						// 如果没有加载完，不允许加载更多
						this.setLockedLoadMore(!mFillCompleted);
					}
				}
			}
		}

		return result;
	}
    
	// handle app_convert_banner data
	private void handleAppBannerData(List<SingleColumnsBanner> dataList) {
		if (dataList == null) {
			return;
		}
		SingleColumnsBanner oldBanner = null;
		for (int i = 0; i < dataList.size(); i++) {
			SingleColumnsBanner newBanner = (SingleColumnsBanner) dataList.get(i);
			if (this.isDoubleColumnsList()) {
					// 双列
					int position = (oldBanner == null) ? newBanner.getPosition()
							: oldBanner.getPosition();
					if (oldBanner == null && (newBanner.getPosition() % 2) == 1) {
						newBanner.setPosition(newBanner.getPosition() + 1);
					} else if (oldBanner != null
							&& (newBanner.getPosition() - oldBanner.getPosition()) < 2) {
						newBanner.setPosition(position + 2);
					} else if ((newBanner.getPosition() % 2) == 1) {
						newBanner.setPosition(newBanner.getPosition() + 1);
					}
				} else {
					// 单列处理
					int position = (oldBanner == null) ? newBanner.getPosition()
							: oldBanner.getPosition();
					if (oldBanner != null && (newBanner.getPosition() - oldBanner.getPosition()) < 1) {
						newBanner.setPosition(position + 1);
					}
				}

				oldBanner = newBanner;
		}

	}

	/**
	 * Uses the same spacing rules as handleAppBannerData for regular banners, but skips null
	 * entries and types 10 and 11. Skipped banners are never moved and never become the previous
	 * banner for the next comparison.
	 */
	private void handleBannerData(List<BannerInfo> bannerList) {
		BannerInfo oldBanner = null;
		for (int i = 0; i < bannerList.size(); i++) {
			BannerInfo newBanner = bannerList.get(i);
			if (newBanner == null) {
				continue;
			}
			if (newBanner.getType() == 10
					|| newBanner.getType() == 11) {
				continue;
			}
				if (this.isDoubleColumnsList()) {
					// 双列
					int position = (oldBanner == null) ? newBanner.getPosition()
							: oldBanner.getPosition();
					if (oldBanner == null && (newBanner.getPosition() % 2) == 1) {
						newBanner.setPosition(newBanner.getPosition() + 1);
					} else if (oldBanner != null
							&& (newBanner.getPosition() - oldBanner.getPosition()) < 2) {
						newBanner.setPosition(position + 2);
					} else if ((newBanner.getPosition() % 2) == 1) {
						newBanner.setPosition(newBanner.getPosition() + 1);
					}
				} else {
					// 单列处理
					int position = (oldBanner == null) ? newBanner.getPosition()
							: oldBanner.getPosition();
					if (oldBanner != null && (newBanner.getPosition() - oldBanner.getPosition()) < 1) {
						newBanner.setPosition(position + 1);
					}
				}
	
				oldBanner = newBanner;
		}
	}

	// 同步的更新banner的位置
	/**
	 * @param appConvertdBanner
	 *            需要排序的APP转成banner数据
	 * @param banner
	 *            需要排序的banner数据
	 */
	private void syncUpdateBannerPosition(
			List<SingleColumnsBanner> appConvertdBanner,
			List<BannerInfo> banner) {
		if (appConvertdBanner != null && banner != null
				&& appConvertdBanner.size() > 0 && banner.size() > 0) {
			int updateStep = 1;
			if (this.isDoubleColumnsList()) {
				updateStep = 2;
			}
			for (int i = 0; i < banner.size(); i++) {
				BannerInfo infoX = banner.get(i);
				if ((infoX.getType() == 10 || infoX
						.getType() == 11)) {
					infoX.setPosition(-1);
					continue;
				}
				for (int j = 0; j < appConvertdBanner.size(); j++) {
					SingleColumnsBanner infoY = appConvertdBanner.get(j);
					if (infoY.getPosition() >= infoX.getPosition()) {
						infoY.setPosition(infoY.getPosition() + updateStep);
					}
				}
			}
		}
	}

	/**
	 * 异步更新banner的位置
	 */
	private void asyncUpdateBannerPosition(
			List<SingleColumnsBanner> appConvertdBanner, List<BannerInfo> banner) {
		int updateStep = 1;
		if (this.isDoubleColumnsList()) {
			updateStep = 2;
		}
		// 在实际的位置下，记录app和banner的position
		Set<Map.Entry<Integer, Integer>> posEntrySet = mBannerPositionList
				.entrySet();

		// 计算banner实际应该填充的位置
		for (String key : mReqFilledExtentIds) {
			List<Integer> list = mReqFilledItemExtents.get(key);
			int type = mReqFilledItemTypes.get(key);
			if (list == null || list.size() <= 0) {
				continue;
			}
			for (int k = 0; k < list.size(); k++) {
				int position = list.get(k);
				// A missing banner slot is dropped, and every later banner's real position moves
				// up by the step. In double columns, {0:2, 1:6, 2:10} with slot 1 empty becomes
				// {0:2, 2:8}. Putting an existing key only replaces its value, so iterating the
				// keys can continue.
				if (type == 2) {
					// bannerlist中删除指定实际位置后，把依次在其之后的banner实际位置提前updateStep个位置
					mBannerPositionList.remove(position);
					Set<Integer> bannerSet = mBannerPositionList.keySet();
					Iterator<Integer> it = bannerSet.iterator();
					while (it.hasNext()) {
						Integer key1 = it.next();
						if (key1 > position) {
							mBannerPositionList.put(
									key1,
									mBannerPositionList.get(key1)
											- updateStep);
						}
					}

				} else {
					// A missing app slot frees one real index, so each banner whose real position
					// lies after that app's moves up by 1.
					int realposition = mAppPositionList.get(position);
					for (Map.Entry<Integer, Integer> entry : posEntrySet) {
						// 当应该有值位置大于删除的位置时，这个值-1
						if (entry.getValue() > realposition) {
							entry.setValue(entry.getValue() - 1);
						}
					}
				}
			}
		}
		int realeditSize = 0;
		if (appConvertdBanner != null && appConvertdBanner.size() > 0) {
			// banner数据按实际应该的位置重新排序
			Set<Integer> tempSet = mBannerPositionList.keySet();
			Integer[] tempA = new Integer[tempSet.size()];
			tempSet.toArray(tempA);
            Arrays.sort(tempA);
			realeditSize = Math.min(appConvertdBanner.size(), tempA.length);
			for (int n = 0; n < realeditSize; n++) {
				SingleColumnsBanner sb = appConvertdBanner.get(n);
				if (sb != null) {
					sb.setPosition(mBannerPositionList.get(tempA[n]));
				}
			}
		}
		handleAppBannerData(appConvertdBanner);
		// 着手更新banner的问题
		syncUpdateBannerPosition(appConvertdBanner, banner);
	}

	/**
	 * Replaces the ads, apps, app banners and regular banners with the cached lists under the
	 * lock. Only the regular banners are re-normalized before merging; the app banners are taken
	 * with the positions they carry.
	 */
	private void updateDataSrc(List<AdsImageInfo> imageList,
			List<AppInfo> appList,
			List<SingleColumnsBanner> appBannerList, List<BannerInfo> bannerList) {
		LogUtils.e("homeBatch  updateDataSrc update data before!");
		synchronized (mDataSyncLock) {
			// 从缓存中取出数据来放到成员变量的List数据中，
			mImageRecommends.clear();
			mImageRecommends.addAll(imageList);
			mFilledAppList.clear();
			mFilledAppList.addAll(appList);
			mConvertBannerList.clear();
			mConvertBannerList.addAll(appBannerList);
			mBannerList.clear();
			mBannerList.addAll(bannerList);
			handleBannerData(mBannerList);
			this.mergeAndSortBannerList(this.mConvertBannerList, this.mBannerList);
		}
	}

	// 将app的banner与常规的banner合并
	private void mergeAndSortBannerList(
			List<SingleColumnsBanner> appConvertdBanner, List<BannerInfo> banner) {
		if(appConvertdBanner == null && banner == null){
			return;
		}
		mUnionBannerList.clear();
		mUnionBannerList.addAll(appConvertdBanner);
		mUnionBannerList.addAll(banner);
		Collections.sort(mUnionBannerList, new Comparator<BannerInfo>() {
			@Override
			public int compare(BannerInfo lhs, BannerInfo rhs) {
				return lhs.getPosition() - rhs.getPosition();
			}
		});
	}

	/**
	 * Returns the first sub-protocol in results[startIdx, endIdx) whose code is a server error.
	 * The length check requires startIdx+endIdx entries, so the call with (0, 2) needs at least
	 * two results. Otherwise it logs and returns null.
	 */
	private JSONProtocol getServerErrorProt(Object[] results, int startIdx,
			int endIdx) {
		if (results != null && results.length >= (startIdx + endIdx)) {
			for (int i = startIdx; i < endIdx; i++) {
				JSONProtocol prot = (JSONProtocol) results[i];
				if (isServerError(prot.mCode)) {
					return prot;
				}
			}
		} else {
			LogUtils.e("[getServerErrorProt] use the null or overrange params!");
		}

		return null;
	}

	@Override
	protected boolean isCacheEnabled() {
		return true;
	}

	/**
	 * With version 4 and a double list, the name is HOME_RECOMMEND_APP_LIST_V4_DOUBLE.
	 */
	@Override
	protected String getCacheFileName(Object... objects) {
		return CACHE_KEY + "_V" + getVersion() + "_" + mStyle;
	}

	@Override
	protected boolean isCacheExpiredRes(JSONObject root) {
		// Cached content is never reported as an expired response, whatever the root holds.
		return false;
	}

	@Override
	protected int getVersion() {
		// Part of the cache file name, so changing it makes this class read and write a different
		// file.
		return 4;
	}

	@Override
	protected CacheFile getCacheFile(Object... objects) {
		// Its save ignores the passed key and writes makeCacheJSON of the current ads, apps and
		// app banners, so callers pass null.
		return new JSONCacheFile(mContext, getCacheFileName(objects)) {
			@Override
			public boolean save(long timestamp, long expireInterval, String key) {
				LogUtils.d("homeBatch save cache to file!");
				return super.save(timestamp, expireInterval, makeCacheJSON(
						mImageRecommends, mFilledAppList, mConvertBannerList));
			}

		};

	}

	@Override
	public void onCacheExpired() {

	}

	/**
	 * Starts from a copy of mBannerJSON so the regular banner section is saved along with the
	 * other data. It adds FLG, KEY, and CODE, which is 204 when ads, apps and app banners are all
	 * empty and 200 otherwise. It then adds ads, apps, the encrypted rp and the app banners. It
	 * returns null when apps or ads are null. An exception is logged and the JSON built so far is
	 * still returned.
	 */
	private String makeCacheJSON(List<AdsImageInfo> adsImageInfos,
			List<AppInfo> appList, List<SingleColumnsBanner> appBannerList) {
		if (appList == null) {
			return null;
		}
		if (adsImageInfos == null) {
			return null;
		}
		JSONObject json;
		try {
			// Copied through its string form so that adding keys here never changes mBannerJSON
			// itself.
			json = new JSONObject(this.mBannerJSON.toString());
		} catch (JSONException e) {
			json = new JSONObject();
		}

		try {
			synchronized (mDataSyncLock) {
				json.put(CACHE_FLG, true);
				json.put("KEY", getKey());
				if (appList.size() <= 0 && adsImageInfos.size() <= 0
						&& appBannerList.size() <= 0) {
					json.put("CODE", 204);
				} else {
					json.put("CODE", 200);
				}

				JSONArray imageRecommendjsOld = new JSONArray();
				json.put(CACHE_RECOMMEND_DATA, imageRecommendjsOld);
				for (AdsImageInfo image : adsImageInfos) {
					if (image != null) {
						imageRecommendjsOld.put(GetAdsProtocol
								.recommendInfoToArray(image));
					}
				}

				JSONArray appListjsOld = new JSONArray();
				json.put("DATA", appListjsOld);
				for (AppInfo info : appList) {
					if (info != null) {
						appListjsOld.put(AppListProtocol
								.createAppInfoJsonArray(info));
					}
				}
				// The two rp values are joined with a comma before encryption; parseCacheJSONstr
				// decrypts the value and splits it on that comma.
				if (mRp != null) {
					String rpStr = Des3Util.encrypt(mRp[0] + "," + mRp[1],
							"REPLACE_WITH_3DES_KEY_24");
					json.put("RP", rpStr);
				}

				JSONArray appBannerCache = new JSONArray();
				json.put(CACHE_APP_CONVERT_BANNER, appBannerCache);
				for (SingleColumnsBanner banner : appBannerList) {
					if (banner != null) {
						appBannerCache.put(HomeExtentADProtocol
								.createAppBannerJsonArray(banner));
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}

		return json.toString();
	}

	// 这个方法解析JSON的CACHE数据，并返回相关解析出来的值
	private Object[] parseCacheJSONstr(JSONObject root) {
		if (root == null) {
			LogUtils.e("homeBatch [parseCacheJSONstr] with the null param!");
			return null;
		}
		Object[] objects = null;
		List<AdsImageInfo> imageRecommends = new LinkedList<AdsImageInfo>();
		String imagepicString = root.optString(CACHE_RECOMMEND_DATA);
		JSONArray imageRecommendArray;
		try {
			imageRecommendArray = new JSONArray(imagepicString);
			for (int i = 0; i < imageRecommendArray.length(); i++) {
				imageRecommends.add(GetAdsProtocol
						.parseRecommendInfo(imageRecommendArray
								.getJSONArray(i)));
			}
		} catch (JSONException e) {
			LogUtils.e(e);
		}
		List<AppInfo> appInfoList = new LinkedList<AppInfo>();
		String appsString = root.optString("DATA");
		JSONArray app_array;
		try {
			app_array = new JSONArray(appsString);
			if (app_array.length() > 0) {
				for (int i = 0; i < app_array.length(); i++) {
					appInfoList.add(AppListProtocol
							.parseOneAppInfoCom(app_array.getJSONArray(i)));
				}

				// rp is restored only when DATA held at least one app, mRp exists, and the
				// decrypted text splits into exactly two non-empty parts. A first part that is not
				// a number throws and is caught by the handler below.
				String rp = root.optString("RP");
				if (!StringUtils.isEmpty(rp)) {
					rp = Des3Util.decrypt(rp, "REPLACE_WITH_3DES_KEY_24");
					if (mRp != null && !StringUtils.isEmpty(rp)) {
						String[] rps = rp.split(",");
						if (rps.length == 2 && !StringUtils.isEmpty(rps[0])
								&& !StringUtils.isEmpty(rps[1])) {
							mRp[0] = Long.parseLong(rps[0]);
							mRp[1] = rps[1];
						}
					}
				}

			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		List<SingleColumnsBanner> appBannerList = new ArrayList<SingleColumnsBanner>();
		JSONArray appBanner_array;
		try {
			String temp = root.optString(CACHE_APP_CONVERT_BANNER);
			appBanner_array = new JSONArray(temp);
			for (int i = 0; i < appBanner_array.length(); i++) {
				appBannerList.add(HomeExtentADProtocol
						.parseAppToBanner(appBanner_array.getJSONArray(i)));
			}
		} catch (JSONException e) {
			LogUtils.e(e);

		}
		List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
		String bannerjs = root.optString(CACHE_BANNER_DATA);
		try {
			AppListProtocol.parseBannerInfo(this, bannerjs, bannerList, null, false,
					null, mContext, root.optBoolean("CACHE_EXPIRED_RES"), 0);
		} catch (JSONException e1) {
			LogUtils.e(e1);
		}
		objects = new Object[] { imageRecommends, appInfoList,
				appBannerList, bannerList };

		return objects;
	}

	/**
	 * Indexes backup extents by id: apps for type 1 and banners for any other type. An extent with
	 * fewer than INTENT_DEPOT_PRE_LOAD_SIZE items is marked exhausted. Ids in
	 * noBackupInAllExtentIds that got a response are removed from that caller-owned list, and the
	 * remaining ids, which got none, are marked exhausted too. An empty or null response sets
	 * mNoBackupInAllExtentDepot.
	 */
	private void initExtentBackupItems(List<FeaturedExtentInfo> extendBackups,
			List<String> noBackupInAllExtentIds) {
		if (extendBackups != null && extendBackups.size() > 0) {
			for (FeaturedExtentInfo extend : extendBackups) {
				if (extend.getType() == 1) {
					List<AppInfo> items = extend.getExtentItems();
					mExtentBackupAppItems.put(extend.getExtentId(), items);
					if (items == null || items.size() < INTENT_DEPOT_PRE_LOAD_SIZE) {
						mNoBackupInExtentIds.add(extend.getExtentId());
					}
				} else {
					List<SingleColumnsBanner> banners = extend.getBannerList();
					mExtentBackupBannerItems.put(extend.getExtentId(), banners);
					if (banners == null || banners.size() < INTENT_DEPOT_PRE_LOAD_SIZE) {
						mNoBackupInExtentIds.add(extend.getExtentId());
					}
				}

				if (noBackupInAllExtentIds != null) {
					noBackupInAllExtentIds.remove(extend.getExtentId());
				}
			}
			mNoBackupInAllExtentDepot = false;
		} else {
			mNoBackupInAllExtentDepot = true;
		}

		if (noBackupInAllExtentIds != null) {
			mNoBackupInExtentIds.addAll(noBackupInAllExtentIds);
		}
	}

	/**
	 * Appends the apps of type-1 items and the banners of type-2 items to the all-depot queues;
	 * other types and empty lists add nothing.
	 */
	private void initAllDepotItems(List<FeaturedExtentInfo> items) {
		if (items != null && items.size() > 0) {
			for (FeaturedExtentInfo item : items) {
				if (item.getType() == 1) {
					List<AppInfo> apps = item.getExtentItems();
					if (apps != null && apps.size() > 0) {
						mAllDepotApp.addAll(apps);
					}
				} else if (item.getType() == 2) {
					List<SingleColumnsBanner> banners = item.getBannerList();
					if (banners != null && banners.size() > 0) {
						mAllDepotBanner.addAll(banners);
					}
				}
			}
		}
	}
	
    // 先解析中原始的banner
	private List<BannerInfo> parseBannerList(JSONObject root) {
		List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
		if (root == null)
			return bannerList;
		String bannerjs = root.optString(CACHE_BANNER_DATA);
		try {
			AppListProtocol.parseBannerInfo(this, bannerjs, bannerList, null, false,
					null, mContext, root.optBoolean("CACHE_EXPIRED_RES"), 0);
		} catch (JSONException e) {
			LogUtils.e(e);
		}
		return bannerList;
	}

	/**
	 * Walks the extents in order and fills each null slot, first from that extent's backups and
	 * then from the all-depot when the extent had fewer than INTENT_DEPOT_PRE_LOAD_SIZE backups.
	 * When the extent filters, installed apps are skipped, and addItemByUnique drops repeats.
	 * Unfilled slots are recorded by sequence number and removed from the extent; if any exist, a
	 * background task keeps filling them. Returns the filled apps and app banners.
	 */
	private Object[] fillExtentHomeItems(List<FeaturedExtentInfo> items,
			List<FeaturedExtentInfo> extentBackupItems) {
		
		// Clears per-fill state. mReqFilteredMap and the backup maps are not cleared, so entries
		// from earlier fills stay until overwritten.
		mAllDepotApp.clear();
		mAllDepotBanner.clear();
		mAllPkgsList.clear();
		mAddedItems.clear();
		mReqFilledExtentIds.clear();
		mReqFilledItemExtents.clear();
		mReqFilledItemTypes.clear();
		
		initExtentBackupItems(extentBackupItems, null);
		initAllDepotItems(mAllDepotItems);

		final List<AppInfo> filledAppItems = new LinkedList<AppInfo>();
		final List<SingleColumnsBanner> filledBannerItems = new LinkedList<SingleColumnsBanner>();

		boolean isDoubleList = this.isDoubleColumnsList();
		mItemPosition = 0;
		mRealPosition = 0;
		mBannerPositionList.clear();
		mAppPositionList.clear();
		// app列表实际填充顺序号
		int position = 0;
		// banner列表实际填充顺序号
		int bannerPosition = 0;
		for (FeaturedExtentInfo item : items) {
			String extentId = item.getExtentId();
			mReqFilteredMap.put(extentId, item.isFilter());
			if (item.getType() == 1) {
				List<AppInfo> appItems = item.getExtentItems();
				List<AppInfo> backupApps = mExtentBackupAppItems.get(extentId);
				// Measured before any backups are consumed, so an extent that started with a full
				// page never uses the all-depot here, even after its own backups run out.
				boolean isExtentDepotNoEnough = backupApps == null
						|| backupApps.size() < INTENT_DEPOT_PRE_LOAD_SIZE;
				if (appItems != null) {
					for (int i = 0; i < appItems.size(); i++) {
						AppInfo info = appItems.get(i);
						if (info == null) {
							// 填充一个backup item 来代替
							boolean filledBackup = false;
							// 首先从本地的extent backup填充，本地不够时再从all-depot填充
							while (backupApps != null && backupApps.size() > 0) {
								AppInfo d = backupApps.remove(0);
								if (d == null) {
									continue;
								}
								boolean skip = item.isFilter()
										&& mAppMgr.isInstalled(
												d.getPackageName(),
												d.getAppVersionCode(), true);
								if (!skip) {
									// A backup goes to the end of the list, so apps keep the order
									// of the walk.
									if (this.addItemByUnique(filledAppItems, d,
											filledAppItems.size())) {
										mItemPosition++;
										LogUtils.d("homeBatch Fill " + d.getAppName()
												+ " at extentid: " + extentId
												+ " position:" + position);
										filledBackup = true;
										break;
									} else {
										LogUtils.w("homeBatch repeat item: "
												+ d.getAppName()
												+ " at extentid: " + extentId
												+ "  in extent depot!");
									}
								}
							}

							if (!filledBackup) {
								if (isExtentDepotNoEnough) {
									// Only after this extent's own backups are exhausted or
									// rejected does the shared all-depot get tried; every item
									// taken from the depot is consumed, even one that is rejected.
									synchronized (mAllDepotApp) {
										// 从总的app-depot填充backup
										while (!filledBackup
												&& mAllDepotApp.size() > 0) {
											AppInfo d = mAllDepotApp
													.removeFirst();
											if (d == null) {
												continue;
											}
											boolean skip_all = item
													.isFilter()
													&& mAppMgr
															.isInstalled(
																	d.getPackageName(),
																	d.getAppVersionCode(),
																	true);
											if (!skip_all) {
												if (this.addItemByUnique(
														filledAppItems, d,
														filledAppItems.size())) {
													mItemPosition++;
													LogUtils.d("homeBatch Fill "
															+ d.getAppName()
															+ " from allDepot "
															+ " at extentid: "
															+ extentId
															+ " position:"
															+ position);
													filledBackup = true;
													break;
												} else {
													LogUtils.w("homeBatch repeat item: "
															+ d.getAppName()
															+ " from allDepot "
															+ " at extentid: "
															+ extentId
															+ "  in extent depot!");
												}
											}
										}
									}
								}
							}
							if (!filledBackup) {
								LogUtils.w("homeBatch no find backup app can be filled at extentid: "
										+ extentId
										+ " position:"
										+ position
										+ ", after filter the app:"
										+ ((info == null) ? "null" : info
												.getAppName()));
								// The first gap of an extent registers its id, type and an empty
								// position list; later gaps add their sequence numbers in
								// ascending order.
								if (!mReqFilledItemExtents.containsKey(extentId)) {
									mReqFilledItemExtents.put(extentId, new LinkedList<Integer>());
									mReqFilledExtentIds.add(extentId);
									mReqFilledItemTypes.put(extentId, 1);
								}
								mReqFilledItemExtents.get(extentId).add(
										Integer.valueOf(position));
								// 在实际中要删除这些没有填充的App，所以在这边-1。因为for循环中有+1，所以这里只要减去1
								appItems.remove(i);
								i--;
							}
						} else {
							filledAppItems.add(info);
							mAllPkgsList.add(info.getPackageName());
							mItemPosition++;
						}
						// Recorded for every slot, including a removed one, so
						// asyncUpdateBannerPosition can find the real index of an app slot that
						// stayed empty.
						mAppPositionList.put(position, mRealPosition);
						mRealPosition++;
						position++;
					}
				}
			} else if (item.getType() == 2) {
				List<SingleColumnsBanner> bannerItems = item.getBannerList();
				List<SingleColumnsBanner> backupBanners = mExtentBackupBannerItems
						.get(extentId);
				boolean isExtentDepotNoEnough = backupBanners == null
						|| backupBanners.size() < INTENT_DEPOT_PRE_LOAD_SIZE;
				if (bannerItems != null) {
					for (int i = 0; i < bannerItems.size(); i++) {
						SingleColumnsBanner info = bannerItems.get(i);
						if (info == null) {
							// 填充一个backup banner 来代替
							boolean filledBackup = false;
							// 首先从本地的extent backup填充，本地不够时再从all-depot填充
							while (backupBanners != null
									&& backupBanners.size() > 0) {
								SingleColumnsBanner b = backupBanners.remove(0);
								if (b == null) {
									continue;
								}
								AppInfo app = b.getAppInfo();
								if (app != null) {
									boolean skip = item.isFilter()
											&& mAppMgr
											.isInstalled(
													app.getPackageName(),
													app.getAppVersionCode(),
													true);
									if (!skip) {
										if (this.addItemByUnique(
												filledBannerItems, b,
												filledBannerItems.size())) {
											// A banner's position is the display index at the time
											// it is placed; the index then grows by 2 in double
											// columns because a banner takes two cells there.
											b.setPosition(mItemPosition);
											mItemPosition = isDoubleList ? (mItemPosition + 2)
													: (mItemPosition + 1);
											LogUtils.d("homeBatch Fill appBanner "
													+ app.getAppName()
													+ " at extentid: "
													+ extentId
													+ " position:"
													+ bannerPosition);
											filledBackup = true;
											break;
										} else {
                                            LogUtils.w("homeBatch repeat appBanner: "
													+ app.getAppName()
													+ " at extentid: "
													+ extentId
													+ "  in extent depot!");
 										}
									}
								}
							}

							if (!filledBackup) {
								if (isExtentDepotNoEnough) {
									synchronized (mAllDepotBanner) {
										// 从总的app-depot填充backup
										while (!filledBackup
												&& mAllDepotBanner.size() > 0) {
											SingleColumnsBanner b = mAllDepotBanner
													.removeFirst();
											if (b == null) {
												continue;
											}
											AppInfo b_app = b.getAppInfo();
											boolean skip_all = b_app == null
													|| (item.isFilter()
													&& mAppMgr
															.isInstalled(
																	b_app.getPackageName(),
																	b_app.getAppVersionCode(),
																	true));
											if (!skip_all) {
												if (this.addItemByUnique(
														filledBannerItems, b,
														filledBannerItems.size())) {
													b.setPosition(mItemPosition);
													mItemPosition = isDoubleList ? (mItemPosition + 2)
															: (mItemPosition + 1);
													LogUtils.d("homeBatch Fill appBanner"
															+ b_app.getAppName()
															+ " from allDepot "
															+ " at extentid: "
															+ extentId
															+ " position:"
															+ bannerPosition);
													filledBackup = true;
													break;
												} else {
													LogUtils.w("homeBatch repeat appBanner: "
															+ b_app.getAppName()
															+ " from allDepot "
															+ " at extentid: "
															+ extentId
															+ "  in extent depot!");
												}
											}
										}
									}
								}
							}
							if (!filledBackup) {
								LogUtils.w("homeBatch no find backup appBanner can be filled at extentid: "
										+ extentId
										+ " position:"
										+ bannerPosition
										+ ", after filter the app:"
										+ ((info == null) ? "null" : info
												.getAppInfo().getAppName()));
								if (!mReqFilledItemExtents.containsKey(extentId)) {
									mReqFilledItemExtents.put(extentId, new LinkedList<Integer>());
									mReqFilledExtentIds.add(extentId);
									mReqFilledItemTypes.put(extentId, 2);
								}
								mReqFilledItemExtents.get(extentId).add(
										Integer.valueOf(bannerPosition));

								// 在实际中要删除这些没有填充的App，所以在这边-1。因为for循环中有+1，所以这里只要减去1
								bannerItems.remove(i);
								i--;
							}
						} else {
							// Original banners are not added through addItemByUnique, so their
							// packages are not recorded in mAddedItems; containsPkg still finds
							// them because they remain in mExtentInfos.
							filledBannerItems.add(info);
							AppInfo app = info.getAppInfo();
							mAllPkgsList.add(app.getPackageName());
							info.setPosition(mItemPosition);
							mItemPosition = isDoubleList ? (mItemPosition + 2)
									: (mItemPosition + 1);
						}
						// Real positions grow by 2 per banner slot in double columns, and by 1
						// otherwise, whether or not the slot was filled.
						mBannerPositionList.put(bannerPosition, mRealPosition);
						mRealPosition = isDoubleList ? (mRealPosition + 2)
								: (mRealPosition + 1);
						bannerPosition++;
					}
				}
			}
		}

		if (mReqFilledItemExtents.size() > 0) {
			final List<AppInfo> tofilledApps = new LinkedList<AppInfo>();
			final List<SingleColumnsBanner> tofilledBanners = new LinkedList<SingleColumnsBanner>();
			// The background task fills copies of the returned lists. Its callback acts only when
			// a listener is set: it replaces the member lists and parses the banners again to get
			// positions that the first pass did not change. It then re-positions and merges the
			// banners, saves the cache, unblocks load-more, and reports the code, apps and merged
			// banners.
			UnimportantTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					tofilledApps.addAll(filledAppItems);
					tofilledBanners.addAll(filledBannerItems);
					getBackupItemIfNec(tofilledApps, tofilledBanners,
							mReqFilledItemExtents, mReqFilledItemTypes);
				}
			}, new AsyncCallback() {
				@Override
				public void onDoneInBackground() {
					if (mOnCacheRefreshListener != null) {
						// banner数据需要刷新位置
						mUsingCache = false;
						synchronized (mDataSyncLock) {
							mFilledAppList.clear();
							mConvertBannerList.clear();
							mBannerList.clear();
							mFilledAppList.addAll(tofilledApps);
							mConvertBannerList.addAll(tofilledBanners);
							// 重新解析banner
							List<BannerInfo> bannerList = parseBannerList(mBannerJSON);
							mBannerList.addAll(bannerList);
							handleBannerData(mBannerList);
							// 按需派后的实际位置，同步的更新banner的位置
							asyncUpdateBannerPosition(mConvertBannerList,
									mBannerList);
							// 将app的banner与常规的banner合并
							mergeAndSortBannerList(mConvertBannerList,
									mBannerList);
						}

						// 更新缓存数据，代替从网络更新的缓存数据作用。
						getCacheFile().save(getTimestamp(),
								getExpireInterval(), null);
						// 如果能执行到这里，说明请求到等数据已经完成
						// 所以这个时候应该解除下拉加载更多的限制
						mBlockedLoadMore.set(false);
						mOnCacheRefreshListener.onCacheRefreshed(mCode,mFilledAppList,mUnionBannerList);
					}
				}
			});

		} else {
			// No gaps, so the fill is complete and onParseResponse can release load-more straight
			// away.
			mFillCompleted = true;
			LogUtils.w("homeBatch sync filled complete at first request!");
		}

		return new Object[] { filledAppItems, filledBannerItems };
	}

	/**
	 * Runs one background round as a batch request. Unexhausted pending extents go to the extent
	 * depot. Exhausted ones, or every pending slot when the extent depot was empty, go to the
	 * all-depot unless it already ran short. On code 200 the round fills via fillExtent, then
	 * recurses while missedExtentIds, which is mReqFilledItemExtents, still has entries. Any other
	 * code ends the rounds.
	 */
	private void getBackupItemIfNec(List<AppInfo> toFilledAppItems, 
			                        List<SingleColumnsBanner> toFilledBannerItems, 
			                        Map<String, List<Integer>> missedExtentIds,
			                        Map<String, Integer> extentTypes) {
		// The check uses the value before the increment, so at most 20 rounds run over the
		// instance's lifetime.
		if (mReqBackupItemTimes++ < REQ_BACKUP_ITEM_MAX_TIMES) {
			LogUtils.w("homeBatch async previous requested extent backup item is not enough!");
			List<FeaturedExtentInfo> tempExtentDepotItems = new ArrayList<FeaturedExtentInfo>();
			List<String> tempReqExtentIds = new ArrayList<String>();
			List<FeaturedExtentInfo> tempAllDepotItems = new ArrayList<FeaturedExtentInfo>();

			ExtentDepotProtocol extendDepotProt = null;
			ExtentDepotAllProtocol allDepotProt = null;
			boolean getAllDepot = false;
			synchronized (mDataSyncLock) {
				if (mNoBackupInAllExtentDepot) {
					LogUtils.w("homeBatch no data  in extent-depot!");
					if (!this.mAllDepotHasNoData) {
						getAllDepot = true;
					}
				} else {
					for (String id : missedExtentIds.keySet()) {
						if (!mNoBackupInExtentIds.contains(id)) {
							tempReqExtentIds.add(id);
						} else if (!this.mAllDepotHasNoData) {
							getAllDepot = true;
						}
					}
				}
			}

			// Nothing left to ask either depot for, so the round ends here.
			if (tempReqExtentIds.size() == 0 && !getAllDepot) {
				LogUtils.w("homeBatch async no data  in extent-depot and all-depot!");
				return;
			}

			if (tempReqExtentIds.size() > 0) {
				String[] extentIds = new String[tempReqExtentIds.size()];
				tempReqExtentIds.toArray(extentIds);
				extendDepotProt = new ExtentDepotProtocol(mContext);
				extendDepotProt.setPath(mPath);
				extendDepotProt.setInput(sBackupExtentItemsRequested,
						INTENT_DEPOT_PRE_LOAD_SIZE, extentIds).setOutput(
						tempExtentDepotItems);
			}
			if (getAllDepot) {
				allDepotProt = new ExtentDepotAllProtocol(mContext);
				allDepotProt.setPath(mPath);
				allDepotProt.setInput(sBackupItemsRequested,
						REQ_BACKUP_ITEM_MAX_TIMES).setOutput(tempAllDepotItems);
			}

			// The early return above ensures at least one protocol exists, so starters is never
			// null here.
			Object[] starters = null;
			if (extendDepotProt != null && allDepotProt != null) {
				starters = new Object[] { extendDepotProt, allDepotProt };
			} else if (extendDepotProt != null) {
				starters = new Object[] { extendDepotProt };
			} else if (allDepotProt != null) {
				starters = new Object[] { allDepotProt };
			}
			BatchProtocol batchRequest = new BatchProtocol(mContext);
			int code = batchRequest.setInput(starters).setOutput(starters)
					.request();
			if (200 == code) {
				synchronized (mDataSyncLock) {
					mAllDepotItems.addAll(tempAllDepotItems);
					// A page shorter than REQ_BACKUP_ITEM_MAX_TIMES means the all-depot is
					// drained, so its offset stops advancing and later rounds skip it.
					mAllDepotHasNoData = tempAllDepotItems.size() < REQ_BACKUP_ITEM_MAX_TIMES ? true
							: false;
					if (!mAllDepotHasNoData) {
						sBackupItemsRequested += REQ_BACKUP_ITEM_MAX_TIMES;
					}
					if (tempExtentDepotItems.size() > 0) {
						sBackupExtentItemsRequested += INTENT_DEPOT_PRE_LOAD_SIZE;
					}
					LogUtils.w("homeBatch async requested extent backup successed! start fill");
					// 填充从网络上获取后的数据，可能没有填充完，这个时候要有实际的填充位置filledIdx
					fillExtent(toFilledAppItems, toFilledBannerItems,
							tempExtentDepotItems, mAllDepotItems, tempReqExtentIds, extentTypes);
				}
				// 如果missedExtentIds还有值（未填充的数据），继续去请求
				if (missedExtentIds.size() > 0) {
					getBackupItemIfNec(toFilledAppItems, toFilledBannerItems, missedExtentIds, extentTypes);
				} else {
					mFillCompleted = true;
					LogUtils.d("homeBatch async filled complete!");
				}
			}
		} else {
			mFillCompleted = true;
			LogUtils.w("homeBatch async request backup data  reach the limit("
					+ REQ_BACKUP_ITEM_MAX_TIMES + ")!");
		}
	}

	/**
	 * For each pending extent, takes backups from the front. A null item, or an installed app when
	 * the extent filters, is consumed and skipped; an accepted item goes in at the extent's first
	 * pending sequence number, and that number is then dropped. Example: apps A, B with pending
	 * position 1 become A, X, B. Extents with no backup list, or exhausted ones that still have
	 * gaps, draw from the all-depot. Finished extents are removed from all three pending
	 * structures.
	 */
	private void fillExtent(List<AppInfo> toFilledAppItems,
			List<SingleColumnsBanner> toFilledBannerItems,
			List<FeaturedExtentInfo> extentBackupItems,
			List<FeaturedExtentInfo> depotItems,
			List<String> filledExtentIds,
			Map<String, Integer> extentTypes) {
		initExtentBackupItems(extentBackupItems, filledExtentIds);
		initAllDepotItems(depotItems);
		Boolean isfilter = true;
		Boolean preFilter = true;
		for (Iterator<String> iterator = mReqFilledExtentIds.iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			List<Integer> positions = mReqFilledItemExtents.get(key);
			if (positions == null) {
				continue;
			}
			if (extentTypes.get(key) == 1) {
				List<AppInfo> backupApps = mExtentBackupAppItems.get(key);
				// Uses the filter flag recorded for the extent; an extent with no recorded flag
				// falls back to preFilter, which is always true.
				isfilter = mReqFilteredMap.get(key);
				isfilter = (isfilter == null) ? preFilter : isfilter;
				if (backupApps != null) {
					while (backupApps.size() > 0) {
						// 只获取第一个item，并且从集合中删除
						AppInfo b = backupApps.remove(0);
						if (b == null) {
							continue;
						}
						boolean skip = isfilter
								&& mAppMgr.isInstalled(b.getPackageName(),
										b.getAppVersionCode(), true);
						if (!skip) {
							int filledIdx = positions.get(0).intValue();
							// addItemByUnique appends when the index is at or beyond the list
							// size, so a gap near the end is filled at the tail.
							if (addItemByUnique(toFilledAppItems, b, filledIdx)) {
								// 需要应该填充的position.
								int lastposition = positions.get(0);
								LogUtils.d("homeBatch async Fill app " + b.getAppName()
										+ " at extentid: " + key + " position:"
										+ lastposition + " from extent depot!");
								positions.remove(0);
								if (positions.size() == 0) {
									break;
								}
							} else {
								LogUtils.w("homeBatch  async repeat app: " + b.getAppName()
										+ " at extentid: " + key
										+ "  in extent depot!");
							}
						}
					}
					if (positions.size() > 0) {
						// 从all_depot 中填充， 前提是no backup数据集合里面找到key。
						if (this.mNoBackupInExtentIds.contains(key)) {
							LogUtils.d("homeBatch async Fill app extent=" + key
									+ " has no data, use alldepot");
							this.fillAppFromAllDepot(toFilledAppItems, mAllDepotApp, positions, isfilter, key);
						}
					}
				} else {
					LogUtils.d("homeBatch async Fill app extent=" + key
							+ " has no data, use alldepot");
					this.fillAppFromAllDepot(toFilledAppItems, mAllDepotApp, positions, isfilter, key);
				}
				if (positions.size() == 0) {
					mReqFilledItemExtents.remove(key);
					// Removing through the iterator keeps the loop valid; the same key also leaves
					// the maps that getBackupItemIfNec checks before recursing.
					iterator.remove();
					extentTypes.remove(key);
					LogUtils.d("homeBatch async fill app completed at extent:" + key
							+ " and remove it!");
				}
			} else if (extentTypes.get(key) == 2) {
				List<SingleColumnsBanner> backupBanners = mExtentBackupBannerItems
						.get(key);
				isfilter = mReqFilteredMap.get(key);
				isfilter = (isfilter == null) ? preFilter : isfilter;
				if (backupBanners != null) {
					while (backupBanners.size() > 0) {
						// 只获取第一个item，并且从集合中删除
						SingleColumnsBanner sb = backupBanners.remove(0);
						if (sb == null) {
							continue;
						}
						AppInfo b = sb.getAppInfo();
						if (b != null) {
							boolean skip = isfilter
									&& mAppMgr.isInstalled(b.getPackageName(),
											b.getAppVersionCode(), true);
							if (!skip) {
								int filledIdx = positions.get(0).intValue();
								if (addItemByUnique(toFilledBannerItems, sb,
										filledIdx)) {
									// 需要应该填充的position.
									int lastposition = positions.get(0);
									LogUtils.d("homeBatch async Fill appBanner " + b.getAppName()
											+ " at extentid: " + key
											+ " position:" + lastposition
											+ " from extent depot!");
									positions.remove(0);
									if (positions.size() == 0) {
										break;
									}
								} else {
									LogUtils.w("homeBatch repeat appBanner: " + b.getAppName()
											+ " at extentid: " + key
											+ "  in extent depot!");
								}
							}
						}
					}
					if (positions.size() > 0) {
						// 从all_depot 中填充， 前提是no backup数据集合里面找到key。
						if (this.mNoBackupInExtentIds.contains(key)) {
							LogUtils.d("homeBatch async Fill appBanner extent=" + key
									+ " has no data, use alldepot");
							this.fillBannerFromAllDepot(toFilledBannerItems,
									mAllDepotBanner, positions, isfilter, key);
						}
					}
				} else {
					LogUtils.d("homeBatch async Fill appBanner extent=" + key
							+ " has no data, use alldepot");
					this.fillBannerFromAllDepot(toFilledBannerItems,
							mAllDepotBanner, positions, isfilter, key);
				}
				if (positions.size() == 0) {
					mReqFilledItemExtents.remove(key);
					iterator.remove();
					extentTypes.remove(key);
					LogUtils.d("homeBatch async fill appBanner completed at extent:" + key
							+ " and remove it!");

				}

			}
		}

	}

	/**
	 * Drains depot apps from the front until every position is filled or the depot is empty. Each
	 * taken item is consumed even when skipped as installed or rejected as a repeat. Callers pass
	 * only non-empty position lists.
	 */
	private void fillAppFromAllDepot(List<AppInfo> toFilledAppItems,
			List<AppInfo> depotApps, List<Integer> positions, Boolean isfilter,
			String extendId) {
		while (depotApps.size() > 0) {
			// 只获取第一个item，并且从集合中删除
			AppInfo b_a = depotApps.remove(0);
			if (b_a == null) {
				continue;
			}
			boolean skip_a = isfilter
					&& mAppMgr.isInstalled(b_a.getPackageName(),
							b_a.getAppVersionCode(), true);
			if (!skip_a) {
				int filledIdx = positions.get(0);
				if (this.addItemByUnique(toFilledAppItems, b_a, filledIdx)) {
					int lastposition = positions.get(0);
					LogUtils.d("homeBatch async Fill app " + b_a.getAppName()
							+ " at extentid: " + extendId + " position:"
							+ lastposition + " from all depot!");
					positions.remove(0);
					if (positions.size() == 0) {
						break;
					}
				} else {
					LogUtils.w("homeBatch async repeat app: " + b_a.getAppName()
							+ "  in all depot!");
				}
			}
		}
	}

	/**
	 * Drains the banner depot in the same way as fillAppFromAllDepot, and also skips banners that
	 * carry no app.
	 */
	private void fillBannerFromAllDepot(
			List<SingleColumnsBanner> toFilledBannerItems,
			List<SingleColumnsBanner> depotBanners, List<Integer> positions,
			Boolean isfilter, String extendId) {
		while (depotBanners.size() > 0) {
			// 只获取第一个item，并且从集合中删除
			SingleColumnsBanner b_sb = depotBanners.remove(0);
			if (b_sb == null) {
				continue;
			}
			AppInfo b_a = b_sb.getAppInfo();
			boolean skip_all = b_a == null
					|| (isfilter
					&& mAppMgr.isInstalled(b_a.getPackageName(),
							b_a.getAppVersionCode(), true));
			if (!skip_all) {
				int filledIdx = positions.get(0);
				if (this.addItemByUnique(toFilledBannerItems, b_sb, filledIdx)) {
					int lastPosition = positions.get(0);
					LogUtils.d("homeBatch async Fill appBanner" + b_a.getAppName()
							+ " at extentid: " + extendId + " position:"
							+ lastPosition + " from all depot!");
					positions.remove(0);
					if (positions.size() == 0) {
						break;
					}
				} else {
					LogUtils.w("homeBatch async repeat appBanner: " + b_a.getAppName()
							+ "  in all depot!");
				}
			}
		}
	}

	/**
	 * Accepts a banner only if it has an app whose package was not added in this fill and does not
	 * appear in any current extent. It inserts the banner at position, or appends it when position
	 * is at or past the end, and records the package in both tracking lists.
	 */
	private boolean addItemByUnique(List<SingleColumnsBanner> collection,
			SingleColumnsBanner item, int position) {
		if (item != null) {
			AppInfo app = item.getAppInfo();
			if (app != null && !mAddedItems.contains(app.getPackageName())
					&& !containsPkg(app)) {
				if (collection.size() <= position) {
					collection.add(item);
				} else {
					collection.add(position, item);
				}
				mAddedItems.add(app.getPackageName());
				mAllPkgsList.add(app.getPackageName());
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds an app under the same rules as the banner overload. A null item returns false and
	 * leaves the list unchanged.
	 */
	private boolean addItemByUnique(List<AppInfo> collection, AppInfo item,
			int position) {
		if (item != null) {
			if (!mAddedItems.contains(item.getPackageName())
					&& !containsPkg(item)) {
				if (collection.size() <= position) {
					collection.add(item);
				} else {
					collection.add(position, item);
				}
				mAddedItems.add(item.getPackageName());
				mAllPkgsList.add(item.getPackageName());
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks app extents with List.contains, which relies on AppInfo equality, and banner extents
	 * by package name. Slots filled earlier are not in mExtentInfos, so this check finds only
	 * original items; mAddedItems covers the filled ones.
	 */
	private boolean containsPkg(AppInfo info) {
		if (mExtentInfos == null) {
			return false;
		}
		boolean result = false;
		for (FeaturedExtentInfo item : mExtentInfos) {
			if (item == null) {
				continue;
			}
			if (item.getType() == 1) {
				List<AppInfo> apps = item.getExtentItems();
				if (apps != null && info != null) {
					if (apps.contains(info)) {
						result = true;
						break;
					}
				}
			} else if (item.getType() == 2) {
				List<SingleColumnsBanner> banners = item.getBannerList();
				if (banners != null) {
					for (SingleColumnsBanner banner : banners) {
						if (banner != null) {
							AppInfo app = banner.getAppInfo();
							if (info != null
									&& app.getPackageName().equals(
											info.getPackageName())) {
								result = true;
								break;
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Handles a network response that arrived after cached data was shown. A non-server-error
	 * code, or a server error from the ads or extent-ads sub-protocol in its place, leads to the
	 * same fill, position and merge steps as onParseResponse. Only when filling completed at once
	 * does it save the cache and unlock load-more; otherwise the background callback does both
	 * later. It then reports the code, apps, merged banners and ads.
	 */
	@Override
	public void onCacheRefreshed(int code, Object... tempObj) {
		if (mOnCacheRefreshListener != null && !isServerError(code)) {
			JSONProtocol prot = getServerErrorProt(tempObj, 0, 2);
			if (prot != null) {
				code = prot.mCode;
			}
			LogUtils.e("homeBatch onCacheRefreshed update data before ");
			synchronized (mDataSyncLock) {
				mFilledAppList.clear();
				mConvertBannerList.clear();
				Object[] objects = fillExtentHomeItems(mExtentInfos,
						mBackupItems);
				@SuppressWarnings("unchecked")
				List<AppInfo> tempAppList = (List<AppInfo>) objects[0];
				@SuppressWarnings("unchecked")
				List<SingleColumnsBanner> tempAppBannerList = (List<SingleColumnsBanner>) objects[1];
				mFilledAppList.addAll(tempAppList);
				mConvertBannerList.addAll(tempAppBannerList);
				handleBannerData(mBannerList);
				handleAppBannerData(mConvertBannerList);
				// 同步的更新banner的位置
				syncUpdateBannerPosition(mConvertBannerList, mBannerList);
				// 将app的banner与常规的banner合并
				mergeAndSortBannerList(mConvertBannerList, mBannerList);
			}
			// 因为onCacheRefreshed会触发fillExtentHomeItems
			// (同步方式填充的数据)，所以这个方法会修改mUsingCache
			mUsingCache = false;
			LogUtils.e("homeBatch onCacheRefreshed mFillCompleted " + mFillCompleted);

			if (mFillCompleted) {
				getCacheFile()
						.save(getTimestamp(), getExpireInterval(), null);
				// 如果没有填充完，则不应该减锁，填充完了才应该减锁
				setLockedLoadMore(false);
			}
			mOnCacheRefreshListener.onCacheRefreshed(code, mFilledAppList,
					mUnionBannerList, mImageRecommends);
		}
	}
	
	// 设置是否禁止加载更多
	public void setLockedLoadMore(boolean blockedLoadmore) {
		if (mBlockedLoadMore != null) {
			mBlockedLoadMore.set(blockedLoadmore);
		}
	}

	/**
	 * Reports whether a package was placed by the most recent fill of any instance, since the list
	 * is static; an empty name returns false.
	 */
	public static boolean isContainsPkg(String pkgName) {
		if (StringUtils.isEmpty(pkgName)) {
			return false;
		}
		return mAllPkgsList.contains(pkgName);
	}
}
