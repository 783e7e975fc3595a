/*
 * Requests a page of H5 games from a start index and page size. On a 200 response, each object in
 * DATA becomes a GameInfo with id, name, icon, type name and an H5Game holding the play URL. Each
 * new GameInfo is added to the caller's list in output[0].
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.bean.H5Game;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5listProtocol extends JSONProtocol {
    public H5listProtocol(Context context){
        super(context);
    }
    private static final String KEY = "H5_GAMES";
    private static final String LIST_INDEX_START = "LIST_INDEX_START";
    private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object... args)
            throws JSONException {
        request.put(LIST_INDEX_START, args[0]);
        request.put(LIST_INDEX_SIZE, args[1]);
        return request;
    }

    @Override
    protected int onParseResponse(int errorCode, JSONObject response, Object... output) throws JSONException {
        if (errorCode == 200) {
            List<GameInfo> games = (List<GameInfo>) output[0];
            // DATA is read as a string and then parsed. If DATA is absent the empty string
            // results, which JSONArray rejects with a JSONException that the method throws.
            String dataArray = response.optString("DATA");
            JSONArray array = new JSONArray(dataArray);
            for (int i=0;i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                desirePerseData(object,games);
        }
    }return errorCode;}
    /**
     * Maps one game object to a GameInfo and appends it to the list. Missing fields become empty
     * strings.
     */
    private void desirePerseData(JSONObject object, List<GameInfo> games) {
        GameInfo info = new GameInfo();
        info.setGameId(object.optString("GAME_ID"));

        info.setName(object.optString("GAME_NAME"));
        info.setIconUrl(object.optString("GAME_ICON"));
        info.setGameType(object.optString("GAME_TYPE_NAME"));
        H5Game h5 = new H5Game();
        h5.setH5_game_url(object.optString("H5_GAME_URL"));
        info.setH5Game(h5);
        games.add(info);
    }
    @Override
    public String getKey() {
        return KEY;
    }
}
