/*
 * Sends the package names of a list of installed apps under MY_GAME_LIST and records the games the
 * server picks out in RecentGameStore. Names in GAME_DATA are added with kind 1 and those in
 * OTHER_GAME_DATA with kind 2; nothing here saves the store.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.InstalledAppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGameListRequest extends ApiRequest {

	public MyGameListRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "MY_GAME_LIST";
	}

	@Override

	protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
		// Without a List in input[0], no DELTA_DATA key is sent.
		if (input != null && input.length > 0 && input[0] instanceof List) {
			JSONArray apps = new JSONArray();
			for (InstalledAppInfo ai : (List<InstalledAppInfo>) input[0]) {
				apps.put(ai.getPackageName());
			}
			body.put("DELTA_DATA", apps);
		}
		return body;
	}

	@Override
	protected int parseResponseBody(int code, JSONObject body, Object[] output) throws JSONException {
		if (body != null) {
			JSONArray gameData = body.optJSONArray("GAME_DATA");
			RecentGameStore rgs =  RecentGameStore.getInstance(context);
			if (gameData != null) {
				for (int i = 0; i < gameData.length(); i++) {
					// Names are added one at a time during parsing, so a failure partway leaves
					// the earlier names in the store.
					rgs.add(gameData.getString(i), 1);
				}
			}	
			
			JSONArray otherGameData = body.optJSONArray("OTHER_GAME_DATA");
			if(otherGameData != null){
				for (int i = 0; i < otherGameData.length(); i++) {
					rgs.add(otherGameData.getString(i), 2);
				}
			}
		}
		return code;
	}

	
}
