/*
 * Syncs favorites with the server. The request sends pending changes and the stored sync
 * timestamp, or REQ_SYNC when no timestamp is stored. The reply first replaces the stored
 * timestamp. It then appends FavoritesInfo objects parsed from DATA_N to output[0] and deleted ids
 * from DATA_D to output[1].
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.FavoritesInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口GET_ALL_PREFERENCES <br>
 * 该协议发送了同步时间戳给服务端, 最终结果在output中传递:
 * 收藏项放入output[0], 忽略项放入output[1]
 */
public class GetAllPreferencesRequest extends BannerListRequest {
	/**
	 * The store is read in buildRequestBody and written in parseResponseBody, and it keeps the
	 * timestamp between requests.
	 */
	private AppPrefs syncStore;

	public GetAllPreferencesRequest(Context context) {
		super(context);
		syncStore = AppPrefs.getInstance(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		// input[0] may be null, in which case no DATA is sent.
		JSONArray dJArray = (JSONArray) input[0];
		String sync = syncStore.getPrefsTimestamp();
		if (dJArray != null) {
			json.put("DATA", dJArray);
		}
		if (sync != null) {
			json.put("SYNC_TMS", sync);
		} else {
			// 告诉服务端现在的时间戳丢失
			json.put("REQ_SYNC", 1);
		}
		return json;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {

		if (resJson == null) {
			return responseCode;
		}

		// 替换同步时间戳
		String time = resJson.optString("SYNC_TMS", null);
		// The stored timestamp changes only for a real value. A missing key gives null, and a JSON
		// null read as the text "null", in any case or with spaces, is ignored.
		if (time != null && !"null".equals(time.trim().toLowerCase())) {
			syncStore.setPrefsTimestamp(time);
		}

		// The timestamp is updated even when no output is given.
		if (output == null || output.length == 0) {
			return responseCode;
		}

		List<FavoritesInfo> favList = (List<FavoritesInfo>) output[0];
		// A non-empty output needs two slots. output[1] may be null to skip deletions.
		List<String> ignoreList = (List<String>) output[1];

		if (resJson.has("DATA_N") || resJson.has("DATA_D")) {
			// Either key alone gets past the check; a missing key is read as an empty string.
			String dataString = resJson.optString("DATA_N");
			String delString = resJson.optString("DATA_D");
			if (!StringUtils.isEmpty((CharSequence) dataString)) {
				JSONArray appArray = new JSONArray(dataString);
				for (int i = 0; i < appArray.length(); i++) {
					JSONArray appIt = appArray.getJSONArray(i);
					FavoritesInfo favInfo = (FavoritesInfo) parseAppInfoTyped(appIt,
							FavoritesInfo.class);
					// After the app fields, the last two elements hold the favorite time and the
					// adaptive state. For example, for length 12 they are at indexes 10 and 11.
					favInfo.setFavoritesTime(appIt
							.optLong(appIt.length() - 2));
					favInfo.setAdaptiveState(appIt.optString(appIt
							.length() - 1));
					// favList is appended to, not cleared.
					favList.add(favInfo);
				}
			}
			if (!StringUtils.isEmpty((CharSequence) delString) && ignoreList != null) {
				JSONArray delArray = new JSONArray(delString);
				for (int i = 0; i < delArray.length(); i++) {
					ignoreList.add(delArray.getString(i));
				}
			}
		}
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "GET_ALL_PREFERENCES";
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}
}
