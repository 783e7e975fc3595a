/*
 * Synchronizes the user's favorites with the server, with caching off. The request carries any
 * local changes as DATA. It also sends either the last stored sync timestamp or, when none is
 * stored, a REQ_SYNC flag of 1. The reply's SYNC_TMS is saved back to DataPref, so the next
 * request sends it instead of the flag. DATA_N rows become FavoritesInfo objects appended to the
 * caller's first list, and DATA_D IDs go to the optional second list.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesListProtocol extends AppListProtocol {

    public final static String KEY = "GET_ALL_PREFERENCES";

    public final static String REQ_SYNC = "REQ_SYNC";
    public final static String SYNC_TMS = "SYNC_TMS";

    public final static String DATA_N = "DATA_N";
    public final static String DATA_D = "DATA_D";
    
    private DataPref pref;

    public FavoritesListProtocol(Context context) {
        super(context);
        pref = DataPref.getInstance(context);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] objArray) throws JSONException {

        // objArray[0] must be a JSONArray or null, and null leaves DATA out.
        JSONArray DATA = (JSONArray)objArray[0];
        String tms = pref.getPrefsTS();
        if(DATA != null){
        	request.put("DATA", DATA);
        }
        if(tms != null){
        	request.put(SYNC_TMS, tms);
        }
        else{
        	request.put(REQ_SYNC, 1);
        }

        return request;
    }

    @Override
    protected int onParseResponse(int httpStatus, JSONObject response,
            Object[] objArray) throws JSONException {

        // 返回空消息则直接返回。
        if (response == null) {
            return httpStatus;
        }

        String prefsTms = response.optString(SYNC_TMS, null);
        // A missing timestamp, or the literal text null in any case with surrounding spaces
        // ignored, keeps the stored one.
        if(prefsTms != null && !"null".equals(prefsTms.trim().toLowerCase())) {
            pref.setPrefsTS(prefsTms);
        }

        // The timestamp is saved before this check, so a call with no output lists still updates
        // it.
        if(objArray == null || objArray.length == 0) {
        	return httpStatus;
        }
        
        List<FavoritesInfo> outList = (List<FavoritesInfo>)objArray[0];
        // A non-empty objArray needs at least two elements. The second may be null, in which case
        // deleted IDs are ignored.
        List<String> unSubcribeIds = (List<String>)objArray[1];
        if(response.has(DATA_N) || response.has(DATA_D)){
            // If only one of DATA_N and DATA_D is present, the other is read as empty.
            String dataNString = response.optString(DATA_N);
            String dataDString = response.optString(DATA_D);
            if (!StringUtils.isEmpty(dataNString)) {
            	
                JSONArray array = new JSONArray(dataNString);
                for(int i = 0; i < array.length();i++){
                    JSONArray json = array.getJSONArray(i);
        	    	FavoritesInfo pApp = (FavoritesInfo) parseOneAppInfo(json, FavoritesInfo.class);
                    // Each DATA_N row ends with two extra fields: the favorites time second to
                    // last and the adaptive state last. A row of length 12 reads the time from
                    // index 10 and the state from index 11.
                    pApp.setFavoritesTime(json.optLong(json.length()-2));
                    pApp.setAdaptiveState(json.optString(json.length()-1));
        	    	// Both lists are appended to, not cleared, so callers must pass empty lists to
        	    	// get only this reply's data.
        	    	outList.add(pApp);
                }
            }
            
            if (!StringUtils.isEmpty(dataDString) && unSubcribeIds != null) {
            	
                JSONArray array = new JSONArray(dataDString);
                for(int i = 0; i < array.length();i++){
                    String id = array.getString(i);
        	    	unSubcribeIds.add(id);
                }
            }
        }
        return httpStatus;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
