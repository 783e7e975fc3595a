/*
 * Fetches a backup page of recommended apps for a package and merges them into a caller's list,
 * using a per-page cache for conditional requests. onMakeRequest names the cache after the page
 * count of the UserDownloadOtherProtocol in params[3] and sends its TIMESTAMP, or 0 without a
 * cached copy. A 304 parses the cached copy, while a 200 parses the new body and rewrites the
 * cache. Both paths share parseJson, and onMakeRequest must run first because it sets the page
 * source and cache.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.cache.JSONCacheFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你想要备胎.
 */
public class UserDownloadOtherBackupProtocol extends JSONProtocol {
	public static final String MAYBE_LIKE_BACK_UP = "MAYBE_LIKE_BACK_UP";

	protected static final String PACKAGE_NAME = "PACKAGE_NAME";

	protected static final String LIST_INDEX_START = "LIST_INDEX_START";

	protected static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

	protected static final String DATA_LIKE = "DATA_LIKE";

	protected static final String TIMESTAMP = "TIMESTAMP";

	protected boolean filterVersion = false;

	protected AppManager mAm;

	protected DataPref mDatapPref;

	protected String mPackageName;

	/**
	 * Set from params[3] in onMakeRequest; its page count picks the cache file name.
	 */
	private UserDownloadOtherProtocol userDownload;

	/**
	 * Replaced on each getCache call; a non-null value after a 200 triggers saving the response.
	 */
	private CacheFile mCache;

	private JSONObject mContent;

	private Context mContext;

	public UserDownloadOtherBackupProtocol(Context ctx, boolean filterVersion) {
		super(ctx);
		mAm = AppManager.getInstance(ctx);
		mContext = ctx;
		mDatapPref = DataPref.getInstance(ctx);
		this.filterVersion = filterVersion;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		mPackageName = (String) params[0];
		json.put(PACKAGE_NAME, mPackageName);
		json.put(LIST_INDEX_START, params[1]);
		json.put(LIST_INDEX_SIZE, params[2]);
		userDownload = (UserDownloadOtherProtocol) params[3];

		mContent = getCache();
		if (mContent == null) {
			json.put(TIMESTAMP, 0);
		} else {
			json.put(TIMESTAMP, mContent.optLong(TIMESTAMP));
		}
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json,
			Object[] params) throws JSONException {

		if ((httpCode != 200)
				&& (httpCode != 304)) {
			return httpCode;
		}

		List<AppInfo> infos = (List<AppInfo>) params[0];

		// A 304 means nothing changed since the sent TIMESTAMP, so the cached page is parsed
		// instead of the body.
		if (httpCode == 304) {
			JSONObject json2 = getCache();
			int count = mDatapPref.getMaybeLikeSize();
			parseJson(json2, infos, count);
			LogUtils.d("read maybe like backup cache:" + json2.toString());
			return httpCode;
		}

		if (json == null) {
			return httpCode;
		}

		if (httpCode == 200) {
			int count = mDatapPref.getMaybeLikeSize();
			parseJson(json, infos, count);
		}

		// The old file is deleted and rewritten under the current page count, storing the response
		// TIMESTAMP for the next request; page count 2 saves to MAYBE_LIKE_BACK_UP_2.
		if (mCache != null) {
			mCache.delete();
			mCache = null;
			int page = userDownload.getUserDownloadOtherBackupPageCount();
			mCache = new JSONCacheFile(mContext, getKey() + "_" + page);
			mCache.save(json.optLong(TIMESTAMP), 0L, json.toString());
		}
		return httpCode;
	}

	/**
	 * Adds apps until infos holds the size limit stored in DataPref, so a list already at that
	 * size gets nothing. With filterVersion, the version-aware isInstalled check decides skips;
	 * otherwise any installed copy is skipped. Apps whose package is already in infos are skipped
	 * too. Every parsed entry, kept or not, goes to bindDataByPath.
	 */
	private void parseJson(JSONObject json, List<AppInfo> infos, int count)
			throws JSONException {

		JSONArray jsonArray = json.getJSONArray(DATA_LIKE);
		List<AppInfo> tempInfos = new ArrayList<AppInfo>();

		for (int i = 0; i < jsonArray.length() && infos.size() < count; i++) {
			AppInfo info = AppListProtocol.parseOneAppInfoCom(jsonArray.getJSONArray(i));
			tempInfos.add(info);
			if (info != null) {
				boolean filter = false;

				// 是否有版本限制
				if (filterVersion) {
					if (mAm.isInstalled(info.getPackageName(),
							info.getAppVersionCode(), true, false)) {
						filter = true;
					}
				} else {
					if (mAm.isInstalled(info.getPackageName())) {
						filter = true;
					}
				}
				if (filter) {
					LogUtils.d("other user download back filter:"
							+ info.getPackageName());
				} else {
					boolean duplicate = false;
					for (int j = 0; j < infos.size(); j++) {
						if (isItemDuplicate(info, infos.get(j))) {
							duplicate = true;
							LogUtils.w("other user download back duplicate app "
									+ info.getAppName());
							break;
						}
					}
					if (duplicate == false) {
						infos.add(info);
						LogUtils.d("maybe like backup:" + info.getAppName());
					}
				}
			}
		}
		bindDataByPath(tempInfos, DATA_LIKE);
	}

	/**
	 * Points mCache at the current page's file, for example MAYBE_LIKE_BACK_UP_0, and returns its
	 * parsed JSON, or null when nothing is stored.
	 */
	private JSONObject getCache() throws JSONException {

		int page = userDownload.getUserDownloadOtherBackupPageCount();
		mCache = new JSONCacheFile(mContext, getKey() + "_" + page);
		String content = mCache.load();

		if (content == null) {
			return null;
		}
		JSONObject json = new JSONObject(content);
		return json;
	}

	/**
	 * 判断列表项是否重复
	 */
	private boolean isItemDuplicate(AppInfo newItem, AppInfo oldItem) {
		// A null on either side counts as distinct.
		if (newItem == null || oldItem == null) {
			return false;
		}
		return newItem.getPackageName().equals(oldItem.getPackageName());
	}

	@Override
	public String getKey() {
		return MAYBE_LIKE_BACK_UP;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

}
