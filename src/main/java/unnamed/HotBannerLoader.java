/*
 * Loads a paged banner list for the HOT_APP_BANNERS protocol and parses each response for banners,
 * list entries and a post count. It then updates the header adapter captured from the request
 * parameters with paging state. Each list entry becomes an app list that can drop installed apps
 * while still keeping every parsed app as a related entry.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotBannerLoader extends BannerListRequest {

	/**
	 * Set from onTopAppsParsed, so it tells whether the last parse found top apps.
	 */
	private boolean refreshing = false;
	/**
	 * Taken from the fourth request parameter in buildRequestBody and used in parseResponseBody;
	 * when it is null, the adapter update is skipped.
	 */
	private HeaderAppListAdapter headerAdapter;

	public HotBannerLoader(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "HOT_APP_BANNERS";
	}

	@Override
	protected boolean keepsStoredValuesOnNoContent() {
		return true;
	}

	@Override
	protected void onTopAppsParsed(boolean hasTopApps) {
		setRefreshing(hasTopApps);
	}
	
	public boolean getRefreshing(){
		return refreshing;
	}
	
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}


	@Override
	protected JSONObject buildRequestBody(JSONObject object, Object[] params)
			throws JSONException {
		// params must hold at least four entries: start index, page size, category, and a header
		// adapter or null.
		object.put("LIST_INDEX_START", params[0]); 	// listStartIndex
		object.put("LIST_INDEX_SIZE", params[1]); 	// PAGE_SIZE
		object.put("CATEGORY", params[2]);			// type
		headerAdapter = (HeaderAppListAdapter) params[3];	//Adapter
		return object;
	}

	@Override
	public boolean hasMoreBanner() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int parseResponseBody(int httpCode, JSONObject object,
			Object[] outputs) throws JSONException {
		/* 解析banner */
		parseBannerResponse(object, outputs);
		/*解析列表数据*/
		int code = super.parseResponseBody(httpCode, object, outputs);
		/*解析推荐数数*/
		if (outputs.length > 3 && outputs[3] instanceof Object[]) {
			reportPostNum(object, (Object[])outputs[3]);
		}
		/*更新header的Adapter中数据*/
		if (null != headerAdapter) {
			List<BaseInfo> list = (List<BaseInfo>) outputs[0];
			// Only a 200 response with four or more items clears the more flag; 3 items, a 204 or
			// any other code all set it to true.
			if (code == 200) {
				if (list.size() < 4) {
					headerAdapter.setHasMore(true);
				} else {
					headerAdapter.setHasMore(false);
				}
			} else if (code == 204) {
				headerAdapter.setHasMore(true);
			} else {
				headerAdapter.setHasMore(true);
			}
			// A first-page response for start index 0 resets the adapter's total to this page's
			// size and its start index and offset to 0. Other pages add their size to the running
			// total, so 10 then 6 gives 16.
			if (isFirstPage(object) && null != params && params.length > 0
					&& ((Integer) params[0]).intValue() == 0) {
				headerAdapter.setTotalCount(list.size());
				headerAdapter.setStartIndex(0);
				headerAdapter.setPageOffset(0);
			} else {
				headerAdapter.setTotalCount(headerAdapter.getTotalCount()
						+ list.size());
			}
		}
		return code;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected BaseInfo parseItem(JSONArray jArr) throws JSONException {
		// Entry layout: 0 title, 1 filter flag where 1 drops installed apps, 2 app arrays, 3
		// category id, 4 finished flag; a null or empty array yields null.
		if (null != jArr && jArr.length() > 0) {
			AppListInfo listInfo = new AppListInfo();
			listInfo.setPageIndex(1);
			listInfo.setTitle(jArr.optString(0));
			boolean filterInstalled = (jArr.optInt(1) == 1);
			JSONArray appInfoArr = jArr.optJSONArray(2);

			List<AppInfo> list = new ArrayList<AppInfo>();
			List<AppInfo> relatedList = new ArrayList<AppInfo>();
			if (null != appInfoArr) {
				int len = appInfoArr.length();
				for (int i = 0; i < len; i++) {
					JSONArray jArr1 = appInfoArr.optJSONArray(i);
					AppInfo appInfo = parseAppInfo(jArr1);
					if (null != appInfo) {
						// 判断时候重复
						if (!filterInstalled
								|| !AppManager
										.getInstance(context)
										.isInstalled(appInfo.getPackageName(),
												appInfo.getVersionName(), true)) {
							list.add(appInfo);
						}
						// Every parsed app goes to the related list, even one left out of the
						// shown list as installed.
						relatedList.add(appInfo);
					}
				}
			}
			listInfo.setAppList(list);
			listInfo.setRelatedAppList(relatedList);
			listInfo.setCategoryId(jArr.optString(3));
			// Launch info is dropped when the category id is blank or the dispatcher intercepts
			// it; otherwise its subtitle is copied onto the list.
			if (StringUtils.isBlank(listInfo.getCategoryId())
					|| ActionDispatcher.getInstance().intercept(context,
							listInfo.getLaunchInfo())) {
				listInfo.setLaunchInfo(null);
			} else {
				listInfo.setLaunchSubtitle(listInfo.getLaunchInfo()
						.getSubtitle());
			}
			listInfo.setFinished(jArr.optInt(4) == 1);
			listInfo.setLoading(false);
			return listInfo;
		}
		return null;
	}
}
