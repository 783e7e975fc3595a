/*
 * Sends a request to delete favorites, version 2, carrying favorite IDs and package names as two
 * JSON arrays. The response body is not read; the caller only gets the response code back.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除收藏协议
 */
public class RemoveFavoritesProtocol extends JSONProtocol {

    public final static String DEL_PREFERENCES="DEL_PREFERENCES";

     /**
     * ID,需要删除收藏的网络id
     */
    public final static String ID = "ID";

    /**
     * PKGS,需要删除的软件的包名
     */
    public final static String PKGS = "PKGS";


    public RemoveFavoritesProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] inputParams) throws JSONException {
        // Index 0 must be the JSONArray of IDs and index 1 the JSONArray of package names; a cast
        // fails on other types.
        request.put(ID, (JSONArray)inputParams[0]);
        request.put(PKGS, (JSONArray)inputParams[1]);
        return request;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject response, Object[] outputParams) throws JSONException {
       return responseCode;
    }

    @Override
    public String getKey() {
        return DEL_PREFERENCES;
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
