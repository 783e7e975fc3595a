/*
 * Fetches the recommended-install page, parses its groups of apps and prepares a cache copy of the
 * response. Header fields go into a caller's String array and groups into a caller's list. Groups
 * flagged for filtering have installed or downloading apps replaced by backups fetched per
 * category through RecommendInstallDepotProtocol, or dropped. In the old style with depot requests
 * on, DATA and META_DATA are rebuilt from the surviving groups. writeCache then saves that edited
 * JSON rather than the raw text, so the cache matches what was shown.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.graphics.Color;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.NewRecommendInstallGroup;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推荐协议
 */
public class RecommendInstallProtocol extends JSONProtocol {
	public final static String KEY = "RECOMMEND_INSTALL";
	private JSONObject mCacheResponse;
	/**
	 * Backup apps per category id, filled by one depot request on the first lookup for that id and
	 * reused after that.
	 */
	private Map<Integer, List<RecommendInstallInfo>> mBackupGroupMap = new HashMap<Integer, List<RecommendInstallInfo>>();
	private boolean mRequestDepotProtocol = true;
	/**
	 * Starts as the constructor flag, but a new-style response with a column count other than 3
	 * switches it off for the rest of this parse.
	 */
	private boolean isNewRecommendInstall = false;
	/**
	 * Fixed at construction; it picks the cache file and decides whether the column count may
	 * change isNewRecommendInstall.
	 */
	private final boolean mConfiguredNewStyle;
	private RecommendInstallDepotProtocol depotProtocol;

	public RecommendInstallProtocol(Context context, boolean isNewRecommendInstall) {
		super(context);
		this.isNewRecommendInstall = isNewRecommendInstall;
		this.mConfiguredNewStyle = isNewRecommendInstall;
		depotProtocol = new RecommendInstallDepotProtocol(mContext);
	}

	// 默认请求仓库
	public void setIsRequestDepot(boolean isRequestDepot) {
		mRequestDepotProtocol = isRequestDepot;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	protected boolean isCacheEnabled() {
		return mCacheEnabled;
	}

	// RecommendInstallActivity parses the intent's EXTRA_DATA itself, with the cache off.
	private boolean mCacheEnabled = true;

	public void setCacheEnabled(boolean cacheEnabled) {
		mCacheEnabled = cacheEnabled;
	}

	public int parseResponse(String response) {
		return parse(response);
	}

	public String getCacheName() {
		return getCacheFileName();
	}

	@Override
	protected String getCacheFileName(Object... inputParams) {
		// Appends "_true" or "_false", so the two page styles keep separate cache files and never
		// read each other's data.
		return super.getCacheFileName(inputParams) + "_" + mConfiguredNewStyle;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputParams) throws JSONException {
		return request;
	}

	private void downloadRecommendImages(final String url) {
		if (StringUtils.isEmpty(url))
			return;
		// The URL's hash code is the local image key, so the same URL always maps to the same
		// cached file.
		final String noPathKey = String.valueOf(url.hashCode());
		// The GIF path is taken only when both checks say GIF; everything else goes through the
		// static image loader.
		if (ImageUtils.isGifImage("" + url) && ImageUtils.isGifFile(url)) {
			// Downloads only when nothing is stored locally under the key, so repeated parses do
			// not fetch again.
			if (AsyncImageLoader.loadLocalImage(mContext, noPathKey) == null) {
				AsyncImageLoader.downloadImageGif(mContext,
						noPathKey, url, false,
						AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD, true);
			}
		} else {
			if (AsyncImageLoader.loadLocalImage(mContext,
					noPathKey, false,
					AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD) == null) {
				AsyncImageLoader.downloadImage(mContext, noPathKey,
						url, false,
						AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
			}
		}
	}

	@Override
	protected int onParseResponse(int responseCode, JSONObject response,
			Object[] outputParams) throws JSONException {
		if (responseCode == 200) {
			// Kept so writeCache can save this object, which the rebuild below may edit; the field
			// is set only when a 200 response is parsed.
			mCacheResponse = response;

			// Callers must pass a String array of at least four slots at index 0 and a list of
			// NewRecommendInstallGroup at index 1.
			String[] recommendInfo = (String[]) outputParams[0];
			recommendInfo[0] = mCacheResponse.optString(TITLE);
			recommendInfo[1] = mCacheResponse.optString(INTRUDUCTION);
			recommendInfo[2] = mCacheResponse.optString(TIP);
			recommendInfo[3] = String.valueOf(mCacheResponse.optInt(
					COLUMN_NUM, 3));
			if (mConfiguredNewStyle) {
				// The column count defaults to 3, so a new-style response with no COLUMN_NUM keeps
				// the new style; a response giving 4 turns it off, which enables backups and the
				// cache rebuild.
				isNewRecommendInstall = "3".equals(recommendInfo[3]);
			}
			DataPref.getInstance(mContext)
					.setRecommendInstallDisInterval(
							mCacheResponse.optLong(DISPLAY_INTERVAL, 0));

			List<NewRecommendInstallGroup> groups = (List<NewRecommendInstallGroup>) outputParams[1];
			groups.clear();
			// DATA is required: if it is missing, getJSONArray throws and the JSONException leaves
			// this method.
			JSONArray dataArray = mCacheResponse.getJSONArray("DATA");
			for (int i = 0; i < dataArray.length(); i++) {
				NewRecommendInstallGroup group = new NewRecommendInstallGroup();
				JSONObject item = dataArray.getJSONObject(i);
				group.setGroupName(item.optString(PARENT_GROUP));
				group.setCid(item.optInt(CID));
				JSONArray jsonData = item.optJSONArray(PAGE_INFO);
				// PAGE_INFO is read only when it has at least three entries; slots 3 to 5 may be
				// missing and then fall back to opt defaults.
				if (jsonData != null && jsonData.length() > 2) {
					group.setTxt(jsonData.optString(0));
					try {
						group.setColor(Color.parseColor(jsonData.optString(1,
								"#1aad19")));
					} catch (Exception e) {
						LogUtils.e(e);
						// An unparseable color string falls back to the same default color used
						// when slot 1 is absent.
						group.setColor(Color.parseColor("#1aad19"));
					}
					group.setIcon(jsonData.optString(2));
					group.setBgPic(jsonData.optString(3));
					group.setBgPicGif(jsonData.optString(4));
					// With no sixth slot the cap is Integer.MAX_VALUE, so no items are trimmed
					// below.
					group.setMaxCnt(jsonData.optInt(5, Integer.MAX_VALUE));
					
					// Images are prefetched on a background executor so parsing does not wait on
					// the network.
					UnimportantTaskExecutor.execute(new Runnable() {
						
						@Override
						public void run() {
							downloadRecommendImages(group.getIcon());
							downloadRecommendImages(group.getBgPic());
							downloadRecommendImages(group.getBgPicGif());
						}
					});
				}

				JSONArray childArray = item.getJSONArray(CHILD_GROUP);
				// unFilted is the group's own item list, so the adds, filtering and trimming below
				// change the group directly.
				List<RecommendInstallInfo> unFilted = group.getItems();
				// A separate list that keeps every parsed item in response order, taken before
				// filtering replaces or removes any.
				List<RecommendInstallInfo> notUpdateItems = new ArrayList<RecommendInstallInfo>();
				for (int k = 0; k < childArray.length(); k++) {
					RecommendInstallInfo recommendInfoItem = parserAppInfo(childArray
							.getJSONArray(k));
					unFilted.add(recommendInfoItem);
					notUpdateItems.add(recommendInfoItem);
				}
				// Gets the unfiltered items together with their position in the response, DATA,
				// group index i and then CHILD_GROUP.
				bindStaticDataByPath(KEY, notUpdateItems, "DATA",
						String.valueOf(i), CHILD_GROUP);
				if (item.optInt(FILTER) == 1)
					filterInstalled(group, unFilted);
				int maxCnt = group.getMaxCnt();
				// Keeps only the first maxCnt items; for example, a cap of 6 on 9 items drops
				// indices 6 to 8. The maxCnt >= 0 check keeps subList from getting a negative
				// index.
				if (isNewRecommendInstall && unFilted.size() >= maxCnt && maxCnt >= 0) {
					unFilted.removeAll(new ArrayList<RecommendInstallInfo>(
							unFilted.subList(maxCnt, unFilted.size())));
				}
				// 如果分组里为空，就不要返回
				if (unFilted.size() > 0)
					groups.add(group);
			}

			mergeMetadata(KEY, response);

			// Backups are only used in this case, so only then can the items differ from the
			// response; new style skips the rebuild and caches the response as parsed.
			if (mRequestDepotProtocol&&!isNewRecommendInstall) {
				// 重建data和广告分析数据，
				// 把display,download,click的回传数据原封不动写回缓存
				JSONArray newdata = new JSONArray();
				JSONArray newMetaInfo = new JSONArray();
				// Group index i counts kept groups only, so the META_DATA paths built below point
				// into the rebuilt DATA and not the original one.
				for (int i = 0; i < groups.size(); i++) {
					BaseGroupInfo<RecommendInstallInfo> info = groups.get(i);
					JSONObject item = new JSONObject();
					// Each rebuilt group holds only PARENT_GROUP, CID and CHILD_GROUP, so a cached
					// copy carries no PAGE_INFO or FILTER keys.
					item.put(PARENT_GROUP, info.getGroupName());
					item.put(CID, info.getCid());
					JSONArray each = new JSONArray();
					List<RecommendInstallInfo> items = info.getItems();
					for (int j = 0; j < items.size(); j++) {
						RecommendInstallInfo packageItem = items.get(j);
						JSONArray ar = AppListProtocol
								.createAppInfoJsonArray(packageItem);
						// Download order and the selected flag are appended last, matching
						// parserAppInfo, which reads them from the last two slots.
						ar.put(packageItem.getDownloadOrder()).put(packageItem.isSelcected() ? 1 : 0);
						each.put(ar);

						// Only ad-tracked items get a META_DATA entry: the item's path joined with
						// ':' plus its display, click and download send-back values.
						if (packageItem.isAdsAnalysis()) {
							JSONArray sub = new JSONArray();
							sub.put(toStringWithSplit(":", "DATA", String.valueOf(i),
									CHILD_GROUP, String.valueOf(j)));
							sub.put(packageItem.getDisplayedSendBack())
									.put(packageItem.getClickedSendBack())
									.put(packageItem.getDownloadedSendBack());
							newMetaInfo.put(sub);
						}
					}
					item.put(CHILD_GROUP, each);
					newdata.put(item);
				}
				mCacheResponse.remove("DATA");
				mCacheResponse.remove("META_DATA");
				mCacheResponse.put("DATA", newdata);
				mCacheResponse.put("META_DATA", newMetaInfo);
			}
		}

		return responseCode;
	}

	@Override
	protected void writeCache(int responseCode, String jsonText) {
		// Does nothing until a 200 response has been parsed; the jsonText argument is ignored in
		// favour of mCacheResponse.
		if (mCacheResponse != null) {
			getCacheFile(mInput).save(getTimestamp(), getExpireInterval(),
					mCacheResponse.toString());
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}

	public static final String PARENT_GROUP = "PARENT_GROUP";
	public static final String CID = "CID";
	public static final String CHILD_GROUP = "CHILD_GROUP";
	public static final String PAGE_INFO = "PAGE_INFO";
	public static final String TITLE = "TITLE";
	public static final String INTRUDUCTION = "INTRUDUCTION";
	public static final String TIP = "TIP";
	public static final String COLUMN_NUM = "COLUMN_NUM";

	public static final String BACK_DATA = "BACK_DATA";
	public static final String FILTER = "FILTER";
	public static final String LIST_INDEX_START = "LIST_INDEX_START";
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	public static final String DISPLAY_INTERVAL = "DISPLAY_INTERVAL";

	/**
	 * 进行应用的过滤，看当前应用是否已经安装
	 * 
	 * @param group
	 * @param source
	 */
	private void filterInstalled(
			NewRecommendInstallGroup group,
			List<RecommendInstallInfo> source) {
		for (int i = 0; i < source.size(); i++) {
			RecommendInstallInfo info = source.get(i);
			boolean installed = false;// 记录本地已安装的应用
			boolean isDowning = false;// 记录本地正在下载的应用
			// The new style checks only the package name; the old style also passes the app's
			// version code to isInstalled.
			if (isNewRecommendInstall) {
				installed = AppManager.getInstance(mContext).isInstalled(
						info.getPackageName());
			} else {
				installed = AppManager.getInstance(mContext).isInstalled(
						info.getPackageName(), info.getAppVersionCode(), true);
			}

			isDowning = DownloadManager.getInstance(mContext).getDownloadInfo(
					info.getAid()) != null;
			if (installed || isDowning) {
				RecommendInstallInfo backupAppInfo = getBackupAppInfo(group,
						info.getPackageName(), 0);
				if (backupAppInfo == null) {
					// Stepping i back stops the next element from being skipped: in [A, B, C] with
					// B removed, i goes back to 0 and the loop then checks C at index 1.
					source.remove(i);
					i--;
				} else {
					LogUtils.i("RecommendInstall filter replace "
							+ info.getAppName() + " to "
							+ backupAppInfo.getAppName());
					// The backup takes over the replaced app's download order, and set keeps it in
					// the same list position.
					backupAppInfo.setDownloadOrder(info.getDownloadOrder());
					source.set(i, backupAppInfo);
				}
			}
		}
	}

	private RecommendInstallInfo parserAppInfo(JSONArray jsonArray) {
		RecommendInstallInfo info = new RecommendInstallInfo();
		try {
			AppListProtocol.parseOneAppInfoCom(jsonArray, info);
			// Download order and the selected flag always sit in the last two slots, after the
			// common app fields.
			info.setDownloadOrder(jsonArray.optInt(jsonArray.length() - 2));
			// A missing selected slot defaults to 1, so the app counts as selected.
			info.setSelcected(jsonArray
					.optInt(jsonArray.length() - 1, 1) == 1);
			LogUtils.e(jsonArray.optInt(jsonArray.length() - 1, 1) + "----"
					+ info.isSelcected());
		} catch (JSONException e) {
			LogUtils.e(e);
		}
		return info;
	}

	/**
	 * 从仓库中取一个替补应用，该应用不能已经安装、正在下载或已在分组中
	 * 
	 * @param group
	 * @param packageName
	 *            --被替换应用的包名
	 * @param page
	 *            --从0开始
	 * @return
	 */
	private RecommendInstallInfo getBackupAppInfo(BaseGroupInfo<RecommendInstallInfo> group, String packageName,
			int page) {
		// Returns null when depot requests are off or the page is new style, so filterInstalled
		// then simply removes the app.
		if (!mRequestDepotProtocol || isNewRecommendInstall)
			return null;
		List<RecommendInstallInfo> backupGroup = null;
		if (mBackupGroupMap.containsKey(group.getCid())) {
			backupGroup = mBackupGroupMap.get(group.getCid());
		} else {
			backupGroup = new ArrayList<RecommendInstallInfo>();
			// The list goes into the map before the request, so a category whose request returns
			// nothing is not requested a second time.
			mBackupGroupMap.put(group.getCid(), backupGroup);

			depotProtocol.setInput(group.getCid(), page, 10);
			depotProtocol.setOutput(backupGroup).request();
		}
		if (backupGroup != null && backupGroup.size() > 0) {
			for (int i = 0; i < backupGroup.size(); i++) {
				RecommendInstallInfo ii = backupGroup.get(i);
				boolean installed = false;// 记录本地已安装的应用
				boolean isDowning = false;// 记录本地正在下载的应用
				installed = AppManager.getInstance(mContext).isInstalled(ii.getPackageName(), ii.getAppVersionCode(),
						true);
				isDowning = DownloadManager.getInstance(mContext).getDownloadInfo(ii.getAid()) != null;
				// A candidate is skipped if it is the app being replaced, already in the group,
				// installed or downloading. The group's list already holds earlier replacements,
				// so one backup is never used twice.
				if (packageName.equals(ii.getPackageName())
						|| !isUnique(group.getItems(), ii.getPackageName())
						|| installed || isDowning) {
					continue;
				}
				return backupGroup.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns false as soon as one item has the same package name; an empty list gives true.
	 */
	private boolean isUnique(List<RecommendInstallInfo> collection, String packageName) {
		for (RecommendInstallInfo i : collection) {
			if (i.getPackageName().equals(packageName)) {
				return false;
			}
		}
		return true;
	}
}
