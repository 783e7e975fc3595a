/*
 * Parses the HOME_PULL_REFRESH response into pages of app and banner items, leaving out flagged
 * installed apps and hidden banners. It also stores a data-clear interval in preferences and keeps
 * the refresh message for getRefreshMessage. The request body is sent with no added fields.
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

public class PullRefreshLoader extends BannerListRequest {

	// 下拉刷新提示语
	private String refreshMessage;

	public void setRefreshMessage(String refreshMessage) {
		this.refreshMessage = refreshMessage;
	}

	public String getRefreshMessage() {
		return refreshMessage;
	}

	public PullRefreshLoader(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "HOME_PULL_REFRESH";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject object, Object[] params)
			throws JSONException {
		return object;
	}

	@Override
	protected int parseResponseBody(int httpCode, JSONObject object,
			Object[] outputs) throws JSONException {
		// httpCode is returned unchanged on every path; the parsed pages reach the caller only
		// through outputs[0].
		if (null == object || null == outputs || outputs.length < 0) {
			return httpCode;
		}
		if (null != outputs && outputs.length > 0) {
			JSONArray pageListArr = object.optJSONArray("DATA");
			// outputs[0] is cleared only when DATA has entries, so an empty or missing DATA leaves
			// the previous pages in place.
			if (null != pageListArr && pageListArr.length() > 0) {
				List<PageInfo> pageList = (List<PageInfo>) outputs[0];
				pageList.clear();
				int len = pageListArr.length();
				for (int i = 0; i < len; i++) {
					// Page layout: 0 title, 1 page number, 2 page size, 3 item arrays.
					JSONArray jArr = pageListArr.optJSONArray(i);
					if (null != jArr && jArr.length() > 0) {
						PageInfo pageInfo = new PageInfo();
						pageInfo.setTitle(jArr.optString(0));
						pageInfo.setPageNo(jArr.optInt(1));
						pageInfo.setPageSize(jArr.optInt(2));
						JSONArray dataArr = jArr.optJSONArray(3);
						List<AppListItem> list = null;
						if (null != dataArr && dataArr.length() > 0) {
							list = new ArrayList<AppListItem>();
							int dLen = dataArr.length();
							for (int j = 0; j < dLen; j++) {
								JSONArray dataJArr = dataArr.optJSONArray(j);
								if (null != dataJArr && dataJArr.length() > 0) {

									AppListItem item = new AppListItem();
									item.setPosition(dataJArr.optInt(0));
									// Position 0 means index 1 holds an app; any other position
									// parses index 1 as a banner. Index 2 is the title either way.
									if (item.getPosition() == 0) {
										AppInfo appInfo = (AppInfo) parseAppInfo(dataJArr
												.optJSONArray(1));
										if (null != appInfo) {
											// 判断时候重复
											if ((appInfo.getAppFlg() & 2) != 0) {
												if (AppManager
														.getInstance(context)
														.isInstalled(
																appInfo.getPackageName(),
																appInfo.getVersionCode(),
																true)) {
													continue;
												}
											}
											item.setAppInfo(appInfo);
											item.setTitle(dataJArr
													.optString(2));

											list.add(item);
										}
									} else {
										AppBaseInfo2 appInfo = (AppBaseInfo2) (parseSingleBanner(
												this, dataJArr.optJSONArray(1),
												null, false, context, i));
										if (null != appInfo
												&& !ActionDispatcher
														.getInstance()
														.isBannerHidden(context,
																appInfo)) {
											item.setDetail(appInfo);
											item.setTitle(dataJArr
													.optString(2));
											list.add(item);
										}
									}
								}
							}
						}
						// A page whose items were all filtered out is not added.
						if (null != list && list.size() > 0) {
							pageInfo.setItems(list);
							pageList.add(pageInfo);
						}
					}
				}
			}
		}

		if (object.has("CLEAR_DATA_INTERVAL")) {
			// The interval arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
			AppPrefs2.getInstance(context).setRemovePullDataInterval((long) (1000 * object.optInt("CLEAR_DATA_INTERVAL")));
		}
		if (object.has("REFRESH_MESSAGE")) {
			setRefreshMessage(object.optString("REFRESH_MESSAGE", "").trim());
		}
		
		return httpCode;
	}
}
