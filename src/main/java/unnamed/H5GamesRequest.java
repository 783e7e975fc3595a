/*
 * Requests a page of H5 games by start index and size. On a 200 response it turns each JSON object
 * into a GameInfo, attaches an H5Game holding its play URL, and appends it to the caller's list.
 */
package unnamed;

import android.content.Context;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.bean.H5Game;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5GamesRequest extends ProtocolRequest {
	
	public H5GamesRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "H5_GAMES";
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject requestBody,
			Object[] params) throws JSONException {
		requestBody.put("LIST_INDEX_START", params[0]);
		requestBody.put("LIST_INDEX_SIZE", params[1]);
		return requestBody;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int parseResponseBody(int statusCode,
			JSONObject responseBody, Object[] output) throws JSONException {
		if(statusCode == 200){
			List<GameInfo> gameInfos = (List<GameInfo>)output[0];
			// DATA carries the list as a JSON string rather than a nested array, so it is parsed a
			// second time. An absent DATA gives an empty string, which makes the JSONArray
			// constructor throw JSONException.
			String data = responseBody.optString("DATA");
			JSONArray gameJsonArray = new JSONArray(data);

			for (int i = 0; i < gameJsonArray.length(); i++) {
				JSONObject infoObject =  gameJsonArray.optJSONObject(i);
				GameInfo gameinfo = new GameInfo();
				gameinfo.setGameId(infoObject.optString("GAME_ID"));
				gameinfo.setName(infoObject.optString("GAME_NAME"));
				gameinfo.setIconUrl(infoObject.optString("GAME_ICON"));
				gameinfo.setGameType(infoObject.optString("GAME_TYPE_NAME"));
				H5Game h5Game = new H5Game();
				h5Game.setH5_game_url(infoObject.optString("H5_GAME_URL"));
				gameinfo.setH5Game(h5Game);
				gameInfos.add(gameinfo);
			}
		}
		return statusCode;
		
	}

}
