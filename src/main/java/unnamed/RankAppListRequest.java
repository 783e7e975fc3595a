/*
 * Fetches one page of ranked apps for a tab under key RANK_APP_LIST. buildRequestBody stores the
 * tab id in a field that getCacheKey, applyTabId and the parser's fallback read later, so it must
 * run first. Parsing fills the caller's list and stores the next index and the banner data. It
 * also saves the tab's style into AppSettings.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类下应用列表
 * 
 */
public class RankAppListRequest extends BannerListRequest {

	private Random random = new Random(1000000);
	
	/**
	 * Zero until buildRequestBody sets it.
	 */
	private int tabId; 

	public RankAppListRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		root.put("LIST_INDEX_START", args[0]);
		root.put("LIST_INDEX_SIZE", args[1]);
		root.put("TAB_ID", args[2]);
		// args[2] must be an Integer, or the cast throws ClassCastException.
		this.tabId = (Integer)args[2];

		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)
			throws
			JSONException {
		if (root == null || outInput == null || outInput.length == 0) {
			return resultCode;
		}

		List<AppInfo> appInfos = (List<AppInfo>) outInput[0];
		// On a cache-expired response a new list replaces outInput[0], leaving the caller's old
		// list as it was; otherwise the existing list is cleared and refilled.
		if (isCacheExpiredRes(root)) {
			appInfos = new ArrayList<AppInfo>(20);
			outInput[0] = appInfos;
		} else {
			appInfos.clear();
		}

		String data = root.optString("DATA");
		// DATA is read as text and parsed again. Missing or empty DATA leaves the list empty and
		// skips putListMeta.
		if (!StringUtils.isEmpty((CharSequence) data))
		{

			JSONArray array = new JSONArray(data);

			for (int i = 0; i < array.length(); i++) {

				JSONArray entry = array.getJSONArray(i);
				AppInfo appInfo = parseAppInfoItem(entry);

				if (appInfo != null) {
					appInfos.add(appInfo);
				}
			}
			putListMeta(appInfos, new String[]{"DATA"});
		}

		storeNextIndex(root);
		parseBannerResponse(root, outInput);
		
		// Style defaults to 1 when STYLE is absent; a STYLE that is present but not numeric gives
		// 0 from optInt.
		int style = 1;
		if (root.has("STYLE")) {
			style = root.optInt("STYLE");
		}
		
		// The response's TAB_ID is used first, and the stored field only when it is missing.
		AppSettings.getInstance(this.context)
				.setSparseCode(root.optInt("TAB_ID", tabId), style);

		return resultCode;
	}
	
	@Override
	protected void applyTabId(BaseInfo info)
	{
		((AppInfo) info).setAid(tabId);
	}

	@Override
	protected String getCacheKey(Object... args) {
		// Each tab caches separately: a base key K and tab 3 give "K_TAB_ID_3".
		return super.getCacheKey(args) + "_TAB_ID_" + tabId;
	}

	@Override
	protected AppInfo parseAppInfoItem(JSONArray entry) throws JSONException {
		AppInfo appInfo = parseAppInfoOfType(entry, AppInfo.class);
		// The last two elements hold the rank change and the label, so [..., "new", 2] gives label
		// "new" and change 2.
		appInfo.setRankChange(entry.optInt(entry.length() - 1));
		appInfo.setRankLabel(entry.optString(entry.length() - 2));
		return appInfo;
	}

	@Override
	public String getProtocolKey() {
		return "RANK_APP_LIST";
	}
}
