/*
 * Fetches extent depot sections, optionally limited to a set of extension IDs. The parent's
 * request fields go in first, then EXT_IDS when a non-empty String array is passed as the third
 * argument. On a 200 reply, DATA is read as text holding an array of section objects. Each section
 * can add an app-list FeaturedExtentInfo of type 1 and a banner one of type 2, both tagged with
 * the section's ID, to the caller's first list. Each parsed list is bound under a path that
 * includes the section's index.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FeaturedExtentInfo;
import com.priravan.market.model.SingleColumnsBanner;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtentDepotProtocol extends AppListProtocol {

    public final static String KEY = "EXTENT_DEPOT_V1";

    public static final String FIELD_ID = "ID";
    public static final String FIELD_EXT_IDS = "EXT_IDS";
    public static final String FIELD_DATA_BANNER = "DATA_BANNER";
    
    public ExtentDepotProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] objArray) throws JSONException {

        super.onMakeRequest(request, objArray);

        // EXT_IDS is sent only when there are exactly three arguments, and objArray[2] must then
        // be a String array or null.
        if (objArray.length == 3) {
            String[] list = (String[]) objArray[2];
            if (list != null && list.length > 0) {
                JSONArray array = new JSONArray();
                for (String str : list) {
                    array.put(str);
                }
                // For example, the array {"a","b"} becomes EXT_IDS ["a","b"], while a null or
                // empty array adds no field.
                request.put(FIELD_EXT_IDS, array);
            }
        }
        return request;
    }

    @Override
    protected int onParseResponse(int httpStatus, JSONObject response,
            Object[] objArray) throws JSONException {

        if(httpStatus == 200){
            List<FeaturedExtentInfo> infoList = (List<FeaturedExtentInfo>) objArray[0];

            // DATA must be present, and its text must parse as a JSON array, or a JSONException is
            // thrown.
            String data = response.getString("DATA");
            JSONArray array = new JSONArray(data);
            
            for(int i = 0; i < array.length(); i++){
                // Non-object elements are skipped, and a missing ID gives the section an
                // empty-string ID.
                JSONObject obj = array.optJSONObject(i);
                if(obj != null){
                    String id = obj.optString(FIELD_ID);
                    // A section with both keys adds its app entry before its banner entry, and
                    // entries are appended without clearing the list.
                    if(obj.has("DATA")){
                        FeaturedExtentInfo info = new FeaturedExtentInfo(id);
                        info.setType(1);
                        
                        JSONArray dataArray = obj.optJSONArray("DATA");
                        List<AppInfo> mData = null;
                        // An empty section DATA still adds a type-1 entry, with null items.
                        if(dataArray.length() > 0){
                            mData = new LinkedList<AppInfo>();
                            for(int j = 0; j < dataArray.length(); j++){
                                JSONArray temp = dataArray.optJSONArray(j);
                                if(temp != null && temp.length() != 0){
                                    //热门的程序不用解析LABEL_COM
                                    mData.add(parseOneAppInfo(temp));
                                }
                            }
                            
                            // The path segments are DATA, the section index as a string, and DATA,
                            // so the third section binds under DATA, "2", DATA.
                            bindDataByPath(mData, "DATA", String.valueOf(i), "DATA");
                        }
                        
                        info.setExtentItems(mData);
                        infoList.add(info);
                        
                    }
                    
                    if(obj.has(FIELD_DATA_BANNER)){
                        FeaturedExtentInfo info = new FeaturedExtentInfo(id);
                        info.setType(2);
                        
                        JSONArray dataArray = obj.optJSONArray(FIELD_DATA_BANNER);
                        List<SingleColumnsBanner> mData = null;
                        if(dataArray.length() > 0){
                            mData = new LinkedList<SingleColumnsBanner>();
                            for(int j = 0; j < dataArray.length(); j++){
                                JSONArray temp = dataArray.optJSONArray(j);
                                if(temp != null && temp.length() != 0){
                                    // Rows for which convertAppToBanner returns null are dropped,
                                    // and the banners bind under DATA, the index, DATA_BANNER.
                                    SingleColumnsBanner banner = HomeExtentADProtocol.convertAppToBanner(mContext, temp);
                                    if( banner != null){
                                        mData.add(banner);
                                    }
                                }
                            }  
                            bindDataByPath(mData, "DATA", String.valueOf(i), FIELD_DATA_BANNER);
                        }
                        
                        info.setBannerList(mData);
                        infoList.add(info);
                    }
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
