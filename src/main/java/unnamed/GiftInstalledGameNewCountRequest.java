/*
 * Reports the user's recent games and receives the installed-game list with new-gift counts.
 * buildRequestBody sends the stored delta packages, the stored timestamp and every recent package
 * not in the delta. It also saves those three values through setGiftNewParams so that
 * GiftsInstallNewRequest can replay them. parseResponseBody fills output[0] with the returned
 * apps, attaches last-play times and sorts them newest first. It then stores the new count, the
 * background URL and the timestamp, and removes the delta preference.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.RecentGameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装的游戏应用列表
 *
 */
public class GiftInstalledGameNewCountRequest extends ProtocolRequest {

	public GiftInstalledGameNewCountRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] inputData) throws JSONException {
		RecentGameStore helper = RecentGameStore.getInstance(context);
		// The recent games are copied into a new list before the loop runs.
		List<RecentGameInfo> recentGames = new ArrayList<RecentGameInfo>(helper.getRecentGames());
		JSONArray gameArray = new JSONArray();
		AppSettings2 as = AppSettings2.getInstance(context);
		JSONArray deltaGames = new JSONArray(as.getGiftGamePkgDelta());
		jsonObject.put("DELTA_GAME", deltaGames);
		jsonObject.put("TIMESTAMP", as.getGiftGamePkgLastTimestamp());
		// toJSONObject pairs each name with the value at the same index of the same array, so
		// ["a","b"] gives {"a":"a","b":"b"} and has() becomes a name lookup; an empty delta yields
		// null, which is why the loop checks for null.
		JSONObject deltaObj = deltaGames.toJSONObject(deltaGames);
		for (RecentGameInfo game : recentGames) {
			if (deltaObj != null && deltaObj.has(game.getPackageName())) {
				continue;
			}
			gameArray.put(game.getPackageName());
		}
		
		jsonObject.put("INSTALLED_GAME", gameArray); // 已安装游戏的包名列表		
		JSONObject json2store = new JSONObject();
		json2store.put("INSTALLED_GAME", gameArray);
		json2store.put("DELTA_GAME", deltaGames);
		json2store.put("TIMESTAMP", as.getGiftGamePkgLastTimestamp());
		// The saved body parts are what GiftsInstallNewRequest later reads back with
		// getGiftNewParams.
		as.setGiftNewParams(json2store.toString());
		
		return jsonObject;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject json, Object[] outputData) throws JSONException {
		if (null == json || null == outputData || outputData.length <= 0)
			return responseCode;
		
		List<AppUpdateInfo2> list = (List<AppUpdateInfo2>) outputData[0]; // 已安装游戏列表
		JSONArray appArray = json.optJSONArray("DATA"); // 返回的应用列表
		if (null != appArray) {
			RecentGameStore store = RecentGameStore.getInstance(context);
			
			for (int i = 0; i < appArray.length(); i++) {
				JSONArray app = appArray.optJSONArray(i);
				AppUpdateInfo2 info = AppUpdateInfo2.fromJsonArray(app);
				// The store is searched using the item's icon URL value; on a match, that game's
				// last-play time becomes the sort key.
				RecentGameInfo temp = store.findGame(info.getIconUrl());
				if (null != temp) {
					info.setTime(temp.getLastPlayTime());
				}

				list.add(info);
			}
			
			// Sorts in descending time order, so an item with time 500 comes before one with 300;
			// Collections.sort is stable, so items with equal times keep their server order.
			Collections.sort(list, new Comparator<AppUpdateInfo2>() {

                @Override
                public int compare(AppUpdateInfo2 o1, AppUpdateInfo2 o2) {
                    return compareTime(o1, o2);
                }

                public int compareTime(AppUpdateInfo2 lhs, AppUpdateInfo2 rhs) {
                    // Only the sign of the difference decides the order.
                    long dval = lhs.getTime() - rhs.getTime();
                    if (dval > 0) {
                        return -1;
                    }
                    else if (dval < 0) {
                        return 1;
                    }
                    else {
                        return 0;
                    }
                }
			});
			
			
		}
		
		// These settings are written whether or not DATA was present.
		AppSettings2 as = AppSettings2.getInstance(context);
		as.setGiftNewCount(json.optInt("NEW_CNT", 0));
		as.setGiftHomeInstalledBgUrl(json.optString("BACKGROUND_URL", ""));
		as.setGiftGamePkgLastTimestamp(json.optLong("TIMESTAMP", 0));
		// Removing the delta after the response is parsed means the next request sends only deltas
		// recorded after this point.
		as.removePref("KEY_GIFT_GAME_PKG_DELTA");
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "GIFT_INSTALL_GAME_NEW_CNT";
	}

	@Override
	protected int getVersion() {
		return 2;
	}

}
