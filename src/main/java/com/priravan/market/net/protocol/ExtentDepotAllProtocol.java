/*
 * Fetches the full extent depot with caching disabled. An Integer third argument is sent as
 * APP_TYPE and remembered in type, and the parent's request fields are added after it. A reply to
 * an untyped request becomes up to two FeaturedExtentInfo entries appended to the caller's first
 * list: an app list of type 1 from DATA and a banner list of type 2 from DATA_BANNER. A typed
 * request's reply goes to the parent parser instead.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FeaturedExtentInfo;
import com.priravan.market.model.SingleColumnsBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtentDepotAllProtocol extends AppListProtocol {

    public final static String KEY = "EXTENT_DEPOT_ALL_V1";

    public static final String FIELD_TYPE = "APP_TYPE";
    public static final String FIELD_DATA_BANNER = "DATA_BANNER";
    /**
     * The value -1 means no type was requested. It is set in onMakeRequest and read in
     * onParseResponse, so both must run on the same instance in that order. A typed call leaves
     * its value in place for later untyped calls on this instance.
     */
    private int type = -1;
    
    public ExtentDepotAllProtocol(Context context) {
        super(context);
    }


    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] objArray) throws JSONException {

        if(objArray.length > 2 && objArray[2] instanceof Integer){
            type = (Integer) objArray[2];
            request.put(FIELD_TYPE, objArray[2]);
        }
        request = super.onMakeRequest(request, objArray);
        return request;
    }

    @Override
    protected int onParseResponse(int httpStatus, JSONObject response,
            Object[] objArray) throws JSONException {

        if(httpStatus == 200){
            if(type == -1){
                // Entries are appended, and the caller's list is not cleared.
                List<FeaturedExtentInfo> infoList = (List<FeaturedExtentInfo>) objArray[0];
                if(response.has("DATA")){
                    FeaturedExtentInfo info = new FeaturedExtentInfo();
                    info.setType(1);
                    
                    JSONArray array = response.optJSONArray("DATA");
                    List<AppInfo> mData = null;
                    // An empty DATA array still adds a type-1 entry, but with null items rather
                    // than an empty list.
                    if(array.length() > 0){
                        mData = new ArrayList<AppInfo>();
                        for(int i = 0; i < array.length(); i++){
                            JSONArray temp = array.optJSONArray(i);
                            // Empty or non-array rows are skipped, so the bound list can be
                            // shorter than DATA.
                            if(temp != null && temp.length() != 0){
                                //热门的程序不用解析LABEL_COM
                                mData.add(parseOneAppInfo(temp));
                            }
                        }
                        
                        bindDataByPath(mData, "DATA");
                    }
                    
                    info.setExtentItems(mData);
                    infoList.add(info);
                }
                
                if(response.has(FIELD_DATA_BANNER)){
                    FeaturedExtentInfo info = new FeaturedExtentInfo();
                    info.setType(2);
                    
                    JSONArray array = response.optJSONArray(FIELD_DATA_BANNER);
                    List<SingleColumnsBanner> mData = null;
                    if(array.length() > 0){
                        mData = new ArrayList<SingleColumnsBanner>();
                        for(int i = 0; i < array.length(); i++){
                            JSONArray temp = array.optJSONArray(i);
                            if(temp != null && temp.length() != 0){
                                // Rows for which convertAppToBanner returns null are dropped.
                                SingleColumnsBanner banner = HomeExtentADProtocol.convertAppToBanner(mContext, temp);
                                if( banner != null){
                                    mData.add(banner);
                                }
                            }
                        }  
                        bindDataByPath(mData, FIELD_DATA_BANNER);
                    }
                    
                    info.setBannerList(mData);
                    infoList.add(info);
                }
            }else{
                // With a type set, the whole response goes to the parent parser, and this class's
                // two-section split is not applied.
                super.onParseResponse(httpStatus, response, objArray);
            }
        }
        
        
        return httpStatus;
    }
    

    @Override
    public String getKey() {
        return KEY;
    }

}
