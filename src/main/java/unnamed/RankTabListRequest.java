/*
 * Fetches the rank tab list together with an app page. The response nests that page under LIST,
 * which the parent parser fills into outInput. DATA holds the tabs, which go into outInput[2]. The
 * first tab id seen is remembered, and send then queues a task that builds a first-page
 * RankAppListRequest for that tab and hands its JSON to NotifyUseCacheRequest.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行分类list
 * 
 */
public class RankTabListRequest extends RankAppListRequest {

	private int type = 1;

	/**
	 * Taken from the first parsed tab with a non-zero id and kept for later responses.
	 */
	private int firstTabId = 0;

	public RankTabListRequest(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected String getCacheKey(Object... args) {
		// Ignores args and tabId, so for type 2 every page shares the key "RANK_TAB_LIST_v" +
		// version + "_TYPE_2".
		return getProtocolKey() + "_v" + getVersion() + "_TYPE_" + type;
	}

	@Override
	public int send() {
		// The task reads firstTabId when it runs, so it uses whatever parsing has set by then, or
		// 0 if no tab was parsed.
		int resultCode = super.send();
		// 请求cache
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				NotifyUseCacheRequest request = new NotifyUseCacheRequest(context, getPushInfo());
				RankAppListRequest req1 = new RankAppListRequest(context);
				req1.setPath(getPath());
				// Asks for the first 20 items of the remembered tab.
				req1.setInput(0, 20, firstTabId);
				JSONObject requestJson =  req1.buildRequestJson();
				request.setInput(new Object[] { requestJson }).send();
			}
		});
		return resultCode;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {

		// The parent's body builder is not called, so no TAB_ID is sent and the parent's tabId
		// stays 0.
		root.put("TYPE", type);
		root.put("REQ_LIST", 1);

		root.put("LIST_INDEX_START", args[0]);
		root.put("LIST_INDEX_SIZE", args[1]);
		return root;
	}

	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)
			throws JSONException {

		// A non-200 code returns early and leaves outInput untouched.
		if (root == null || resultCode != 200) {
			return resultCode;
		}

		JSONObject list = root.optJSONObject("LIST");

		// Copies the top-level expired flag into LIST under CACHE_EXPIRED_RES before the parent
		// parses that nested object.
		list.put("CACHE_EXPIRED_RES", isCacheExpiredRes(root));

		super.parseResponseBody(resultCode, list, outInput);

		// outInput needs at least three slots, with slot 2 holding a List<TabInfo2>; the same
		// replace-or-clear rule as the app list applies.
		List<TabInfo2> array = (List<TabInfo2>) outInput[2];
		if (isCacheExpiredRes(root)) {
			array = new ArrayList<TabInfo2>();
			outInput[2] = array;
		} else {
			array.clear();
		}

		JSONArray data = root.optJSONArray("DATA");

		if (data != null && data.length() > 0) {

			for (int i = 0; i < data.length(); i++) {
				JSONArray entry = data.optJSONArray(i);
				if (entry != null) {
					TabInfo2 tab = new TabInfo2();
					// Each entry is [id, name], so [7, "Games"] gives tab 7 named "Games".
					tab.setTabId(entry.optInt(0));
					tab.setTabName(entry.optString(1));
					if (firstTabId == 0) {
						firstTabId = tab.getTabId();
					}
					array.add(tab);
				}
			}
		}

		return resultCode;
	}

	@Override
	protected AppInfo parseAppInfoItem(JSONArray entry) throws JSONException {
		AppInfo appInfo = parseAppInfoOfType(entry, AppInfo.class);
		appInfo.setRankChange(entry.optInt(entry.length() - 1));
		appInfo.setRankLabel(entry.optString(entry.length() - 2));
		return appInfo;
	}

	@Override
	public String getProtocolKey() {
		return "RANK_TAB_LIST";
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}

}
