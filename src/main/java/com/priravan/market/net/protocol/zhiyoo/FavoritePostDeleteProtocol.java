/*
 * Builds a request that deletes one or more favorites by sending their post ids as a JSON array
 * under IDS. The response status is passed back unchanged and the body is not read.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除收藏
 */  
public class FavoritePostDeleteProtocol extends ZhiyooJSONProtocol{

    private static final String KEY = "DEL_FAV";
    
    private static final String FIELD_IDS = "IDS";

    public FavoritePostDeleteProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] params) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // params[0] may be a List of ids or a single Long. Any other type leaves the array empty,
        // and an empty IDS array is still sent.
        if(params[0] instanceof List<?>){
            List<Long> list = (List<Long>)params[0];
            for(Long id : list){
                jsonArray.put(id);
            }
        }else if(params[0] instanceof Long){
            jsonArray.put((Long)params[0]);
        }
        req.put(FIELD_IDS, jsonArray);
        return req;
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp, Object[] outParams) throws JSONException {
        return status;
    }

}
