/*
 * Adds a post to the favorites by sending its id as ID. It copies the reply's FAV_ID and MSG into
 * a caller-supplied map, passed as the first parse parameter. The status code is returned
 * unchanged in every case.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 * MSG:"msg",
 * FAV_ID:"123456"
 * }
 */
public class FavoritePostAddProtocol extends ZhiyooJSONProtocol {


    private static final String KEY = "ADD_FAV";

    private static final String FIELD_ID = "ID";

    public static final String FIELD_MSG = "MSG";
    public static final String FIELD_FAV_ID = "FAV_ID";

    public FavoritePostAddProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input,
                                       Object[] params) throws JSONException {
        input.put(FIELD_ID, params[0]);
        return input;
    }

    @Override
    protected int onParseResponse(int statusCode,
                                  JSONObject output, Object[] params) throws JSONException {
        if (output != null) {
            Map<String, String> map = null;
            try {
                map = (Map<String, String>) params[0];
                // optString stores an empty string for an absent key, so both map entries are
                // present once filling succeeds.
                map.put(FIELD_FAV_ID, output.optString(FIELD_FAV_ID));
                map.put(FIELD_MSG, output.optString(FIELD_MSG));
                output.optString("kdkd");

            } catch (Exception e) {
                // Any exception is swallowed. If the map was already obtained it is cleared, so
                // the caller finds neither key rather than only one.
                if(map!= null)
                    map.clear();
            }
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
