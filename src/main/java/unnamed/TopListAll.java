/*
 * Requests a top-list page for a category, shifting the start offset by banner positions from a
 * HeaderAppListAdapter. Each row is parsed into a single-app AppListInfo whose history count is
 * the row's last element. After the inherited parse it may trim the banner list, parses banner
 * lists with a computed count, and reports post numbers into a fourth output. Results are cached
 * per category.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopListAll extends BannerListRequest {
	private HeaderAppListAdapter bannerInfo;
	private boolean hasMore = false;

	public TopListAll(Context context) {
		super(context);
	}

	@Override
	protected String buildCacheKey(Object... square) {
		// The key uses the category from input[2]; for example, category c gives TOP_LIST_ALL_c.
		return getProtocolKey() + "_" + square[2];
	}

	@Override
	protected boolean keepsStoredValuesOnNoContent() {
		return true;
	}

	@Override
	protected void onTopAppsParsed(boolean hasTopApps) {
		// hasMore follows whether top apps were parsed; HotTopList reads it to decide when to
		// blank the stored key.
		setHasMore(hasTopApps);
	}

	public boolean getHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input)
			throws JSONException {
		body.put("LIST_INDEX_SIZE", input[1]);
		bannerInfo = (HeaderAppListAdapter) input[3];
		if (bannerInfo == null) {
			body.put("LIST_INDEX_START", input[0]);

		} else {
			Logger.e("start:" + input[0] + ",posEnd:"
					+ bannerInfo.getPosEnd() + ", filterOldCnt:"
					+ bannerInfo.getFilterOldCount() + ", newBannerCnt:"
					+ bannerInfo.getNewBannerCount());
			// The start is shifted by the adapter's banner counts; for example, start 30, posEnd
			// 10 and filterOldCount 2 send 22.
			body.put("LIST_INDEX_START",
					Integer.parseInt(input[0].toString())
							- bannerInfo.getPosEnd()
							+ bannerInfo.getFilterOldCount());
		}
		body.put("CATEGORY", input[2]);
		return body;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		// The three filter keys exist only during this parse, because they are cleared before
		// returning.
		if (getCachePrefix()) {
			filteredKeys.add("pos=-1");
			filteredKeys.add("10");
			filteredKeys.add("11");
		}
		statusCode = super.parseResponseBody(statusCode, body, output);
		int posEnd = 0;
		if (bannerInfo != null && bannerInfo.getPosEnd() != -1) {
			posEnd = bannerInfo.getPosEnd();
		}
		int newBannerCount = 0;
		if (bannerInfo != null && bannerInfo.getPosEnd() != -1) {
			newBannerCount = bannerInfo.getNewBannerCount();
		}
		List<AppBaseInfo2> talestSetes = (List<AppBaseInfo2>) output[1];

		// When filtering, the banner output is cut to the first newBannerCount items, which is 0
		// without an adapter or with posEnd -1.
		if (isFiltering(body)) {
			if (talestSetes != null) {
				output[1] = new ArrayList<AppBaseInfo2>(talestSetes.subList(0,
						newBannerCount));
			}
		}
		int bannerCount = 0;

		if (bannerInfo != null) {
			// For example, posEnd 10 and 3 new banners give 13; without an adapter the count is 0.
			bannerCount = posEnd + newBannerCount;
		}
		parseBannerLists(body, output, bannerCount);
		// Post numbers are reported only when a fourth output slot holds an Object array.
		if (output.length == 4 && output[3] instanceof Object[]) {
			Object[] keywords = (Object[]) output[3];
			reportPostNum(body, keywords);
		}
		this.filteredKeys.clear();
		return statusCode;
	}

	@Override
	protected AppInfo parseAppInfoItem(JSONArray appList) throws JSONException {
		AppInfo ai = parseAppInfoOfType(appList, AppInfo.class);
		ai.setHistoryCount(appList.optInt(appList.length() - 1));
		return ai;
	}

	@Override
	protected BaseInfo parseItem(JSONArray appList) throws JSONException {
		AppListInfo listInfo = new AppListInfo();
		// Each parsed AppInfo is wrapped in a one-element AppListInfo with page index 2;
		// HotTopList's depot requests reuse this through parseItem.
		listInfo.setPageIndex(2);
		List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
		AppInfo ai = (AppInfo) super.parseItem(appList);
		appInfos.add(ai);
		listInfo.setAppList(appInfos);
		return listInfo;
	}

	@Override
	public String getProtocolKey() {
		return "TOP_LIST_ALL";
	}

	@Override
	public boolean hasMoreBanner() {
		return true;
	}

	protected boolean getCachePrefix() {
		return false;
	}

	@Override
	protected boolean shouldResend() {
		return true;
	}

}
