/*
 * Requests a game list under its own key, parsing the response's banners before the base class
 * parses its app list, and asks for extra banners through reqMoreBanner.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSingleListProtocol extends AppListProtocol {
    private static final String KEY = "CONSOLE_GAME_LIST";

    public GameSingleListProtocol(Context context) {
        super(context);
    }
    
    @Override
    public String getKey() {
        return KEY;
    }
    
    @Override
    protected int onParseResponse(int status, JSONObject detaObj, Object[] params) throws JSONException {
        // Banner parsing runs first and reads the same params the base list parsing then uses.
        parseResponseBanner(detaObj, params);
        return super.onParseResponse(status, detaObj, params);
    }
    
    @Override
    public boolean reqMoreBanner() {
        return true;
    }
}
