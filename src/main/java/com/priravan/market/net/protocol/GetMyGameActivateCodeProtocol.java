/*
 * Fetches a page of activation codes by sending a start index and a page size, then puts each
 * returned pair into a caller-supplied map.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyGameActivateCodeProtocol extends JSONProtocol {
    private static final String KEY = "MY_ACTIVATE_CODE";
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    public GetMyGameActivateCodeProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        // params[0] is the start index and params[1] is the page size.
        request.put(FIELD_LIST_INDEX_START, params[0]);
        request.put(FIELD_LIST_INDEX_SIZE, params[1]);
        return request;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] result) throws JSONException {
        // Only a 200 answer is parsed; other statuses leave the map as it was.
        if (statusCode == 200) {

            Map<String, String> acProgramMap = (Map<String, String>) result[0];
            JSONArray data = response.optJSONArray("DATA");

            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray value = data.optJSONArray(i);
                    if (value != null) {
                        // Each DATA entry is a two-element array read as key then value. A
                        // repeated key overwrites the earlier value, and entries that are not
                        // arrays are skipped.
                        acProgramMap.put(value.optString(0), value.optString(1));
                    }
                }
            }
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
